/*
 * Wraps a friend's profile id, user name and image URL as a Spyglass Mentionable, so mention
 * suggestions can show and insert it, and as a Parcelable, so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must keep the same field order for the
 * round trip to work.
 */
package com.valnetia.life.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.linkedin.android.spyglass.mentions.Mentionable;

public class StatusMentionSearchData implements Mentionable{


    int FriendProfileId;
    String FriendUserName;
    String FriendImageUrl;

    public int getFriendProfileId() {
        return FriendProfileId;
    }

    public void setFriendProfileId(int friendProfileId) {
        FriendProfileId = friendProfileId;
    }

    public String getFriendImageUrl() {
        return FriendImageUrl;
    }

    public void setFriendImageUrl(String friendImageUrl) {
        FriendImageUrl = friendImageUrl;
    }

    public String getFriendUserName() {
        return FriendUserName;
    }

    public void setFriendUserName(String friendUserName) {
        FriendUserName = friendUserName;
    }

    /**
     * An explicit no-argument constructor is needed because declaring the Parcel constructor
     * removes the default one.
     */
    public StatusMentionSearchData() {
    }

    @NonNull
    @Override
    public String getTextForDisplayMode(MentionDisplayMode mode) {
        // Only FULL returns the user name; every other mode falls through the switch and returns
        // the empty string.
        String mStr = "";
        switch (mode) {
            case FULL:
                mStr = FriendUserName;
                break;
        }
        return mStr;
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.PARTIAL_NAME_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        // The profile id doubles as the suggestion id, so it is the value the library receives to
        // identify this entry.
        return FriendProfileId;
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return FriendUserName;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as int, string, string; the Parcel constructor reads back in this exact order,
        // so any reordering or added field must change both sides.
        dest.writeInt(FriendProfileId);
        dest.writeString(FriendUserName);
        dest.writeString(FriendImageUrl);
    }
    public StatusMentionSearchData(Parcel in) {
        FriendProfileId = in.readInt();
        FriendUserName = in.readString();
        FriendImageUrl = in.readString();
    }
    public static final Parcelable.Creator<StatusMentionSearchData> CREATOR = new Parcelable.Creator<StatusMentionSearchData>() {
        @Override
        public StatusMentionSearchData createFromParcel(Parcel in) {
            return new StatusMentionSearchData(in);
        }
        @Override
        public StatusMentionSearchData[] newArray(int size) {
            return new StatusMentionSearchData[size];
        }
    };


}
