/*
 * A SettingsReceiver subtype that adds nothing beyond passing its Handler up.
 */
package com.valnetia.life.receivers;

import android.os.Handler;

public class UpdateMessageBroadcastReceiver extends SettingsReceiver {

    public UpdateMessageBroadcastReceiver(Handler handler) {
        super(handler);
    }
}
