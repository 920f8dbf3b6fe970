/*
 * A SettingsReceiver subtype that adds nothing beyond passing its Handler up.
 */
package com.valnetia.life.receivers;

import android.os.Handler;

public class UpdateLikeCommentReceiver extends SettingsReceiver {

    public UpdateLikeCommentReceiver(Handler handler) {
        super(handler);
    }
}
