// Stand-in for Twitter Kit's TwitterCore (not served): the session manager and the API client of
// the active session (there is none here, as Twitter sign-in is not available).
package com.twitter.sdk.android.core;

public class TwitterCore {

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
