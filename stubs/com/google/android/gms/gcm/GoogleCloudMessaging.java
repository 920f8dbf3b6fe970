// Stand-in for Google Play services' gcm.GoogleCloudMessaging (the GCM push host is not here):
// the token scope for InstanceID.getToken.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
