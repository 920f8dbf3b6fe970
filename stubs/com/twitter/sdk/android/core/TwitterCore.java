// Stand-in for Twitter Kit's TwitterCore (not served): the session manager and the API client of
// the active session. The Twitter account signed in on this device (set as a user would sign in to
// the Twitter app) is deviceSession, with its profile deviceUser; a sign-in returns it.
package com.twitter.sdk.android.core;

public class TwitterCore {

    /** The Twitter account of this device and its profile; null: none. */
    public static TwitterSession deviceSession;
    public static com.twitter.sdk.android.core.models.User deviceUser;

    private static final TwitterCore sInstance = new TwitterCore();

    private final SessionManager<TwitterSession> mSessionManager = new SessionManager<TwitterSession>();

    public static TwitterCore getInstance() {
        return sInstance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return mSessionManager;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(mSessionManager.getActiveSession());
    }
}
