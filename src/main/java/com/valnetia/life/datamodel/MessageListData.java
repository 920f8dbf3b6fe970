/*
 * Holds one message-list row: message ids, text, sender, group details, read state, admin and
 * removal markers and media type. Each field is stored and returned unchanged by its accessor
 * pair.
 */
package com.valnetia.life.datamodel;

public class MessageListData {
	
	/**
	 * The ids here are ints, while GroupAndUserData uses long for group and profile ids. Copying a
	 * value from there needs a narrowing cast, which changes values above Integer.MAX_VALUE.
	 */
	int MessagesId;
	/**
	 * CoverPictureURL and GroupImageUrl are separate image fields with no fallback between them.
	 */
	String CoverPictureURL;
	String CreatedDate;
	int DefaultGroupMessageId;
	/**
	 * MessageDescription and MsgDesc are separate fields; setting one leaves the other unchanged.
	 */
	String MessageDescription;
	String FromUserName;
	int FromUserProfileId;
	String UserProfileUniqueName;
	String GroupName;
	String GroupImageUrl;
	int GroupId;
	/**
	 * IsRead is a primitive boolean, so a row whose read state was never set reads as false.
	 */
	boolean IsRead;
	/**
	 * IsAdmin and IsRemoved are Strings, not booleans, so they hold whatever text was set and are
	 * null when unset.
	 */
	String IsAdmin;
	String IsRemoved;
	String MsgDesc;
	/**
	 * MediaType is free text, and nothing here limits it to known values.
	 */
	String MediaType;
	
	public int getMessagesId() {
		return MessagesId;
	}
	public void setMessagesId(int messagesId) {
		MessagesId = messagesId;
	}
	public String getCoverPictureURL() {
		return CoverPictureURL;
	}
	public void setCoverPictureURL(String coverPictureURL) {
		CoverPictureURL = coverPictureURL;
	}
	public String getCreatedDate() {
		return CreatedDate;
	}
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	public int getDefaultGroupMessageId() {
		return DefaultGroupMessageId;
	}
	public void setDefaultGroupMessageId(int defaultGroupMessageId) {
		DefaultGroupMessageId = defaultGroupMessageId;
	}
	public String getMessageDescription() {
		return MessageDescription;
	}
	public void setMessageDescription(String messageDescription) {
		MessageDescription = messageDescription;
	}
	public String getFromUserName() {
		return FromUserName;
	}
	public void setFromUserName(String fromUserName) {
		FromUserName = fromUserName;
	}
	public int getFromUserProfileId() {
		return FromUserProfileId;
	}
	public void setFromUserProfileId(int fromUserProfileId) {
		FromUserProfileId = fromUserProfileId;
	}
	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}
	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	public String getGroupImageUrl() {
		return GroupImageUrl;
	}
	public void setGroupImageUrl(String groupImageUrl) {
		GroupImageUrl = groupImageUrl;
	}
	public int getGroupId() {
		return GroupId;
	}
	public void setGroupId(int groupId) {
		GroupId = groupId;
	}
	public boolean isRead() {
		return IsRead;
	}
	public void setIsRead(boolean isRead) {
		IsRead = isRead;
	}
	public String getIsAdmin() {
		return IsAdmin;
	}
	public void setIsAdmin(String isAdmin) {
		IsAdmin = isAdmin;
	}
	public String getIsRemoved() {
		return IsRemoved;
	}
	public void setIsRemoved(String isRemoved) {
		IsRemoved = isRemoved;
	}
	public String getMsgDesc() {
		return MsgDesc;
	}
	public void setMsgDesc(String msgDesc) {
		MsgDesc = msgDesc;
	}
	public String getMediaType() {
		return MediaType;
	}
	public void setMediaType(String mediaType) {
		MediaType = mediaType;
	}
	

}
