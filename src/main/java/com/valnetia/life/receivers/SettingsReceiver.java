package com.valnetia.life.receivers;

import android.os.Handler;
import android.support.v4.os.ResultReceiver;

public class SettingsReceiver extends ResultReceiver{

    public SettingsReceiver(Handler handler) {
        super(handler);
    }

}
