/*
 * Callback that passes one boolean to showEditOnTrustedList.
 */
package com.valnetia.life.interfaces;

public interface ShowEditListTrustedRoamers {
	public void showEditOnTrustedList(boolean showEdit);
}
