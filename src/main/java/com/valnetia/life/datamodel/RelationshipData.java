/*
 * Carries a friend's profile id, user name and image URL together with a relationship name, type
 * id, status and a date split into day, month and year strings, as a mutable bean whose private
 * fields are reached only through getter and setter pairs that store and return values unchanged,
 * with no validation or derived values.
 */
package com.valnetia.life.datamodel;

public class RelationshipData {
    /**
     * Field names keep their leading capitals; anything that maps this object by field name rather
     * than by accessor depends on those exact spellings.
     */
    private String FriendImageUrl;
    private long FriendProfileId;
    private String FriendUserName;
    /**
     * The date is kept as three separate strings with no check that they form a real date; an
     * unset part stays null, so callers must handle a partial or missing date.
     */
    private String RelationshipDay;
    private String RelationshipMonth;
    private String RelationshipName;
    private String RelationshipYear;
    private int Id;
    private int RelationshipTypeId;
    private int Status;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public long getFriendProfileId() {
        return FriendProfileId;
    }

    public void setFriendProfileId(long friendProfileId) {
        FriendProfileId = friendProfileId;
    }

    public String getFriendUserName() {
        return FriendUserName;
    }

    public void setFriendUserName(String friendUserName) {
        FriendUserName = friendUserName;
    }

    public String getFriendImageUrl() {
        return FriendImageUrl;
    }

    public void setFriendImageUrl(String friendImageUrl) {
        FriendImageUrl = friendImageUrl;
    }

    public int getRelationshipTypeId() {
        return RelationshipTypeId;
    }

    public void setRelationshipTypeId(int relationshipTypeId) {
        RelationshipTypeId = relationshipTypeId;
    }

    public String getRelationshipDay() {
        return RelationshipDay;
    }

    public void setRelationshipDay(String relationshipDay) {
        RelationshipDay = relationshipDay;
    }

    public String getRelationshipMonth() {
        return RelationshipMonth;
    }

    public void setRelationshipMonth(String relationshipMonth) {
        RelationshipMonth = relationshipMonth;
    }

    public String getRelationshipYear() {
        return RelationshipYear;
    }

    public void setRelationshipYear(String relationshipYear) {
        RelationshipYear = relationshipYear;
    }


    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getRelationshipName() {
        return RelationshipName;
    }

    public void setRelationshipName(String relationshipName) {
        RelationshipName = relationshipName;
    }
}
