/*
 * Mutable holder for one chat message, covering both direct messages (from and to user ids and
 * names) and group messages (group id, name and image), with optional media, location and upload
 * status. Every id here is a String except the two group ints, and every accessor stores or
 * returns its field unchanged. dateMine is the only field with an initializer, so a fresh instance
 * differs from an all-default one in that flag alone.
 */
package com.valnetia.life.datamodel;

public class ChatData {
	/**
	 * Unlike ChatAttachmentData's long MessagesId, this id is text, so no numeric range applies
	 * and an empty string is accepted as is.
	 */
	String MessagesId;
	String MessageDate;
	String FromUserProfileId;
	String ToUserProfileId;
	String CoverPictureURL;
	String MessageDescription;
	String FromUserName;
	String ToUserName;
	/**
	 * Starts true, so isDateMine() reports true on any instance whose setter was never called;
	 * code that needs false must set it explicitly.
	 */
	boolean dateMine= true;
	String ImageUrl;
	String MessageRandomString;
	String MediaType;
	/**
	 * DefaultGroupMessageId and GroupId are int and read 0 when unset, which is also what a direct
	 * message without group data reports.
	 */
	int DefaultGroupMessageId;
	int GroupId;
	String GroupName;
	String GroupImageUrl;
	/**
	 * Separate from MessageDescription; neither field is copied into the other here, so setting
	 * one leaves the other unchanged.
	 */
	String MsgDesc;
	String uploadStatus;
	/**
	 * Latitude and Longitude default to 0.0 when the message carries no position.
	 */
	double Latitude;
	double Longitude;
	
	
	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public String getMessageDescription() {
		return MessageDescription;
	}

	public void setMessageDescription(String messageDescription) {
		MessageDescription = messageDescription;
	}

	public String getMessageDate() {
		return MessageDate;
	}

	public void setMessageDate(String messageDate) {
		MessageDate = messageDate;
	}

	public String getFromUserProfileId() {
		return FromUserProfileId;
	}

	public void setFromUserProfileId(String fromUserProfileId) {
		FromUserProfileId = fromUserProfileId;
	}

	public String getMessagesId() {
		return MessagesId;
	}

	public void setMessagesId(String messagesId) {
		MessagesId = messagesId;
	}

	public String getCoverPictureURL() {
		return CoverPictureURL;
	}

	public void setCoverPictureURL(String coverPictureURL) {
		CoverPictureURL = coverPictureURL;
	}

	public boolean isDateMine() {
		return dateMine;
	}

	/**
	 * Assigns through this.dateMine because the parameter shares the field's name; a bare
	 * assignment would only change the parameter.
	 */
	public void setDateMine(boolean dateMine) {
		this.dateMine = dateMine;
	}
	
	

	public String getToUserProfileId() {
		return ToUserProfileId;
	}

	public void setToUserProfileId(String toUserProfileId) {
		ToUserProfileId = toUserProfileId;
	}

	public String getFromUserName() {
		return FromUserName;
	}

	public void setFromUserName(String fromUserName) {
		FromUserName = fromUserName;
	}

	
	public String getToUserName() {
		return ToUserName;
	}

	public void setToUserName(String toUserName) {
		ToUserName = toUserName;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getMessageRandomString() {
		return MessageRandomString;
	}

	public void setMessageRandomString(String messageRandomString) {
		MessageRandomString = messageRandomString;
	}

	public String getMediaType() {
		return MediaType;
	}

	public void setMediaType(String mediaType) {
		MediaType = mediaType;
	}

	public int getDefaultGroupMessageId() {
		return DefaultGroupMessageId;
	}

	public void setDefaultGroupMessageId(int defaultGroupMessageId) {
		DefaultGroupMessageId = defaultGroupMessageId;
	}

	public int getGroupId() {
		return GroupId;
	}

	public void setGroupId(int groupId) {
		GroupId = groupId;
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

	public String getMsgDesc() {
		return MsgDesc;
	}

	public void setMsgDesc(String msgDesc) {
		MsgDesc = msgDesc;
	}

	public String getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

}
