// Stand-in for Twitter Kit's models.User (not served): the user fields the app reads.
package com.twitter.sdk.android.core.models;

public class User {

    public final String name;
    public final String profileImageUrl;
    public final String profileBannerUrl;

    public User(String name, String profileImageUrl, String profileBannerUrl) {
        this.name = name;
        this.profileImageUrl = profileImageUrl;
        this.profileBannerUrl = profileBannerUrl;
    }
}
