/*
 * Holds nine int settings for like, comment, friend request, message and birthday notifications,
 * split between email and push channels. Each has a plain getter and setter, and no range is
 * enforced. Unset fields read as zero.
 */
package com.valnetia.life.datamodel;

public class NotificationSettingsData {
	/**
	 * The fields are package-private, so code in this package can bypass the accessors. Each email
	 * setting has a push counterpart, but push also carries a message setting that email lacks.
	 */
	int LikeEmailNotification;
	int CommentEmailNotification;
	int FriendRequestEmailNotification;
	int CommentPushNotification;
	int LikePushNotification;
	int FriendRequestPushNotification;
	/**
	 * This is the only setting with no email counterpart.
	 */
	int MessagePushNotification;
	int BirthdayEmailNotification;
	int BirthdayPushNotification;
	
	public int getLikeEmailNotification() {
		return LikeEmailNotification;
	}
	public void setLikeEmailNotification(int likeEmailNotification) {
		LikeEmailNotification = likeEmailNotification;
	}
	public int getCommentEmailNotification() {
		return CommentEmailNotification;
	}
	public void setCommentEmailNotification(int commentEmailNotification) {
		CommentEmailNotification = commentEmailNotification;
	}
	public int getFriendRequestEmailNotification() {
		return FriendRequestEmailNotification;
	}
	public void setFriendRequestEmailNotification(int friendRequestEmailNotification) {
		FriendRequestEmailNotification = friendRequestEmailNotification;
	}
	public int getCommentPushNotification() {
		return CommentPushNotification;
	}
	public void setCommentPushNotification(int commentPushNotification) {
		CommentPushNotification = commentPushNotification;
	}
	public int getLikePushNotification() {
		return LikePushNotification;
	}
	public void setLikePushNotification(int likePushNotification) {
		LikePushNotification = likePushNotification;
	}
	public int getFriendRequestPushNotification() {
		return FriendRequestPushNotification;
	}
	/**
	 * Stores the value as given, like the other setters; any int is accepted.
	 */
	public void setFriendRequestPushNotification(
			int friendRequestPushNotification) {
		FriendRequestPushNotification = friendRequestPushNotification;
	}
	public int getMessagePushNotification() {
		return MessagePushNotification;
	}
	public void setMessagePushNotification(int messagePushNotification) {
		MessagePushNotification = messagePushNotification;
	}
	public int getBirthdayEmailNotification() {
		return BirthdayEmailNotification;
	}
	public void setBirthdayEmailNotification(int birthdayEmailNotification) {
		BirthdayEmailNotification = birthdayEmailNotification;
	}
	public int getBirthdayPushNotification() {
		return BirthdayPushNotification;
	}
	public void setBirthdayPushNotification(int birthdayPushNotification) {
		BirthdayPushNotification = birthdayPushNotification;
	}
}
