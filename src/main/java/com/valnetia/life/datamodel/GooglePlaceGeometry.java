package com.valnetia.life.datamodel;

//Model Class for deserializing Google Place Result  "geometry":Object Result in JSON
public class GooglePlaceGeometry
{
	/**
	 * Field names must stay "location" and "viewport" to match the JSON keys, and both are null
	 * until set.
	 */
	GooglePlaceLatLong	location;
	GooglePlaceViewPort viewport;

	public GooglePlaceLatLong getLocation()
	{
		return location;
	}

	public void setLocation(GooglePlaceLatLong location)
	{
		this.location = location;
	}

	public GooglePlaceViewPort getViewport()
	{
		return viewport;
	}

	public void setViewport(GooglePlaceViewPort viewport)
	{
		this.viewport = viewport;
	}
}
