/*
 * Holds one user entry with a selection flag for a list of requests; its six fields are public and
 * also have plain accessors, so direct field writes and setters change the same state.
 */
package com.valnetia.life.datamodel;

public class RequestingUserDataModel {

    public int RequestedByOperator;
    /**
     * The field and the isSelected() method share a name, which Java allows because fields and
     * methods live in separate namespaces; the flag starts false.
     */
    public boolean isSelected;
    public String UserProfileId;
    public String UserName;
    public String RequestId;
    public String UserImageUrl;

    public int getRequestedByOperator() {
        return RequestedByOperator;
    }

    public void setRequestedByOperator(int requestedByOperator) {
        RequestedByOperator = requestedByOperator;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getUserProfileId() {
        return UserProfileId;
    }

    public void setUserProfileId(String userProfileId) {
        UserProfileId = userProfileId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserImageUrl() {
        return UserImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        UserImageUrl = userImageUrl;
    }
}
