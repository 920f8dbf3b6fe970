package com.valnetia.life.datamodel;

//Model Class for deserializing Google Place Result  "viewport":Object Result in JSON
public class GooglePlaceViewPort
{
	/**
	 * Names must match the JSON keys "northeast" and "southwest". Nothing checks that the two
	 * corners are ordered.
	 */
	GooglePlaceLatLong 	northeast;
	GooglePlaceLatLong 		 southwest;

	public GooglePlaceLatLong getNortheast()
	{
		return northeast;
	}

	public void setNortheast(GooglePlaceLatLong northeast)
	{
		this.northeast = northeast;
	}

	public GooglePlaceLatLong getSouthwest()
	{
		return southwest;
	}

	public void setSouthwest(GooglePlaceLatLong southwest)
	{
		this.southwest = southwest;
	}
}
