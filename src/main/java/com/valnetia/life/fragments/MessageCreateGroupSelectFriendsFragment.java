/*
 * Lets the user pick friends from a list supplied by the host activity, either selecting up to 50
 * for a group or choosing one person to add to an existing group. onCreateView takes shallow
 * clones of the activity's friend list as a full list and a filtered list, clears the activity's
 * copy, and binds the filtered list to ItemsAdapter, and each search keystroke refills that
 * filtered list in place. In multi-select mode, row and checkbox taps go through changedState,
 * which enforces the cap and mirrors the flag into the full list, and the Done item hands the full
 * list back to the activity before popping. In single-select mode a tap opens a confirmation
 * dialog whose ADD button stores a one-item list with the activity and posts the participant to
 * the server through addRoamer.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageCreateGroupSelectFriendsFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Argument keys read in onCreateView; the group name and id are read only when the
     * single-select key is present, so the single-select flow needs that key.
     */
    public static String KEY_IS_SINGLE_SELECT = "IsSingleSelect";
    public static String KEY_GROUP_NAME = "GroupName";
    public static String KEY_GROUP_ID = "GroupId";
    private View rootView;
    private LoadingView loadingView;
    private ListView friendsListView;
    private EditText mSearchEditText;
    private ItemsAdapter friendsListAdapter;
    private MessageView mMessageView;
    /**
     * Every friend, selected or not; the selection count and the list handed back on Done both
     * come from here.
     */
    private ArrayList<FriendListData> mFullFriendDataList = new ArrayList<FriendListData>();
    /**
     * Rows currently shown; the adapter is built on this same list object, so filterData refills
     * it in place rather than replacing it.
     */
    private ArrayList<FriendListData> searchFriendDataList = new ArrayList<FriendListData>();
    private ActionBar actionBar;
    /**
     * Number of selected entries in the full list, recomputed by updateCheckedCount and compared
     * against the cap of 50 in changedState.
     */
    private int checkedCount = 0;
    private boolean isSingleSelect = false;
    /**
     * Sent as GroupId by addRoamer; stays 0 when the arguments carry no group id.
     */
    private long groupId = 0 ;
    private String groupName ;

    public static MessageCreateGroupSelectFriendsFragment getInstance() {
        return new MessageCreateGroupSelectFriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);


        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        rootView = inflater.inflate(
                R.layout.fragment_message_create_group_select_friends, container,
                false);


        // clone the local list from reference
        if (activityCallback.getGroupFriendList() != null) {
            // ArrayList.clone copies only the list, so both local lists hold the same
            // FriendListData objects as each other and as the activity's list, and a selection
            // flag set through one is visible through the others.
            mFullFriendDataList = (ArrayList<FriendListData>) activityCallback.getGroupFriendList().clone();
            searchFriendDataList = (ArrayList<FriendListData>) activityCallback.getGroupFriendList().clone();

            // Clearing saved friend selection location after cloning to local object
            activityCallback.setGroupFriendList(null);
        }

        // Without the single-select key the fragment stays in multi-select mode with no group name
        // or id.
        if (getArguments() != null && getArguments().containsKey(KEY_IS_SINGLE_SELECT)) {
            isSingleSelect = getArguments().getBoolean(KEY_IS_SINGLE_SELECT);
            groupName = getArguments().getString(KEY_GROUP_NAME);
            if(getArguments().containsKey(KEY_GROUP_ID)) {
                groupId = getArguments().getLong(KEY_GROUP_ID);
            }
        }

        loadingView = (LoadingView) rootView
                .findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView
                .findViewById(R.id.messageView);

        friendsListView = (ListView) rootView
                .findViewById(R.id.message_create_group_select_friends_listView);

        // Checkboxes are made visible only in multi-select mode.
        friendsListAdapter = new ItemsAdapter(getActivity(),
                searchFriendDataList, !isSingleSelect);

        friendsListView.setAdapter(friendsListAdapter);
        friendsListView.setDividerHeight(0);
        friendsListView.setOnItemClickListener(this);

        mSearchEditText = (EditText) rootView
                .findViewById(R.id.message_create_group_select_friends_searchEditText);

        // An ACTION_UP whose raw x lies within the right compound drawable's width of the field's
        // right edge counts as a tap on that icon and is consumed by returning true; any other
        // touch returns false so normal editing still works.
        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (mSearchEditText.getRight()
                            - mSearchEditText.getCompoundDrawables()[2]
                            .getBounds().width())) {
                        // tap on the right drawable clears the search text
                        mSearchEditText.setText("");
                        return true;
                    }
                }
                return false;
            }
        });

        // Each text change refilters the shown rows; clearing through the icon also lands here,
        // and an empty query matches every name, so the full list returns.
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                filterData(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Multi-select shows the running count in the title; single-select only sets a fixed
        // title.
        if (!isSingleSelect) {
            updateCheckedCount();
        } else {
            actionBar.setTitle("Select Roamer");
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Done menu exists only in multi-select; single-select finishes through the dialog
        // instead.
        if (!isSingleSelect) {
            inflater.inflate(R.menu.menu_message_create_group_select_friends, menu);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ones not handled here, so each menu event is
        // reported as consumed.
        switch (item.getItemId()) {

            case android.R.id.home:
                // app icon in action bar clicked; go home
                activityCallback.popFragments();

                break;
            // Hands back the whole friend list, selected and unselected, so whoever reads the
            // activity's list must check isSelected.
            case R.id.menu_done:
                saveSelectedFriends();
                break;

        }
        return true;
    }

    /**
     * Counts over the full list rather than the filtered one, so hidden selections still count
     * toward the limit; with 3 selected and 1 of them filtered out, the title still reads Roamers
     * (3/50).
     */
    private void updateCheckedCount() {
        checkedCount = 0;
        for (int i = 0; i < mFullFriendDataList.size(); i++) {
            if (mFullFriendDataList.get(i).isSelected()) {
                checkedCount++;
            }
        }

        actionBar.setTitle("Roamers (" + checkedCount + "/50)");

    }

    /**
     * Stores the full list object itself with the activity rather than a copy, then leaves this
     * screen.
     */
    private void saveSelectedFriends() {
        activityCallback.setGroupFriendList(mFullFriendDataList);
        activityCallback.popFragments();
    }

    /**
     * Filter search string
     *
     * @param string
     */
    private void filterData(CharSequence string) {

        // Case-insensitive substring match on the user name that keeps the full list's order; the
        // query "an" keeps both "xanadu" and "plan7". The list is cleared and refilled in place
        // because the adapter shows this same object.
        searchFriendDataList.clear();

        for (int i = 0; i < mFullFriendDataList.size(); i++) {
            if (mFullFriendDataList
                    .get(i)
                    .getFriendUserName()
                    .toLowerCase()
                    .contains(string.toString().toLowerCase())) {
                searchFriendDataList
                        .add(mFullFriendDataList.get(i));
            }
        }
        // Required because the list was changed outside the adapter; without it the ListView keeps
        // drawing the previous rows.
        friendsListAdapter.notifyDataSetChanged();

    }

    /**
     * Caches a row's child views on the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        LinearLayout frontView;
        TextView titleTextView;
        ImageView userImageview;
        CheckBox selectedCheckBox;
        ImageView crossImageView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // position indexes the filtered list, since that is what the adapter shows.
        if (isSingleSelect) {
            showAlert(searchFriendDataList.get(position));
        } else {
            changedState(position);
        }
    }

    private void showAlert(final FriendListData mdata) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Common.ALERT_HEADING);


        builder.setMessage("Add " + mdata.getFriendUserName() + " to \"" + groupName + "\"?");

        builder.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The chosen friend is stored with the activity as a one-item list before the
                // request is sent, whatever the request's outcome.
                ArrayList<FriendListData> list = new ArrayList<FriendListData>();
                list.add(mdata);
                activityCallback.setGroupFriendList(list);
                dialog.dismiss();
                addRoamer(mdata);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * A selected row can always be cleared, but an unselected one is set only while fewer than 50
     * are selected; at 50, tapping an unselected friend leaves it unchanged, though the sync,
     * recount and redraw below still run.
     */
    private void changedState(int position) {
        if (searchFriendDataList.get(position).isSelected()
                || (!searchFriendDataList.get(position).isSelected() && checkedCount < 50)) {

            searchFriendDataList.get(position).setIsSelected(
                    !searchFriendDataList.get(position).isSelected());
        }
        // Copies the row's flag onto the full-list entry with the same profile id so the count and
        // the Done result match what the list shows.
        changeSelected(searchFriendDataList.get(position));
        updateCheckedCount();
        friendsListAdapter.notifyDataSetChanged();
    }

    /**
     * Only the first entry with a matching profile id is updated; with no match the full list is
     * left unchanged.
     */
    private void changeSelected(FriendListData data) {
        int size = mFullFriendDataList.size();
        for (int i = 0; i < size; i++) {
            if (mFullFriendDataList.get(i).getFriendProfileId() == data
                    .getFriendProfileId()) {
                mFullFriendDataList.get(i).setIsSelected(data.isSelected());
                break;
            }
        }
    }

    /**
     * Custom Adapter class for showing list of members.
     *
     */
    private class ItemsAdapter extends BaseAdapter implements Filterable {

        /**
         * Snapshot copied at construction; add, remove and TextFilter work on this copy, not on
         * the rows shown.
         */
        private ArrayList<FriendListData> mOriginalValues;

        /**
         * Rows the adapter actually shows; starts as the fragment's searchFriendDataList object
         * and is replaced only when TextFilter publishes results, after which filterData's changes
         * no longer reach the adapter.
         */
        private ArrayList<FriendListData> fullList;
        Context context;
        private TextFilter mFilter;
        int commentId;
        boolean isCheckable;

        public ItemsAdapter(FragmentActivity activity,
                            ArrayList<FriendListData> mFriendDataList, boolean isCheckable) {
            this.fullList = mFriendDataList;
            mOriginalValues = new ArrayList<FriendListData>(
                    mFriendDataList);
            context = activity;
            this.isCheckable = isCheckable;
        }

        @Override
        public int getCount() {
            return fullList.size();
        }

        /**
         * Inserts before the first entry whose name sorts below the new one ignoring case, which
         * keeps a descending order: for ["c","a"], adding "b" passes "c" and stops at "a", giving
         * ["c","b","a"]. Only the snapshot changes, not the shown rows.
         */
        public void add(FriendListData data) {
            int size = mOriginalValues.size();
            for (int i = 0; i < size; i++) {
                if (mOriginalValues.get(i).getFriendUserName()
                        .compareToIgnoreCase(data.getFriendUserName()) < 0) {
                    mOriginalValues.add(i, data);
                    return;
                }
            }
            mOriginalValues.add(data);
        }

        /**
         * Finds the shown row's object in the snapshot by reference and removes the first match;
         * the shown list is untouched.
         */
        public void remove(int position) {
            int size = mOriginalValues.size();
            for (int i = 0; i < size; i++) {
                if (getItem(position) == mOriginalValues.get(i)) {
                    mOriginalValues.remove(i);
                    break;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            return fullList.get(position);
        }

        /**
         * Row ids are positions, so they shift whenever the filtered list changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            // Inflation, view lookup, font and checkbox visibility happen only for new rows;
            // recycled rows reuse the holder stored as the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(
                        R.layout.fragment_message_create_group_friend_row, parent, false);

                holder = new ViewHolder();

                holder.frontView = (LinearLayout) convertView
                        .findViewById(R.id.message_create_group_friend_row_front_view);
                holder.titleTextView = (TextView) convertView
                        .findViewById(R.id.message_create_group_friend_row_user_textView);
                holder.userImageview = (ImageView) convertView
                        .findViewById(R.id.message_create_group_friend_row_user_imageView);
                holder.selectedCheckBox = (CheckBox) convertView
                        .findViewById(R.id.message_create_group_friend_row_user_checkbox);

                holder.titleTextView.setTypeface(commonObj
                        .getDefaultFontOne());

                if (isCheckable) {
                    holder.selectedCheckBox.setVisibility(View.VISIBLE);
                }

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // for alternate color of rowFrontview
            if (position % 2 == 0) {
                holder.frontView.setBackgroundColor(getResources().getColor(
                        R.color.list_color1));
            } else {
                holder.frontView.setBackgroundColor(getResources().getColor(
                        R.color.list_color2));
            }

            final FriendListData data = fullList.get(position);

            if (data.getFriendUserName() != null) {
                holder.titleTextView.setText(data.getFriendUserName());
            }

            mImageLoader.displayImage(Common.getImageUrl(
                    data.getFriendImageUrl(), MainActivity.ImageSizeRoundM,
                    MainActivity.ImageSizeRoundM), holder.userImageview,
                    ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

            // The checkbox is set from the data on every bind because a recycled row still shows
            // its previous friend's state.
            holder.selectedCheckBox.setChecked(data.isSelected());
            // A new listener is attached on each bind so it captures this bind's position; a click
            // goes through changedState like a row tap, which also redraws the list.
            holder.selectedCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changedState(position);
                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Created on first request and reused afterwards.
            if (mFilter == null) {
                mFilter = new TextFilter();
            }
            return mFilter;
        }

        /**
         * Filters the snapshot rather than the shown rows, so each query starts from every friend
         * in the snapshot.
         */
        private class TextFilter extends Filter {

            private Object lock;

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                // Initiate our results object
                FilterResults results = new FilterResults();

                // Without a prefix, return a copy of all original values
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<FriendListData> list = new ArrayList<FriendListData>(
                            mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Compare lower case strings
                    String prefixString = prefix.toString().toLowerCase();
                    final ArrayList<FriendListData> values = mOriginalValues;
                    final int count = values.size();
                    final ArrayList<FriendListData> newValues = new ArrayList<FriendListData>(
                            count);
                    for (int i = 0; i < count; i++) {
                        final FriendListData item = values.get(i);
                        final String data = item.getFriendUserName();

                        // Same case-insensitive substring test as filterData, so a match need not
                        // be at the start of the name.
                        if (data.toLowerCase().contains(prefixString)) {
                            newValues.add(values.get(i));
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // The published list replaces the shown one outright, which unlinks the adapter
                // from searchFriendDataList.
                if (results.values != null) {
                    fullList = (ArrayList<FriendListData>) results.values;
                } else {
                    fullList = new ArrayList<FriendListData>();
                }

                // An empty result invalidates the data set instead of only signalling a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

    }

    /**
     * Posts the chosen friend as a participant of groupId, with the signed-in user as creator, and
     * leaves the screen when the server answers successfully.
     */
    private void addRoamer(final FriendListData data) {
        StringRequest sr = null;

        try {
            final String uri = Common.BASE_URL + "message/MessageGroupAddParticipant";

            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The reply can arrive after the view is gone, so the UI is touched
                            // only while getView() is non-null; the reply body is only logged.
                            if (getView() != null) {

                                CommonApplication.getInstance().logDebug(response);

                                loadingView.hide();
                                activityCallback.popFragments();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On failure the error is logged and the loader hidden, but the screen stays
                    // open.
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Response headers reach LoginManager before the body is parsed, on every
                    // response that gets to parsing.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Posting to web server.
                    Map<String, String> params = new HashMap<String, String>();

                    // Form fields; the profile id is sent as its decimal string.
                    params.put("GroupId", String.valueOf(groupId));
                    params.put("GroupParticipantId", String.valueOf(data.getFriendProfileId()));
                    params.put("CreatedUserProfileId", LoginManager.getInstance(getActivity()).getUserId());

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                };
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The retry policy is set before the network check, whether or not the request is queued.
        sr.setRetryPolicy(new HHRetryPolicy(false));

        // Offline, the request is never queued and the message view is shown instead; the loader
        // appears only when the request is actually queued.
        if (commonObj.isNetworkAvailable()) {

            loadingView.show();

            requestQueue.add(sr);

        } else {

            mMessageView.show();
        }

    }

}
