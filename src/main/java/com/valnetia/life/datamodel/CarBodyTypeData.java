/*
 * Mutable entry for one car body style: its numeric id, its label, and a selection flag that
 * starts false and changes only through setIsSelected.
 */
package com.valnetia.life.datamodel;

public class CarBodyTypeData {
	int BodyStyleId;
	String BodyType;
	boolean IsSelected;
	
	public int getBodyStyleId() {
		return BodyStyleId;
	}
	public void setBodyStyleId(int bodyStyleId) {
		BodyStyleId = bodyStyleId;
	}
	public String getBodyType() {
		return BodyType;
	}
	public void setBodyType(String bodyType) {
		BodyType = bodyType;
	}
	public boolean isIsSelected() {
		return IsSelected;
	}
	public void setIsSelected(boolean isSelected) {
		IsSelected = isSelected;
	}
	
	

}
