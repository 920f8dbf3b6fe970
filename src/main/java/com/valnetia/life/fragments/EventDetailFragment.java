/*
 * Shows one event and sends the user's actions on it to the server. onCreateView picks the source
 * of the event in a fixed order: an eventData field still set from an earlier view, then full JSON
 * in the arguments, then the first event-id argument found, which getEventDetail fetches. Each
 * path that obtains an event ends in setData, which fills every view from eventData. likeEvent and
 * attendEvent change eventData and call setData again, so the views are redrawn from that one
 * field. The click handlers push the comment, liker and attendee screens, handing the first two
 * the event serialized by the same Gson.
 */
package com.valnetia.life.fragments;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.EventData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.utils.VolleyStringPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of one event. The event comes either whole, as EventData JSON from the event list, or as
 * an event id (after creating or inviting, or from a notification), in which case it is fetched.
 * From here the user likes the event, picks an attending choice, navigates to the venue and opens
 * the comments, the likers and the attendees.
 */
public class EventDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Event like and comment lists use this content type.
     */
    private static final String EVENT_LIKE_COMMENT_TYPE_ID = "15";
    /**
     * Argument keys that carry an event id rather than the event itself.
     */
    private static final String[] EVENT_ID_KEYS = {"createeventdatatoeventdetail", "inviteroamerstoeventdetail",
            MainActivity.KEY_EVENT_ID_MESSAGE_ID, "activityidfromnotification"};

    /**
     * Its title starts as a placeholder and is replaced by the event title in setData.
     */
    private ActionBar actionBar;
    /**
     * Shown while a request runs and hidden by both the response and the error listener.
     */
    private LoadingView loadingView;
    /**
     * Shown instead of sending anything when no network is available.
     */
    private MessageView messageView;
    private ImageView eventImageView;
    private TextView titleTextView, dateTextView, venueTextView, descriptionTextView, createdByTextView,
            likeTextView, likeCountTextView, commentTextView, attendTextView;
    /**
     * The event on screen; it stays null until parsed or fetched, and onClick ignores every tap
     * while it is null.
     */
    private EventData eventData;
    /**
     * Last non-null location passed to locationUpdated; navigation needs it as the start point of
     * the route.
     */
    private Location mLastLocation;
    /**
     * Reads and writes dates in this one pattern (kk is the 1–24 hour), so the JSON handed to the
     * liker and comment screens uses the same date format as the JSON read here.
     */
    private Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();

    public static EventDetailFragment getInstance() {
        return new EventDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment gets no options-menu callbacks, so the home button would not
        // reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Hangout");
        View rootView = inflater.inflate(R.layout.fragment_event_detail, container, false);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        messageView = (MessageView) rootView.findViewById(R.id.messageView);
        eventImageView = (ImageView) rootView.findViewById(R.id.event_detail_imageView);
        titleTextView = (TextView) rootView.findViewById(R.id.event_detail_titleTextView);
        dateTextView = (TextView) rootView.findViewById(R.id.event_detail_dateTextView);
        venueTextView = (TextView) rootView.findViewById(R.id.event_detail_venueTextView);
        descriptionTextView = (TextView) rootView.findViewById(R.id.event_detail_descriptionTextView);
        createdByTextView = (TextView) rootView.findViewById(R.id.event_detail_createdByTextView);
        likeTextView = (TextView) rootView.findViewById(R.id.event_detail_likeTextView);
        likeCountTextView = (TextView) rootView.findViewById(R.id.event_detail_likeCountTextView);
        commentTextView = (TextView) rootView.findViewById(R.id.event_detail_commentTextView);
        attendTextView = (TextView) rootView.findViewById(R.id.event_detail_attendTextView);
        likeTextView.setOnClickListener(this);
        likeCountTextView.setOnClickListener(this);
        commentTextView.setOnClickListener(this);
        attendTextView.setOnClickListener(this);
        rootView.findViewById(R.id.event_detail_whosGoingTextView).setOnClickListener(this);
        rootView.findViewById(R.id.event_detail_navigateTextView).setOnClickListener(this);

        Bundle args = getArguments();
        // eventData is still set when the view is rebuilt for an instance that was already shown,
        // for example on return from a pushed screen, so the event is neither parsed nor fetched
        // again.
        if (eventData != null) {
            // The comment screen opened from here hands the event back with its new comment count.
            EventData shown = ((MainActivity) getActivity()).getEventMapData();
            // Only an event with the same id replaces the held one; a different event left in
            // MainActivity is ignored.
            if (shown != null && shown.getEventId() == eventData.getEventId())
                eventData = shown;
            setData();
        } else if (args != null && args.containsKey("eventdatatoeventdetail")) {
            // The whole event arrives as JSON, so it is shown at once without a request.
            eventData = mGson.fromJson(args.getString("eventdatatoeventdetail"), EventData.class);
            setData();
        } else if (args != null) {
            // Keys are tried in array order and the first one present wins; when none is present
            // no event is loaded and nothing is filled in.
            for (String key : EVENT_ID_KEYS) {
                if (args.containsKey(key)) {
                    getEventDetail(args.getString(key));
                    break;
                }
            }
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityCallback.popFragments();
            return true;
        }
        return false;
    }

    @Override
    public void locationUpdated(Location location) {
        // A null update keeps the previous location rather than clearing it.
        if (location != null)
            mLastLocation = location;
    }

    /**
     * Needs eventData set and the views inflated; it rewrites every label, which is why each
     * change to eventData is followed by a call here.
     */
    private void setData() {
        actionBar.setTitle(eventData.getEventTitle());
        titleTextView.setText(eventData.getEventTitle());
        dateTextView.setText(eventData.getStartDate() + " - " + eventData.getEndDate());
        venueTextView.setText(eventData.getVenueName() + ", " + eventData.getVenueLocation());
        descriptionTextView.setText(eventData.getDetailsDescription());
        createdByTextView.setText("Created by " + eventData.getCreatedUserName());
        likeTextView.setText(eventData.isLikedEvent() ? "Liked" : "Like");
        likeCountTextView.setText(eventData.getLikeCount() + " Likes");
        commentTextView.setText(eventData.getCommentCount() + " Comments");
        attendTextView.setText(attendLabel(eventData.getIsAttended()));
        // No image request is made when the event has no logo.
        if (eventData.getEventLogo() != null)
            mImageLoader.displayImage(Common.getImageUrl(eventData.getEventLogo()), eventImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
    }

    /**
     * IsAttended 1 is going, 2 might go, 3 skipping; anything else means no answer yet.
     */
    private String attendLabel(int isAttended) {
        // For example 2 gives "Might Go" and 0 gives "Attend".
        if (isAttended == 1)
            return "Going";
        else if (isAttended == 2)
            return "Might Go";
        else if (isAttended == 3)
            return "Skipping this one";
        return "Attend";
    }

    @Override
    public void onClick(View v) {
        // Nothing acts before the event is known.
        if (eventData == null)
            return;
        int id = v.getId();
        if (id == R.id.event_detail_likeTextView) {
            // A liked event cannot be unliked here; tapping "Liked" does nothing.
            if (!eventData.isLikedEvent())
                likeEvent();
        } else if (id == R.id.event_detail_likeCountTextView) {
            EventLikedUserListFragment fragment = EventLikedUserListFragment.getInstance();
            Bundle bundle = new Bundle();
            // The likers screen gets a JSON copy of the whole event under its own key.
            bundle.putString(EventLikedUserListFragment.KEY_EVENT_DETAIL_TO_EVENT_LIKED_LIST, mGson.toJson(eventData, EventData.class));
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        } else if (id == R.id.event_detail_commentTextView) {
            EventCommentFragment fragment = EventCommentFragment.getInstance();
            Bundle bundle = new Bundle();
            // The comment screen gets a JSON copy, so changes made there do not touch eventData;
            // onCreateView picks them up from MainActivity instead.
            bundle.putString(EventCommentFragment.KEY_EVENT_DETAIL_TO_EVENT_COMMENT, mGson.toJson(eventData, EventData.class));
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        } else if (id == R.id.event_detail_whosGoingTextView) {
            EventAttendeeFragment fragment = EventAttendeeFragment.getInstance();
            Bundle bundle = new Bundle();
            // The attendee screen gets only the id, as a string, plus the event type, not the
            // whole event.
            bundle.putString(EventAttendeeFragment.KEY_EVENT_DETAIL_DATA, String.valueOf(eventData.getEventId()));
            bundle.putString(EventAttendeeFragment.KEY_EVENT_DETAIL_DATA_EVENT_TYPE, eventData.getEventType());
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        } else if (id == R.id.event_detail_attendTextView) {
            showAttendingDialog();
        } else if (id == R.id.event_detail_navigateTextView) {
            // The route runs from the last known location to the event's coordinates, which are
            // held as strings and parsed to doubles here.
            if (mLastLocation != null) {
                commonObj.startNavigation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), "Current Location",
                        Double.parseDouble(eventData.getLatitude()), Double.parseDouble(eventData.getLongitude()), eventData.getVenueName());
            } else {
                commonObj.showShortToast("Your location is not available!");
            }
        }
    }

    /**
     * Fetches the event by id; a response that is not valid JSON only hides the spinner and leaves
     * the screen empty.
     */
    private void getEventDetail(String eventId) {
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
            return;
        }
        loadingView.show();
        String url = Common.BASE_URL + "event/GetEventById?EventId=" + eventId;
        VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url, LoginManager.getInstance(getActivity()).getDefaultHeaders(), new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                // The request can finish after the view is destroyed; this check keeps the
                // callback from touching views that no longer exist.
                if (getView() != null) {
                    loadingView.hide();
                    if (JSONUtils.isJSONValid(response)) {
                        eventData = mGson.fromJson(response, EventData.class);
                        setData();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getView() != null)
                    loadingView.hide();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * The like is shown at once; the event is liked as the signed-in user for its creator.
     */
    private void likeEvent() {
        // Without a network the like is neither shown nor sent.
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
            return;
        }
        eventData.setLikedEvent(true);
        // Example: an event with 4 likes shows 5 before the server answers.
        eventData.setLikeCount(eventData.getLikeCount() + 1);
        setData();
        // postLike, from the base class, gets the creator's profile id, the event id, content type
        // 15 and the event-like activity.
        postLike(eventData.getCreatedBy(), eventData.getEventId(), EVENT_LIKE_COMMENT_TYPE_ID, Common.ACTIVITY_EVENT_LIKE);
    }

    private void showAttendingDialog() {
        final CharSequence[] items = {"Going", "Might Go", "Skipping this one"};
        new AlertDialog.Builder(getActivity()).setTitle("Pick your choice").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is 0-based, so the three items map to 1, 2 and 3, the codes attendLabel
                // reads; picking "Skipping this one" (index 2) sends 3.
                attendEvent(which + 1);
            }
        }).show();
    }

    /**
     * Sends the choice (1 going, 2 might go, 3 skipping) and shows it once the server confirms
     * with Status 1.
     */
    private void attendEvent(final int isAttended) {
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
            return;
        }
        loadingView.show();
        Map<String, String> params = new HashMap<String, String>();
        // The creator's profile id goes with the choice, and IsActive is sent as the constant
        // true.
        params.put("EventCreatorUserProfileId", String.valueOf(eventData.getCreatedBy()));
        params.put("IsActive", "true");
        params.put("IsAttended", String.valueOf(isAttended));
        params.put("EventId", String.valueOf(eventData.getEventId()));
        String uri = Common.BASE_URL + "Event/AddUpdateAttendEvent";
        VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getView() != null) {
                    loadingView.hide();
                    try {
                        // Any other Status leaves the old choice on screen, and a body without
                        // Status is only logged.
                        if (new JSONObject(response).getInt("Status") == 1) {
                            eventData.setIsAttended(isAttended);
                            setData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getView() != null)
                    loadingView.hide();
            }
        }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);
        requestQueue.add(stringRequest);
    }
}
