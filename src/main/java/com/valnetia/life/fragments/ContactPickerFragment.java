/*
 * Lets the user pick device contacts that have an email address and send them an app invitation
 * through a POST request. When the view is created it checks the READ_CONTACTS permission, then
 * loads each distinct email from the contacts provider into two lists that hold the same
 * ContactData objects: a full list and a search list that the ListView shows. Typing in the search
 * box rebuilds the search list from the full list, and tapping a row or its checkbox toggles
 * selection up to a cap of 50. The Send menu item joins the selected emails from the full list
 * into one comma-separated string and posts it.
 */
package com.valnetia.life.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.ContactData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ContactPickerFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static int REQUEST_READ_CONTACT = 105;
    private ActionBar actionBar;
    private ListView friendsListView;
    private LoadingView loadingView;
    private MessageView mMessageView;
    private EditText mSearchEditText;
    private ItemsAdapter friendsListAdapter;
    /**
     * Every contact loaded from the provider, in query order; the Send action reads selection
     * state from here.
     */
    private ArrayList<ContactData> mFullFriendDataList = new ArrayList();
    /**
     * The rows currently shown. It holds the same objects as the full list, so toggling an entry
     * here also changes the matching full-list entry.
     */
    ArrayList<ContactData> msearchContactList = new ArrayList<>();
    /**
     * Number of selected contacts; changedState keeps it in step and uses it to cap selection at
     * 50.
     */
    private int checkedCount = 0;
    /**
     * Nothing here sets this to true, so the adapter is always built with checkable rows.
     */
    private boolean isSingleSelect = false;

    public static ContactPickerFragment getInstance() {
        ContactPickerFragment fragment = new ContactPickerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        actionBar = appCompatActivity.getSupportActionBar();
        actionBar.setTitle("Invite Friends");
        View fragmentView = inflater.inflate(R.layout.fragment_contact_picker, container,
                false);
        mMessageView = (MessageView) fragmentView.findViewById(R.id.messageView);
        loadingView = (LoadingView) fragmentView.findViewById(R.id.loadingView);
        friendsListView = (ListView) fragmentView
                .findViewById(R.id.message_create_group_select_friends_listView);
        // The adapter gets the search list itself rather than a copy, so filterData can refill
        // that list in place and only needs notifyDataSetChanged.
        friendsListAdapter = new ItemsAdapter(getActivity(), msearchContactList, !isSingleSelect);
        friendsListView.setAdapter(friendsListAdapter);
        friendsListView.setDividerHeight(0);
        friendsListView.setOnItemClickListener(this);

        mSearchEditText = (EditText) fragmentView
                .findViewById(R.id.message_create_group_select_friends_searchEditText);
        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch on the right-hand drawable clears the search text
                    if (event.getRawX() >= (mSearchEditText.getRight() - mSearchEditText
                            .getCompoundDrawables()[2].getBounds().width())) {
                        mSearchEditText.setText("");
                        // Returning true consumes the up event that cleared the text; any other
                        // touch still goes to the EditText's normal handling.
                        handled = true;
                    }
                }
                return handled;
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This also fires when the clear drawable sets the text to "", and an empty search
                // matches every name, so clearing restores the whole list.
                filterData(s);
            }
        });

        // If the permission is already held, contacts load at once; otherwise loading waits for
        // the grant in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {

            getNameEmailDetails();
        } else {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_READ_CONTACT);
        }

        return fragmentView;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACT) {
            // Loading runs only on exactly one granted result; a denial or an empty result array
            // shows the explanation dialog instead.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                getNameEmailDetails();
            } else {

                commonObj.showAlertDialog(getString(R.string.need_read_contact_message));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.hhmain, menu);
        // Selected contacts are collected from the full list, not the filtered one, so selections
        // hidden by the current search are still sent.
        MenuItem menuItem = menu.add("Send").setTitle("Send");
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                StringBuilder stringBuilder = new StringBuilder();
                String emailId = "";

                for (ContactData mFriendDataList : mFullFriendDataList) {
                    if (mFriendDataList.isSelected()) {
                        stringBuilder.append(mFriendDataList.getEmail()).append(",");
                    }
                }
                if (stringBuilder.length() > 0) {
                    emailId = stringBuilder.substring(0, stringBuilder.length() - 1);
                }
                if (emailId.length() > 0) {
                    sendAppInvitation(emailId);
                } else {
                    commonObj.showAlertDialog("Select at least one contact.");
                }
                return true;
            }
        });
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClickHandled = false;
        switch (item.getItemId()) {
            // The Up arrow pops this fragment through the host callback; other items return false
            // so they can be handled elsewhere.
            case android.R.id.home:
                activityCallback.popFragments();
                isClickHandled = true;
                break;
            default:
                break;
        }
        return isClickHandled;
    }

    /**
     * Rebuilds both lists from the contacts Email table. It is reached on view creation or after
     * the permission grant, and clears any earlier results first so a repeat call does not add
     * duplicates.
     */
    public void getNameEmailDetails() {
        if (!mFullFriendDataList.isEmpty()) {
            msearchContactList.clear();
            mFullFriendDataList.clear();
        }
        // Lower-cased addresses already added, used to drop case-only duplicates.
        HashSet<String> emlRecsHS = new HashSet<String>();
        Context context = getActivity();
        ContentResolver cr = context.getContentResolver();
        // Only the display name (index 1) and the email (index 3) are read below.
        String[] PROJECTION = new String[]{ContactsContract.RawContacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Photo.CONTACT_ID};
        // Rows whose display name contains no "@" sort first and rows whose name contains "@" sort
        // last; within each group rows sort by name, then by email without regard to case.
        String order = "CASE WHEN "
                + ContactsContract.Contacts.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.Contacts.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Email.DATA
                + " COLLATE NOCASE";
        // Excludes rows whose email column is the empty string.
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
                filter, null, order);
        // moveToFirst returns false for an empty result, which leaves both lists empty and the
        // list blank.
        if (cur.moveToFirst()) {
            do {
                String name = cur.getString(1);
                String emlAddr = cur.getString(3);

                // keep unique only
                if (emlRecsHS.add(emlAddr.toLowerCase())) {

                    ContactData contactData = new ContactData();
                    contactData.setName(name);
                    contactData.setEmail(emlAddr);
                    msearchContactList.add(contactData);
                    mFullFriendDataList.add(contactData);
                }
            } while (cur.moveToNext());
        }
        // Redraws the list with the new rows before the cursor is released.
        friendsListAdapter.notifyDataSetChanged();
        cur.close();
    }

    /**
     * Keeps the full-list entries whose name contains the search text, ignoring case and keeping
     * the full-list order; emails are not searched. For example "an" matches both "Anna" and
     * "Dan". Selections survive filtering because the objects are shared.
     */
    private void filterData(CharSequence searchString) {

        msearchContactList.clear();
        for (int i = 0; i < mFullFriendDataList.size(); i++) {
            if (mFullFriendDataList.get(i).getName().toLowerCase().
                    contains(searchString.toString().toLowerCase())) {
                msearchContactList.add(mFullFriendDataList.get(i));
            }
        }
        friendsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        changedState(position);
    }

    /**
     * Deselecting is always allowed, but selecting only works while fewer than 50 contacts are
     * selected. With checkedCount at 50, tapping an unselected row changes nothing apart from the
     * redraw below.
     */
    private void changedState(int position) {
        if (msearchContactList.get(position).isSelected() || (!msearchContactList.get(position).isSelected() && checkedCount < 50)) {
            msearchContactList.get(position).setSelected(!msearchContactList.get(position).isSelected());
            // Adds one if the toggle just selected the contact and subtracts one if it deselected
            // it.
            checkedCount += msearchContactList.get(position).isSelected() ? 1 : -1;
        }
        // Copies the state to the full-list entry with the same email. Because the lists share
        // objects and emails are unique ignoring case, this usually writes the value it already
        // has onto the same object.
        changeSelected(msearchContactList.get(position));

        // Redraws from the model, which also resets a checkbox that toggled itself on click when
        // the cap blocked the change.
        friendsListAdapter.notifyDataSetChanged();

    }

    /**
     * Linear search by exact email equality that stops at the first match.
     */
    private void changeSelected(ContactData contactData) {
        int size = mFullFriendDataList.size();
        for (int i = 0; i < size; i++) {
            if (mFullFriendDataList.get(i).getEmail().equals(contactData.getEmail())) {

                mFullFriendDataList.get(i).setSelected(contactData.isSelected());
                break;
            }
        }
    }

    /**
     * Shows whatever list fullList points to; at first this is the fragment's search list.
     * mOriginalValues is a copy taken at construction, and add, remove and TextFilter work from
     * that copy. The fragment's own search goes through filterData, not getFilter.
     */
    private class ItemsAdapter extends BaseAdapter implements Filterable {
        int commentId;
        private ArrayList<ContactData> fullList;
        private ArrayList<ContactData> mOriginalValues;
        Context context;
        boolean isCheckable;
        /**
         * Created lazily by getFilter and reused on later calls.
         */
        private TextFilter mFilter;

        public ItemsAdapter(FragmentActivity activity,
                            ArrayList<ContactData> mFriendDataList, boolean isCheckable) {
            // Stores the reference, not a copy, so rows the fragment adds to or removes from this
            // list show up on the next notify.
            this.fullList = mFriendDataList;
            mOriginalValues = new ArrayList<ContactData>(
                    mFriendDataList);
            this.context = activity;
            this.isCheckable = isCheckable;
        }

        @Override
        public int getCount() {
            return fullList.size();
        }

        public void add(ContactData object) {
            int size = mOriginalValues.size();
            for (int i = 0; i < size; i++) {
                if (mOriginalValues.get(i).getName()
                        .compareToIgnoreCase(object.getName()) < 0) {
                    mOriginalValues.add(i, object);
                    break;
                }
            }
            mOriginalValues.add(object);
        }

        /**
         * Finds the displayed item at index in mOriginalValues by object identity and removes that
         * one entry.
         */
        public void remove(int index) {
            int size = mOriginalValues.size();
            for (int i = 0; i < size; i++) {
                if (getItem(index) == mOriginalValues.get(i)) {
                    mOriginalValues.remove(i);
                    break;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            return fullList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        /**
         * Reuses recycled rows through a ViewHolder kept in the view's tag, so findViewById and
         * the font setup run only when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.fragment_contact_picker_list_row, parent, false);

                mViewHolder = new ViewHolder();
                mViewHolder.frontView = (LinearLayout) convertView
                        .findViewById(R.id.message_create_group_friend_row_front_view);
                mViewHolder.titleTextView = (TextView) convertView
                        .findViewById(R.id.name_textview);
                mViewHolder.emailTextView = (TextView) convertView
                        .findViewById(R.id.textView_email);
                mViewHolder.selectedCheckBox = (CheckBox) convertView
                        .findViewById(R.id.user_checkbox);
                // Set font
                mViewHolder.titleTextView.setTypeface(commonObj.getDefaultFontOne());
                mViewHolder.emailTextView.setTypeface(commonObj.getDefaultFontOne());
                // The checkbox is made visible only for checkable adapters; otherwise it keeps the
                // visibility set in the row layout.
                if (isCheckable) {
                    mViewHolder.selectedCheckBox.setVisibility(View.VISIBLE);
                }
                convertView.setTag(mViewHolder);

            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Set items background colour
            if (position % 2 == 0) {
                // Even positions use list_color1 and odd positions use list_color2. The colour is
                // set on every bind because a recycled row keeps its old background.
                mViewHolder.frontView.setBackgroundColor(getResources().getColor(
                        R.color.list_color1));
            } else {
                mViewHolder.frontView.setBackgroundColor(getResources().getColor(
                        R.color.list_color2));
            }

            final ContactData mCurrentItem = fullList.get(position);
            if (mCurrentItem.getName() != null) {
                mViewHolder.titleTextView.setText((mCurrentItem.getName()));
            }

            if (mCurrentItem.getEmail() != null) {
                mViewHolder.emailTextView.setText((mCurrentItem.getEmail()));
            }
            // Set from the model on every bind so a recycled row never shows another contact's
            // check state.
            mViewHolder.selectedCheckBox.setChecked(mCurrentItem.isSelected());

            // A new listener is attached on each bind and captures the current position, so
            // tapping the checkbox runs the same toggle as tapping the row.
            mViewHolder.selectedCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changedState(position);
                }
            });
            return convertView;
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new TextFilter();
            }
            return mFilter;
        }

        /**
         * Custom class for search filter
         */
        private class TextFilter extends Filter {
            private Object lock;

            /**
             * Runs on the Filter's worker thread. An empty or null prefix returns a copy of all
             * original values; otherwise it keeps the entries whose lower-cased name contains the
             * lower-cased prefix, so "jo" matches both "John" and "Marjorie".
             */
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();

                if (prefix == null || prefix.length() == 0) {
                    ArrayList<ContactData> list = new ArrayList<ContactData>(
                            mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                } else {
                    String prefixString = prefix.toString().toLowerCase();

                    final ArrayList<ContactData> values = mOriginalValues;
                    final int count = values.size();

                    ArrayList<ContactData> newValues = new ArrayList<ContactData>(
                            count);

                    for (int i = 0; i < count; i++) {
                        final String item = values.get(i).getName();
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

                // noinspection unchecked
                if (results.values != null) {
                    // Points fullList at the result list instead of the list passed to the
                    // constructor; null results become an empty list.
                    fullList = (ArrayList<ContactData>) results.values;
                } else {
                    fullList = new ArrayList<ContactData>();
                }

                // Any match notifies a data change, while zero matches invalidates the data set.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

    }

    /**
     * Posts the comma-separated addresses as the form parameter ReceiverUserEmailId, using headers
     * from LoginManager. On success the fragment is popped, and both success and error hide the
     * loading view.
     */
    private void sendAppInvitation(final String emailId) {

        final String uri;
        StringRequest sr = null;

        try {
            uri = Common.BASE_URL
                    + "friend/SendAppInvitation";
            sr = new StringRequest(com.android.volley.Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Volley calls back on the main thread, possibly after this fragment's
                            // view is gone; the check avoids touching views that no longer exist.
                            if (getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                activityCallback.popFragments();
                                loadingView.hide();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        loadingView.hide();
                        CommonApplication.logErrorAPI(uri, error);
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // Adding parameters to request
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ReceiverUserEmailId", emailId);

                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {

                    // Lets LoginManager see the response headers before the default string
                    // parsing; Volley runs this on its network thread.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };

        } catch (Exception e) {
            loadingView.hide();
            e.printStackTrace();
        }
        // Retry behaviour comes from HHRetryPolicy instead of Volley's default.
        sr.setRetryPolicy(new HHRetryPolicy());

        // Without a network, the request is never queued and the message view is shown instead of
        // the loading view.
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }

    }

    /**
     * Per-row view references, stored with setTag on first inflation and read back when the row is
     * recycled.
     */
    private class ViewHolder {
        LinearLayout frontView;
        TextView titleTextView;
        TextView emailTextView;
        CheckBox selectedCheckBox;
    }

}
