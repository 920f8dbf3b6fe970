/*
 * Holds the values of one verification exchange: profile id, call type, status, message,
 * verification code and verification status, each with a plain getter and setter.
 */
package com.valnetia.life.datamodel;

public class RegistrationVarificationData {

	 long UserProfileId;
	 int CallType,Status;
	 String Message ;
	 /**
	  * The code is held as a number, not text; Status and VerificationStatus are separate ints,
	  * and setting one leaves the other as it was.
	  */
	 long VerificationCode;
	 int VerificationStatus;
	 
	 
	public int getCallType() {
		return CallType;
	}
	public void setCallType(int callType) {
		CallType = callType;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public long getUserProfileId() {
		return UserProfileId;
	}
	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
	}
	 public long getVerificationCode() {
		return VerificationCode;
	}
	  public void setVerificationCode(long verificationCode) {
		VerificationCode = verificationCode;
	}
	  public int getVerificationStatus() {
		return VerificationStatus;
	}
	  public void setVerificationStatus(int verificationStatus) {
		VerificationStatus = verificationStatus;
	}
	
	 

	
	 
	 
	 
	
}
