/*
 * show needs the PopupWindow that initilizeView builds, so initilizeView must run first; it also
 * starts an empty-text search to fill the list. Each edit of the search box sends a new POST.
 * Replies for older text are dropped by comparing them with mLatestSearchText, so the list shows
 * only the latest query. Rows come from CustomSuggestionListBuilder, and a pick goes to the
 * listener, if one is set, before the popup is dismissed.
 */
package com.valnetia.life;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.adapters.CustomSuggestionListBuilder;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.datamodel.StatusMentionSearchData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popups shown at a tapped point of a view.
 */
public class QuickActionPopup {

    /**
     * Friend picker for tagging a photo: a search box over the list of the user's friends
     * (friend/myfriendsfortag). Picking a friend reports it to the listener and closes the popup.
     */
    public static class TagAction {

        private Activity mActivity;
        private CustomSuggestionListBuilder mRowBuilder;
        private PopupWindow mPopupWindow;
        private ArrayAdapter<StatusMentionSearchData> mFriendAdapter;
        private OnActionClickListener mListener;
        /**
         * Text of the newest request, set before that request is queued and compared in every
         * reply on the main thread.
         */
        private String mLatestSearchText;

        public interface OnActionClickListener {
            void onItemClick(StatusMentionSearchData data);
        }

        /**
         * photoId is the photo being tagged; the caller tags it itself, so the picker does not use it.
         */
        public TagAction(Activity activity, long photoId, ImageLoader imageLoader, DisplayImageOptions options) {
            // Until setOnActionClickListener is called, picking a friend only closes the popup.
            mActivity = activity;
            // Rows look like the mention suggestions: photo and name.
            mRowBuilder = new CustomSuggestionListBuilder(imageLoader, options);
        }

        public void initilizeView() {
            View popUpView = mActivity.getLayoutInflater().inflate(R.layout.popup_tag_friend, null);
            EditText searchEditText = (EditText) popUpView.findViewById(R.id.tag_friend_search_editText);
            ListView friendListView = (ListView) popUpView.findViewById(R.id.tag_friend_listView);
            // The resource id 0 is never inflated, because getView builds every row through the
            // row builder.
            mFriendAdapter = new ArrayAdapter<StatusMentionSearchData>(mActivity, 0, new ArrayList<StatusMentionSearchData>()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return mRowBuilder.getView(getItem(position), convertView, parent, mActivity,
                            mActivity.getLayoutInflater(), mActivity.getResources());
                }
            };
            friendListView.setAdapter(mFriendAdapter);
            friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mListener != null) {
                        mListener.onItemClick(mFriendAdapter.getItem(position));
                    }
                    // The popup closes whether or not a listener is set.
                    mPopupWindow.dismiss();
                }
            });
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change, deletions included, sends a request. The text is trimmed, so
                    // "ann " and "ann" query the same.
                    getFriends(s.toString().trim());
                }
            });
            // Focusable, so the search box takes typing; outside touches close it.
            mPopupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setOutsideTouchable(true);
            // Fills the list before the user types anything.
            getFriends("");
        }

        /**
         * x and y are the tap position inside anchor.
         */
        public void show(View anchor, float x, float y) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Example: an anchor at screen (100, 300) tapped at (20.7, 40.2) opens the popup with
            // its top-left at (120, 340); the casts drop the fractions.
            mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0] + (int) x, location[1] + (int) y);
        }

        public void setOnActionClickListener(OnActionClickListener listener) {
            mListener = listener;
        }

        private void getFriends(final String searchText) {
            final String uri = Common.BASE_URL + "friend/myfriendsfortag";
            mLatestSearchText = searchText;
            StringRequest sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Example: typing "a" then "an" sends two requests. A late reply for "a" finds
                    // "an" stored and is ignored, even if it arrives last.
                    if (!searchText.equals(mLatestSearchText)) {
                        return;
                    }
                    // A reply that is not valid JSON leaves the current list unchanged.
                    if (JSONUtils.isJSONValid(response)) {
                        StatusMentionSearchData[] friends = new Gson().fromJson(response, StatusMentionSearchData[].class);
                        // Replaces the whole list; ArrayAdapter notifies the ListView on each
                        // change by default.
                        mFriendAdapter.clear();
                        mFriendAdapter.addAll(Arrays.asList(friends));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged, and the previous results stay on screen.
                    CommonApplication.logErrorAPI(uri, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(mActivity).getDefaultHeaders();
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("FriendSearchText", searchText);
                        // Only the first page is requested, with group 0, both sent as strings.
                        params.put("PageNumber", String.valueOf(1));
                        params.put("CircleGroupId", String.valueOf(0));
                        // Encoded as UTF-8 to match the charset declared in getBodyContentType.
                        return params.toString().getBytes("utf-8");
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return params.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            sr.setRetryPolicy(new HHRetryPolicy());
            // Offline, nothing is sent, but mLatestSearchText was already updated, so replies to
            // earlier requests still pending are dropped.
            if (Common.getInstance(mActivity).isNetworkAvailable()) {
                VolleySingleton.getInstance(mActivity).getRequestQueue().add(sr);
            }
        }
    }
}
