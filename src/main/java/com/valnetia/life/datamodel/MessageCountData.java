/*
 * Groups the message counters for one category type as independent ints, each set and read
 * unchanged.
 */
package com.valnetia.life.datamodel;

public class MessageCountData
{
	/**
	 * TotalCount is not computed from the other counts: with ReadCount set to 3 and UnreadCount to
	 * 2, TotalCount stays 0 until it is set itself.
	 */
	int TotalCount;
	int ReadCount;
	int UnreadCount;
	int DeleteCount;
	String CategoryType;

	public int getTotalCount()
	{
		return TotalCount;
	}

	public void setTotalCount(int totalCount)
	{
		TotalCount = totalCount;
	}

	public int getReadCount()
	{
		return ReadCount;
	}

	public void setReadCount(int readCount)
	{
		ReadCount = readCount;
	}

	public int getUnreadCount()
	{
		return UnreadCount;
	}

	public void setUnreadCount(int unreadCount)
	{
		UnreadCount = unreadCount;
	}

	public int getDeleteCount()
	{
		return DeleteCount;
	}

	public void setDeleteCount(int deleteCount)
	{
		DeleteCount = deleteCount;
	}

	public String getCategoryType()
	{
		return CategoryType;
	}

	public void setCategoryType(String categoryType)
	{
		CategoryType = categoryType;
	}

}
