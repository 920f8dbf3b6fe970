/*
 * Holds four int counters for messages, friend requests, notifications and system notifications,
 * each reached through a plain accessor pair. The counters start at zero, and no setter rejects
 * negative values.
 */
package com.valnetia.life.datamodel;

public class NotificationData {
	/**
	 * The fields are private, so other classes can reach them only through the accessors.
	 */
	private int MessageCount;
	private int FriendRequestCount;
	private int NotificationCount;
	private int SystemNotificationCount;
	
	public int getMessageCount() {
		return MessageCount;
	}
	public void setMessageCount(int messageCount) {
		MessageCount = messageCount;
	}
	public int getFriendRequestCount() {
		return FriendRequestCount;
	}
	public void setFriendRequestCount(int friendRequestCount) {
		FriendRequestCount = friendRequestCount;
	}
	public int getNotificationCount() {
		return NotificationCount;
	}
	public void setNotificationCount(int notificationCount) {
		NotificationCount = notificationCount;
	}
	public int getSystemNotificationCount() {
		return SystemNotificationCount;
	}
	public void setSystemNotificationCount(int systemNotificationCount) {
		SystemNotificationCount = systemNotificationCount;
	}
}
