/*
 * Host callbacks that let fragments push or pop fragments by tag with animation and add flags,
 * share a group friend list, and upload a profile image from a media path.
 */
package com.valnetia.life.listener;

import android.support.v4.app.Fragment;

import com.valnetia.life.datamodel.FriendListData;

import java.util.ArrayList;

public interface FragmentCallbackListener {
    void pushFragments(String tag, Fragment f, boolean shouldAnimate, boolean shouldAdd);
    void popFragments();
    void setGroupFriendList(ArrayList<FriendListData> friendList);
    ArrayList<FriendListData> getGroupFriendList();
    void uploadProfileImage(String mediaPath);
}
