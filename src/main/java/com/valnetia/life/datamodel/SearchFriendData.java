/*
 * Holds a row id, a long friend profile id, a user name and an image URL behind plain accessors
 * that store and return values unchanged.
 */
package com.valnetia.life.datamodel;

public class SearchFriendData {

    /**
     * Id and FriendProfileId are separate values; Id is an int while the profile id is a long.
     */
    private int Id;
    private String FriendImageUrl;
    private long FriendProfileId;
    private String FriendUserName;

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
}
