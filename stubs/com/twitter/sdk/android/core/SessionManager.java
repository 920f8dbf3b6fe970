// Stand-in for Twitter Kit's SessionManager (not served): holds the active session, which a
// sign-in (TwitterLoginButton) sets.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T mActiveSession;

    public T getActiveSession() {
        return mActiveSession;
    }

    public void setActiveSession(T session) {
        mActiveSession = session;
    }
}
