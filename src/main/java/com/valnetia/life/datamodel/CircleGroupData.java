/*
 * Mutable summary of one circle group: id, name, friend count and request counters, plus a friend
 * image and a selection flag. CircleFriendCount is an int while TotalFriends, FriendRequestCount
 * and FriendRequestSentCount are long. Nothing here links these numbers, so each must be set on
 * its own.
 */
package com.valnetia.life.datamodel;

public class CircleGroupData {
	int CircleGroupId;
	String CircleGroupName;
	int CircleFriendCount;
	long TotalFriends;
	long FriendRequestCount;
	long FriendRequestSentCount;
	String FriendImageUrl;
	/**
	 * Lower-case, so the accessors are isSelected and setSelected rather than the isIsSelected
	 * form used elsewhere; starts false.
	 */
	boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Needs this.isSelected because the parameter shadows the field.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getCircleGroupId() {
		return CircleGroupId;
	}

	public void setCircleGroupId(int circleGroupId) {
		CircleGroupId = circleGroupId;
	}

	public String getCircleGroupName() {
		return CircleGroupName;
	}

	public void setCircleGroupName(String circleGroupName) {
		CircleGroupName = circleGroupName;
	}

	public int getCircleFriendCount() {
		return CircleFriendCount;
	}

	public void setCircleFriendCount(int circleFriendCount) {
		CircleFriendCount = circleFriendCount;
	}

	public long getTotalFriends() {
		return TotalFriends;
	}

	public void setTotalFriends(long totalFriends) {
		TotalFriends = totalFriends;
	}

	public long getFriendRequestCount() {
		return FriendRequestCount;
	}

	public void setFriendRequestCount(long friendRequestCount) {
		FriendRequestCount = friendRequestCount;
	}

	public long getFriendRequestSentCount() {
		return FriendRequestSentCount;
	}

	public void setFriendRequestSentCount(long friendRequestSentCount) {
		FriendRequestSentCount = friendRequestSentCount;
	}

	public String getFriendImageUrl() {
		return FriendImageUrl;
	}

	public void setFriendImageUrl(String friendImageUrl) {
		FriendImageUrl = friendImageUrl;
	}

}
