package com.valnetia.life.datamodel;

//Model Class for deserializing Google Place Result {"lat", "lng"} Object in JSON
public class GooglePlaceLatLong
{
	/**
	 * Field names must stay "lat" and "lng" to match the JSON keys. Gson reads the JSON numbers
	 * into these strings as they are written.
	 */
	String lat;
	String lng;

	public String getLat()
	{
		return lat;
	}

	public void setLat(String lat)
	{
		this.lat = lat;
	}

	public String getLng()
	{
		return lng;
	}

	public void setLng(String lng)
	{
		this.lng = lng;
	}
}
