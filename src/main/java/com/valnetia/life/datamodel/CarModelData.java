/*
 * Same five fields and accessors as CarMakeData, kept as a separate type: a make id, make name,
 * model id, model name and active flag per entry, each at its Java default until a setter runs.
 */
package com.valnetia.life.datamodel;

public class CarModelData {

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
