package com.valnetia.life.receivers;

import android.os.Handler;

public class UpdateSettingsAgeBirthDay extends SettingsReceiver {

    public UpdateSettingsAgeBirthDay(Handler handler) {
        super(handler);
    }

    /**
     * Its own name for SettingsReceiver.Receiver: DetailProfileFragment implements this one
     * next to other receivers' Receiver, and Java rejects one interface named twice there.
     */
    public interface Receiver extends SettingsReceiver.Receiver {
    }
}
