/*
 * Shows the users who reacted to something, as a scrollable list. onCreateView decodes a JSON
 * array from the fragment arguments with Gson and copies it into mReactedUsersList. The
 * ItemsAdapter holds that same list object, so calling notifyDataSetChanged is enough to refresh
 * the rows. For each row, getView reuses a ViewHolder kept in the row's tag, alternates the
 * background colour, fills in the text fields and loads the user photo. Tapping the photo or the
 * name pushes a DetailProfileFragment for that user, and the home button pops the fragment stack.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.ReactedUserData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactedUsersListSubFragment extends BaseFragment {
    /**
     * The argument value must be a JSON array of ReactedUserData objects, because it is parsed as
     * ReactedUserData[]; a single JSON object would not match that type.
     */
    public static final String KEY_REACTED_LIST_DATA = "reacteduserlistdata";
    private ActionBar actionBar;
    private View rootView;
    private ReactedUserData[] mReactedUsersData;
    private ItemsAdapter mAdapter;
    private ListView reactedUserListView;
    /**
     * The adapter keeps this exact list instance, so it must be changed in place with clear and
     * addAll. If the field were assigned a new list, the ListView would keep showing the old one.
     */
    ArrayList<ReactedUserData> mReactedUsersList = new ArrayList<ReactedUserData>();

    ArrayList<ReactedUserData> tempList = new ArrayList<ReactedUserData>();

    public ReactedUsersListSubFragment() {
    }

    /**
     * Returns a fragment with no arguments. Unless a bundle containing KEY_REACTED_LIST_DATA is
     * set before the view is created, onCreateView leaves the list empty.
     */
    public static ReactedUsersListSubFragment getInstance() {
        ReactedUsersListSubFragment mFrag = new ReactedUsersListSubFragment();
        return mFrag;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call the fragment would not receive onOptionsItemSelected, so the home/up
        // press handled below would never reach it.
        setHasOptionsMenu(true);

        if (getArguments() != null && getArguments().containsKey(KEY_REACTED_LIST_DATA)) {
            String reactedUsersJsonData = getArguments().getString(KEY_REACTED_LIST_DATA);
            Gson gson = new Gson();
            // If parsing yields null or an empty array, the length check below skips the copy and
            // the list stays as it was.
            mReactedUsersData = gson.fromJson(reactedUsersJsonData, ReactedUserData[].class);
        }
        rootView = inflater.inflate(R.layout.fragment_reacted_users_sub_fragment, container, false);
        reactedUserListView = (ListView) rootView.findViewById(R.id.reacted_User_List_View);

        // The adapter is attached before the data is copied in; this works because it shares the
        // list and notifyDataSetChanged runs afterwards.
        mAdapter = new ItemsAdapter(getActivity(), mReactedUsersList);
        reactedUserListView.setAdapter(mAdapter);
        if ((mReactedUsersData != null) && (mReactedUsersData.length > 0)) {
            // onCreateView can run again on the same fragment instance, for example when it
            // returns from the back stack, and the list field survives that. Clearing first stops
            // every entry from appearing twice.
            if (!mReactedUsersList.isEmpty()) {
                mReactedUsersList.clear();
            }

            List<ReactedUserData> listData = Arrays.asList(mReactedUsersData);
            mReactedUsersList.addAll(listData);
        }
        mAdapter.notifyDataSetChanged();
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected = false;

        // Only the home item is handled here; any other item returns false and is left to other
        // handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();

                onOptionsItemSelected = true;
                break;
        }
        return onOptionsItemSelected;
    }


    /**
     * Caches the row's child views so that findViewById runs once per inflated row, not on every
     * bind.
     */
    public class ViewHolder {
        TextView userNameTextView;
        TextView lastLogindateTextView;
        TextView locationTextView;
        TextView distanceTextView;
        ImageView userImageView;
        Button myrideNavigation;
        LinearLayout backView;
    }

    public class ItemsAdapter extends BaseAdapter {
        Context context;
        ArrayList<ReactedUserData> list;
        int commentId;

        public ItemsAdapter(FragmentActivity activity, ArrayList<ReactedUserData> mReactedDataList) {
            list = mReactedDataList;
            context = activity;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int pos) {
            return list.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The row id is simply the position, so ids are not stable if the list order changes.
            return pos;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            final ViewHolder holder;
            View rowView = contentView;
            // A null contentView means no recycled row is available. In that case the row is
            // inflated, its views are looked up, the fonts are set once and the holder is stored
            // in the tag. A recycled row reuses the holder it already carries.
            if (rowView == null) {
                LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = mLayoutInflater.inflate(R.layout.fragment_myride_like_row, parent, false);
                holder = new ViewHolder();
                holder.userNameTextView = (TextView) rowView.findViewById(R.id.myride_list_TitleTextView);
                holder.distanceTextView = (TextView) rowView.findViewById(R.id.myride_list_distanceTextView);
                holder.locationTextView = (TextView) rowView.findViewById(R.id.myride_list_LocationTextView);
                holder.lastLogindateTextView = (TextView) rowView.findViewById(R.id.myride_list_lastLoginTextView);
                holder.userImageView = (ImageView) rowView.findViewById(R.id.myrideLike_list_ImageView);
                holder.myrideNavigation = (Button) rowView.findViewById(R.id.myride_list_navigationButton);
                holder.backView = (LinearLayout) rowView.findViewById(R.id.front);

                holder.userNameTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.locationTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.distanceTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.lastLogindateTextView.setTypeface(commonObj.getDefaultFontOne());
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Even positions (0, 2, 4) get list_color1 and odd positions get list_color2. The
            // colour is set on every bind because a recycled row still has the colour of its
            // previous position.
            if (position % 2 == 0) {
                holder.backView.setBackgroundColor(getResources().getColor(R.color.list_color1));
            } else {
                holder.backView.setBackgroundColor(getResources().getColor(R.color.list_color2));
            }
            ReactedUserData reactedUserData = list.get(position);

            // For a null entry all text and image binding is skipped, but the click listeners
            // below are still attached.
            if (reactedUserData != null) {
                holder.userNameTextView.setText(reactedUserData.getUserName());
                if (reactedUserData.getGeoLocation() != null) {
                    holder.locationTextView.setText(reactedUserData.getGeoLocation());
                } else {
                    holder.locationTextView.setText(R.string.null_value);
                }
                // A distance of 0 is shown as "Close by". Any other value is joined to the
                // inherited distanceUnit string, so a distance of 3 shows "3" followed by that
                // unit.
                if (reactedUserData.getDistance() != 0) {
                    holder.distanceTextView.setText(reactedUserData.getDistance() + distanceUnit);
                } else {
                    holder.distanceTextView.setText("Close by");
                }
                if (reactedUserData.getLastLogin() != null) {
                    holder.lastLogindateTextView.setText(reactedUserData.getLastLogin());
                } else {
                    holder.lastLogindateTextView.setText(R.string.null_value);
                }

                // The photo URL is built from the dimension resources for width and height, cast
                // to int, which drops any fractional pixels. The image is then displayed with
                // caching options.
                mImageLoader.displayImage(Common.getImageUrl(reactedUserData.getUserPhoto(), (int) getResources().getDimension(R.dimen.friend_list_imageview_widht),
                        (int) getResources().getDimension(R.dimen.friend_list_imageview_height)), holder.userImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

            }
            // The listener is replaced on every bind so that a recycled row opens the profile for
            // its current position rather than an older one. The position is captured as a final
            // parameter.
            holder.userImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
                    // Guards against a null entry before reading its profile name. The profile
                    // fragment has already been created by this point, but it is discarded.
                    if (list.get(position) == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The profile is identified only by the user's unique profile name, passed
                    // under the key "useruniquename".
                    bundle.putString("useruniquename", list.get(position).getUserProfileUniqueName());
                    fragmen_profile.setArguments(bundle);
                    activityCallback.pushFragments("", fragmen_profile, true, true);

                }
            });
            // Tapping the name does the same thing as tapping the photo, but checks for null
            // before creating the profile fragment.
            holder.userNameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position) == null) {
                        return;
                    }
                    DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("useruniquename", list.get(position).getUserProfileUniqueName());
                    fragmen_profile.setArguments(bundle);
                    activityCallback.pushFragments("", fragmen_profile, true, true);

                }
            });

            return rowView;
        }

    }
}
