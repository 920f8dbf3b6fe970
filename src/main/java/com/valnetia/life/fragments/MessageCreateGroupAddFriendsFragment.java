/*
 * Lets the user pick members for a new message group and then creates the group on the server.
 * Friends arrive either from a GET request that fills the full list, or in onResume from a list
 * handed back through the activity callback by the separate selection screen. In that case each
 * friend's isSelected flag splits the full list into the selected and not-selected lists. Two
 * instances of the inner filtering adapter back the autocomplete field (not-selected friends) and
 * the list view (selected friends, with a remove icon). Picking a suggestion or tapping remove
 * moves a friend between the lists and refreshes the count and the Create menu item. Create runs a
 * background task that posts the subject, an optional compressed image and comma-joined friend ids
 * as multipart data, and on a success status opens the chat screen for the new group.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so suggestion picks from the autocomplete field are handled here.
 */
public class MessageCreateGroupAddFriendsFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    /**
     * Argument keys; onCreateView reads the subject and image path keys only when they are
     * present.
     */
    public static final String KEY_FRIENDS_DATA = "KeyFriendsData";
    public static final String KEY_GROUP_SUBJECT = "KeyGroupSubject";
    public static final String KEY_GROUP_IMAGE_PATH = "KeyGroupImagePath";
    /**
     * Cap checked in addToSelectedFriends and shown in the count text, for example "3/50".
     */
    public static final int MAX_SELECTABLE_FRIENDS_IN_GROUP = 50;

    private ActionBar actionBar;
    private View rootView;

    private AutoCompleteTextView friendNameAutoCompleteTextView;
    private ItemsAdapter autocompleteAdapter;
    private TextView selectedFriendCountTextView;
    private ListView selectedFriendsListView;
    private ItemsAdapter selectedFriendsAdapter;

    /**
     * Every friend fetched or handed back from the selection screen; onResume replaces it by
     * reference and rebuilds the two lists below from its isSelected flags.
     */
    private ArrayList<FriendListData> mFullFriendDataList = new ArrayList<FriendListData>();
    /**
     * Backing list of selectedFriendsAdapter, shown in the list view.
     */
    private ArrayList<FriendListData> selectedFriendDataList = new ArrayList<FriendListData>();
    /**
     * Backing list passed to the autocomplete adapter; changeSelected removes entries from it by
     * profile id.
     */
    private ArrayList<FriendListData> notSelectedFriendDataList = new ArrayList<FriendListData>();
    private LoadingView loadingView;
    private MessageView mMessageView;

    private String groupSubject = null;
    private String groupImagePath = null;
    /**
     * Set when the create task starts so onPrepareOptionsMenu keeps Create disabled while the
     * upload runs.
     */
    private boolean shouldHideCreate = false;

    public static MessageCreateGroupAddFriendsFragment getInstance(){
        return new MessageCreateGroupAddFriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);

        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle("Add Roamers");

        rootView = inflater.inflate(R.layout.fragment_message_create_group_add_friends, container, false);

        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

        // Requires an arguments bundle to be set on the fragment, even an empty one, because
        // getArguments() is dereferenced directly.
        if (getArguments().containsKey(KEY_GROUP_SUBJECT)) {
            groupSubject = getArguments().getString(KEY_GROUP_SUBJECT);
        }

        if (getArguments().containsKey(KEY_GROUP_IMAGE_PATH)) {
            groupImagePath = getArguments().getString(KEY_GROUP_IMAGE_PATH);
        }

        // Not attached to the text view here; the getData response and onResume build and attach a
        // fresh adapter once friends exist, since each adapter copies its list when constructed.
        autocompleteAdapter = new ItemsAdapter(getActivity(), notSelectedFriendDataList,false);
        friendNameAutoCompleteTextView = (AutoCompleteTextView) rootView.findViewById(R.id.message_create_group_add_friends_autocompleteTextView);
        // Suggestions start after the first typed character.
        friendNameAutoCompleteTextView.setThreshold(1);

        friendNameAutoCompleteTextView.setOnItemClickListener(this);
        friendNameAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index into getCompoundDrawables(), which is ordered left, top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                // A tap on the right drawable opens the full friend selection screen
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Compares the raw screen x with the view's right edge minus the drawable
                    // width; with a right edge at 1000 and a drawable 60 wide, touches at x >= 940
                    // count. The layout must supply a right drawable for this lookup.
                    if (event.getRawX() >= (friendNameAutoCompleteTextView.getRight() - friendNameAutoCompleteTextView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Opens the selection screen only once friends are loaded; the list goes
                        // through the callback and comes back in onResume. The touch is consumed
                        // even when the list is empty.
                        if (mFullFriendDataList.size() > 0) {
                            activityCallback.setGroupFriendList(mFullFriendDataList);
                            Fragment fragment = MessageCreateGroupSelectFriendsFragment.getInstance();
                            activityCallback.pushFragments("",fragment,true,true);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        selectedFriendCountTextView = (TextView) rootView.findViewById(R.id.message_create_group_add_friends_topTextView);
        selectedFriendsListView = (ListView) rootView.findViewById(R.id.message_create_group_add_friends_listView);
        selectedFriendsAdapter = new ItemsAdapter(getActivity(), selectedFriendDataList,true);
        selectedFriendsListView.setAdapter(selectedFriendsAdapter);
        selectedFriendsListView.setDividerHeight(0);

        // Fields outlive the view, so when the view is recreated for a kept fragment instance, the
        // fetch runs only if no friends are held yet.
        if(mFullFriendDataList.size() == 0){
            getData();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback holds a list only when the selection screen handed one back; clearing it
        // right away stops the next resume from applying it again.
        if (activityCallback.getGroupFriendList() != null) {
            mFullFriendDataList = activityCallback.getGroupFriendList();
            activityCallback.setGroupFriendList(null);

            notSelectedFriendDataList.clear();
            selectedFriendDataList.clear();

            // Splits by flag; for example, 5 friends with 2 flagged give 2 selected and 3 not
            // selected.
            for (int i = 0; i < mFullFriendDataList.size(); i++) {
                if (!mFullFriendDataList.get(i).isSelected()) {
                    notSelectedFriendDataList.add(mFullFriendDataList.get(i));
                }else {
                    selectedFriendDataList.add(mFullFriendDataList.get(i));
                }
            }

            // A new adapter is needed because filtering searches the copy taken at construction,
            // so notifying the old adapter would not show the new list.
            autocompleteAdapter = new ItemsAdapter(getActivity(), notSelectedFriendDataList,false);
            friendNameAutoCompleteTextView.setAdapter(autocompleteAdapter);

            selectedFriendCountTextView.setText(selectedFriendDataList.size() + "/" + MAX_SELECTABLE_FRIENDS_IN_GROUP);
            selectedFriendsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_message_create_group_create, menu);

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Create is usable only with at least one selected friend and no upload running;
        // changeSelected and CreateGroup call invalidateOptionsMenu to rerun this.
        if (selectedFriendDataList.size() == 0 || shouldHideCreate) {
            menu.findItem(R.id.menu_create).setEnabled(false);
        }else {
            menu.findItem(R.id.menu_create).setEnabled(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the items handled here and false for anything else, so other handlers
        // can take it.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                break;

            case R.id.menu_create:
                // CreateGroup disables Create in onPreExecute before uploading.
                new CreateGroup().execute();
                break;

            default:
                result = false;
        }
        return result;
    }
    private void getData(){
        StringRequest sr = null;
        final String uri;
        try {
             // Asks for up to 1000 friends in a single page.
             uri = Common.BASE_URL
                    + "message/GetAllFriendsForGroup?GroupId=0&PageNumber=1&PageSize=1000";



            sr = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // The response can arrive after the view is destroyed, in which case
                            // it is dropped.
                            if (getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                mFullFriendDataList.clear();
                                // Pattern uses kk, the 1 to 24 hour field.
                                Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss")
                                        .create();
                                FriendListData[] mtempFriendDatas = mGson.fromJson(
                                        response, FriendListData[].class);
                                mFullFriendDataList.addAll(Arrays.asList(mtempFriendDatas));
                                // Appends every fetched friend to the not-selected list without
                                // checking flags.
                                notSelectedFriendDataList.addAll(mFullFriendDataList);
                                // A fresh adapter so its filter copy includes the fetched friends.
                                autocompleteAdapter = new ItemsAdapter(getActivity(), notSelectedFriendDataList,false);
                                friendNameAutoCompleteTextView.setAdapter(autocompleteAdapter);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri,error);
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Passes each response's headers to LoginManager before the normal string
                    // parsing.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    // Every request carries the default headers supplied by LoginManager.
                    Map<String, String> params = LoginManager.getInstance(
                            getActivity()).getDefaultHeaders();

                    return params;
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        // When offline no request is queued and the message view is shown instead.
        if(commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        }
        else {

            mMessageView.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.message_create_group_add_friends_listView) {
        }
        // The position is an index into the autocomplete adapter's currently displayed list, which
        // addToSelectedFriends reads through getItem.
        addToSelectedFriends(position);
    }

    /**
     * The position is an index into selectedFriendDataList, as bound to the remove icon in
     * getView.
     */
    private void removeFromSelectedFriends(int position) {
        // Must run before the friend is re-added to notSelectedFriendDataList, because
        // changeSelected removes the first entry with that profile id from that list and would
        // otherwise drop the friend just added back.
        changeSelected(selectedFriendDataList.get(position), false);

        // Puts the friend back in the adapter's filter copy so later searches offer it again.
        autocompleteAdapter.add(selectedFriendDataList.get(position));
        notSelectedFriendDataList.add(selectedFriendDataList.get(position));
        selectedFriendDataList.remove(position);
        selectedFriendsAdapter.notifyDataSetChanged();
        // Updates the count; for example, removing one of 4 selected friends shows "3/50".
        selectedFriendCountTextView.setText(selectedFriendDataList.size() + "/" + MAX_SELECTABLE_FRIENDS_IN_GROUP);
    }

    private void addToSelectedFriends(int position) {
        friendNameAutoCompleteTextView.setText("");

        // At 50 selected, the pick is ignored and nothing else changes.
        if (selectedFriendDataList.size() != MAX_SELECTABLE_FRIENDS_IN_GROUP) {
            // Removes the picked item from the filter copy by identity so later searches no longer
            // offer it.
            autocompleteAdapter.remove(position);
            selectedFriendDataList.add((FriendListData) autocompleteAdapter.getItem(position));
            selectedFriendsAdapter.notifyDataSetChanged();
            selectedFriendCountTextView.setText(selectedFriendDataList.size() + "/" + MAX_SELECTABLE_FRIENDS_IN_GROUP);
            // Flags the friend in the full list, drops it from the not-selected list by id, and
            // refreshes the menu.
            changeSelected((FriendListData) autocompleteAdapter.getItem(position), true);
        }
    }

    /**
     * Stops at the first matching profile id in each list, so only one entry per list is changed.
     */
    private void changeSelected(FriendListData data, boolean isSelected) {
        for (int i = 0, size = mFullFriendDataList.size(); i < size; i++) {
            if (mFullFriendDataList.get(i).getFriendProfileId() == data.getFriendProfileId()) {
                mFullFriendDataList.get(i).setIsSelected(isSelected);
                break;
            }
        }
        for (int i = 0, size = notSelectedFriendDataList.size(); i < size; i++) {
            if (notSelectedFriendDataList.get(i).getFriendProfileId() == data.getFriendProfileId()) {
                notSelectedFriendDataList.remove(i);
                break;
            }
        }

        // Reruns onPrepareOptionsMenu so Create follows the new selection count.
        getActivity().invalidateOptionsMenu();
    }
    /**
     * Blocking network call, run from CreateGroup.doInBackground. Returns the response body, or ""
     * when the image cannot be compressed, and throws on network failure.
     */
    private String uploadData() throws Exception{
        String url = Common.BASE_URL
                + "message/MessageGroupInsertUpdate";



        // Joins ids without a trailing comma, for example ids 12, 7 and 30 give "12,7,30".
        StringBuffer friendIds = new StringBuffer();
        int size = selectedFriendDataList.size();
        for (int i = 0; i < size; i++) {
            friendIds.append(selectedFriendDataList.get(i).getFriendProfileId());
            if (i < size - 1) {
                friendIds.append(",");
            }
        }

        File outputFile = null;

        // Compresses the chosen image into a temporary PNG in the cache directory and uploads that
        // copy rather than the source file.
        if (groupImagePath != null && groupImagePath.length() > 0) {
            File file = new File(groupImagePath);
            File outputDir = getActivity().getCacheDir();

            try {

                outputFile = File.createTempFile("temp", ".png", outputDir);
                boolean isDone = ImageUtils.compressImage(file.getAbsolutePath(), outputFile.getAbsolutePath());

                if(!isDone){
                    // On failure the partial temp file is deleted before returning.
                    outputFile.delete();
                    return "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                if(outputFile!=null)
                    outputFile.delete();
                return "";
            }

        }

        HttpClient httpclient = new DefaultHttpClient();

        // Forces HTTP/1.1 for this client.
        httpclient.getParams().setParameter("http.protocol.version",
                HttpVersion.HTTP_1_1);
        HttpPost httppost;
        HttpResponse response;


            httppost = new HttpPost(url);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // Browser-compatible mode for the multipart body.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            if (outputFile != null) {
                // The image part is sent only when compression produced a file.
                builder.addBinaryBody("image", outputFile , ContentType.MULTIPART_FORM_DATA, outputFile.getName());
            }
            // The subject is sent as UTF-8 text so non-ASCII names keep their characters.
            builder.addTextBody("GroupName", groupSubject, ContentType.create("text/plain", MIME.UTF8_CHARSET));
            builder.addTextBody("GroupId",String.valueOf(0));
            builder.addTextBody("LastUpdatedBy",String.valueOf(0));
            builder.addTextBody("FriendId", friendIds.toString());


            HttpEntity entity = builder.build();



            httppost.setEntity(entity);
            // Adds the same LoginManager default headers that the Volley requests use.
            LoginManager.getInstance(getActivity()).addDefaultHeadersToPost(httppost);

            // Making server call
            System.out.println("executing request " + httppost.getRequestLine());
            try {
                response = httpclient.execute(httppost);
                // Response headers go to LoginManager, as in parseNetworkResponse for the GET.
                LoginManager.getInstance(getActivity()).handleResponseHeader(response);
                return EntityUtils.toString(response.getEntity());
            } finally {
                if(outputFile!=null)
                    outputFile.delete();
                httpclient.getConnectionManager().shutdown();
            }

    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        LinearLayout frontView;
        TextView titleTextView;
        ImageView userImageview;
        CheckBox selectedCheckBox;
        ImageView crossImageView;

    }

    /**
     * fullList is what the adapter displays and is replaced by filter results; mOriginalValues is
     * the adapter's own copy that filtering searches and that add and remove edit. Until the first
     * filter result arrives, fullList is the fragment's list itself, so changes to that list show
     * directly.
     */
    private class ItemsAdapter extends BaseAdapter implements Filterable {
        private ArrayList<FriendListData> fullList;
        private ArrayList<FriendListData> mOriginalValues;
        Context context;
        int commentId;
        boolean isRemovable;

        public ItemsAdapter(FragmentActivity activity,
                            ArrayList<FriendListData> mFriendDataList,boolean isRemovable) {

            fullList = mFriendDataList;
            mOriginalValues = new ArrayList<FriendListData>(mFriendDataList);
            context = activity;
            this.isRemovable = isRemovable;
        }

        public int getCount() {
            return fullList.size();
        }


        /**
         * Inserts into the filter copy before the first entry whose name compares lower ignoring
         * case, or appends when the copy is empty. The displayed list changes only on the next
         * filter pass.
         */
        public void add(FriendListData data) {
            int size = mOriginalValues.size();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    if (mOriginalValues.get(i).getFriendUserName().compareToIgnoreCase(data.getFriendUserName()) < 0) {
                        mOriginalValues.add(i, data);
                        break;
                    }
                }
            } else {
                mOriginalValues.add(data);
            }
        }

        /**
         * Finds the displayed item in the filter copy by reference, not by id or name.
         */
        public void remove(int position) {
            for (int i = 0, size = mOriginalValues.size(); i < size; i++) {
                if (getItem(position) == mOriginalValues.get(i)) {
                    mOriginalValues.remove(i);
                    break;
                }
            }
        }

        public Object getItem(int position) {
            return fullList.get(position);
        }

        /**
         * The position doubles as the id, so ids are not stable across filtering.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater
                        .inflate(
                                R.layout.fragment_message_create_group_friend_row,
                                parent, false);

                holder = new ViewHolder();

                holder.frontView = (LinearLayout) convertView.findViewById(R.id.message_create_group_friend_row_front_view);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.message_create_group_friend_row_user_textView);
                holder.userImageview = (ImageView) convertView.findViewById(R.id.message_create_group_friend_row_user_imageView);
                holder.selectedCheckBox = (CheckBox) convertView.findViewById(R.id.message_create_group_friend_row_user_checkbox);
                holder.crossImageView = (ImageView) convertView.findViewById(R.id.message_create_group_friend_row_user_remove_imageView);
                holder.titleTextView.setTypeface(commonObj.getDefaultFontOne());

                // Only the selected-friends adapter shows the remove icon; it is set once at
                // inflation because rows are recycled within the same adapter.
                if(isRemovable){
                    holder.crossImageView.setVisibility(View.VISIBLE);
                }

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // Alternates row colors: even positions get list_color1 and odd positions get
            // list_color2.
            if (position%2==0) {
                holder.frontView.setBackgroundColor(getResources().getColor(R.color.list_color1));
            } else {
                holder.frontView.setBackgroundColor(getResources().getColor(R.color.list_color2));
            }

            FriendListData data = fullList.get(position);
            if (data.getFriendUserName() != null)
                holder.titleTextView.setText(data.getFriendUserName());

            // Requests a round image sized ImageSizeRoundM in both dimensions, using the cached
            // display options.
            mImageLoader.displayImage(Common.getImageUrl(data.getFriendImageUrl(),
                    MainActivity.ImageSizeRoundM, MainActivity.ImageSizeRoundM),
                    holder.userImageview,
                    ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

            // Rebound on every bind so the captured position matches the row's current position
            // after recycling.
            holder.crossImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFromSelectedFriends(position);
                }
            });


            return convertView;
        }

        public Filter getFilter() {
            // Creates one filter per adapter on first use.
            if (mFilter == null) {
                mFilter = new TextFilter();
            }
            return mFilter;
        }
        private class TextFilter extends Filter {
            private Object lock;

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<FriendListData> list = new ArrayList<FriendListData>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }else {

                    String prefixString = prefix.toString().toLowerCase();
                    ArrayList<FriendListData> values  = mOriginalValues;

                    int count = values.size();
                    ArrayList<FriendListData> newValues = new ArrayList<FriendListData>(
                            count);
                    for (int i = 0; i < count; i++) {
                        String item = values.get(i).getFriendUserName();
                        if (item.toLowerCase().contains(prefixString)) {

                            newValues.add(values.get(i));
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread and replaces the displayed list, so getCount and getItem
                // then refer to the filtered results; zero results invalidate the list instead of
                // notifying a change.
                if (results.values != null) {
                    fullList = (ArrayList<FriendListData>) results.values;
                } else {
                    fullList = new ArrayList<FriendListData>();
                }
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }

        }

        private TextFilter mFilter;


    }

    /**
     * Creates the group off the UI thread and opens its chat when the server reports success.
     */
    private class CreateGroup extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
            // Disables Create before the upload so a second tap cannot start another task.
            shouldHideCreate = true;
            getActivity().invalidateOptionsMenu();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Stays null when uploadData throws, and onPostExecute then skips all handling.
            String result = null;
            try {
                result = uploadData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The activity is null if the fragment was detached during the upload.
            if (getActivity() != null) {
                if (result != null) {
                    try {
                        // Pops this screen and sets the MainActivity flag before parsing, so both
                        // happen even when the status is not "1" or the JSON is malformed.
                        activityCallback.popFragments();
                        ((MainActivity) getActivity()).isNewGroupCreated = true;
                        JSONObject obj = new JSONObject(result);
                        if(obj.getString("Status").equals("1")) {

                            Fragment fragment = MessageChatFragment.getInstance();

                            Bundle bundle = new Bundle();
                            // The chat screen's arguments are filled from the creator id, group
                            // name, image URL and group id in the response.
                            bundle.putLong(Common.KEY_OTHER_USER_ID, (obj.getLong("CreatedUserProfileId")));
                            bundle.putString(Common.KEY_OTHER_USER_NAME, (obj.getString("GroupName")));
                            bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, (obj.getString("GroupImageUrl")));
                            bundle.putString(Common.KEY_GROUP_ID, (obj.getString("GroupId")));
                            bundle.putBoolean(MessageChatGroupDetailFragment.KEY_IS_REMOVED, false);
                            bundle.putBoolean("KEYFROMCREATEMESSAGE", true);

                            fragment.setArguments(bundle);
                            activityCallback.pushFragments("", fragment, true, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }



}
