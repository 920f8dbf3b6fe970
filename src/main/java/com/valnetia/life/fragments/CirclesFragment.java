/*
 * Shows the user's circle groups on a circular layout, each with a friend count and a floating
 * label, and below it a horizontally scrolling list of received, sent or suggested friend entries.
 * getData fetches the group array into mCircleGroupDataList. That list feeds setupViewData, the
 * group spinner, the accept dialog and the friend-list screen. The three list tabs share
 * mCircleRequestDataList, listLinearLayout and currentSelectedViewId, which response handlers and
 * row buttons check before acting. onResume posts a delayed first load and starts a repeating
 * group refresh that onPause removes, while onScrollChanged pages the received and suggested lists
 * through index, suggestedFriendIndex and lastRequestedPage.
 */
package com.valnetia.life.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.CircleChildLabelView;
import com.valnetia.life.common.CircleMenuLayout;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.CircleRequestData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.valnetia.life.view.ObservableHorizontalScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CirclesFragment class is displaying all my Circles and their friend counts.
 * By default it shows suggested friends, you can show received and sent friend requests too.
 * <p/>
 * It use CircleMenuLayout which is a custom view class for displaying the circle view.
 * CircleChildLabelView class is displaying the Circle tabs (group name and image on circle) for the circle view.
 * ObservableHorizontalScrollView class is for the requests list.
 */
public class CirclesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, View.OnTouchListener, ObservableHorizontalScrollView.OnScrollListener
{

    /**
     * mCircleLayout holds the six clickable count bubbles. mCircleLabelLayout holds six empty
     * placeholder views whose laid-out positions are used to place the floating labels in
     * circleUpperLayout.
     */
    private CircleMenuLayout mCircleLayout, mCircleLabelLayout;
    private RelativeLayout circleUpperLayout;
    /**
     * Adapter over mCircleRequestDataList. The rows on screen are built by setData straight into
     * listLinearLayout, and in this class this adapter is only notified after the list changes.
     */
    private ItemsAdapter mCircleRequestsAdapter;
    /**
     * Entries of the currently selected tab, kept in the same order as the row views in
     * listLinearLayout. findAndRemoveDataAndRefreshList removes by a shared index, so the two must
     * stay aligned.
     */
    private ArrayList<CircleRequestData> mCircleRequestDataList = new ArrayList<CircleRequestData>();
    /**
     * Groups in server order. Index i matches bubble id 101+i and label id 201+i. This same list
     * object backs FriendsGroupAdapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<CircleGroupData> mCircleGroupDataList = new ArrayList<CircleGroupData>();
    private View rootView, friendRequestView;
    /**
     * Group picked in the request popup spinner, sent as SenderCircleGroupID. It stays -1 until
     * onItemSelected first runs.
     */
    private long selectedGroupId = -1;
    private LoadingView loadingView;
    /**
     * Argument key read in onCreateView into isBackButton.
     */
    public static String KEY_BACK_BUTTON = "back_button";
    private FriendsGroupAdapter mFriendsGroupAdapter;

    /**
     * Bundle key under which the profile unique name is handed to DetailProfileFragment.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";

    /**
     * Bubble ids start at 101 and label ids at 201. With six children the ranges 101–106 and
     * 201–206 cannot collide, and onClick matches a bubble to group i by comparing against base
     * plus i.
     */
    private int CIRCLES_CHILD_BASE_TAG = 101, CIRCLES_CUSTOM_VIEW_CHILD_BASE_TAG = 201;

    //loading view is shown only on the first circle data call
    private boolean isFirstCall = true, isChildSetupDone = false;

    /**
     * Fixed count of bubbles and label placeholders. setupViewData writes into bubble i for each
     * group i, so it relies on the server returning at most this many groups.
     */
    private int CIRCLES_NUMBER_OF_CHILDREN = 6;
    /**
     * StatusId values posted to the accept/reject endpoint.
     */
    private int STATUS_ID_ACCEPT = 2, STATUS_ID_REJECT = 3;

    /**
     * Screen width in pixels, taken in onCreateView. It sets the row cell width (width / 3) and
     * the end-of-scroll test in onScrollChanged.
     */
    int width;
    /**
     * Badge numbers on the received and sent tabs. They are seeded from the first group record,
     * overwritten by list responses, and moved by one after an accept, reject or send.
     */
    private long receivedRequestCount, sentRequestCount;
    /**
     * Entry whose row button was tapped last. The popup, the group dialog, sendFriendRequest and
     * row removal all read it, so it must be set before any of them run.
     */
    private CircleRequestData mSelectedCircleRequestData;
    private Spinner friendRequestGroupSpinner;
    private EditText friendRequestMessageEditText;
    private ObservableHorizontalScrollView scrollView;
    private LinearLayout listLinearLayout;
    private TextView mNoRequestMessageTextView;
    private MessageView mMessageView;
    /**
     * currentSelectedViewId is the tab layout whose list is showing, and currentSelectedTextViewId
     * is its highlighted label. lastRequestedPage is the last page asked for by scrolling, and
     * CUSTOM_SIZE is the pixel side of each label placeholder.
     */
    private int currentSelectedViewId, currentSelectedTextViewId, lastRequestedPage, CUSTOM_SIZE = 0;
    /**
     * Period of the repeating group refresh: 60 × 1000 = 60,000 ms.
     */
    private static long REFRESH_TIME = 60 * 1000;

    /**
     * Next page number for received requests. It starts at 1 and advances only after a non-empty
     * received page.
     */
    private int index = 1;
    private int listWidth = 0;
    /**
     * Distance in pixels before the right end of the list at which the next page is requested.
     */
    private int scrollThressHold = 50;
    private Timer timer;
    private Handler tickerHandler;
    private Runnable tickerRunnable;
    private Handler resumeHandler;
    private Runnable resumeRunnable;
    private boolean isBackButton = false;
    /**
     * Next page number for suggested friends. It advances only after a non-empty suggestions page.
     */
    private int suggestedFriendIndex = 1;
    /**
     * Animation step counter read by runnable. It runs from 1 and reaches 4 after the third
     * scheduled task.
     */
    private int currentAnimationIndex = 1;

    //for animation
    Handler handler = new Handler();
    /**
     * UpdateTimeTask fires on the Timer's background thread and only posts this runnable to
     * handler, so the view work here happens on the main thread. Each run performs the current
     * step and then advances it. The three tasks scheduled in init give steps 1, 2 and 3, and the
     * third run cancels the timer.
     */
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            performAnimations(currentAnimationIndex);
            currentAnimationIndex++;
            if (currentAnimationIndex > 3)
            {
                timer.cancel();
            }
        }
    };

    /**
     * Plain factory. The back-button flag comes from arguments the caller sets under
     * KEY_BACK_BUTTON.
     */
    public static CirclesFragment getInstance()
    {
        CirclesFragment fragment = new CirclesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Enables onOptionsItemSelected, which handles the home button.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Circles");
        // Width is refreshed each time the view is created, before any rows are sized.
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        width = dm.widthPixels;
        // The root view is inflated and initialised once and then returned again on later calls.
        // This keeps init's child views, listeners and intro timer from being created twice.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_circles, container, false);
            if (getArguments() != null && getArguments().containsKey(KEY_BACK_BUTTON))
            {
                isBackButton = getArguments().getBoolean(KEY_BACK_BUTTON, false);
            }
            init(rootView, inflater);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Wires the views once. It sets up two stacked circle layouts, the request popup, the scroll
     * list, six count bubbles and six label placeholders, then defers label creation until after
     * layout and schedules the intro animation. The labels need their placeholders' laid-out
     * coordinates, which exist only after a layout pass.
     */
    public void init(View rootView, LayoutInflater inflater)
    {
        mCircleLayout = (CircleMenuLayout) rootView.findViewById(R.id.circles_circleMenuLayout);
        // Bubbles start collapsed, and animation step 1 expands them. The label circle is expanded
        // at once so its placeholders already sit at their final spots when setUpChildLabels
        // measures them.
        mCircleLayout.setmExpanded(false);

        mCircleLabelLayout = (CircleMenuLayout) rootView.findViewById(R.id.circles_circleMenuLabelsLayout);
        mCircleLabelLayout.setmExpanded(true);

        //set width on circle layout to make 2 different layouts for one circle
        mCircleLayout.setMinimimRadius(getActivity().getResources().getDimensionPixelOffset(R.dimen.circles_center_back_image_size) / 2);
        // Each radius is half of a dimension resource, so the bubble circle and the label circle
        // get different inner sizes.
        mCircleLabelLayout.setMinimimRadius(getActivity().getResources().getDimensionPixelOffset(R.dimen.circles_my_layout_height_for_temp_labels) / 2);

        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

        circleUpperLayout = (RelativeLayout) rootView.findViewById(R.id.circles_upperLayout);

        //Friend Request View
        friendRequestView = rootView.findViewById(R.id.friend_requestView);
        // The popup stays hidden until animateFriendRequestView toggles it.
        friendRequestView.setVisibility(View.GONE);
        friendRequestGroupSpinner = (Spinner) friendRequestView.findViewById(R.id.friend_request_popup_groupSpinner);
        friendRequestGroupSpinner.setOnItemSelectedListener(CirclesFragment.this);
        friendRequestMessageEditText = (EditText) friendRequestView.findViewById(R.id.friend_request_popup_messageEditText);
        friendRequestView.findViewById(R.id.friend_request_popup_cancelTextView).setOnClickListener(this);
        friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView).setOnClickListener(this);

        friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView).setOnClickListener(this);
        Spinner mSpinner = (Spinner) rootView.findViewById(R.id.friend_request_popup_groupSpinner);
        // The adapter holds mCircleGroupDataList itself, so notifyDataSetChanged after getData
        // refills the list is enough to update the spinner.
        mFriendsGroupAdapter = new FriendsGroupAdapter(getActivity(), R.layout.friend_group_spinner_item, R.id.textView1, mCircleGroupDataList);
        mSpinner.setAdapter(mFriendsGroupAdapter);

        mNoRequestMessageTextView = (TextView) rootView.findViewById(R.id.circles_no_requestsTextView);
        mNoRequestMessageTextView.setTypeface(commonObj.getDefaultFontOne());
        // INVISIBLE rather than GONE keeps its layout space while no message is shown.
        mNoRequestMessageTextView.setVisibility(View.INVISIBLE);

        //Create Horizontal grid view
        scrollView = (ObservableHorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
        // Scroll events drive paging of the received and suggested lists.
        scrollView.setOnScrollListener(this);
        listLinearLayout = (LinearLayout) rootView.findViewById(R.id.list_item);
        // Hidden until a response brings entries.
        listLinearLayout.setVisibility(View.INVISIBLE);

        //creating views for Circles
        View childView = null;
        // Each bubble starts at "0" and gets id 101+i. Its count text is overwritten once groups
        // arrive, and onClick maps the id back to group i.
        for (int i = 0; i < CIRCLES_NUMBER_OF_CHILDREN; i++)
        {
            childView = inflater.inflate(R.layout.fragment_circles_child_views, null);
            ((TextView) childView.findViewById(R.id.circle_child_userTextView)).setTypeface(commonObj.getDefaultFontNumber());
            ((TextView) childView.findViewById(R.id.circle_child_userTextView)).setText("0");
            childView.setId(CIRCLES_CHILD_BASE_TAG + i);
            childView.setOnClickListener(this);
            mCircleLayout.addView(childView);
        }

        //creating views for labels
        CUSTOM_SIZE = getResources().getDimensionPixelOffset(R.dimen.circles_my_temp_label_height);
        View view_child = null;
        // Empty square views CUSTOM_SIZE wide. They draw nothing and only mark positions on the
        // expanded label circle.
        for (int i = 0; i < CIRCLES_NUMBER_OF_CHILDREN; i++)
        {
            view_child = new View(getActivity());
            view_child.setLayoutParams(new RelativeLayout.LayoutParams(CUSTOM_SIZE, CUSTOM_SIZE));
            mCircleLabelLayout.addView(view_child);
        }

        // The global-layout listener stays registered and fires on every layout pass. This flag
        // limits setUpChildLabels to a single run, and the getActivity check skips it while
        // detached.
        isChildSetupDone = false;
        mCircleLabelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (!isChildSetupDone && getActivity() != null)
                {
                    isChildSetupDone = true;
                    setUpChildLabels();
                }
            }
        });

        //setting up OnClick functionality for some views
        rootView.findViewById(R.id.circles_request_receivedLayout).setOnClickListener(this);
        rootView.findViewById(R.id.circles_request_sentLayout).setOnClickListener(this);
        rootView.findViewById(R.id.circles_request_suggestedLayout).setOnClickListener(this);
        rootView.findViewById(R.id.circles_totalFriendCount_TextView).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.circles_totalFriendCount_TextView)).setTypeface(commonObj.getDefaultFontNumber());

        //initialization
        //By default ID is of suggested layout id
        currentSelectedViewId = R.id.circles_request_suggestedLayout;

        //By default the suggested text view is highlighted
        currentSelectedTextViewId = R.id.circles_request_suggestedTextViewStatic;

        // The adapter is built after width is known, since its constructor sizes cells from it.
        mCircleRequestsAdapter = new ItemsAdapter(getActivity(), mCircleRequestDataList);

        setTextFont(rootView);

        //for animation
        timer = new Timer();
        // Three one-shot tasks fire at 250, 750 and 2340 ms after init. Each posts runnable,
        // giving animation steps 1, 2 and 3.
        timer.schedule(new UpdateTimeTask(), 250);
        timer.schedule(new UpdateTimeTask(), 750);
        timer.schedule(new UpdateTimeTask(), 2340);
    }

    /**
     * Step 1 makes every bubble visible and expands the bubble circle. Any other index falls to
     * the default branch and changes nothing.
     */
    public void performAnimations(int aCurrentIndex)
    {
        switch (aCurrentIndex)
        {
            case 1:
                for (int i = 0; i < mCircleLayout.getChildCount(); i++)
                    mCircleLayout.getChildAt(i).setVisibility(View.VISIBLE);
                mCircleLayout.switchState(true);
                break;
            default:
                break;
        }
    }

    public void setTextFont(View rootView)
    {
        ((TextView) rootView.findViewById(R.id.circles_request_suggestedTextViewStatic)).setTypeface(commonObj.getDefaultFontOne());
        ((TextView) rootView.findViewById(R.id.circles_request_receivedTextViewStatic)).setTypeface(commonObj.getDefaultFontOne());
        ((TextView) rootView.findViewById(R.id.circles_request_sentTextViewStatic)).setTypeface(commonObj.getDefaultFontOne());
        ((TextView) rootView.findViewById(R.id.circles_request_suggestedTextView)).setTypeface(commonObj.getDefaultFontOne());
        ((TextView) rootView.findViewById(R.id.circles_request_receivedTextView)).setTypeface(commonObj.getDefaultFontOne());
    }

    /**
     * Consumes down and up events and lets other actions pass. Returning true for ACTION_DOWN
     * keeps the rest of the gesture coming to this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev)
    {
        boolean handledHere = false;

        final int action = ev.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                handledHere = true;
                break;
        }
        return handledHere;
    }

    /**
     * The first load runs 250 ms after resume from a runnable kept in resumeRunnable, so onPause
     * can cancel it if the user leaves within that window. The runnable reloads groups and resets
     * all paging counters. It reloads suggestions only when that tab is active, then starts the
     * periodic refresh. A received or sent tab keeps its existing rows here.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Handler handler = new Handler();
        resumeHandler = handler;
        resumeRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                getData();
                index = 1;
                suggestedFriendIndex = 1;
                lastRequestedPage = 0;
                if (currentSelectedViewId == R.id.circles_request_suggestedLayout && currentSelectedTextViewId == R.id.circles_request_suggestedTextViewStatic)
                {
                    getAllSuggestedFriends(suggestedFriendIndex);
                }
                startTimer();
            }
        };
        handler.postDelayed(resumeRunnable, 250);

        // The root view is reused across visits, so the tab highlight is reapplied from the saved
        // ids.
        changeBackgroundForView(currentSelectedViewId, currentSelectedTextViewId);
        // Static flag raised while this screen is resumed and lowered in onPause.
        Common.isCircleFragment = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopTimer();
        if (resumeHandler != null && resumeRunnable != null)
        {
            resumeHandler.removeCallbacks(resumeRunnable);
        }
        Common.isCircleFragment = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isConsumed = false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Both branches pop the fragment stack, so isBackButton does not change the
                // outcome here.
                if (isBackButton)
                {
                    activityCallback.popFragments();
                }
                else
                {
                    activityCallback.popFragments();
                }
                isConsumed = true;
                break;
            default:
                isConsumed = false;
                break;
        }
        return isConsumed;
    }

    /**
     * Each tick calls getData and then re-posts itself REFRESH_TIME later, forming a loop on the
     * main thread. The first tick comes 60 s after start because onResume's runnable has just
     * loaded the groups.
     */
    private void startTimer()
    {
        // Restart the timer and start a new ticker
        tickerHandler = new Handler();
        tickerRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                //circle group data call

                getData();

                // Once stopTimer has cleared tickerHandler, a tick that is already running does
                // not schedule another.
                if (tickerHandler != null)
                {
                    tickerHandler.postDelayed(tickerRunnable, REFRESH_TIME);
                }
            }
        };
        tickerHandler.postDelayed(tickerRunnable, REFRESH_TIME);
    }

    /**
     * Removes the pending tick and clears both fields. Without this, the loop would keep calling
     * getData after the fragment is paused.
     */
    private void stopTimer()
    {
        if (tickerHandler != null && tickerRunnable != null)
        {
            tickerHandler.removeCallbacks(tickerRunnable);
            tickerRunnable = null;
            tickerHandler = null;
        }
    }

    /**
     * Creates six CircleChildLabelView labels in circleUpperLayout with ids 201+i, each placed by
     * margins taken from placeholder i on the label circle. Styles by index are: 0 BOTTOM_RIGHT, 1
     * TOP_RIGHT, 2 TOP_LEFT, 3 TOP_LEFT, 4 BOTTOM_LEFT, 5 BOTTOM_RIGHT. setupViewData later writes
     * each group's name into label i, whatever title is passed here.
     */
    private void setUpChildLabels()
    {
        String titleString = "";
        for (int i = 0; i < CIRCLES_NUMBER_OF_CHILDREN; i++)
        {
            CircleChildLabelView viewChild;
            titleString = "";
            // Groups may not have arrived by the first layout pass, so the title for labels 0–2
            // can start empty. Labels 3–5 always start empty.
            if (mCircleGroupDataList.size() > i)
            {
                titleString = mCircleGroupDataList.get(i).getCircleGroupName();
            }
            if (i == 0)
            {
                viewChild = new CircleChildLabelView(getActivity(), CircleChildLabelView.LabelStyle.BOTTOM_RIGHT, titleString);
            }
            else if (i == 1)
            {
                viewChild = new CircleChildLabelView(getActivity(), CircleChildLabelView.LabelStyle.TOP_RIGHT, titleString);
            }
            else if (i == 2)
            {
                viewChild = new CircleChildLabelView(getActivity(), CircleChildLabelView.LabelStyle.TOP_LEFT, titleString);
            }
            else if (i == 3)
            {
                viewChild = new CircleChildLabelView(getActivity(), CircleChildLabelView.LabelStyle.TOP_LEFT, "");
            }
            else if (i == 4)
            {
                viewChild = new CircleChildLabelView(getActivity(), CircleChildLabelView.LabelStyle.BOTTOM_LEFT, "");
            }
            else
            {
                viewChild = new CircleChildLabelView(getActivity(), CircleChildLabelView.LabelStyle.BOTTOM_RIGHT, "");
            }
            viewChild.setId(CIRCLES_CUSTOM_VIEW_CHILD_BASE_TAG + i);
            circleUpperLayout.addView(viewChild);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewChild.getLayoutParams();
            // Every case uses the same top margin: placeholder top + half of circles_box_height −
            // CUSTOM_SIZE. For example, top 200, box height 80 and CUSTOM_SIZE 30 give 200 + 40 −
            // 30 = 210. For labels 0 and 1 the left margin is the label layout's left minus the
            // placeholder's left, minus half the box width, minus CUSTOM_SIZE.
            if (i == 0 || i == 1)
            {
                lp.setMargins(mCircleLabelLayout.getLeft() - mCircleLabelLayout.getChildAt(i).getLeft() - getResources().getDimensionPixelSize(R.dimen.circles_box_width) / 2 - CUSTOM_SIZE, mCircleLabelLayout.getChildAt(i).getTop() + getResources().getDimensionPixelSize(R.dimen.circles_box_height) / 2 - CUSTOM_SIZE, 0, 0);
            }
            else if (i == 2 || i == 3 || i == 4)
            {
                // For labels 2–4 the left margin is the label layout's left plus the placeholder's
                // left, minus CUSTOM_SIZE.
                lp.setMargins(mCircleLabelLayout.getLeft() + mCircleLabelLayout.getChildAt(i).getLeft() - CUSTOM_SIZE, mCircleLabelLayout.getChildAt(i).getTop() + getResources().getDimensionPixelSize(R.dimen.circles_box_height) / 2 - CUSTOM_SIZE, 0, 0);
            }
            else if (i == 5)
            {
                // Label 5 starts from the same sum as labels 2–4, then moves left by a full box
                // width and right by two CUSTOM_SIZE.
                lp.setMargins(mCircleLabelLayout.getLeft() + mCircleLabelLayout.getChildAt(i).getLeft() - getResources().getDimensionPixelSize(R.dimen.circles_box_width) + (CUSTOM_SIZE * 2), mCircleLabelLayout.getChildAt(i).getTop() + getResources().getDimensionPixelSize(R.dimen.circles_box_height) / 2 - CUSTOM_SIZE, 0, 0);
            }
            viewChild.setLayoutParams(lp);
        }
    }

    /**
     * For each group i, puts its friend count in bubble i, colours the text blue when the count is
     * above zero and grey otherwise, shows label i's back image and sets its name. The received,
     * sent and total counters are then read from the first group record only. It returns early
     * when detached, and an empty group list leaves the screen unchanged.
     */
    void setupViewData()
    {
        if (getActivity() == null)
        {
            return;
        }
        if (mCircleGroupDataList != null && mCircleGroupDataList.size() > 0)
        {
            for (int i = 0; i < mCircleGroupDataList.size(); i++)
            {
                ((TextView) mCircleLayout.getChildAt(i).findViewById(R.id.circle_child_userTextView)).setTypeface(commonObj.getDefaultFontNumber());
                ((TextView) mCircleLayout.getChildAt(i).findViewById(R.id.circle_child_userTextView)).setText("" + mCircleGroupDataList.get(i).getCircleFriendCount());

                if (mCircleGroupDataList.get(i).getCircleFriendCount() > 0)
                {
                    ((TextView) mCircleLayout.getChildAt(i).findViewById(R.id.circle_child_userTextView)).setTextColor(getResources().getColor(R.color.project_blue));
                }
                else
                {
                    ((TextView) mCircleLayout.getChildAt(i).findViewById(R.id.circle_child_userTextView)).setTextColor(getResources().getColor(R.color.circles_child_text_color));
                }

                // This lookup needs the labels from setUpChildLabels, so it depends on the first
                // layout pass having completed before groups arrive.
                TextView labelTextView = ((TextView) circleUpperLayout.findViewById(CIRCLES_CUSTOM_VIEW_CHILD_BASE_TAG + i).findViewById(R.id.circle_label_back_TextView));

                ImageView tabCircleBackImageView = ((ImageView) circleUpperLayout.findViewById(CIRCLES_CUSTOM_VIEW_CHILD_BASE_TAG + i).findViewById(R.id.circle_label_back_ImageView));
                tabCircleBackImageView.setVisibility(View.VISIBLE);
                //setting text and image
                labelTextView.setTypeface(commonObj.getDefaultFontOne());
                if (labelTextView != null)
                {
                    labelTextView.setText(mCircleGroupDataList.get(i).getCircleGroupName());
                }
            }

            // Both request counters and the total friend count come from record 0.
            receivedRequestCount = mCircleGroupDataList.get(0).getFriendRequestCount();
            sentRequestCount = mCircleGroupDataList.get(0).getFriendRequestSentCount();
            if (getView() != null)
            {
                setRequestTextCounts();
                ((TextView) getView().findViewById(R.id.circles_totalFriendCount_TextView)).setText(String.valueOf(mCircleGroupDataList.get(0).getTotalFriends()));
            }
        }
    }


    /* Web call to get the information of all the groups in the circle */
    private void getData()
    {
        StringRequest sr = null;
        try
        {
            final String uri = Common.BASE_URL + "Friend/GetCirclesWithFriendCount/" +
                    LoginManager.getInstance(getActivity()).getUserId();
            CommonApplication.getInstance().logDebug("uri: " + uri);
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // A reply that arrives after the view is destroyed, or that is not valid JSON,
                    // is dropped without touching state.
                    if (getView() != null && JSONUtils.isJSONValid(response))
                    {
                        loadingView.hide();
                        CircleGroupData[] circleGroupDatas = new Gson().fromJson(response, CircleGroupData[].class);
                        if (circleGroupDatas.length > 0)
                        {
                            // Only a non-empty reply overwrites the cached "GroupData" string. An
                            // empty reply keeps the old cache, while the on-screen list below is
                            // still cleared.
                            commonObj.setStringValue("GroupData", response);
                        }
                        // Refilling in place keeps the very object held by FriendsGroupAdapter, so
                        // the spinner sees the new data.
                        mCircleGroupDataList.clear();
                        mCircleGroupDataList.addAll(Arrays.asList(circleGroupDatas));
                        mFriendsGroupAdapter.notifyDataSetChanged();
                        if (getView() != null)
                        {
                            setupViewData();
                        }
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (getView() != null)
                    {
                        loadingView.hide();
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            })
            {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    // Response headers go to LoginManager before the body is parsed. Volley calls
                    // this on its network thread, not the main thread.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    // Headers come from LoginManager each time Volley asks for them.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Set the retry policy
        sr.setRetryPolicy(new HHRetryPolicy());
        // Without a network the request is never queued, and the message view is shown instead.
        if (commonObj.isNetworkAvailable())
        {
            if (isFirstCall)
            {
                loadingView.show();
                isFirstCall = false;
            }
            //adding the request to queue
            requestQueue.add(sr);
        }
        else
        {
            mMessageView.show();
        }
    }

    /* Calling service to get data for circle request */
    private void getDataForReceivedRequests(int pageIndex)
    {
        // Received requests page through pageNumber in steps of 10. The tab id is passed along so
        // the reply is applied only if that tab is still showing.
        String uri = Common.BASE_URL + "Friend/GetAllFriendRequest/?type=1&pageNumber=" + pageIndex + "&pageSize=10";
        getDataCircleRequestsCall(uri, R.id.circles_request_receivedLayout, pageIndex);
    }

    private void getDataForSentRequests()
    {
        // The sent list has no paging: the path ends in a fixed "/1", and page 1 is passed along.
        String uri = Common.BASE_URL + "Friend/GetAllSendFriendRequest/" +
                LoginManager.getInstance(getActivity()).getUserId() + "/1";
        getDataCircleRequestsCall(uri, R.id.circles_request_sentLayout, 1);
    }

    /**
     * Resets suggested paging so the reply to page 1 clears the list before filling it.
     */
    private void getDataForSuggestedFriends()
    {
        suggestedFriendIndex = 1;
        lastRequestedPage = 0;
        getAllSuggestedFriends(suggestedFriendIndex);
    }

    /**
     * This web call gets the sent or received friend requests and fills the data for each item.
     */
    void getDataCircleRequestsCall(final String uri, final int id, final int pageIndex)
    {
        StringRequest sr = null;
        try
        {
            CommonApplication.getInstance().logDebug("uri: " + uri);
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    // Detached views and non-JSON bodies are ignored here before the body is
                    // parsed.
                    if (getView() != null && JSONUtils.isJSONValid(response))
                    {
                        CommonApplication.getInstance().logDebug(response);
                        requestDataCallFinishedWithData(response, id, pageIndex);
                    }
                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (getView() != null)
                    {
                        loadingView.hide();
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            })
            {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Set the retry policy
        sr.setRetryPolicy(new HHRetryPolicy());

        // Without a network nothing is queued, and the message view is shown.
        if (commonObj.isNetworkAvailable())
        {
            requestQueue.add(sr);
        }
        else
        {
            mMessageView.show();
        }
    }

    // Web service to accept/reject the current group request
    private void acceptOrRejectWebCall(final int statusId, final long receiverUserProfileID, final long ReceiverCircleGroupID, final int friendId)
    {
        StringRequest sr = null;
        try
        {
            final String uri = Common.BASE_URL + "Friend/PostFriendRequestAcceptReject";
            CommonApplication.getInstance().logDebug("uri: " + uri);
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    if (getView() != null)
                    {
                        CommonApplication.getInstance().logDebug("response: " + response);
                        // Any tab other than received lowers sentRequestCount. Rejects from the
                        // sent tab reach that branch.
                        if (currentSelectedViewId == R.id.circles_request_receivedLayout)
                        {
                            receivedRequestCount--;
                        }
                        else
                        {
                            sentRequestCount--;
                        }
                        setRequestTextCounts();
                        //remove selected item from the array list and refresh the array list
                        findAndRemoveDataAndRefreshList();

                        if (statusId == STATUS_ID_ACCEPT)
                        {
                            getData();
                        }
                    }
                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (getView() != null)
                    {
                        loadingView.hide();
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    // SenderUserProfileID is always the logged-in user, whichever side of the
                    // request the other profile is on. ReceiverCircleGroupID is 0 for rejects and
                    // the chosen group for accepts.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("SenderUserProfileID", LoginManager.getInstance(getActivity()).
                            getUserId());
                    params.put("StatusId", String.valueOf(statusId));
                    params.put("ReceiverUserProfileID", String.valueOf(receiverUserProfileID));
                    params.put("ReceiverCircleGroupID", String.valueOf(ReceiverCircleGroupID));
                    params.put("RoleId", LoginManager.getInstance(getActivity()).getUserData().getRoleId());
                    params.put("FriendId", String.valueOf(friendId));

                    params.put("ActivityId", String.valueOf(10));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }


            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Set the retry policy
        sr.setRetryPolicy(new HHRetryPolicy());

        if (commonObj.isNetworkAvailable())
        {
            requestQueue.add(sr);
        }
        else
        {
            mMessageView.show();
        }
    }

    /* Web Call for SendFriendRequest service from the friend request popup. (Suggested Friend case) */
    private void sendFriendRequest()
    {
        StringRequest sr = null;
        try
        {
            final String uri = Common.BASE_URL + "Friend/PostInsertFriend";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    if (getView() != null)
                    {
                        CommonApplication.getInstance().logDebug(response.toString());
                        try
                        {
                            JSONObject jobj = new JSONObject(response);

                            //if status 1
                            if (jobj.getInt("Status") == 1)
                            {
                                commonObj.showAlertDialog(jobj.getString("Message"));
                                friendRequestMessageEditText.setText("");
                                sentRequestCount += 1;
                                setRequestTextCounts();
                                findAndRemoveDataAndRefreshList();
                            }

                            // This runs whatever Status holds, so suggestions are reloaded from
                            // page 1 even when the request was refused.
                            getDataForSuggestedFriends();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        loadingView.hide();
                        // The popup was visible when Send was pressed, so this toggle hides it.
                        animateFriendRequestView();
                    }
                }

            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (getView() != null)
                    {
                        CommonApplication.logErrorAPI(uri, error);
                        animateFriendRequestView();
                        loadingView.hide();
                    }
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("SenderUserProfileID", LoginManager.getInstance(getActivity()).getUserId());
                    // The popup must have been opened from a row, so mSelectedCircleRequestData is
                    // set before Volley reads these params.
                    params.put("ReceiverUserProfileID", String.valueOf(mSelectedCircleRequestData.getRecommendedFriendId()));
                    params.put("SenderCircleGroupID", String.valueOf(selectedGroupId));
                    params.put("SenderUserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                    params.put("Message", String.valueOf(friendRequestMessageEditText.getText().toString()));
                    params.put("FriendId", "0");
                    params.put("ReceiverCircleGroupID", "0");
                    params.put("StatusId", "1");

                    params.put("ActivityId", "9");
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }
            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Set the retry policy
        sr.setRetryPolicy(new HHRetryPolicy());

        if (commonObj.isNetworkAvailable())
        {
            // The loader covers the screen while the send is in flight and is hidden in both
            // listeners.
            loadingView.show();
            requestQueue.add(sr);
        }
        else
        {
            mMessageView.show();
        }
    }

    /*
     * This function is filling the Sent/Received requests data
     * Filling data for ArrayList
     */
    private void requestDataCallFinishedWithData(String responseString, int idOfData, int pageIndex)
    {
        // The early return needs both conditions, invalid JSON and no activity. Callers have
        // already checked JSON validity and the view.
        if (!JSONUtils.isJSONValid(responseString) && getActivity() == null)
        {
            return;
        }
        //If the current selected layout is as same as the id of the requested data call
        if (idOfData == currentSelectedViewId)
        {
            CircleRequestData[] circleRequestDatas = new Gson().fromJson(responseString, CircleRequestData[].class);
            if (circleRequestDatas.length > 0)
            {
                if (currentSelectedViewId == R.id.circles_request_receivedLayout)
                {
                    // For a later received page the badge shows that page's size. For example, a
                    // second page of 4 entries sets it to 4.
                    receivedRequestCount = circleRequestDatas.length;
                }
                else if (currentSelectedViewId == R.id.circles_request_sentLayout)
                {
                    sentRequestCount = circleRequestDatas.length;
                }
                setRequestTextCounts();
                if (currentSelectedViewId == R.id.circles_request_receivedLayout)
                {
                    if (pageIndex == 1)
                    {
                        mCircleRequestDataList.clear();
                        listLinearLayout.removeAllViews();
                    }
                    // index moves on only after a non-empty page. If page 2 comes back empty,
                    // index stays 2 while lastRequestedPage is also 2, so scrolling does not ask
                    // for it again until the tab is reset.
                    index++;
                }
                else
                {
                    mCircleRequestDataList.clear();
                    listLinearLayout.removeAllViews();
                }

                listLinearLayout.setVisibility(View.VISIBLE);
                mNoRequestMessageTextView.setVisibility(View.INVISIBLE);
                ArrayList<CircleRequestData> listdata = new ArrayList<CircleRequestData>();

                listdata.addAll(Arrays.asList(circleRequestDatas));

                // Rows are appended before the entries are added, and both keep the same order,
                // which preserves the index alignment.
                setData(listdata);

                mCircleRequestDataList.addAll(listdata);
            }
            // This check covers both an empty first page and a list left empty earlier.
            if (mCircleRequestDataList.isEmpty())
            {
                listLinearLayout.setVisibility(View.INVISIBLE);
                mNoRequestMessageTextView.setVisibility(View.VISIBLE);
                if (currentSelectedViewId == R.id.circles_request_receivedLayout)
                {
                    mNoRequestMessageTextView.setText("No Friend Requests");
                }
                else if (currentSelectedViewId == R.id.circles_request_sentLayout)
                {
                    mNoRequestMessageTextView.setText("No Friend Requests Sent");
                }
                else if (currentSelectedViewId == R.id.circles_request_suggestedLayout)
                {
                    mNoRequestMessageTextView.setText("");
                }
            }
        }
    }

    /**
     * Inflates one row per entry and appends it to listLinearLayout. Each cell is a third of the
     * screen, with a square image that much less the padding. For example, width 1080 gives 360 px
     * cells. Which name, image and button look are used depends on the tab showing now, and both
     * buttons carry their entry as a tag.
     */
    public void setData(ArrayList<CircleRequestData> circleRequestDatas)
    {
        if (getActivity() == null)
        {
            return;
        }
        int cellWidth = width / 3;
        int iImageWidth = cellWidth - (int) getResources().getDimension(R.dimen.circles_request_image_padding_layout);
        for (final CircleRequestData data : circleRequestDatas)
        {
            // The row is inflated without a parent, so the explicit layout params set below decide
            // its size.
            View child = getActivity().getLayoutInflater().inflate(R.layout.fragment_circles_request_grid_row, null);
            TextView titleTextView = (TextView) child.findViewById(R.id.circle_request_list_TitleTextView);
            TextView locationTextView = (TextView) child.findViewById(R.id.friend_list_LocationTextView);
            RelativeLayout backView = (RelativeLayout) child.findViewById(R.id.circle_request_list_LinearLayout);
            CircularImageView userImageview = (CircularImageView) child.findViewById(R.id.circle_request_list_ImageView);
            Button acceptRequestButton = (Button) child.findViewById(R.id.circle_request_list_acceptRequestButton);
            Button actionButton = (Button) child.findViewById(R.id.circle_request_list_actionButton);
            titleTextView.setTypeface(commonObj.getDefaultFontOne());
            locationTextView.setTypeface(commonObj.getDefaultFontOne());
            // The tags let the click listeners recover the entry for this row.
            acceptRequestButton.setTag(data);
            actionButton.setTag(data);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, -2);
            backView.setLayoutParams(params);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iImageWidth, iImageWidth);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            userImageview.setLayoutParams(lp);
            // Received rows show both accept and reject. Sent rows show only reject. Suggested
            // rows show only an add button.
            if (currentSelectedViewId == R.id.circles_request_receivedLayout)
            {

                acceptRequestButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.hh_friendrequest_reject_btn);

                if (data.getSenderUserName() != null)
                {
                    titleTextView.setText(data.getSenderUserName());
                }

                mImageLoader.displayImage(Common.getImageUrl(data.getSenderImageUrl(), iImageWidth, iImageWidth), userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            }
            else if (currentSelectedViewId == R.id.circles_request_sentLayout)
            {
                acceptRequestButton.setVisibility(View.GONE);
                actionButton.setBackgroundResource(R.drawable.hh_friendrequest_reject_btn);
                if (data.getReceiverUserName() != null)
                {
                    titleTextView.setText(data.getReceiverUserName());
                }
                mImageLoader.displayImage(Common.getImageUrl(data.getReceiverImageUrl(), iImageWidth, iImageWidth), userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            }
            else if (currentSelectedViewId == R.id.circles_request_suggestedLayout)
            {
                acceptRequestButton.setVisibility(View.GONE);
                actionButton.setBackgroundResource(R.drawable.mycircle_add_circle);
                acceptRequestButton.setVisibility(View.GONE);
                if (data.getFriendUserName() != null)
                {
                    titleTextView.setText(data.getFriendUserName());
                }
                mImageLoader.displayImage(Common.getImageUrl(data.getFriendImageUrl(), iImageWidth, iImageWidth), userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            }
            if (data.getGeoLocation() != null)
            {
                locationTextView.setText(data.getGeoLocation());
            }
            else
            {
                // A missing location shows the null_value string resource instead of leaving
                // earlier text.
                locationTextView.setText(R.string.null_value);
            }

            // Only received rows make this visible. It stores the entry, then opens the group
            // picker that performs the accept.
            acceptRequestButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mSelectedCircleRequestData = (CircleRequestData) v.getTag();
                    showGroupDialog();
                }
            });
            // On the received tab the other profile is the sender, and on the sent tab it is the
            // receiver. The friend id comes from the captured data, which is the same entry as the
            // tag. On the suggested tab the popup opens only when groups are loaded. Otherwise
            // groups are fetched, and the user must tap again.
            actionButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mSelectedCircleRequestData = (CircleRequestData) v.getTag();
                    // reject on click

                    if (currentSelectedViewId == R.id.circles_request_receivedLayout)
                    {
                        acceptOrRejectWebCall(STATUS_ID_REJECT,
                                mSelectedCircleRequestData.getSenderUserProfileID(), 0, data.getFriendId());
                    }
                    else if (currentSelectedViewId == R.id.circles_request_sentLayout)
                    {
                        acceptOrRejectWebCall(STATUS_ID_REJECT,
                                mSelectedCircleRequestData.getReceiverUserProfileID(), 0, data.getFriendId());
                    }
                    else if (currentSelectedViewId == R.id.circles_request_suggestedLayout)
                    {
                        if (mCircleGroupDataList.size() > 0)
                        {
                            //then animate the friend request view for the add friend request
                            animateFriendRequestView();
                        }
                        else
                        {
                            getData();
                        }
                    }
                }
            });
            // Opens the profile screen, passing the entry's unique name.
            userImageview.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_USER_UNIQUE_NAME, data.getUserProfileUniqueName());
                    fragmen_profile.setArguments(bundle);
                    activityCallback.pushFragments("", fragmen_profile, true, true);
                }

            });
            listLinearLayout.addView(child);
        }
        // onScrollChanged reads the current width again before each comparison.
        listWidth = listLinearLayout.getMeasuredWidth();
    }

    /* Called when the Horizontal scrollview for the circles requests is scrolled */
    @Override
    public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY)
    {
        // The next page is requested once width + x − 50 ≥ list width. For example, with width
        // 1080 and a list 2000 px wide, this holds from x = 970.
        listWidth = listLinearLayout.getWidth();
        if (currentSelectedViewId == R.id.circles_request_receivedLayout && ((width + x - (scrollThressHold)) >= listWidth))
        {
            // lastRequestedPage holds the last page number asked for, so the many scroll events near the end
            // request that page only once. Received requests stop after page 10.
            if (lastRequestedPage != index && index <= 10)
            {
                lastRequestedPage = index;
                getDataForReceivedRequests(index);
            }
        }
        else if (currentSelectedViewId == R.id.circles_request_suggestedLayout && ((width + x - (scrollThressHold)) >= listWidth))
        {
            // Suggestions page only after at least 10 entries are loaded, meaning one full page.
            // suggestedFriendIndex already names the next page because each non-empty reply
            // advances it.
            if (lastRequestedPage != suggestedFriendIndex && mCircleRequestDataList.size() >= 10)
            {
                lastRequestedPage = suggestedFriendIndex;
                getAllSuggestedFriends(suggestedFriendIndex);
            }
        }
    }

    /**
     * No action is taken when scrolling ends. Paging is handled in onScrollChanged.
     */
    @Override
    public void onEndScroll(ObservableHorizontalScrollView scrollView)
    {
    }

    //this function sets the new texts for requests counts,
    private void setRequestTextCounts()
    {
        // Writes both badges and shows the active tab's empty message when its count hits zero. It
        // never hides the message. Callers hide it when entries arrive.
        if (getView() != null)
        {
            ((TextView) getView().findViewById(R.id.circles_request_receivedTextView)).setText("" + receivedRequestCount);
            ((TextView) getView().findViewById(R.id.circles_request_sentTextView)).setTypeface(commonObj.getDefaultFontOne());
            ((TextView) getView().findViewById(R.id.circles_request_sentTextView)).setText("" + sentRequestCount);

            if (currentSelectedViewId == R.id.circles_request_receivedLayout && receivedRequestCount == 0)
            {
                mNoRequestMessageTextView.setVisibility(View.VISIBLE);
                mNoRequestMessageTextView.setText("No Friend Requests");
            }
            else if (currentSelectedViewId == R.id.circles_request_sentLayout && sentRequestCount == 0)
            {
                mNoRequestMessageTextView.setVisibility(View.VISIBLE);
                mNoRequestMessageTextView.setText("No Friend Requests Sent");
            }
        }
    }

    /* Popup window to add the message, select the group while adding a suggested friend to your friend list group. */
    private void animateFriendRequestView()
    {
        // Toggles the popup. It is filled from mSelectedCircleRequestData only when opening.
        if (friendRequestView.getVisibility() == View.VISIBLE)
        {
            friendRequestView.setVisibility(View.GONE);
        }
        else
        {
            setupFriendRequestView();
            friendRequestView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the name and image fields that match the active tab, since the same entry type holds
     * sender, receiver and suggested-friend data.
     */
    private void setupFriendRequestView()
    {
        String nameString = "";
        String imageUrlString = "";
        if (currentSelectedViewId == R.id.circles_request_receivedLayout)
        {
            nameString = mSelectedCircleRequestData.getSenderUserName();
            imageUrlString = mSelectedCircleRequestData.getSenderImageUrl();
        }
        else if (currentSelectedViewId == R.id.circles_request_sentLayout)
        {
            nameString = mSelectedCircleRequestData.getReceiverUserName();
            imageUrlString = mSelectedCircleRequestData.getReceiverImageUrl();
        }
        else if (currentSelectedViewId == R.id.circles_request_suggestedLayout)
        {
            nameString = mSelectedCircleRequestData.getFriendUserName();
            imageUrlString = mSelectedCircleRequestData.getFriendImageUrl();
        }
        // The image is requested at the popup's own dimension sizes, not the row size.
        mImageLoader.displayImage(Common.getImageUrl(imageUrlString, (int) getResources().getDimension(R.dimen.popup_image_width), (int) getResources().getDimension(R.dimen.popup_image_height)), (ImageView) friendRequestView.findViewById(R.id.friend_request_popup_ImageView), ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
        ((TextView) friendRequestView.findViewById(R.id.friend_request_popup_titleTextView)).setTypeface(commonObj.getDefaultFontOne());
        ((TextView) friendRequestView.findViewById(R.id.friend_request_popup_titleTextView)).setText(nameString);
        // This preselects the group at position 1, the second group, or the first when there is
        // only one. The selection reaches selectedGroupId through onItemSelected.
        friendRequestGroupSpinner.setSelection(mCircleGroupDataList.size() > 1 ? 1 : 0);
    }

    //Changes the background color for the selected clicked view
    //Params:
    //@int Id for the changed view along with the id of the textView str
    void changeBackgroundForView(int idForChange, int idForText)
    {
        // Deactivates all three tabs and then activates the chosen one. It resets all labels to
        // black before colouring the chosen one. It needs getView to be non-null, and it is called
        // from onResume and onClick.
        getView().findViewById(R.id.circles_request_receivedLayout).setActivated(false);
        getView().findViewById(R.id.circles_request_sentLayout).setActivated(false);
        getView().findViewById(R.id.circles_request_suggestedLayout).setActivated(false);

        getView().findViewById(idForChange).setActivated(true);

        //Setting Textcolors for the text values
        ((TextView) getView().findViewById(R.id.circles_request_receivedTextViewStatic)).setTextColor(getActivity().getResources().getColor(R.color.Black));
        ((TextView) getView().findViewById(R.id.circles_request_sentTextViewStatic)).setTextColor(getActivity().getResources().getColor(R.color.Black));
        ((TextView) getView().findViewById(R.id.circles_request_suggestedTextViewStatic)).setTextColor(getActivity().getResources().getColor(R.color.Black));
        ((TextView) getView().findViewById(idForText)).setTextColor(getActivity().getResources().getColor(R.color.action_bar_background));
    }

    //this shows list of all groups to chose it as the group at the time of accepting the friend request.
    private void showGroupDialog()
    {
        // Dialog items follow mCircleGroupDataList order, so the tapped index "which" maps
        // straight back to a group.
        CharSequence[] mGroupList = new CharSequence[mCircleGroupDataList.size()];
        for (int i = 0; i < mCircleGroupDataList.size(); i++)
        {
            mGroupList[i] = mCircleGroupDataList.get(i).getCircleGroupName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Group");
        builder.setItems(mGroupList, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // An accept posts the sender's profile id, the chosen group id and the entry's
                // friend id. The reply handler then reloads groups.
                acceptOrRejectWebCall(STATUS_ID_ACCEPT,
                        mSelectedCircleRequestData.getSenderUserProfileID(),
                        mCircleGroupDataList.get(which).getCircleGroupId(), mSelectedCircleRequestData.getFriendId());
            }
        });
        builder.show();
    }


    //find the data from the list of received or sent requests and remove it from the list
    private void findAndRemoveDataAndRefreshList()
    {
        // Removes the first entry whose friend id matches the selected one, taking the list item
        // and the row view at the same index. If nothing matches, nothing is removed, though the
        // adapter is still notified.
        for (int i = 0; i < mCircleRequestDataList.size(); i++)
        {
            if (mSelectedCircleRequestData.getFriendId() == mCircleRequestDataList.get(i).getFriendId())
            {
                mCircleRequestDataList.remove(i);
                listLinearLayout.removeViewAt(i);
                break;
            }
        }
        mCircleRequestsAdapter.notifyDataSetChanged();
    }

    // This function decides what to perform in the onClick function of the View item on the CirclesFragment screen
    @Override
    public void onClick(View v)
    {

        // A tab tap acts only when that tab is not already showing. It sets currentSelectedViewId
        // before requesting, so the reply passes the tab check. Then it clears the list and rows
        // and loads fresh data. Received resets its paging counters. Sent has none. Suggested
        // resets its counters inside getDataForSuggestedFriends.
        if (v.getId() == R.id.circles_request_receivedLayout && (currentSelectedViewId != R.id.circles_request_receivedLayout))
        {
            currentSelectedViewId = R.id.circles_request_receivedLayout;
            mCircleRequestDataList.clear();
            mCircleRequestsAdapter.notifyDataSetChanged();
            listLinearLayout.removeAllViews();
            index = 1;
            lastRequestedPage = 0;
            getDataForReceivedRequests(index);
            currentSelectedTextViewId = R.id.circles_request_receivedTextViewStatic;
            changeBackgroundForView(v.getId(), currentSelectedTextViewId);
        }
        else if (v.getId() == R.id.circles_request_sentLayout && currentSelectedViewId != R.id.circles_request_sentLayout)
        {
            currentSelectedViewId = R.id.circles_request_sentLayout;
            mCircleRequestDataList.clear();
            mCircleRequestsAdapter.notifyDataSetChanged();
            listLinearLayout.removeAllViews();

            getDataForSentRequests();
            currentSelectedTextViewId = R.id.circles_request_sentTextViewStatic;

            changeBackgroundForView(v.getId(), currentSelectedTextViewId);
        }
        else if (v.getId() == R.id.circles_request_suggestedLayout && currentSelectedViewId != R.id.circles_request_suggestedLayout)
        {
            currentSelectedViewId = R.id.circles_request_suggestedLayout;
            mCircleRequestDataList.clear();
            mCircleRequestsAdapter.notifyDataSetChanged();
            listLinearLayout.removeAllViews();

            getDataForSuggestedFriends();
            currentSelectedTextViewId = R.id.circles_request_suggestedTextViewStatic;
            changeBackgroundForView(v.getId(), currentSelectedTextViewId);
        }
        else if (v.getId() == R.id.friend_request_popup_cancelTextView)
        {
            // Cancel closes the popup, hides the keyboard and discards the typed message.
            animateFriendRequestView();
            commonObj.hideKeyboard(friendRequestMessageEditText);
            friendRequestMessageEditText.setText("");
        }
        else if (v.getId() == R.id.friend_request_popup_sendRequestTextView)
        {
            // The keyboard is hidden right away. The popup stays open until the send reply
            // arrives.
            sendFriendRequest();
            commonObj.hideKeyboard(friendRequestMessageEditText);
        }
        else if (v.getId() == R.id.circles_totalFriendCount_TextView)
        {
            // Group id 0 stands for all friends. getGroupDataStringWithoutId then passes every
            // group along.
            showFriendList(0, "All Friends");
        }
        else
        {
            // A bubble tap matches id 101+i to group i. Groups with zero friends do not open a
            // list.
            for (int i = 0; i < mCircleGroupDataList.size(); i++)
            {
                if (v.getId() == CIRCLES_CHILD_BASE_TAG + i && mCircleGroupDataList.get(i).getCircleFriendCount() > 0)
                {
                    showFriendList(mCircleGroupDataList.get(i).getCircleGroupId(), mCircleGroupDataList.get(i).getCircleGroupName());
                }
            }
        }
    }

    //This shows the friendlist view for the group id
    private void showFriendList(int groupID, String groupName)
    {
        // Opens the friend list for one group. It passes the group id, name and JSON of every
        // other group, and the next screen is set to user details.
        Fragment fragment;
        fragment = FriendListFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putInt(FriendListFragment.TAG_CIRCLE_GROUP_ID, groupID);
        bundle.putInt(FriendListFragment.NEXT_FRAGMENT_TYPE, FriendListFragment.NEXT_FRAGMENT_IS_USER_DETAILS);
        bundle.putString(FriendListFragment.CALLING_FRAGMENT_NAME, groupName);
        bundle.putString(FriendListFragment.CIRCLE_GROUPS_DATA, getGroupDataStringWithoutId(groupID));
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
    }


    /*
     * group id for which you don't want the the group data
     */
    private String getGroupDataStringWithoutId(int idToExclude)
    {
        // A positive id builds an array one shorter than the list that skips that group, so it
        // expects the id to match exactly one group. For example, group ids [5, 7, 9] with 7
        // excluded give [5, 9]. Zero or a negative id returns all groups.
        CircleGroupData[] circleDatas = null;
        if (idToExclude > 0)
        {
            circleDatas = new CircleGroupData[mCircleGroupDataList.size() - 1];
            for (int i = 0, k = 0; i < mCircleGroupDataList.size(); i++)
            {
                if (mCircleGroupDataList.get(i).getCircleGroupId() != idToExclude)
                {
                    circleDatas[k] = mCircleGroupDataList.get(i);
                    k++;
                }
            }
        }
        else
        {
            circleDatas = new CircleGroupData[mCircleGroupDataList.size()];
            mCircleGroupDataList.toArray(circleDatas);

        }
        return new Gson().toJson(circleDatas);
    }

    /**
     * The position indexes mCircleGroupDataList directly because the spinner's adapter is backed
     * by that list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getId() == R.id.friend_request_popup_groupSpinner)
        {
            selectedGroupId = mCircleGroupDataList.get(position).getCircleGroupId();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Reloads group data through getData when this hook is invoked.
     */
    @Override
    public void updateCircleList()
    {
        getData();
    }

    /**
     * Opens the profile of the entry at this position. The position must be valid in
     * mCircleRequestDataList.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_UNIQUE_NAME, mCircleRequestDataList.get(position).getUserProfileUniqueName());
        fragmen_profile.setArguments(bundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);
    }

    /**
     * Holds the child views of one ItemsAdapter row so a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolder
    {

        TextView titleTextView;
        TextView locationTextView;
        RelativeLayout backView;
        Button acceptRequestButton;
        Button actionButton;
        CircularImageView userImageview;
    }

    /**
     * The index parameter names the page to fetch and hides the field of the same name. A reply
     * for page 1 clears the list and rows first. A non-empty reply appends rows and advances
     * suggestedFriendIndex. The list and the empty message are then shown or hidden depending on
     * whether any entries exist.
     */
    void getAllSuggestedFriends(final int index)
    {
        StringRequest sr = null;
        // Suggestions use PageNo and PageSize=10, matching the 10-entry threshold in
        // onScrollChanged.
        final String uri = Common.BASE_URL + "Friend/GetRecommendedFriends?PageNo=" + index + "&PageSize=10";
        try
        {
            CommonApplication.getInstance().logDebug("uri: " + uri);
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    if (getView() != null && JSONUtils.isJSONValid(response) && getActivity() != null)
                    {
                        CommonApplication.getInstance().logDebug(response);
                        // The clear happens even before an empty page 1 is known to be empty, so
                        // an empty reply leaves the list empty and shows the message.
                        if (index == 1)
                        {
                            mCircleRequestDataList.clear();
                            listLinearLayout.removeAllViews();
                        }
                        CircleRequestData[] circleRequestDatas = new Gson().fromJson(response, CircleRequestData[].class);
                        if (circleRequestDatas.length > 0)
                        {
                            ArrayList<CircleRequestData> listdata = new ArrayList<CircleRequestData>();
                            listdata.addAll(Arrays.asList(circleRequestDatas));
                            setData(listdata);
                            mCircleRequestDataList.addAll(listdata);
                            suggestedFriendIndex++;
                        }
                        if (mCircleRequestDataList.size() > 0)
                        {
                            listLinearLayout.setVisibility(View.VISIBLE);
                            mNoRequestMessageTextView.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            listLinearLayout.setVisibility(View.INVISIBLE);
                            mNoRequestMessageTextView.setVisibility(View.VISIBLE);
                            if (currentSelectedViewId == R.id.circles_request_receivedLayout)
                            {
                                mNoRequestMessageTextView.setText("No Friend Requests");
                            }
                            else if (currentSelectedViewId == R.id.circles_request_sentLayout)
                            {
                                mNoRequestMessageTextView.setText("No Friend Requests Sent");
                            }
                            else if (currentSelectedViewId == R.id.circles_request_suggestedLayout)
                            {
                                mNoRequestMessageTextView.setText("");
                            }
                        }
                    }
                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (getView() != null)
                    {
                        loadingView.hide();
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            })
            {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Set the retry policy
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable())
        {
            requestQueue.add(sr);
        }
        else
        {
            mMessageView.show();
        }
    }

    /**
     * Adapter over the same entry list, building rows like setData does but with ViewHolder
     * recycling. Here the image side is the cell width minus a fixed 85 px, while setData
     * subtracts a dimension resource.
     */
    public class ItemsAdapter extends BaseAdapter
    {
        ArrayList<CircleRequestData> list;
        Context context;
        int commentId;
        int cellWidth, iImageWidth, marginAddButton;

        public ItemsAdapter(FragmentActivity context, ArrayList<CircleRequestData> list)
        {
            this.list = list;
            this.context = context;
            cellWidth = (width) / 3;
            iImageWidth = cellWidth - 85;
            // Half the image width minus half the button height. For example, an image of 275 and
            // a button of 60 give 137 − 30 = 107.
            marginAddButton = (iImageWidth / 2) - ((int) getResources().getDimension(R.dimen.circles_request_list_button_height)) / 2;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int positions)
        {
            return list.get(positions);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Only new rows are inflated and sized. Recycled rows keep their sizing, which depends
            // only on the fixed width.
            if (convertView == null)
            {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.fragment_circles_request_grid_row, parent, false);
                holder = new ViewHolder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.circle_request_list_TitleTextView);
                holder.locationTextView = (TextView) convertView.findViewById(R.id.friend_list_LocationTextView);
                holder.backView = (RelativeLayout) convertView.findViewById(R.id.circle_request_list_LinearLayout);
                holder.userImageview = (CircularImageView) convertView.findViewById(R.id.circle_request_list_ImageView);
                holder.acceptRequestButton = (Button) convertView.findViewById(R.id.circle_request_list_acceptRequestButton);
                holder.actionButton = (Button) convertView.findViewById(R.id.circle_request_list_actionButton);
                holder.titleTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.locationTextView.setTypeface(commonObj.getDefaultFontOne());
                convertView.setTag(holder);
                ViewGroup.LayoutParams params = holder.backView.getLayoutParams();
                params.width = cellWidth;
                holder.backView.setLayoutParams(params);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iImageWidth, iImageWidth);
                holder.userImageview.setLayoutParams(lp);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Tags are reset on every bind so a recycled row's buttons point at the entry now in
            // that position.
            final CircleRequestData data = list.get(position);
            holder.acceptRequestButton.setTag(data);
            holder.actionButton.setTag(data);


            if (currentSelectedViewId == R.id.circles_request_receivedLayout)
            {

                holder.acceptRequestButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.drawable.hh_friendrequest_reject_btn);

                if (data.getSenderUserName() != null)
                {
                    holder.titleTextView.setText(data.getSenderUserName());
                }
                mImageLoader.displayImage(Common.getImageUrl(data.getSenderImageUrl(), iImageWidth, iImageWidth), holder.userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            }
            else if (currentSelectedViewId == R.id.circles_request_sentLayout)
            {
                holder.acceptRequestButton.setVisibility(View.GONE);
                holder.actionButton.setBackgroundResource(R.drawable.hh_friendrequest_reject_btn);

                if (data.getReceiverUserName() != null)
                {
                    holder.titleTextView.setText(data.getReceiverUserName());
                }
                mImageLoader.displayImage(Common.getImageUrl(data.getReceiverImageUrl(), iImageWidth, iImageWidth), holder.userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            }
            else if (currentSelectedViewId == R.id.circles_request_suggestedLayout)
            {
                holder.acceptRequestButton.setVisibility(View.GONE);
                holder.acceptRequestButton.setVisibility(View.GONE);
                if (data.getFriendUserName() != null)
                {
                    holder.titleTextView.setText(data.getFriendUserName());
                }
                mImageLoader.displayImage(Common.getImageUrl(data.getFriendImageUrl(), iImageWidth, iImageWidth), holder.userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            }

            if (data.getGeoLocation() != null)
            {
                holder.locationTextView.setText(data.getGeoLocation());
            }
            else
            {
                holder.locationTextView.setText(R.string.null_value);
            }

            // Same accept and reject behaviour as the rows built in setData.
            holder.acceptRequestButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mSelectedCircleRequestData = (CircleRequestData) v.getTag();
                    showGroupDialog();
                }
            });
            holder.actionButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mSelectedCircleRequestData = (CircleRequestData) v.getTag();
                    // reject on click

                    if (currentSelectedViewId == R.id.circles_request_receivedLayout)
                    {
                        acceptOrRejectWebCall(STATUS_ID_REJECT,
                                mSelectedCircleRequestData.getSenderUserProfileID(), 0, data.getFriendId());
                    }
                    else if (currentSelectedViewId == R.id.circles_request_sentLayout)
                    {
                        acceptOrRejectWebCall(STATUS_ID_REJECT,
                                mSelectedCircleRequestData.getReceiverUserProfileID(), 0, data.getFriendId());
                    }
                    else if (currentSelectedViewId == R.id.circles_request_suggestedLayout)
                    {
                        if (mCircleGroupDataList.size() > 0)
                        {
                            //then animate the friend request view for the add friend request
                            animateFriendRequestView();
                        }
                        else
                        {
                            getData();
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Spinner adapter for the popup. mList is the list passed to super, so positions here and in
     * onItemSelected refer to the same groups. Closed and dropdown views both show the group name
     * in the default font.
     */
    public class FriendsGroupAdapter extends ArrayAdapter<CircleGroupData>
    {

        ArrayList<CircleGroupData> mList;

        public FriendsGroupAdapter(Context context, int resource, int textViewResourceId, ArrayList<CircleGroupData> objects)
        {
            super(context, resource, textViewResourceId, objects);
            mList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View mView = convertView;
            if (mView == null)
            {
                mView = getActivity().getLayoutInflater().inflate(R.layout.friend_group_spinner_item, null);
            }

            ((TextView) mView.findViewById(R.id.textView1)).setTypeface(commonObj.getDefaultFontOne());
            ((TextView) mView.findViewById(R.id.textView1)).setText(mList.get(position).getCircleGroupName());
            return mView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            View mView = convertView;
            if (mView == null)
            {
                mView = getActivity().getLayoutInflater().inflate(R.layout.friend_group_spinner_dropdown_item, parent, false);
            }

            ((TextView) mView.findViewById(R.id.textView1)).setTypeface(commonObj.getDefaultFontOne());
            ((TextView) mView.findViewById(R.id.textView1)).setText(mList.get(position).getCircleGroupName());
            return mView;
        }
    }


    /**
     * Runs on the Timer thread and only posts runnable to the main-thread handler, where the views
     * are touched.
     */
    class UpdateTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            handler.post(runnable);
        }
    }
}
