/*
 * Holds one map setting option with its id, name, current flag, current zip code and GPS switch.
 * toString returns the name, so the object can be shown directly where text is expected.
 */
package com.valnetia.life.datamodel;

public class MapSettingData {

	private int 		SettingId;	
	/**
	 * IsCurrent is an int flag, not a boolean, and any value is accepted.
	 */
	private int 		IsCurrent;
	private String 		SettingName;
	private String		CurrentZipCode;
	
	private boolean 	GpsEnabled;

	public boolean isGpsEnabled() {
		return GpsEnabled;
	}

	public void setGpsEnabled(boolean gpsEnabled) {
		this.GpsEnabled = gpsEnabled;
	}

	public String getCurrentZipCode() {
		return CurrentZipCode;
	}

	public void setCurrentZipCode(String currentZipCode) {
		this.CurrentZipCode = currentZipCode;
	}

	public int getSettingId() {
		return SettingId;
	}

	public void setSettingId(int settingId) {
		SettingId = settingId;
	}

	public String getSettingName() {
		return SettingName;
	}

	public void setSettingName(String settingName) {
		SettingName = settingName;
	}

	public int getIsCurrent() {
		return IsCurrent;
	}

	public void setIsCurrent(int isCurrent) {
		IsCurrent = isCurrent;
	}

	/**
	 * Returns null when no name has been set.
	 */
	@Override
	public String toString() {
		return SettingName;
	}
}
