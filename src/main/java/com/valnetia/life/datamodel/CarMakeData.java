/*
 * Mutable make-and-model entry in which each instance carries both make and model id and name, the
 * same five fields as CarModelData. IsActive defaults to false until set, and accessors only store
 * and return.
 */
package com.valnetia.life.datamodel;

public class CarMakeData {
	
	int CarMakeId;
	String Make;
	int CarModelId;
	String Model;
	boolean IsActive;
	public int getCarMakeId() {
		return CarMakeId;
	}
	public void setCarMakeId(int carMakeId) {
		CarMakeId = carMakeId;
	}
	public String getMake() {
		return Make;
	}
	public void setMake(String make) {
		Make = make;
	}
	public int getCarModelId() {
		return CarModelId;
	}
	public void setCarModelId(int carModelId) {
		CarModelId = carModelId;
	}
	public String getModel() {
		return Model;
	}
	public void setModel(String model) {
		Model = model;
	}
	public boolean isIsActive() {
		return IsActive;
	}
	public void setIsActive(boolean isActive) {
		IsActive = isActive;
	}
	
}
