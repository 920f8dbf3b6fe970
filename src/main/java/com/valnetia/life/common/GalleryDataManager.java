/*
 * Lazily created singleton holding gallery state in memory, keyed by profile id: lists of gallery
 * items, lists of categories and the current position, plus one array of selected images not tied
 * to any profile. Lists are stored by reference, so edits made through a returned list change the
 * stored one. Lookups for an unknown id return null, or 0 for the position.
 */
package com.valnetia.life.common;

import com.valnetia.life.datamodel.GalleryCategoryData;
import com.valnetia.life.datamodel.GalleryData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Manage the dynamic data in the while gallery view.
 *
 */

public class GalleryDataManager {

	/**
	 * Created on the first getInstance() call and kept in this static field afterwards.
	 */
	private static GalleryDataManager mInstance;

	//Gallery data are arranged based on the profile ID
	private HashMap<Long,ArrayList<GalleryData>> mGalleryDataListForProfile;
	private HashMap<Long,ArrayList<GalleryCategoryData>> mGalleryCategoryDataListForProfile;
	private HashMap<Long,Integer> positionForProfile;
	private String[] selectedImages;

	private GalleryDataManager()
	{
		mGalleryDataListForProfile = new HashMap<Long,ArrayList<GalleryData>>();
		mGalleryCategoryDataListForProfile = new HashMap<Long,ArrayList<GalleryCategoryData>>();
		positionForProfile = new HashMap<Long,Integer>();
	}

	public static GalleryDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new GalleryDataManager();
		}
		return mInstance;
	}
	
	public ArrayList<GalleryCategoryData> getCategoryData(final long userId)
	{
		if(mGalleryCategoryDataListForProfile!=null
                && mGalleryCategoryDataListForProfile.containsKey(userId)) {
            return mGalleryCategoryDataListForProfile.get(userId);
        } else{
            return null;
        }
	}
	
	public void setCategoryData(final long userId, ArrayList<GalleryCategoryData> mCategoryDatas)
	{
		mGalleryCategoryDataListForProfile.put(userId, mCategoryDatas);
	}
	
	public void setCategoryDataAtIndex(final long userId,GalleryCategoryData data,int position)
	{
		// Replaces the item in place in the stored list; position must be below the list size.
		// When the id has no list, null is stored under it, so containsKey then reports it present
		// and getCategoryData still returns null.
		ArrayList<GalleryCategoryData> mData = getCategoryData(userId);
		if(mData!=null) {
            mData.set(position, data);
        }
		setCategoryData(userId, mData);
	}
	
	public ArrayList<GalleryData> getGalleryData(final long userId)
	{
		if(mGalleryDataListForProfile!=null
                && mGalleryDataListForProfile.containsKey(userId)) {
            return mGalleryDataListForProfile.get(userId);
        } else{
            return null;
        }
	}
	
	public void setGalleryData(final long userId, ArrayList<GalleryData> mGalleryDatas)
	{
		mGalleryDataListForProfile.put(userId, mGalleryDatas);
	}

	public void setCurrentPosition(final long userId, int position)
	{
		positionForProfile.put(userId, position);
	}
	
	public int getCurrentPosition(final long userId)
	{
		if(positionForProfile!=null
                && positionForProfile.containsKey(userId)) {
            return positionForProfile.get(userId);
        }
		return 0;
	}

	public String[] getSelectedImages() {
		return selectedImages;
	}

	/**
	 * Kept as one array for all profiles; the reference is stored as given.
	 */
	public void setSelectedImages(String[] mSelectedImage) {
		this.selectedImages = mSelectedImage;
	}
}
