/*
 * One chat image attachment: a long message id, an image URL and a total count. ChatData holds
 * MessagesId as a String, so passing ids between them needs a conversion.
 */
package com.valnetia.life.datamodel;

public class ChatAttachmentData {
	long  MessagesId;
	String ImageUrl;
	int TotalCount;
	public long getMessagesId() {
		return MessagesId;
	}
	public void setMessagesId(long messagesId) {
		MessagesId = messagesId;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public int getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	
}
