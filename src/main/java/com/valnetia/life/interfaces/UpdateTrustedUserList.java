/*
 * Callback interface with one no-argument method, updateTrustedRoamers.
 */
package com.valnetia.life.interfaces;

public interface UpdateTrustedUserList {
	public void updateTrustedRoamers();
}
