package com.welvevik.countryflags;

/**
 * Receives the phone string through its single callback method.
 */
public interface OnPhoneChangedListener {
  
  /**
   * OnPhoneChanged
   * @param phone Actual phone
   */
  public void onPhoneChanged(String phone);
}
