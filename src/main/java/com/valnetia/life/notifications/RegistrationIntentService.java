package com.valnetia.life.notifications;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GCMPreference;

/**
 * Gets this device's GCM registration token and stores it under
 * GCMPreference.REGISTRATION_TOKEN, where the location and registration calls read it as the
 * DeviceId. When no token can be had, the stored value (the splash screen's placeholder) stays.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Common.getInstance(this).setStringValue(GCMPreference.REGISTRATION_TOKEN, token);
        } catch (Exception e) {
            CommonApplication.getInstance().logError("GCM registration failed: " + e);
        }
    }
}
