/*
 * Mutable education entry: an int id, two type strings stored independently of each other, and an
 * active flag that defaults to false. Each accessor only stores or returns its field.
 */
package com.valnetia.life.datamodel;

public class EducationData {
	String Type;
	String EducationType;
	boolean EducationIsActive;
	int Id;
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getEducationType() {
		return EducationType;
	}
	public void setEducationType(String educationType) {
		EducationType = educationType;
	}
	public boolean isEducationIsActive() {
		return EducationIsActive;
	}
	public void setEducationIsActive(boolean educationIsActive) {
		EducationIsActive = educationIsActive;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	
}
