// Stand-in for the Facebook SDK's CallbackManager (the real SDK cannot sign in here). No Facebook
// login is ever started, so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
