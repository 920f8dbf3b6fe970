/*
 * Carries one user's check-in summary, made up of name, location, coordinates, count and last
 * check-in time, in private fields reached only through one-line getters and setters that store
 * and return values unchanged.
 */
package com.valnetia.life.datamodel;

public class UserCheckInListData
{
	/**
	 * These fields are private, unlike those in the other model classes here, so code in the same
	 * package must also go through the accessors.
	 */
	private long   UserProfileId;
	private String UserName;
	private long   CheckinId;
	private String CheckinLocation;
	private double CheckinLatitude;
	private double CheckinLongitude;
	/**
	 * The count and the time are stored separately and nothing links them: setting one does not
	 * update the other, and LastCheckinTime stays text with no parsing.
	 */
	private int    TotalNoOfCheckin;
	private String LastCheckinTime;
	public long getUserProfileId() { return UserProfileId; }
	public void setUserProfileId(long userProfileId) { UserProfileId = userProfileId; }
	public String getUserName() { return UserName; }
	public void setUserName(String userName) { UserName = userName; }
	public long getCheckinId() { return CheckinId; }
	public void setCheckinId(long checkinId) { CheckinId = checkinId; }
	public String getCheckinLocation() { return CheckinLocation; }
	public void setCheckinLocation(String checkinLocation) { CheckinLocation = checkinLocation; }
	public double getCheckinLatitude() { return CheckinLatitude; }
	public void setCheckinLatitude(double checkinLatitude) { CheckinLatitude = checkinLatitude; }
	public double getCheckinLongitude() { return CheckinLongitude; }
	public void setCheckinLongitude(double checkinLongitude) { CheckinLongitude = checkinLongitude; }
	public int getTotalNoOfCheckin() { return TotalNoOfCheckin; }
	public void setTotalNoOfCheckin(int totalNoOfCheckin) { TotalNoOfCheckin = totalNoOfCheckin; }
	public String getLastCheckinTime() { return LastCheckinTime; }
	public void setLastCheckinTime(String lastCheckinTime) { LastCheckinTime = lastCheckinTime; }
		
}
