package com.mitalio.pick;

import android.support.v4.app.Fragment;

/**
 * sub fragment interface to main fragment
 */
public interface Callback {

    /**
     * Receives the sub fragment and a boxed flag, which may be null.
     */
    public void onButtonClick(Fragment fragment, Boolean isSticky);

}
