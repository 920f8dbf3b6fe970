/*
 * Pairs a hangout type id with its name in two private fields reached only through the accessors;
 * unset, the id reads 0 and the name reads null.
 */
package com.valnetia.life.datamodel;

public class EventFilterTypeDataModel {
	private int HangoutTypeId;

	public int getHangoutTypeId() {
		return HangoutTypeId;
	}

	public void setHangoutTypeId(int hangoutTypeId) {
		this.HangoutTypeId = hangoutTypeId;
	}

	public String getHangoutType() {
		return HangoutType;
	}

	public void setHangoutType(String hangoutType) {
		this.HangoutType = hangoutType;
	}

	private String HangoutType;
}
