/*
 * A ResultReceiver that forwards each result to one replaceable Receiver callback, so a screen can
 * attach itself to results sent through this object by other components.
 */
package com.valnetia.life.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

public class SettingsReceiver extends ResultReceiver{

    private Receiver mReceiver;

    /**
     * The handler decides which thread onReceiveResult runs on.
     */
    public SettingsReceiver(Handler handler) {
        super(handler);
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    /**
     * Replaces any earlier receiver; passing null stops forwarding.
     */
    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    /**
     * Results sent before a receiver is set are dropped.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }

}
