/*
 * A SettingsReceiver subtype that adds nothing beyond passing its Handler up.
 */
package com.valnetia.life.receivers;

import android.os.Handler;

public class UpdateMobileReceiver extends SettingsReceiver {

    public UpdateMobileReceiver(Handler handler) {
        super(handler);
    }
}
