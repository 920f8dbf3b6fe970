/*
 * Callback interface with one no-argument method, removePendingList.
 */
package com.valnetia.life.interfaces;

public interface RemovePendingRequest {

	public void removePendingList();
}
