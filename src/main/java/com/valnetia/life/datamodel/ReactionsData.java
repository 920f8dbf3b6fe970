/*
 * Pairs a reaction type id with its display name; both are stored and returned unchanged, reading
 * 0 and null until set.
 */
package com.valnetia.life.datamodel;

public class ReactionsData {
	int EmotionsTypeId ;
  String EmotionsTypeName;
	public int getEmotionsTypeId() {
		return EmotionsTypeId;
	}
	public void setEmotionsTypeId(int emotionsTypeId) {
		EmotionsTypeId = emotionsTypeId;
	}
	public String getEmotionsTypeName() {
		return EmotionsTypeName;
	}
	public void setEmotionsTypeName(String emotionsTypeName) {
		EmotionsTypeName = emotionsTypeName;
	}
  
}
