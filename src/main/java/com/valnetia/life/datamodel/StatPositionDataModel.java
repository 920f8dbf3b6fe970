/*
 * Holds one stat entry tied to a position and a stat group, with its names, abbreviation,
 * description and a value, as package-private fields behind plain accessors that store values
 * unchanged.
 */
package com.valnetia.life.datamodel;

public class StatPositionDataModel {
    int Id;
    String PositionStat;
    String StatAbbreviation;
    String Description;
    /**
     * StatGroupId and PositionId are int ids, while PC_Position and PC_StatGroup hold text;
     * nothing here keeps an id and its text in agreement.
     */
    int StatGroupId;
    int PositionId;
    String PC_Position;
    String PC_StatGroup;
    /**
     * The stat value is a String, so callers must parse it before numeric use and handle null.
     */
    String StatsValue;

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

    public int getPositionId() {
        return PositionId;
    }

    public void setPositionId(int positionId) {
        PositionId = positionId;
    }

    public String getPositionStat() {
        return PositionStat;
    }

    public void setPositionStat(String positionStat) {
        PositionStat = positionStat;
    }

    public String getStatAbbreviation() {
        return StatAbbreviation;
    }

    public void setStatAbbreviation(String statAbbreviation) {
        StatAbbreviation = statAbbreviation;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPC_Position() {
        return PC_Position;
    }

    /**
     * The parameter keeps the field's exact name, so this. is required or the assignment would
     * just write the parameter back to itself.
     */
    public void setPC_Position(String PC_Position) {
        this.PC_Position = PC_Position;
    }

    public String getPC_StatGroup() {
        return PC_StatGroup;
    }

    public void setPC_StatGroup(String PC_StatGroup) {
        this.PC_StatGroup = PC_StatGroup;
    }

    public String getStatsValue() {
        return StatsValue;
    }

    public void setStatsValue(String statsValue) {
        StatsValue = statsValue;
    }
}
