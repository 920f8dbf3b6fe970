/*
 * Holds one event listing, covering venue, location, creator, approval, expiry and like and
 * comment counters, in mutable fields behind plain accessors. Setters store values as given with
 * no validation and getters return them unchanged, so no call order matters. Flags use mixed
 * types: IsApproved, IsActive and IsLikedEvent are booleans while IsExpired, IsAttended and
 * IsRestaurant are ints. IsAttended is reached through two separate accessor pairs that share the
 * one field.
 */
package com.valnetia.life.datamodel;

public class EventData {

	/**
	 * Fields without a modifier are package-private, so other classes in this package can read or
	 * write them directly and bypass the accessors.
	 */
	int EventId;
	int EventVenueId;
	int CreatedBy;
	String CreatedUserName;
	String EventTitle;
	String BriefSummary;
	String DetailsDescription;
	/**
	 * Start and end dates are unparsed Strings; nothing checks their format or that EndDate falls
	 * after StartDate.
	 */
	String StartDate;
	String EndDate;
	String CountryName;
	String StateName;
	String City;
	/**
	 * Coordinates are Strings here but doubles in FriendListData, so moving values between the two
	 * classes needs parsing.
	 */
	String Latitude;
	String Longitude;
	String EventLogo;
	String VenueLogo;
	String VenueName;
	int TotalCount;
	String VenueLocation;
	/**
	 * An int, so only whole distance units can be stored here.
	 */
	int Distance;
	int IsAttended;
	String EventDurationTime;
	String EventType;
	String CreatedUserProfilePic;
	/**
	 * The only private field, so unlike the others it can be reached only through getIsExpired and
	 * setIsExpired, even from inside this package.
	 */
	private int IsExpired;
	int ViewCount;
	String AgeLimit;
	boolean IsApproved;
	int IsRestaurant;
	int HangoutTypeId;
	boolean IsActive;
	boolean IsLikedEvent;
	int LikeCount;
	int CommentCount;
	
	public int getHangoutTypeId() {
		return HangoutTypeId;
	}

	public void setHangoutTypeId(int hangoutTypeId) {
		HangoutTypeId = hangoutTypeId;
	}

	/**
	 * Declared between methods, which does not change behaviour for an instance field without an
	 * initializer; it reads null until setZipcode is called.
	 */
	String Zipcode;
	
	public String getZipcode() {
		return Zipcode;
	}

	public void setZipcode(String zipcode) {
		Zipcode = zipcode;
	}

	public int getIsRestaurant() {
		return IsRestaurant;
	}

	public void setIsRestaurant(int isRestaurant) {
		IsRestaurant = isRestaurant;
	}

	public int getIsExpired() {
		return IsExpired;
	}

	public void setIsExpired(int isExpired) {
		IsExpired = isExpired;
	}

	/**
	 * This pair and isAttended/setAttended below read and write the same IsAttended field, so a
	 * write through either pair is seen by both getters.
	 */
	public int getIsAttended() {
		return IsAttended;
	}

	public void setIsAttended(int isAttended) {
		IsAttended = isAttended;
	}

	public String getEventType() {
		return EventType;
	}

	public void setEventType(String eventType) {
		EventType = eventType;
	}

	public boolean isApproved() {
		return IsApproved;
	}

	public void setApproved(boolean approved) {
		IsApproved = approved;
	}

	public String getVenueLocation() {
		return VenueLocation;
	}

	public void setVenueLocation(String venueLocation) {
		VenueLocation = venueLocation;
	}

	public int getEventId() {
		return EventId;
	}

	public void setEventId(int eventId) {
		EventId = eventId;
	}

	public int getEventVenueId() {
		return EventVenueId;
	}

	public void setEventVenueId(int eventVenueId) {
		EventVenueId = eventVenueId;
	}

	public int getCreatedBy() {
		return CreatedBy;
	}

	public void setCreatedBy(int createdBy) {
		CreatedBy = createdBy;
	}

	public String getCreatedUserName() {
		return CreatedUserName;
	}

	public void setCreatedUserName(String createdUserName) {
		CreatedUserName = createdUserName;
	}

	public String getCreatedUserProfilePic() {
		return CreatedUserProfilePic;
	}

	public void setCreatedUserProfilePic(String createdUserProfilePic) {
		CreatedUserProfilePic = createdUserProfilePic;
	}

	public String getEventTitle() {
		return EventTitle;
	}

	public void setEventTitle(String eventTitle) {
		EventTitle = eventTitle;
	}

	public String getBriefSummary() {
		return BriefSummary;
	}

	public void setBriefSummary(String briefSummary) {
		BriefSummary = briefSummary;
	}

	public String getDetailsDescription() {
		return DetailsDescription;
	}

	public void setDetailsDescription(String detailsDescription) {
		DetailsDescription = detailsDescription;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getCountryName() {
		return CountryName;
	}

	public void setCountryName(String countryName) {
		CountryName = countryName;
	}

	public String getStateName() {
		return StateName;
	}

	public void setStateName(String stateName) {
		StateName = stateName;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getEventLogo() {
		return EventLogo;
	}

	public void setEventLogo(String eventLogo) {
		EventLogo = eventLogo;
	}

	public String getVenueLogo() {
		return VenueLogo;
	}

	public void setVenueLogo(String venueLogo) {
		VenueLogo = venueLogo;
	}

	public String getVenueName() {
		return VenueName;
	}

	public void setVenueName(String venueName) {
		VenueName = venueName;
	}

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	public int getDistance() {
		return Distance;
	}

	public void setDistance(int distance) {
		Distance = distance;
	}

	/**
	 * Returns an int despite the is prefix, so callers must compare it with a number. JavaBeans
	 * introspection accepts is-prefixed getters only for boolean properties, so it finds
	 * getIsAttended instead.
	 */
	public int isAttended() {
		return IsAttended;
	}

	public void setAttended(int attended) {
		IsAttended = attended;
	}

	public boolean isActive() {
		return IsActive;
	}

	public void setActive(boolean active) {
		IsActive = active;
	}

	public String getAgeLimit() {
		return AgeLimit;
	}

	public void setAgeLimit(String ageLimit) {
		AgeLimit = ageLimit;
	}

	public int getViewCount() {
		return ViewCount;
	}

	public void setViewCount(int viewCount) {
		ViewCount = viewCount;
	}

	public String getEventDurationTime() {
		return EventDurationTime;
	}

	public void setEventDurationTime(String eventDurationTime) {
		EventDurationTime = eventDurationTime;
	}

	public boolean isLikedEvent() {
		return IsLikedEvent;
	}

	public void setLikedEvent(boolean isLikedEvent) {
		IsLikedEvent = isLikedEvent;
	}

	/**
	 * LikeCount and CommentCount are stored, not derived; setLikedEvent leaves LikeCount
	 * unchanged.
	 */
	public int getLikeCount() {
		return LikeCount;
	}

	public void setLikeCount(int likeCount) {
		LikeCount = likeCount;
	}
	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}
	
}
