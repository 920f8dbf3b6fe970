/*
 * Describes one position: an int id, a stat-group id, and the position's name, abbreviation and
 * description. Besides these it carries PC_StatGroup as a single string and PC_PositionStats as a
 * string array. Every member is a plain accessor with no checks.
 */
package com.valnetia.life.datamodel;

public class PlayerChaseStatsPositionData {
	String[] PC_PositionStats;
	String PC_StatGroup;
	int Id;
	int StatGroupId;
	String Position;
	String Abbreviation;
	String Description;
	
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getStatGroupId() {
		return StatGroupId;
	}
	public void setStatGroupId(int statGroupId) {
		StatGroupId = statGroupId;
	}
	public String getPosition() {
		return Position;
	}
	public void setPosition(String position) {
		Position = position;
	}
	public String getAbbreviation() {
		return Abbreviation;
	}
	public void setAbbreviation(String abbreviation) {
		Abbreviation = abbreviation;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}	
	
	public String getPC_StatGroup() {
		return PC_StatGroup;
	}
	public void setPC_StatGroup(String pC_StatGroup) {
		PC_StatGroup = pC_StatGroup;
	}
	/**
	 * Returns the stored array itself, so a caller's changes to its elements show up in this
	 * object.
	 */
	public String[] getPC_PositionStats() {
		return PC_PositionStats;
	}
	/**
	 * Keeps the caller's array by reference; later edits to it by the caller are visible here.
	 */
	public void setPC_PositionStats(String[] pC_PositionStats) {
		PC_PositionStats = pC_PositionStats;
	}
	
}
