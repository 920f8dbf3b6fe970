/*
 * Callback that passes one boolean to onShouldDelete.
 */
package com.valnetia.life.interfaces;

public interface TrustedRoamersDelete {
	public void onShouldDelete(boolean delete);
}
