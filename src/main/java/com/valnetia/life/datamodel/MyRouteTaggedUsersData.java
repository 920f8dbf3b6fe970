/*
 * Carries tag data for a photo as four string fields, each with a plain getter and setter.
 * PhotosId is text here, whereas MyRouteData keeps its PhotosId as a long, so matching the two
 * needs a conversion.
 */
package com.valnetia.life.datamodel;

public class MyRouteTaggedUsersData {
	/**
	 * The fields are package-private, so classes in this package can read them without the
	 * accessors.
	 */
	String TaggedUsers;
	String TaggedUserProfileId;
	String TaggedUserProfileName;
	String PhotosId;

	public String getTaggedUsers() {
		return TaggedUsers;
	}
	public void setTaggedUsers(String taggedUsers) {
		TaggedUsers = taggedUsers;
	}
	public String getTaggedUserProfileId() {
		return TaggedUserProfileId;
	}
	public void setTaggedUserProfileId(String taggedUserProfileId) {
		TaggedUserProfileId = taggedUserProfileId;
	}
	public String getTaggedUserProfileName() {
		return TaggedUserProfileName;
	}
	public void setTaggedUserProfileName(String taggedUserProfileName) {
		TaggedUserProfileName = taggedUserProfileName;
	}
	public String getPhotosId() {
		return PhotosId;
	}
	public void setPhotosId(String photosId) {
		PhotosId = photosId;
	}

}
