/*
 * Shows one feed post as the header of a list, with its child comments below it. The user can add,
 * edit, delete and like those comments. onCreateView builds the header views once and gets a
 * MyRouteData either from a JSON argument or by fetching it by user activity id. setData draws the
 * header from it, and getData loads the comments into mCommentDataList, the same list the inner
 * ItemsAdapter displays. Each server call is a Volley StringRequest that passes response headers
 * to LoginManager and is queued only when the network is up; otherwise the message view is shown.
 * After a post, delete or reload the header counter is changed on routedata, which is then handed
 * to MainActivity, and like results from the reactions screen return through the
 * UpdateLikeCommentReceiver callback.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.RichEditorView;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.adapters.CustomSuggestionListBuilder;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.autovideoplay.CustomVideoPlayer;
import com.valnetia.life.autovideoplay.VideoPlayListener;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.datamodel.MyRouteCommentData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.datamodel.StatusMentionSearchData;
import com.valnetia.life.receivers.UpdateLikeCommentReceiver;
import com.valnetia.life.utils.AppConstants;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header, popup and video buttons, as the query receiver for
 * mention lookups in the comment editor, and as the receiver for like results coming back from the
 * reacted users screen.
 */
public class MyRouteCommentFragment extends BaseFragment implements OnClickListener,QueryTokenReceiver,UpdateLikeCommentReceiver.Receiver {

	/**
	 * Argument key for a profile id. When it is present and positive, onCreateView also reads the
	 * activity id key and fetches the post from the server instead of relying only on a JSON
	 * argument.
	 */
	public static String			TAG_USER_PROFILE_ID				= "UserProfileId";
	/**
	 * Argument key for the user activity id string that getCommentHandleData sends as a query
	 * parameter.
	 */
	public static String			TAG_USER_ACTIVITY_ID				= "userActivityId";

	private LoadingView				loadingView;
	private MessageView				mMessageView;
	private TextView					CommentPost;
	private RichEditorView				comment_discription;
	private ListView					swipeListView;

	private MenuItem					likeCommentMenuItem;
	private MenuItem					deleteCommentMenuItem;
	private MenuItem					editCommentMenuItem;
	/**
	 * The same list object is handed to ItemsAdapter, so changing it here and then calling
	 * notifyDataSetChanged is how rows are refreshed. getData clears and refills it on each
	 * reload, and row positions index straight into it.
	 */
	private ArrayList<MyRouteCommentData>	mCommentDataList = new ArrayList<MyRouteCommentData>();
	private ItemsAdapter				mCommentItemsAdapter;
	/**
	 * Replaced by prepareDeleteMenu on every settings tap and shown right after by the row's
	 * listener, so it always belongs to the last row tapped.
	 */
	private MenuPopupHelper			menuHelper;

	private PopupMenu					popupMenu;

	/**
	 * Returns a fragment with no arguments; callers add the argument keys that onCreateView reads.
	 */
	public static MyRouteCommentFragment getInstance() {
		MyRouteCommentFragment comment = new MyRouteCommentFragment();
		return comment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The title is set on every call, including when the cached view is reused after returning
		// from the back stack.
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("Comments");
		// Views are built only the first time. When the fragment comes back from the back stack,
		// the cached rootView is returned as it is, keeping its list, header and video state.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my_route_comment, container, false);
			// Sizes used by the image grid. On a screen 1080 pixels wide, MAX_WIDTH is 1080 and
			// MIN_HEIGHT is 540. Both are static, so the latest instance to create its view sets
			// them for every instance.
			width = (float) (metrics.widthPixels / 2.0);
			MAX_WIDTH = metrics.widthPixels;
			MIN_HEIGHT = (float) (MAX_WIDTH * 0.5);
			edit_routeView = rootView.findViewById(R.id.edit_requestView);
			// The edit popup starts hidden. animateFriendRequestView toggles it, and the spinner
			// and message rows inside it are never used here.
			edit_routeView.setVisibility(View.GONE);
			edit_routeEditText = (EditText) edit_routeView.findViewById(R.id.friend_request_popup_messageEditText);
			spinner_layout = (LinearLayout) edit_routeView.findViewById(R.id.spinnerlayout);
			spinner_layout.setVisibility(View.GONE);
			messageTextView = (TextView) edit_routeView.findViewById(R.id.friend_request_popup_messageTextview);
			messageTextView.setVisibility(View.GONE);
			(edit_routeView.findViewById(R.id.friend_request_popup_cancelTextView)).setOnClickListener(this);
			// The popup's send button is relabelled Edit, and its clicks reach editCommentActivity
			// through onClick.
			TextView edit = (TextView) edit_routeView.findViewById(R.id.friend_request_popup_sendRequestTextView);
			edit.setText("Edit");
			edit.setOnClickListener(this);
			loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
			mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
			CommentPost = (TextView) rootView.findViewById(R.id.commentPostText);
			CommentPost.setOnClickListener(this);

			comment_discription = (RichEditorView) rootView.findViewById(R.id.myride_discription_edittext);
			// The rich editor shows friend suggestions in the separate list found below and asks
			// this fragment for them through onQueryReceived.
			comment_discription.setSuggestionsListBuilder(new CustomSuggestionListBuilder(mImageLoader, ImageLoaderDisplayOption.mDisplayImageOptions));
			comment_discription.setEditTextBackground(R.drawable.rounded_edittext);
			comment_discription.setQueryTokenReceiver(this);
			comment_discription.displayTextCounter(false);
			comment_discription.setEditTextShouldWrapContent(true);
			comment_discription.setListView((ListView)rootView.findViewById(R.id.suggestions_list1));
			swipeListView = (ListView) rootView.findViewById(R.id.contentListt);

			
			// The post is inflated as a list header so it scrolls together with the comments.
			// Every header view reference below is found inside it and kept in a field for
			// setData.
			ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_my_route_comment_list_header, swipeListView, false);
			titleTextView = (TextView) header.findViewById(R.id.comment_sender_user_name);

			announcementTitleTextView = (TextView) header.findViewById(R.id.textView_announcement_title);

			createdDateTextView = (TextView) header.findViewById(R.id.my_route_created_date);
			commentDiscriptionTextView = (TextView) header.findViewById(R.id.textView_comment_my_route);

			likeTextView = (TextView) header.findViewById(R.id.textView_comment_likes);
			likeTextView.setOnClickListener(this);
			commentTextView = (TextView) header.findViewById(R.id.textView_myride_row_comments);
			myRouteCircularImageView = (CircularImageView) header.findViewById(R.id.my_route_comment_list_image);

			gridLayout = (GridLayout) header.findViewById(R.id.my_route_sub_image_grid_layout);
			likeCountImageView = (ImageView) header.findViewById(R.id.imageView_my_route_like);
			commentCountImageView = (ImageView) header.findViewById(R.id.imageView_my_route_comment);
			profileLinearLayout = (RelativeLayout) header.findViewById(R.id.profile_linearlayout);
			frontRelativeLayout = (RelativeLayout) header.findViewById(R.id.front);
			bottomLinearLayout = (LinearLayout) header.findViewById(R.id.bottomLayout);

			
			mVideoView = (CustomVideoPlayer) header.findViewById(R.id.videoView);
			videoViewLayout = (FrameLayout) header.findViewById(R.id.video_view_layout);
			volumeKey = (ImageView) header.findViewById(R.id.volume_button);
			restartVideoPlayback = (ImageView) header.findViewById(R.id.restart_video_button);
			restartButtonVideo = (ImageView) header.findViewById(R.id.restart_button);
			videoThumbnailImageView = (ImageView) header.findViewById(R.id.video_thumbnail);
			mProgressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
			controlLayout = (RelativeLayout) header.findViewById(R.id.relative_controls);
			
			mReactionsLayout = (LinearLayout) header.findViewById(R.id.reactions_layout);
			loveImageView = (ImageView)header.findViewById(R.id.imageView_my_route_love);
			coolImageView = (ImageView)header.findViewById(R.id.imageView_my_route_cool);
			funnyImageView = (ImageView)header.findViewById(R.id.imageView_my_route_funny);
			sadImageView = (ImageView)header.findViewById(R.id.imageView_my_route_sad);
			
			mReactionsLayout.setOnClickListener(this);
			videoViewLayout.setOnClickListener(this);
			volumeKey.setOnClickListener(this);
			restartVideoPlayback.setOnClickListener(this);
			restartButtonVideo.setOnClickListener(this);

			// Must run after all header text fields and CommentPost have been found, since it sets
			// a font on each.
			setTextFont();

			// The header is added before setAdapter, which older ListView versions require.
			// Passing false keeps the header from being selectable like a comment row.
			swipeListView.addHeaderView(header, null, false);

			mposition = -1;
			mCommentItemsAdapter = new ItemsAdapter(getActivity(), mCommentDataList);
			swipeListView.setAdapter(mCommentItemsAdapter);

			// Reads the MyRouteData argument below with the same date pattern that
			// startLikeActivity uses when it writes one.
			Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
			if (getArguments() != null) {
				if (getArguments().containsKey(TAG_USER_PROFILE_ID)) {
					userProfileId = getArguments().getLong(TAG_USER_PROFILE_ID);
				}
				// The activity id is read only when a positive profile id was passed; reading the
				// profile id again here gives the same value as above.
				if (userProfileId > 0 && getArguments().containsKey(TAG_USER_PROFILE_ID)) {
					userActivityId = getArguments().getString(TAG_USER_ACTIVITY_ID);
					userProfileId = getArguments().getLong(TAG_USER_PROFILE_ID);
					if (userActivityId != null) {
						// Starts the fetch by id. On a valid reply, parseGetCommentHandleData sets
						// routedata, draws the header and loads the comments.
						getCommentHandleData(userActivityId, userProfileId);
					}
				}
			}
			// Created with a Handler on the main thread. It is handed to ReactedUsersListFragment
			// through init, and results arrive in onReceiveResult.
			receiver =  new UpdateLikeCommentReceiver(new Handler());
			receiver.setReceiver(this);

			
				 
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Converts the height from pixels to dp. For example, 1920 pixels at 480 dpi gives
			// 1920 / 3 = 640 dp.
			float heightInDp = displayMetrics.heightPixels / (displayMetrics.densityDpi / 160f);

			if (heightInDp > 0) {
					// A percentage of the screen height in dp. setData adds it to MIN_HEIGHT to
					// size the video box.
					mScreenHeight = (int) (heightInDp * (AppConstants.PERCENT_TO_SHOW_VIDEO / 100f));
				
			}
			// The logged-in user's id, compared with the post owner to decide whether the gallery
			// pager allows delete and move.
			currentUserProfileId = Long.valueOf(LoginManager.getInstance(getActivity()).getUserId());
			// When the post JSON is passed in, the header is drawn at once and its comments are
			// requested. This can run in addition to the fetch by id started above.
			if (getArguments().containsKey("MyRouteData")) {
				routedata = mGson.fromJson(getArguments().getString("MyRouteData"), MyRouteData.class);
				setData();
				getData(false);
			}

			}

		
		return rootView;
	}

	/**
	 * Tabs are hidden while this screen is in front and shown again in onPause, so every resume is
	 * paired with a pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).hideTabs();
	}

	@Override
	public void onPause() {
		super.onPause();
		((MainActivity) getActivity()).showTabs();

	}

	/**
	 * Fills every header view from routedata: the title line, date, description, counters,
	 * reaction icons, colours and the media area, which shows an image grid, a map, a video or
	 * nothing. It needs onCreateView to have found all header views and routedata to be set. It is
	 * called again whenever routedata is replaced, and each branch sets the values its views need.
	 */
	private void setData() {
		// The five counts start at zero, so with no expression string the check after the emotions
		// block falls through to the plain like icon.
		int likeReaction = 0;
		int loveReaction = 0;
		int coolReaction = 0;
		int funnyReaction = 0;
		int sadReaction = 0;
		// Link movement lets the clickable name and album spans placed in these texts receive
		// taps.
		titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
		commentDiscriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		if (routedata.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
			// This code point lies above the 16-bit range, so Character.toChars returns two chars
			// and second.length() is 2.
			int unicode = 0x1F382;
			String text = "";

			String first = routedata.getSenderUserName() + " ";
			String second = new String(Character.toChars(unicode));
			String third = " " + routedata.getReceiverUserName();

			text = first + second + third;
			Spannable sb = new SpannableString(text);
			// With sender "Ann", first is "Ann " (4 chars). The symbol at 4..6 is shrunk to 70
			// percent, the sender link covers 0..4 including the space, and the receiver link runs
			// from 6 to the end.
			sb.setSpan(new RelativeSizeSpan(0.7f), first.length(), first.length() + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new UserNameClickableSpan(routedata.getSenderUserUniqueName()), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new UserNameClickableSpan(routedata.getRecieverUserUniqueName()), first.length() + second.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleTextView.setText(sb);
		} else if (routedata.getCheckinLocation() != null) {
			String first = routedata.getSenderUserName();
			String second = " is at ";
			String third = routedata.getCheckinLocation();
			String text = first + second + third;

			// For sender "Ann" at "Cafe", the text is "Ann is at Cafe". " is at " (3..10) is
			// black, "Cafe" (10..14) uses the description colour, 3..14 is shrunk to 70 percent,
			// and only "Ann" (0..3) opens the profile.
			Spannable sb = new SpannableString(text);
			sb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.Black)), first.length(), first.length() + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_route_discription_text_color)), (first.length() + second.length()), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new RelativeSizeSpan(0.7f), first.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new UserNameClickableSpan(routedata.getSenderUserUniqueName()), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleTextView.setText(sb);
		} else {
			Spannable sb = new SpannableString(routedata.getSenderUserName());
			sb.setSpan(new UserNameClickableSpan(routedata.getSenderUserUniqueName()), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleTextView.setText(sb);
		}
		// The date and its clock icon are set only when a date exists; otherwise the view keeps
		// whatever it showed before.
		if (routedata.getCreatedDate() != null) {
			createdDateTextView.setText(routedata.getCreatedDate());
			createdDateTextView.setCompoundDrawables(commonObj.gettimeDrawable(), null, null, null);
		}

		// Photo posts show the photo title and the photo counters. The plain title is set first
		// and is replaced by the tagged version when tagged names exist.
		if (routedata.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
			String discriptionText = "";
			discriptionText = routedata.getPhotostitle();
			commentDiscriptionTextView.setText(discriptionText);
			if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {

				commentDiscriptionTextView.setText(getSpannableString(discriptionText, routedata.getTagProfileId(), routedata.getTagProfileName()));

			}
			commentTextView.setText(String.valueOf(routedata.getPhotoscommentcount()));
			likeTextView.setText(String.valueOf(routedata.getPhotoslikecount()));
			// A zero like count disables the reactions layout, so taps on it do nothing until
			// there is at least one like.
			if (routedata.getPhotoslikecount() == 0) {
				mReactionsLayout.setEnabled(false);
			} else {
				mReactionsLayout.setEnabled(true);
			}
		} else if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
			announcementTitleTextView.setText(routedata.getAnnouncementTitle());
			commentTextView.setText(String.valueOf(routedata.getTotalCommentReplyCount()));
			likeTextView.setText(String.valueOf(routedata.getTotalCommentLikeCount()));
			if (routedata.getTotalCommentLikeCount() == 0) {
				mReactionsLayout.setEnabled(false);
			}else{
				mReactionsLayout.setEnabled(true);
			}
		} else if (routedata.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) {
			commentDiscriptionTextView.setVisibility(View.VISIBLE);
			if (routedata.getPhotostitle() != null) {
				String prefixString = "Added new photos to ";
				String finalString = prefixString + routedata.getPhotostitle();
				// The title starts right after the prefix. "Added new photos to " is 20 characters
				// long, so a title "Trip" is coloured and linked over 20..24.
				int index = prefixString.length();
				Spannable wordtoSpan = new SpannableString(finalString);
				wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_route_fragment_sender_userText_color)), index, routedata.getPhotostitle().length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new AlbumNameClickableSpan(routedata.getFromUserProfileId(), routedata.getAlbumId(), routedata.getPhotostitle()), index, routedata.getPhotostitle().length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				commentDiscriptionTextView.setText(wordtoSpan);
				if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {

					// When names are tagged, this replaces the whole line, prefix and album link
					// included, with the title alone with its names linked.
					commentDiscriptionTextView.setText(getSpannableString(routedata.getPhotostitle(), routedata.getTagProfileId(), routedata.getTagProfileName()));

				}
			} else {
				commentDiscriptionTextView.setText("");
			}
			commentTextView.setText(String.valueOf(routedata.getPhotoscommentcount()));
			likeTextView.setText(String.valueOf(routedata.getPhotoslikecount()));
			if (routedata.getPhotoslikecount() == 0) {
				mReactionsLayout.setEnabled(false);
			}else{
				mReactionsLayout.setEnabled(true);
			}
		} else if (routedata.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
			String discriptionText = "";
			discriptionText = routedata.getCommentDescription();
			// Video posts hide the description line when the text is null or empty.
			commentDiscriptionTextView.setVisibility(discriptionText != null && discriptionText.length() > 0 ? View.VISIBLE : View.GONE);
			commentDiscriptionTextView.setText(discriptionText);
			if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {
				commentDiscriptionTextView.setText(getSpannableString(discriptionText, routedata.getTagProfileId(), routedata.getTagProfileName()));
			}
			commentTextView.setText(String.valueOf(routedata.getTotalCommentReplyCount()));
			likeTextView.setText(String.valueOf(routedata.getTotalCommentLikeCount()));
			if (routedata.getTotalCommentLikeCount() == 0) {
				mReactionsLayout.setEnabled(false);
			}else{
				mReactionsLayout.setEnabled(true);
			}
		} else if (routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK) {
			// Feedback posts with a file use the photo counters, like photo posts. Those without a
			// file use the reply and like totals.
			if (routedata.getFilepath() != null) {
				commentDiscriptionTextView.setVisibility(View.VISIBLE);
				if (routedata.getPhotostitle() != null) {
					commentDiscriptionTextView.setText(routedata.getPhotostitle());
					if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {

						commentDiscriptionTextView.setText(getSpannableString(routedata.getPhotostitle(), routedata.getTagProfileId(), routedata.getTagProfileName()));

					}
				} else {
					commentDiscriptionTextView.setText("");
				}
				commentTextView.setText(String.valueOf(routedata.getPhotoscommentcount()));
				likeTextView.setText(String.valueOf(routedata.getPhotoslikecount()));
				if (routedata.getPhotoslikecount() == 0) {
					mReactionsLayout.setEnabled(false);
				}else{
					mReactionsLayout.setEnabled(true);
				}
			} else {
				String discriptionText = "";

				discriptionText = routedata.getCommentDescription();
				commentDiscriptionTextView.setText(discriptionText);
				if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {

					commentDiscriptionTextView.setText(getSpannableString(discriptionText, routedata.getTagProfileId(), routedata.getTagProfileName()));
				}
				commentTextView.setText(String.valueOf(routedata.getTotalCommentReplyCount()));
				likeTextView.setText(String.valueOf(routedata.getTotalCommentLikeCount()));
				if (routedata.getTotalCommentLikeCount() == 0) {
					mReactionsLayout.setEnabled(false);
				}else{
					mReactionsLayout.setEnabled(true);
				}
			}

		} else {
			// Every other type shows the comment description with the reply and like totals.
			String discriptionText = "";

			discriptionText = routedata.getCommentDescription();
			commentDiscriptionTextView.setText(discriptionText);
			if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {

				commentDiscriptionTextView.setText(getSpannableString(discriptionText, routedata.getTagProfileId(), routedata.getTagProfileName()));
			}
			commentTextView.setText(String.valueOf(routedata.getTotalCommentReplyCount()));
			likeTextView.setText(String.valueOf(routedata.getTotalCommentLikeCount()));
			if (routedata.getTotalCommentLikeCount() == 0) {
				mReactionsLayout.setEnabled(false);
			}else{
				mReactionsLayout.setEnabled(true);
			}
		}
		
		if (routedata.getEmotionsExpression() != null) {

			// The expression holds comma-separated counts read in order as like, love, cool, funny
			// and sad, for example "3,1,0,0,2". At least five integer fields are expected.
			String[] expression = routedata.getEmotionsExpression().split(",");
			likeReaction = Integer.valueOf(expression[0]);
			loveReaction = Integer.valueOf(expression[1]);
			coolReaction = Integer.valueOf(expression[2]);
			funnyReaction = Integer.valueOf(expression[3]);
			sadReaction = Integer.valueOf(expression[4]);

			if (likeReaction > 0 || likeReaction == 0) {
				likeCountImageView.setVisibility(View.VISIBLE);
				// A filled like icon marks a post the logged-in user has reacted to. White
				// variants are used on the coloured announcement background.
				if (routedata.getLoginUserEmotion() == 1) {// like emoticons
					if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
						likeCountImageView.setImageResource(R.drawable.ic_like_roam_white);
					} else {
						likeCountImageView.setImageResource(R.drawable.ic_like_roam);
					}

				} else if (likeReaction > 0 && routedata.isUserLikeAcitvity()) {
					if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
						likeCountImageView.setImageResource(R.drawable.ic_like_roam_white);
					} else {
						likeCountImageView.setImageResource(R.drawable.ic_like_roam);
					}

				} else if (!routedata.isUserLikeAcitvity()) {
					if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
						likeCountImageView.setImageResource(R.drawable.profile_myroute_like_white);
					} else {
						likeCountImageView.setImageResource(R.drawable.profile_myroute_like_gray);
					}

				} else {
					likeCountImageView.setVisibility(View.GONE);
				}

			} else {
				likeCountImageView.setVisibility(View.GONE);
			}
			// The love, cool, funny and sad icons each appear only when their count is positive.
			if (loveReaction > 0) {
				loveImageView.setVisibility(View.VISIBLE);
				loveImageView.setImageResource(R.drawable.ic_love);

			} else {
				loveImageView.setVisibility(View.GONE);
			}

			if (coolReaction > 0) {
				coolImageView.setVisibility(View.VISIBLE);
				coolImageView.setImageResource(R.drawable.ic_cool);
			} else {
				coolImageView.setVisibility(View.GONE);
			}
			if (funnyReaction > 0) {
				funnyImageView.setVisibility(View.VISIBLE);
				funnyImageView.setImageResource(R.drawable.ic_funny);

			} else {
				funnyImageView.setVisibility(View.GONE);
			}

			if (sadReaction > 0) {
				sadImageView.setVisibility(View.VISIBLE);
				sadImageView.setImageResource(R.drawable.ic_sad);
			} else {
				sadImageView.setVisibility(View.GONE);
			}

		}
		// With all five counts at zero or below, or with no expression at all, the unliked icon is
		// shown so the reaction row is never empty.
		if (likeReaction <= 0 && loveReaction <= 0 && coolReaction <= 0 && funnyReaction <= 0 && sadReaction <= 0) {
			likeCountImageView.setVisibility(View.VISIBLE);
			if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
				likeCountImageView.setImageResource(R.drawable.profile_myroute_like_white);
			} else {
				likeCountImageView.setImageResource(R.drawable.profile_myroute_like_gray);
			}
		}
		
			
			// Announcements hide the profile row and date and use the row colour with white text
			// and icons. Other posts get the white card look. Both branches set every style value,
			// so a header redrawn for another post type keeps none of the old look.
			if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
				profileLinearLayout.setVisibility(View.GONE);
				announcementTitleTextView.setVisibility(View.VISIBLE);
				frontRelativeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.MyRouteView_comment_row));
				bottomLinearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.MyRouteView_comment_row));
				commentTextView.setTextColor(getActivity().getResources().getColor(R.color.White));
				likeTextView.setTextColor(getActivity().getResources().getColor(R.color.White));
				commentCountImageView.setImageResource(R.drawable.profile_myroute_comment_white);
				createdDateTextView.setVisibility(View.INVISIBLE);
				
			} else {
				profileLinearLayout.setVisibility(View.VISIBLE);
				announcementTitleTextView.setVisibility(View.GONE);
				frontRelativeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.White));
				bottomLinearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.my_route_fragment_bottom_cell_background));
				commentTextView.setTextColor(getActivity().getResources().getColor(R.color.myroute_list_item_like_count_TextColor));
				likeTextView.setTextColor(getActivity().getResources().getColor(R.color.myroute_list_item_like_count_TextColor));
				commentCountImageView.setImageResource(R.drawable.profile_myroute_comment_gray);
				createdDateTextView.setVisibility(View.VISIBLE);
				
			}


			// Loads the sender's avatar at the size given by the dimension resources, using the
			// no-cache display option.
			mImageLoader.displayImage(Common.getImageUrl(routedata.getSenderUserImageUrl(), (int) getResources().getDimension(R.dimen.my_route_comment_list_imageview_widht), (int) getResources().getDimension(R.dimen.my_route_comment_list_imageview_height)), myRouteCircularImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);

			// Ride comment posts show one image at full width and half width in height, such as
			// 1080 by 540, fitted inside the tile.
			if (routedata.getRideImage() != null && routedata.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
				String imageURL = Common.IMAGE_BASE_URL + routedata.getRideImage();
				gridLayout.setVisibility(View.VISIBLE);
				gridLayout.removeAllViews();
				gridLayout.setColumnCount(1);
				gridLayout.setRowCount(1);
				int imageHeight = (int) MIN_HEIGHT;
				int imageWidth = (int)MAX_WIDTH;
				View gridImage = getActivity().getLayoutInflater().inflate(R.layout.myroute_list_row_grid_image, null);
				ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);

				TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
				countTextView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
				oImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				gridImage.setLayoutParams(params);
				mImageLoader.displayImage(imageURL, oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
				gridLayout.addView(gridImage);
			} else if (routedata.getCheckinLocation() != null && routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK && routedata.getFilepath() == null) {
				gridLayout.setVisibility(View.VISIBLE);
				gridLayout.removeAllViews();
				gridLayout.setColumnCount(1);
				gridLayout.setRowCount(1);
				int imageHeight = (int) MIN_HEIGHT;
				int imageWidth = (int)MAX_WIDTH;
				View gridImage = getActivity().getLayoutInflater().inflate(R.layout.myroute_list_row_grid_image, null);
				ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);

				TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
				countTextView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
				oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				gridImage.setLayoutParams(params);
				// The map request uses the check-in latitude and longitude for the marker, with a
				// fixed zoom and image size.
				String[] stringURL = { "http://maps.google.com/maps/api/staticmap?markers=" + routedata.getCheckinLatitude() + "," + routedata.getCheckinLongitude() + "&zoom=15&size=600x200&sensor=false" };
				mImageLoader.displayImage(stringURL[0], oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
				gridLayout.addView(gridImage);
			} else if (((routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || routedata.getActivityId() == Common.ALBUM_PHOTO_UPLOAD || routedata.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) && routedata.getFilepath() != null)) {
				gridLayout.setVisibility(View.VISIBLE);
				gridLayout.removeAllViews();
				int totalImages;
				// At most three tiles are drawn. Any further images appear as a count on the third
				// tile.
				if (routedata.getImages().length > 3) {
					totalImages = 3;
				} else {
					totalImages = routedata.getImages().length;
				}
				if (totalImages == 1) {
					gridLayout.setVisibility(View.VISIBLE);
					gridLayout.removeAllViews();
					gridLayout.setColumnCount(1);
					gridLayout.setRowCount(1);
					int imageHeight = (int) MIN_HEIGHT;
					int imageWidth = (int)MAX_WIDTH;
					View gridImage = getActivity().getLayoutInflater().inflate(R.layout.myroute_list_row_grid_image, null);
					ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);

					TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
					countTextView.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
					// A large first image is scaled to the full width. For example, 2160 by 1620
					// on a 1080 screen gives scale 2 and height 810.
					if (routedata.getImages()[0].getImageWidth() > MAX_WIDTH && routedata.getImages()[0].getImageHeight() > MIN_HEIGHT) {

						float scale = routedata.getImages()[0].getImageWidth() / MAX_WIDTH;
						params.height = (int) (routedata.getImages()[0].getImageHeight() / scale);
						oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					} else if (routedata.getImages()[0].getImageWidth() > MAX_WIDTH * 0.5) {
						float scale = routedata.getImages()[0].getImageWidth() / MAX_WIDTH;
						params.height = (int) (routedata.getImages()[0].getImageHeight() / scale);
						oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						oImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					gridImage.setLayoutParams(params);
					// A single image is loaded from the post's file path rather than from the
					// image array.
					mImageLoader.displayImage(Common.IMAGE_BASE_URL + routedata.getFilepath(), oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
					gridLayout.addView(gridImage);
				} else {
					int imageHeight, imageWidth;
					// Tile size comes from the first image. Its height is raised to at least the
					// screen width. A landscape first image gets the full width and half that
					// height; a portrait one gets half the width and the full height.
					if (routedata.getImages()[0].getImageHeight() < (int) MAX_WIDTH) {
						imageHeight = (int) MAX_WIDTH;
					} else {
						imageHeight = routedata.getImages()[0].getImageHeight();
					}
					if (routedata.getImages()[0].getImageWidth() > routedata.getImages()[0].getImageHeight()) {
						imageWidth = (int) MAX_WIDTH;
						imageHeight = imageHeight / 2;
					} else {
						imageWidth = (int) MAX_WIDTH / 2;
					}

					// Two or three images use two columns. row is 1 in both cases, so the grid is
					// given two rows.
					int column = (totalImages == 2 || totalImages == 3) ? 2 : 1;
					int row = totalImages / column;
					gridLayout.setColumnCount(column);
					gridLayout.setRowCount(row + 1);
					int c = 0, r = 0;
					for (int i = 0; i < totalImages; i++, c++) {
						if (c == column) {
							c = 0;
							r++;
						}
						View gridImage = getActivity().getLayoutInflater().inflate(R.layout.myroute_list_row_grid_image, null);
						ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);

						TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
						countTextView.setVisibility(View.GONE);
						GridLayout.LayoutParams params = new GridLayout.LayoutParams();

						params.width = imageWidth;
						params.height = imageHeight;
						params.setGravity(Gravity.CENTER);
						int actualWidth = imageWidth;
						int actualHeight = imageHeight;
						// The first tile spans both columns when it is full width (landscape) or
						// both rows when it is half width (portrait). With exactly two images it
						// also gets a 10-pixel gap toward the second tile.
						if (totalImages == 3 || totalImages == 2) {
							if (imageWidth == (int) MAX_WIDTH && i == 0) {
								params.columnSpec = GridLayout.spec(0, 2);
								if (totalImages == 2 && i == 0) {
									params.bottomMargin = 10;
								}
							} else if (imageWidth < (int) MAX_WIDTH && i == 0) {
								params.rowSpec = GridLayout.spec(0, 2);
								if (totalImages == 2 && i == 0) {
									params.rightMargin = 10;
								}
							}

						}
						// With three landscape images, for example 1600 by 900 first on a 1080
						// screen, the first tile is 1080 by 540 across the top and tiles two and
						// three are 540 by 540 below it.
						if (totalImages == 3 && imageWidth == (int) MAX_WIDTH && (i == 1 || i == 2)) {
							actualWidth = imageWidth / 2;
							params.width = imageWidth / 2;
							params.rightMargin = 10;
							params.topMargin = 10;
						} else if (totalImages == 3 && imageWidth < (int) MAX_WIDTH && (i == 1 || i == 2)) {
							actualHeight = imageHeight / 2;
							params.height = imageHeight / 2;
							params.leftMargin = 10;
							if ((i == 2)) {
								params.topMargin = 10;
								actualHeight = (imageHeight / 2) - 10;
								params.height = (imageHeight / 2) - 10;
							}

						}

						// The third tile shows how many images are not drawn. A total of 7 shows
						// "+4".
						if (i == 2 && routedata.getTotalCount() > 3) {
							countTextView.setTypeface(commonObj.getDefaultFontNumber());
							countTextView.setVisibility(View.VISIBLE);
							countTextView.setText("+" + (routedata.getTotalCount() - 3));
						}
						gridImage.setLayoutParams(params);
						oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						// The tile's actual width and height go into the image URL, with a crop
						// mode added after it.
						mImageLoader.displayImage(
								Common.getImageUrl(routedata.getImages()[i].getFilePath(), actualWidth, actualHeight) + "&mode=crop", oImageView,
								ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
						// The group photo id is kept as the image view's tag.
						oImageView.setTag(routedata.getImages()[i].getGroupPhotosId());
						gridLayout.addView(gridImage);

					}
				}
			} else if (routedata.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
				// Video posts hide the image grid and show the thumbnail with a play button until
				// playback starts.
				videoViewLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				restartVideoPlayback.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.GONE);
				
				// The box height is MIN_HEIGHT plus mScreenHeight. The video's own height replaces
				// it only when it lies between that value and the screen width. For example, with
				// 540 + 300 = 840 on a 1080 screen, 1000 is used, while 700 or 1200 leave 840. The
				// image height string must parse as an integer.
				int videoHeight = (int) (MIN_HEIGHT + mScreenHeight);
				int originalHeight = Integer.parseInt(routedata.getImageHeight());
				if (originalHeight >= videoHeight && originalHeight <= MAX_WIDTH) {
					videoHeight = originalHeight;
				}
				videoThumbnailImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
				videoViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
				// Clearing the bitmap first keeps an earlier thumbnail from showing while the new
				// one loads.
				videoThumbnailImageView.setImageBitmap(null);
				ImageLoader.getInstance().displayImage(Common.IMAGE_BASE_URL + routedata.getVideoThumbnailUrl(), videoThumbnailImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForVideoThumbnail);
				videoThumbnailImageView.setVisibility(View.VISIBLE);

				try {
					String url = Common.IMAGE_BASE_URL + routedata.getFilepath();
					// Playback callbacks switch between the thumbnail, play button and progress
					// bar. The thumbnail stays visible until videoStarted, and any exception while
					// setting up is only printed.
					mVideoView.setVideo(url, new VideoPlayListener() {


						@Override
						public void onPrepared(MediaPlayer mp) {

						}
						
						@Override
						public void onComplete() {
							controlLayout.setVisibility(View.GONE);
							restartVideoPlayback.setVisibility(View.VISIBLE);
							// Marks the video as finished on routedata. The restart button sets
							// the flag back to false.
							routedata.setVideoCompleted(true);
							videoThumbnailImageView.setVisibility(View.VISIBLE);

						}

						@Override
						public void onErrorOccured() {
							mProgressBar.setVisibility(View.GONE);
							Common.getInstance(getActivity()).showAlertDialog("Can't play video.");
						}

						@Override
						public void onBuffering(MediaPlayer mp, int percent) {
							Common.getInstance(getActivity()).showShortToast("Buffering.");
						}

						@Override
						public void videoStarted() {
							// The sound choice is applied each time playback starts. It starts
							// muted, because isToPlaySoundInitially defaults to false, and follows
							// the volume button afterwards.
							if(isToPlaySoundInitially){
								mVideoView.unMuteVideo();
							}else{
								mVideoView.muteVideo();
							}
							showMuteUnmuteButton(volumeKey,isToPlaySoundInitially);
							restartVideoPlayback.setVisibility(View.GONE);
							videoThumbnailImageView.setBackgroundResource(0);
							videoThumbnailImageView.setVisibility(View.GONE);
							mProgressBar.setVisibility(View.GONE);

						}

						@Override
						public void showProgres() {
							restartVideoPlayback.setVisibility(View.GONE);
							mProgressBar.setVisibility(View.VISIBLE);

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Types with no media hide both the grid and the thumbnail.
				gridLayout.setVisibility(View.GONE);
				videoThumbnailImageView.setBackgroundResource(0);
				videoThumbnailImageView.setVisibility(View.GONE);
				}
			
			// Tapping the avatar opens the sender's profile by unique name.
			myRouteCircularImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startProfileActivity(routedata.getSenderUserUniqueName());
				}
			});

		// Feedback and album posts with images open the gallery pager. Delete and move are
		// restricted when the owner is not the logged-in user. Anything else opens the detail
		// view.
		gridLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || routedata.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) && routedata.getImages() != null) {
					GalleryDataManager.getInstance().setCategoryData(Long.valueOf(LoginManager.getInstance(getActivity()).getUserId()), null);
					Fragment fragment = GalleryDetailImagePagerFragment.getInstance();
					Bundle arguments = new Bundle();
					arguments.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID, String.valueOf(routedata.getFromUserProfileId()));
					arguments.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID, routedata.getAlbumId());
					arguments.putLong(GalleryDetailImagePagerFragment.KEY_PHOTO_ID, 0);
					if(routedata.getFromUserProfileId()!=currentUserProfileId){
						arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
						arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
					}else{
						arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, false);
						arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, false);
					}
					fragment.setArguments(arguments);

					activityCallback.pushFragments("", fragment, true, true);

				} else {
					MyRouteDetailFragment fragment_my_route_view = new MyRouteDetailFragment();
					Bundle bundle = new Bundle();
					// The detail screen gets the post as JSON from a default Gson, not the
					// date-formatted one used for the likes screen.
					bundle.putString("MyRouteData", new Gson().toJson(routedata, MyRouteData.class).toString());
					bundle.putLong(TAG_USER_PROFILE_ID, userProfileId);
					fragment_my_route_view.setArguments(bundle);
					activityCallback.pushFragments("", fragment_my_route_view, true, true);
				}

			}
		});
		

	}

	/**
	 * Needs every header text field and CommentPost to be found first; list rows set their own
	 * fonts in the adapter.
	 */
	private void setTextFont() {
		titleTextView.setTypeface(commonObj.getDefaultFontOne());
		announcementTitleTextView.setTypeface(commonObj.getDefaultFontOne());
		createdDateTextView.setTypeface(commonObj.getDefaultFontOne());
		commentDiscriptionTextView.setTypeface(commonObj.getDefaultFontOne());
		likeTextView.setTypeface(commonObj.getDefaultFontOne());
		commentTextView.setTypeface(commonObj.getDefaultFontOne());
		CommentPost.setTypeface(commonObj.getDefaultFontOne());
	}

	/**
	 * Only the home button is handled, and it pops this fragment. Any other item returns false so
	 * it can be handled elsewhere.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			handled = true;
			activityCallback.popFragments();
			break;

		}

		return handled;
	}

	

	/**
	 * Adapter for the comment rows below the header. list is the fragment's mCommentDataList
	 * itself, so adapter positions match indices into that list and header positions are not
	 * counted.
	 */
	public class ItemsAdapter extends BaseAdapter {
		Context							context;
		int								commentId;
		ArrayList<MyRouteCommentData>	list;

		public ItemsAdapter(FragmentActivity activity, ArrayList<MyRouteCommentData> mCommentDataList) {
			list = mCommentDataList;
			context = activity;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row id is the position itself.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			// A new row inflates the layout, finds its views once, sets their fonts and keeps them
			// in the tag. A recycled row takes its views from the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.fragment_my_route_comment_list_row, parent, false);
				holder = new ViewHolder();
				holder.senderUserNameTextView = (TextView) convertView.findViewById(R.id.textView_comment_my_route_title);

				holder.createdDateTextView = (TextView) convertView.findViewById(R.id.my_route_list_created_date);
				holder.commentDiscriptionTextView = (TextView) convertView.findViewById(R.id.textView_comment_my_route_list);
				holder.commentDiscriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.userImageview = (CircularImageView) convertView.findViewById(R.id.my_route_comment_list_image);
				holder.likeTextView = (TextView) convertView.findViewById(R.id.textView_comment_likes_list);
				holder.backView = (RelativeLayout) convertView.findViewById(R.id.front);
				holder.settingsImageView = (ImageView) convertView.findViewById(R.id.setting_menu_image_view);

				// apply font
				holder.likeTextView.setTypeface(commonObj.getDefaultFontOne());
				holder.senderUserNameTextView.setTypeface(commonObj.getDefaultFontOne());
				holder.createdDateTextView.setTypeface(commonObj.getDefaultFontOne());
				holder.commentDiscriptionTextView.setTypeface(commonObj.getDefaultFontOne());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows alternate between two background colours by position: 0, 2 and 4 use the first
			// colour.
			if (position % 2 == 0) {
				holder.backView.setBackgroundColor(getResources().getColor(R.color.list_color1));

			} else {
				holder.backView.setBackgroundColor(getResources().getColor(R.color.list_color2));
			}
			final MyRouteCommentData data = list.get(position);
			if (data != null) {

				holder.senderUserNameTextView.setText(data.getFullName());

				if (data.getCommentDate() != null) {
					holder.createdDateTextView.setText(data.getCommentDate());

				}
				holder.commentDiscriptionTextView.setText(data.getDescription());
				// When names are tagged, the linked version replaces the plain description set
				// just above.
				if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
					holder.commentDiscriptionTextView.setText(getSpannableString(data.getDescription(), data.getTagProfileId(), data.getTagProfileName()));
				}
				// Counts up to one use the singular: 0 gives "0 Like", 1 gives "1 Like", and 2
				// gives "2 Likes".
				holder.likeTextView.setText(String.valueOf((data.getCommentLikeCount() > 1) ? (data.getCommentLikeCount() + " Likes") : (data.getCommentLikeCount() + " Like")));
				mImageLoader.displayImage(Common.getImageUrl(data.getPhotoURL(), (int) getResources().getDimension(R.dimen.myride_comment_list_imageview_widht),
						(int) getResources().getDimension(R.dimen.myride_comment_list_imageview_widht)), holder.userImageview, ImageLoaderDisplayOption.mDisplayImageOptions);
				// Listeners are rebound on every call because rows are recycled. Each one captures
				// this call's position and reads the list when tapped.
				holder.userImageview.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						startProfileActivity(list.get(position).getSenderUserUniqueName());

					}
				});
				holder.senderUserNameTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startProfileActivity(list.get(position).getSenderUserUniqueName());

					}

				});
				// A final copy of the holder lets the listener below read this row's displayed
				// text at tap time.
				final ViewHolder holder1 = holder;
				holder.settingsImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// prepareDeleteMenu creates the menuHelper that the next line shows, so
						// the order matters. The text passed for editing is the displayed one,
						// with placeholders already turned into names.
						prepareDeleteMenu(data, context, v, position, holder1.commentDiscriptionTextView.getText().toString().trim());
						menuHelper.show();
					}
				});
				holder.likeTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the list of users who liked this comment, passing the comment id
						// and its author's profile id.
						GalleryPhotoLikeFragment fragment_like = GalleryPhotoLikeFragment.getInstance();
						Bundle arguments = new Bundle();
						arguments.putLong("commentidfromroutecomment", data.getCommentId());
						arguments.putLong("ProfileId", data.getFromUserProfileId());
						fragment_like.setArguments(arguments);
						activityCallback.pushFragments("", fragment_like, true, true);

					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Holds one comment row's views so getView does not have to look them up again for a recycled
	 * row.
	 */
	public class ViewHolder {
		private TextView				senderUserNameTextView;
		private TextView				createdDateTextView;
		private TextView				commentDiscriptionTextView;
		private TextView				likeTextView;
		private RelativeLayout		backView;
		private ImageView				settingsImageView;
		private CircularImageView		userImageview;

	}

	/**
	 * Sends a like for one comment. On success it raises that row's count by one and marks it
	 * liked locally, without reloading. position must still index the same comment when the reply
	 * arrives.
	 */
	protected void LikeComment(final MyRouteCommentData myRouteCommentData, final int position) {
		StringRequest sr = null;
		try {

			final String uri = Common.BASE_URL + "comment/ChildCommentLike";

			sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						CommonApplication.getInstance().logDebug(response);
						loadingView.hide();
						mCommentDataList.get(position).setCommentLikeCount((mCommentDataList.get(position).getCommentLikeCount()) + 1);
						mCommentDataList.get(position).setIsUserLikeIt(true);
						mCommentItemsAdapter.notifyDataSetChanged();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						CommonApplication.logErrorAPI(uri, error);
						loadingView.hide();
					}
				}
			}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();

					// ToUserProfileId is the comment's author. The activity id sent is a fixed
					// value for comment likes.
					params.put("CommentId", String.valueOf(myRouteCommentData.getCommentId()));
					params.put("ActivityId", "31");
					params.put("UserActivityId", String.valueOf(myRouteCommentData.getUserActivityId()));
					params.put("ToUserProfileId", String.valueOf(myRouteCommentData.getFromUserProfileId()));

					return params;
				}

				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					// Response headers go to LoginManager before Volley parses the body. Every
					// request in this fragment does the same.
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Every request sends the default headers from LoginManager.
					Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return params;
				}

			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every request in this fragment uses HHRetryPolicy.
		sr.setRetryPolicy(new HHRetryPolicy());
		// When offline, the request is never queued and the message view is shown. The loading
		// view appears only for queued requests and is hidden by either callback.
		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	/**
	 * Deletes one comment on the server. On success it removes that object from the list and
	 * lowers the header counter by one.
	 */
	private void DeleteComment(final MyRouteCommentData myRouteCommentData) {
		StringRequest sr = null;
		try {

			final String uri = Common.BASE_URL + "comment/DeleteChildCommentUserActivities";

			sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						CommonApplication.getInstance().logDebug(response);
						loadingView.hide();
						// The removed object is the one taken from the list when the menu was
						// built. The header count drops by one on the counter setData shows, and
						// the route is pushed to MainActivity so other screens show the new total.
						mCommentDataList.remove(myRouteCommentData);
						mCommentItemsAdapter.notifyDataSetChanged();
						// showsPhotoCommentCount picks the same counter field that setData shows.
						if (showsPhotoCommentCount()) {
							commentTextView.setText(String.valueOf(routedata.getPhotoscommentcount() - 1));
							routedata.setPhotoscommentcount(routedata.getPhotoscommentcount() - 1);
						} else {
							commentTextView.setText(String.valueOf(routedata.getTotalCommentReplyCount() - 1));
							routedata.setTotalCommentReplyCount(routedata.getTotalCommentReplyCount() - 1);
						}
						((MainActivity) getActivity()).setMyRouteData(routedata);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						CommonApplication.logErrorAPI(uri, error);
						loadingView.hide();
					}
				}
			}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();

					params.put("CommentId", String.valueOf(myRouteCommentData.getCommentId()));
					params.put("UserActivityId", String.valueOf(myRouteCommentData.getUserActivityId()));
					// The ActivityId sent depends on the comment's own activity id: 38 is sent as
					// is, and any other value sends 34.
					if (myRouteCommentData.getActivityId() == 38) {
						params.put("ActivityId", "38");
					} else {
						params.put("ActivityId", "34");
					}

					return params;

				}

				@Override
				protected Response<String> parseNetworkResponse(final NetworkResponse response) {
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return params;
				}

			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}
	/**
	 * Loads all child comments of routedata's comment and replaces the list with them.
	 * needToScroll is true only after posting, so the list moves to its end to show the new
	 * comment.
	 */
	public void getData(final boolean needToScroll) {
		StringRequest sr = null;
		try {

			// The comment id, like type id and activity id all come from routedata, which must be
			// set before this call.
			final String uri = Common.BASE_URL + "Comment/GetAllChildComments?id=" + routedata.getCommentId() + "&likeId=" + routedata.getLikeCommentTypeId() + "&ActivityId=" + routedata.getActivityId();

			sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						CommonApplication.getInstance().logDebug(response);
						loadingView.hide();
						// The list is cleared only once a reply arrives, so a failed request
						// leaves the old comments on screen.
						mCommentDataList.clear();
						// The reply is read as a JSON array of comments.
						MyRouteCommentData[] myridedata = new Gson().fromJson(response, MyRouteCommentData[].class);
						mCommentDataList.addAll(Arrays.asList(myridedata));
						if (getView() != null) {
							mCommentItemsAdapter.notifyDataSetChanged();
							if (needToScroll) {
								// getCount includes the header, so this is one past the last
								// comment index and reaches the bottom of the list.
								swipeListView.smoothScrollToPosition(swipeListView.getCount());
							}
							// The header counter becomes the number of comments returned,
							// replacing any count raised or lowered locally. The updated routedata
							// then goes to MainActivity.
							if (showsPhotoCommentCount()) {
								commentTextView.setText(String.valueOf(myridedata.length));
								routedata.setPhotoscommentcount(myridedata.length);
							}else{commentTextView.setText(String.valueOf(myridedata.length));
							routedata.setTotalCommentReplyCount(myridedata.length);}
	
							((MainActivity) getActivity()).setMyRouteData(routedata);
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						CommonApplication.logErrorAPI(uri, error);
						loadingView.hide();

					}
				}
			}) {

				@Override
				protected Response<String> parseNetworkResponse(final NetworkResponse response) {
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return params;
				}

			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			// The loading text is shown only while the list is empty, so a reload leaves the
			// current comments visible.
			if (mCommentDataList.size() == 0) {
				loadingView.showWithText("Loading...");
			}
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	/**
	 * Fetches one post by its user activity id, for the case where only ids were passed in. A
	 * valid JSON reply goes on to parseGetCommentHandleData.
	 */
	public void getCommentHandleData(final String ActivityId, final Long userprofileId) {
		StringRequest sr = null;
		try {

			final String uri = Common.BASE_URL + "activities/GetUserActivityByUserActivityId?UserActivityId=" + ActivityId;
			sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						if (getView() != null) {
							loadingView.hide();
							if (JSONUtils.isJSONValid(response)) {
								parseGetCommentHandleData(response, userprofileId);

							}
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						// A server error with a message is shown as an alert; one without a
						// message is only logged.
						if(error.getMessage()!=null){
							commonObj.showAlertDialog(error.getMessage());
						}
						
						CommonApplication.logErrorAPI(uri, error);
						loadingView.hide();
					}
				}
			}) {

				@Override
				protected Response<String> parseNetworkResponse(final NetworkResponse response) {
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return params;
				}

			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			loadingView.showWithText("Loading...");
			// This request goes to the queue from VolleySingleton instead of the requestQueue
			// field used by the other calls.
			VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sr);
		} else {
			mMessageView.show();
		}
	}

	/**
	 * The reply is an array of posts, and only the first is used. It replaces routedata, is drawn,
	 * and its comments are loaded. An empty array changes nothing.
	 */
	public void parseGetCommentHandleData(String response, Long userprofileId) {
		if (JSONUtils.isJSONValid(response)) {
			MyRouteData[] mRouteData = new Gson().fromJson(response, MyRouteData[].class);

			if (mRouteData.length > 0) {
				routedata = mRouteData[0];
				setData();
				getData(false);
			}

		}
	}

	private void animateFriendRequestView() {

		// 0 is View.VISIBLE. A visible popup is hidden and the list returns to full opacity; a
		// hidden one is shown and the list is dimmed to half opacity behind it.
		if (edit_routeView.getVisibility() == 0) {
			edit_routeView.setVisibility(View.GONE);
			swipeListView.setAlpha(1);

		} else {
			swipeListView.setAlpha((float) 0.5);
			edit_routeView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Fills the edit popup for the comment at editposition: its author's photo, a fixed title, and
	 * the current text as the editable content. It then focuses the field and opens the keyboard.
	 */
	private void setupFriendRequestView(int editposition, String hint) {

		String nameString = "Edit Activity";
		
		// editposition must be a valid index into mCommentDataList at this point.
		String imageUrlString = mCommentDataList.get(editposition).getPhotoURL();

		mImageLoader.displayImage(Common.getImageUrl(imageUrlString, (int) getResources().getDimension(R.dimen.popup_image_width), (int) getResources().getDimension(R.dimen.popup_image_height)),
				(ImageView) edit_routeView.findViewById(R.id.friend_request_popup_ImageView), ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

		((TextView) edit_routeView.findViewById(R.id.friend_request_popup_titleTextView)).setText(nameString);
		// hint is the row's displayed text, so tagged names appear as plain names in the edit
		// field.
		edit_routeEditText.setText(hint);
		(((EditText) edit_routeView.findViewById(R.id.friend_request_popup_messageEditText))).requestFocus();
		commonObj.showKeyboard(((EditText) edit_routeView.findViewById(R.id.friend_request_popup_messageEditText)));

	}

	/**
	 * Dispatches clicks from the post button, the edit popup, the like and reaction views, and the
	 * video controls.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commentPostText:
			// Blank or space-only text is refused with an alert and nothing is sent.
			if (!comment_discription.getText().toString().trim().isEmpty()) {
				
				MentionsEditable text = comment_discription.getText();
				List<MentionSpan> list = comment_discription.getMentionSpans();
				int i = 1;
				String postMessageString = text.toString();
				StringBuilder tagProfileId = new StringBuilder();
				// replace each mentioned name with a numbered placeholder and collect the tagged ids
				for (MentionSpan span : list) {
					// Each mention object is expected to be StatusMentionSearchData, the type that
					// parseResponse supplies as suggestions.
					int id = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
					String name = ((StatusMentionSearchData) span.getMention()).getFriendUserName();
					// Pattern.quote makes the name match literally, and replaceFirst changes only
					// its first remaining occurrence. For example, "hi Ann and Bob" with mentions
					// Ann (12) and Bob (7) becomes "hi para:1 and para:2", with ids "12,7,".
					postMessageString = postMessageString.replaceFirst(Pattern.quote(name), ("para:" + i));
					tagProfileId.append(String.valueOf(id));
					tagProfileId.append(",");
					i++;
				}
				String tagProfileIdString;
				if (tagProfileId.length() > 0) {
					// The trailing comma is removed, so "12,7," becomes "12,7". With no mentions
					// an empty string is sent.
					tagProfileIdString = tagProfileId.substring(0, tagProfileId.length() - 1);
				}else{
					tagProfileIdString = "";
				}
				// The editor is cleared once the post succeeds.
				PostFeedback(postMessageString, tagProfileIdString);
			} else {
				commonObj.showAlertDialog("Please Enter Comment!");
			}
			break;
		case R.id.friend_request_popup_cancelTextView:

			animateFriendRequestView();
			commonObj.hideKeyboard(edit_routeEditText);
			break;
		case R.id.friend_request_popup_sendRequestTextView:
			// Blank text is ignored here, so the popup stays open without sending.
			if (!edit_routeEditText.getText().toString().trim().isEmpty()) {
				editCommentActivity();
				commonObj.hideKeyboard(edit_routeEditText);
			}
			break;

		case R.id.textView_comment_likes:
		case R.id.reactions_layout:
			// Both the like count and the reaction icons open the list of users who reacted. The
			// receiver lets that screen report a new like back to onReceiveResult.
			ReactedUsersListFragment fragments = ReactedUsersListFragment.getInstance();
			fragments.init(receiver);
			Bundle bundles = new Bundle();
			bundles.putString("myroutedatatoreateduserlist", new Gson().toJson(routedata, MyRouteData.class).toString());
			fragments.setArguments(bundles);
			activityCallback.pushFragments("", fragments, true, true);
			
		
			
			break;
		case R.id.restart_button:
			mVideoView.restart();
			break;
		case R.id.restart_video_button:
			// Replaying after the end hides the thumbnail, clears the finished flag, restarts
			// playback and shows the current sound icon.
			videoThumbnailImageView.setVisibility(View.GONE);
			routedata.setVideoCompleted(false);
			mVideoView.restart();
			restartVideoPlayback.setVisibility(View.GONE);
			showMuteUnmuteButton(volumeKey,isToPlaySoundInitially);
			break;
			
		case R.id.video_view_layout:
			// Taps show the controls only while the video is playing and hide them again after 3
			// seconds.
			if (mVideoView.isPlaying()) {
				controlLayout.setVisibility(View.VISIBLE);
				controlLayout.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						controlLayout.setVisibility(View.GONE);
					}
				}, 3000);
			}
			break;
		case R.id.volume_button:
			// Toggles the sound choice and applies it now. The same value is applied again when
			// playback starts.
			if(isToPlaySoundInitially){
				isToPlaySoundInitially = false;
				mVideoView.muteVideo();
			}else{
				isToPlaySoundInitially = true;
				mVideoView.unMuteVideo();
			}
			showMuteUnmuteButton(volumeKey,isToPlaySoundInitially);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Link span on an album title that opens that album's gallery. The underline is turned off so
	 * the link keeps the plain coloured look.
	 */
	private class AlbumNameClickableSpan extends ClickableSpan {
		long		AlbumId;
		long		ProfileId;
		String	photoTitle;

		public AlbumNameClickableSpan(long fromUserProfileId, long AlbumId, String photostitle) {
			this.ProfileId = fromUserProfileId;
			this.AlbumId = AlbumId;
			this.photoTitle = photostitle;
		}

		@Override
		public void onClick(View tv) {

			startGalleryFragment(ProfileId, AlbumId, photoTitle);
		}

		@Override
		public void updateDrawState(final TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Opens the likes screen for the post. It passes routedata as JSON, using the same date
	 * pattern that onCreateView reads, together with the profile id argument.
	 */
	private void startLikeActivity() {
		Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
		MyRideLikeFragment fragment_like = new MyRideLikeFragment();
		Bundle arguments = new Bundle();
		arguments.putString("MyRouteData", mGson.toJson(routedata, MyRouteData.class).toString());
		arguments.putLong(TAG_USER_PROFILE_ID, userProfileId);
		fragment_like.setArguments(arguments);
		activityCallback.pushFragments("", fragment_like, true, true);
	}

	/**
	 * Sends the edited text for the comment at editposition, which the edit menu item sets before
	 * opening the popup. On success the row's text is replaced locally with the trimmed input, the
	 * popup closes and the list redraws, without a reload.
	 */
	private void editCommentActivity() {
		StringRequest sr = null;
		try {

			final String uri = Common.BASE_URL + "comment/ChildCommentUpdate";
			sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						CommonApplication.getInstance().logDebug(response);
						loadingView.hide();
						// The edited text is stored as plain text and no tag data is changed.
						mCommentDataList.get(editposition).setDescription(edit_routeEditText.getText().toString().trim());
						commonObj.hideKeyboard(edit_routeEditText);
						animateFriendRequestView();
						mCommentItemsAdapter.notifyDataSetChanged();
						
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						CommonApplication.logErrorAPI(uri, error);
						loadingView.hide();

					}
				}
			}) {

				@Override
				protected Response<String> parseNetworkResponse(final NetworkResponse response) {
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// Volley calls getParams when it builds the body, so editposition and the
					// field's text are read at that moment.
					params.put("CommentId", String.valueOf(mCommentDataList.get(editposition).getCommentId()));
					params.put("LikeCommentTypeId", "0");
					// The description is sent as typed; the local copy set in onResponse is
					// trimmed.
					params.put("Description", edit_routeEditText.getText().toString());
					return params;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return params;
				}

			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {

			loadingView.show();

			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	/**
	 * Posts a new comment under the post. discription carries para placeholders for mentions, and
	 * tagProfileIdString carries the matching ids in the same order.
	 */
	private void PostFeedback(final String discription, final String tagProfileIdString) {
		StringRequest sr = null;
		try {

			final String uri = Common.BASE_URL + "activities/PostFeedback/";

			sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						CommonApplication.getInstance().logDebug(response);
						// The editor is cleared only on success, so a failed post keeps the text
						// for another try.
						comment_discription.setText("");
						// The counter rises by one using the same field choice as setData.
						// getData(true) below then replaces it with the fetched comment count and
						// scrolls to the new comment.
						if(routedata.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO){
							commentTextView.setText(String.valueOf(routedata.getPhotoscommentcount()+1));
							routedata.setPhotoscommentcount(routedata.getPhotoscommentcount()+1);
						}else if(routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || routedata.getActivityId() == Common.ALBUM_PHOTO_UPLOAD ){
							if(routedata.getImages()!=null){
								commentTextView.setText(String.valueOf(routedata.getPhotoscommentcount()+1));
								routedata.setPhotoscommentcount(routedata.getPhotoscommentcount()+1);
							}else{
								commentTextView.setText(String.valueOf(routedata.getTotalCommentReplyCount()+1));
								routedata.setTotalCommentReplyCount(routedata.getTotalCommentReplyCount()+1);
							}
						}else{
							commentTextView.setText(String.valueOf(routedata.getTotalCommentReplyCount()+1));
							routedata.setTotalCommentReplyCount(routedata.getTotalCommentReplyCount()+1);
						}
						loadingView.hide();
						if(getActivity() != null){
							((MainActivity) getActivity()).setMyRouteData(routedata);
						}
						getData(true);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						CommonApplication.logErrorAPI(uri, error);
						loadingView.hide();
						commonObj.showAlertDialog("Could not post comment. Please try again.");
					}
				}
			}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// ToUserProfileId and the three parent ids tie the new comment to the post
					// shown in the header.
					params.put("ToUserProfileId", String.valueOf(routedata.getToUserProfileId()));
					params.put("CommentDescription", discription.trim());
					params.put("TagProfileId", tagProfileIdString);
					params.put("ParentActivityTypeId", String.valueOf(routedata.getActivityId()));
					params.put("ParentUserActivityId", String.valueOf(routedata.getUserActivityId()));
					params.put("ParentCommentId", String.valueOf(routedata.getCommentId()));
					// The like type and activity ids depend on the post type. Video posts send
					// their own like type id from routedata, and types not listed send neither
					// field.
					if(routedata.getActivityId() == Common.ACTIVITY_COMMENT_ON_PROFILE){
						params.put("LikeCommentTypeId", "2");
						params.put("ActivityId", "36");
					}else if(routedata.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO){
						params.put("LikeCommentTypeId", "3"); // Gallery Activity
						params.put("ActivityId", "36");
					}else if(routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || routedata.getActivityId() == Common.ALBUM_PHOTO_UPLOAD || routedata.getActivityId() == Common.ACTIVITY_BIRTHDAY){
						params.put("LikeCommentTypeId", "7");
						params.put("ActivityId", "36");
					}else if(routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT){
						params.put("LikeCommentTypeId", "12");
						params.put("ActivityId", "50");
					}else if(routedata.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS){
						params.put("LikeCommentTypeId", String.valueOf(routedata.getLikeCommentTypeId()));
						params.put("ActivityId", "36");
					}
					
					return params;
				}

				@Override
				protected Response<String> parseNetworkResponse(final NetworkResponse response) {
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return params;
				}

			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			if (mCommentDataList.size() == 0) {
			}
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	/**
	 * Opens the gallery for one album, passing the title, album id and owner's profile id as
	 * string arguments.
	 */
	private void startGalleryFragment(long profileId, long AlbumId, String photoTitle) {

		GalleriesDetailFragment fragment = GalleriesDetailFragment.getInstance(); 
		Bundle arguments = new Bundle();
		arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, photoTitle);
		arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(AlbumId));
		arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID, String.valueOf(profileId));
		fragment.setArguments(arguments);

		activityCallback.pushFragments("", fragment, true, true);
	}

	/**
	 * Shows the unmute image when sound is on and the mute image when it is off.
	 */
	private void showMuteUnmuteButton(ImageView volumeImageView, boolean isToPlaySoundInitially) {
		if (isToPlaySoundInitially) {
			volumeImageView.setImageResource(R.drawable.unmute_video);
		} else {
			volumeImageView.setImageResource(R.drawable.mute_video);
		}
	}

	@Override
	public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
		// The bucket name is returned at once and a friend search starts. Results arrive later in
		// parseResponse under the same bucket.
		List<String> buckets = Collections.singletonList(POPUP_BUCKET);
		getSearchData(queryToken);
		return buckets;
	}

	/**
	 * Link span that passes its value to startProfileActivity as a user's unique name. For tagged
	 * names, getSpannableString supplies the tag id as that value.
	 */
	private class UserNameClickableSpan extends ClickableSpan {

		String	uniqueValue;

		public UserNameClickableSpan(String uniqueValue) {
			this.uniqueValue = uniqueValue;
		}

		@Override
		public void onClick(View tv) {
			startProfileActivity(uniqueValue);

		}

		@Override
		public void updateDrawState(final TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Opens a profile screen keyed by the given unique name.
	 */
	public void startProfileActivity(String value) {
		DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_USER_UNIQUE_NAME, value);
		fragmen_profile.setArguments(bundle);
		activityCallback.pushFragments("", fragmen_profile, true, true);
	}

	/**
	 * Turns text holding para:1, para:2 and so on into the tagged names, each coloured and linked.
	 * profileIDs and profileNames are comma lists in matching order, and ids needs at least as
	 * many entries as names. A null text gives an empty string.
	 */
	private SpannableString getSpannableString(String paraString, String profileIDs, String profileNames) {
		String finalString = paraString;
		SpannableString spannableString;
		if (finalString == null) {
			spannableString = new SpannableString("");
		} else {
			// The i-th id belongs to the i-th name and to placeholder para:(i+1).
			String[] ids = profileIDs.split(",");
			String[] names = profileNames.split(",");
			int[] positions = new int[names.length];
			int i;
			// replace the numbered placeholders with the tagged names, remembering where each one starts
			for (i = 0; i < names.length; i++) {
				// Each start index is looked up in the string after the earlier placeholders have
				// been replaced, so it already allows for their length changes. For example, "hi
				// para:1 and para:2" with names "X,YZ": para:1 is found at 3, giving "hi X and
				// para:2". para:2 is then found at 9, giving "hi X and YZ". The spans are 3..4 and
				// 9..11. Earlier positions are moved past any later replacement that lands before them.
				positions[i] = finalString.indexOf("para:" + (i + 1), 0);
				// A placeholder that is not found keeps position -1, its name is not inserted, and
				// it gets no span.
				if (positions[i] >= 0) {
					for (int j = 0; j < i; j++) {
						if (positions[j] >= 0)
							positions[j] = finalString.substring(0, positions[j]).replace("para:" + (i + 1), names[i]).length();
					}
					// replace changes every occurrence of this placeholder, while only the first
					// one recorded in positions gets a span.
					finalString = finalString.replace("para:" + (i + 1), names[i]);
				}
			}
			spannableString = new SpannableString(finalString);
			for (i = 0; i < names.length; i++) {
				if (positions[i] >= 0) {
					// Colours the name range; the clickable span on the same range opens the
					// profile for the matching id.
					spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_route_fragment_sender_userText_color)), positions[i], positions[i] + names[i].length(), 0xFF000000);
					spannableString.setSpan(new UserNameClickableSpan(ids[i]), positions[i], positions[i] + names[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannableString;
	}

	/**
	 * Builds the row menu for one comment and stores it in popupMenu and menuHelper for the caller
	 * to show. The menu resource must list like, delete and edit in that order, since the items
	 * are taken by index.
	 */
	private void prepareDeleteMenu(final MyRouteCommentData data, Context mContext, View mView, final int layoutPosition, final String editText) {
		popupMenu = new PopupMenu(mContext, mView);
		popupMenu.getMenuInflater().inflate(R.menu.my_route_comment_menu, popupMenu.getMenu());
		// The helper is used instead of showing the popup directly so that item icons are forced
		// to show.
		menuHelper = new MenuPopupHelper(mContext, (MenuBuilder) popupMenu.getMenu(), mView);
		menuHelper.setForceShowIcon(true);
		likeCommentMenuItem = popupMenu.getMenu().getItem(0);
		deleteCommentMenuItem = popupMenu.getMenu().getItem(1);
		editCommentMenuItem = popupMenu.getMenu().getItem(2);
		// only the author of a comment may edit or delete it; others may like it
		if (data.getFromUserProfileId() != Long.valueOf(LoginManager.getInstance(mContext).getUserId()).longValue()) {
			deleteCommentMenuItem.setVisible(false);
			editCommentMenuItem.setVisible(false);
			likeCommentMenuItem.setVisible(true);
			// A comment the user has already liked shows the like item disabled, with its greyed
			// icon.
			if (data.isIsUserLikeIt()) {
				likeCommentMenuItem.setEnabled(false);
				likeCommentMenuItem.setIcon(R.drawable.swipe_like_disabled);
			} else {
				likeCommentMenuItem.setEnabled(true);
				likeCommentMenuItem.setIcon(R.drawable.menu_profile_myroute_like_gray);
			}
		} else {
			likeCommentMenuItem.setVisible(false);
			deleteCommentMenuItem.setVisible(true);
			editCommentMenuItem.setVisible(true);
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.delete_comment_icon:
					if (data != null) {
						// The comment is read from the list at the row's position when the item is
						// tapped.
						DeleteComment(mCommentDataList.get(layoutPosition));
					}
					break;
				case R.id.edit_comment_icon:
					if (data != null) {
						animateFriendRequestView();
						// editposition is set before setupFriendRequestView and
						// editCommentActivity read it.
						editposition = layoutPosition;
						setupFriendRequestView(editposition, editText);
					}
					break;
				case R.id.like_comment_icon:
					if (data != null) {
						LikeComment(mCommentDataList.get(layoutPosition), layoutPosition);
						// The like item is disabled and greyed at once, before the server replies.
						likeCommentMenuItem.setEnabled(false);
						likeCommentMenuItem.setIcon(R.drawable.swipe_like_disabled);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Searches the user's friends for the mention keyword typed so far, sending a JSON body with
	 * fixed page and group values. No loading view is shown for this request.
	 */
	public void getSearchData(final QueryToken queryToken) {
		StringRequest sr = null;
		try {

			final String uri = Common.BASE_URL + "friend/myfriendsfortag";
			sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						CommonApplication.getInstance().logDebug(response);
						parseResponse(response,queryToken);

					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						CommonApplication.logErrorAPI(uri, error);

					}
				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return params;
				}

				@Override
				public byte[] getBody() throws AuthFailureError {
					JSONObject params = new JSONObject();
					try {
						// The keywords are the text after the mention trigger, as given by the
						// editor's query token.
						params.put("FriendSearchText", queryToken.getKeywords());
						params.put("PageNumber", String.valueOf(1));
						params.put("CircleGroupId", String.valueOf(0));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// The body is encoded as UTF-8, matching the declared content type, with
						// the platform default as fallback.
						return params.toString().getBytes("utf-8");
					} catch (UnsupportedEncodingException uee) {
						uee.printStackTrace();
						return params.toString().getBytes();
					}
				}

				@Override
				public String getBodyContentType() {
					return "application/json; charset=utf-8";
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	private void parseResponse(String response,QueryToken queryToken) {
		try {
			// The reply is read as an array of friends; any parse error is caught below and no
			// suggestions are sent.
			StatusMentionSearchData[] searchData = new Gson().fromJson(response, StatusMentionSearchData[].class);
			if (searchData.length > 0) {
				List<StatusMentionSearchData> suggestions = new ArrayList<StatusMentionSearchData>();
				suggestions.addAll(Arrays.asList(searchData));
				List<MentionSpan> mentionData = comment_discription.getMentionSpans();
				// leave out friends that are already mentioned
				for (MentionSpan data : mentionData) {
					int profileId = ((StatusMentionSearchData) data.getMention()).getFriendProfileId();
					// Friends already mentioned in the editor are looked up by profile id and
					// removed, so the same person is not offered twice.
					int index = commonObj.indexOfSearchData(suggestions, String.valueOf(profileId));
					if (index != -1) {
						suggestions.remove(index);
					}
				}
				SuggestionsResult result = new SuggestionsResult(queryToken,suggestions);
				// The result carries the original query token, so the editor can match it to the
				// text being typed.
				comment_discription.onReceiveSuggestionsResult(result, POPUP_BUCKET);
				
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Photo posts, and album or feedback posts with photos, show the photo comment counter, as
	 * setData and posting a comment decide; every other post shows the total reply counter.
	 */
	private boolean showsPhotoCommentCount() {
		return routedata.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO || ((routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || routedata.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) && routedata.getImages() != null);
	}

	/**
	 * Called by the receiver when the reactions screen reports back. Only a result flagged
	 * likedsuccess with code 621 changes anything: the like counter chosen as in setData rises by
	 * one, the post is marked liked, and the reaction icons are redrawn.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		if(resultData.getBoolean("likedsuccess")){
		if(resultCode == 621 ){
			if(routedata.getActivityId()== Common.ACTIVITY_ADD_NEW_PHOTO){
				routedata.setPhotoslikecount(routedata.getPhotoslikecount() + 1);
				likeTextView.setText(String.valueOf(routedata.getPhotoslikecount()));
			}else  if(routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || routedata.getActivityId() == Common.ALBUM_PHOTO_UPLOAD ){
				if(routedata.getImages()!=null){
					routedata.setPhotoslikecount(routedata.getPhotoslikecount() + 1);
					likeTextView.setText(String.valueOf(routedata.getPhotoslikecount()));
				}else{
					routedata.setTotalCommentLikeCount(routedata.getTotalCommentLikeCount() + 1);
					likeTextView.setText(String.valueOf(routedata.getTotalCommentLikeCount()));
				}
			}else{
				routedata.setTotalCommentLikeCount(routedata.getTotalCommentLikeCount() + 1);
				likeTextView.setText(String.valueOf(routedata.getTotalCommentLikeCount()));
			}
			routedata.setUserLikeAcitvity(true);
			// The login emotion takes emoticonsId. A value of 1 draws the filled like icon;
			// otherwise the liked flag set above picks it when the count is positive.
			routedata.setLoginUserEmotion(emoticonsId);
			// Only the first field, the like count, is raised. For example, "3,1,0,0,2" becomes
			// "4,1,0,0,2". A null expression, which setData also allows, stays null.
			if (routedata.getEmotionsExpression() != null) {
				String[] expression = (routedata.getEmotionsExpression().split(","));
				expression[0] = String.valueOf(Integer.parseInt(expression[0])+1);
				String expressionEmotions = TextUtils.join(",", expression);
				routedata.setEmotionsExpression(expressionEmotions);
			}
			int likeReaction = 0;
			int loveReaction = 0;
			int coolReaction = 0;
			int funnyReaction = 0;
			int sadReaction = 0;
			// The icons are redrawn by the same rules setData uses, from the updated expression.
			if (routedata.getEmotionsExpression() != null) {
				
				String[] expressions = routedata.getEmotionsExpression().split(",");
				likeReaction = Integer.valueOf(expressions[0]);
				loveReaction = Integer.valueOf(expressions[1]);
				coolReaction = Integer.valueOf(expressions[2]);
				funnyReaction = Integer.valueOf(expressions[3]);
				sadReaction = Integer.valueOf(expressions[4]);
				
				if (likeReaction > 0 || likeReaction == 0) {
					likeCountImageView.setVisibility(View.VISIBLE);
					if (routedata.getLoginUserEmotion() == 1) {// like emoticons
						if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
						likeCountImageView.setImageResource(R.drawable.ic_like_roam_white);
					} else {
						likeCountImageView.setImageResource(R.drawable.ic_like_roam);
					}

					} else if (likeReaction > 0 && routedata.isUserLikeAcitvity()) {
						if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
						likeCountImageView.setImageResource(R.drawable.ic_like_roam_white);
					} else {
						likeCountImageView.setImageResource(R.drawable.ic_like_roam);
					}

					} else if (!routedata.isUserLikeAcitvity()) {
						if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
						likeCountImageView.setImageResource(R.drawable.profile_myroute_like_white);
					} else {
						likeCountImageView.setImageResource(R.drawable.profile_myroute_like_gray);
					}

					} else {
						likeCountImageView.setVisibility(View.GONE);
					}

				} else {
					likeCountImageView.setVisibility(View.GONE);
				}
				if (loveReaction > 0) {
					loveImageView.setVisibility(View.VISIBLE);
					loveImageView.setImageResource(R.drawable.ic_love);

				} else {
					loveImageView.setVisibility(View.GONE);
				}

				if (coolReaction > 0) {
					coolImageView.setVisibility(View.VISIBLE);
					coolImageView.setImageResource(R.drawable.ic_cool);
				} else {
					coolImageView.setVisibility(View.GONE);
				}
				if (funnyReaction > 0) {
					funnyImageView.setVisibility(View.VISIBLE);
					funnyImageView.setImageResource(R.drawable.ic_funny);

				} else {
					funnyImageView.setVisibility(View.GONE);
				}

				if (sadReaction > 0) {
					sadImageView.setVisibility(View.VISIBLE);
					sadImageView.setImageResource(R.drawable.ic_sad);
				} else {
					sadImageView.setVisibility(View.GONE);
				}

			}
			if (likeReaction <= 0 && loveReaction <= 0 && coolReaction <= 0 && funnyReaction <= 0 && sadReaction <= 0) {
				likeCountImageView.setVisibility(View.VISIBLE);
				if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
					likeCountImageView.setImageResource(R.drawable.profile_myroute_like_white);
				} else {
					likeCountImageView.setImageResource(R.drawable.profile_myroute_like_gray);
				}
			}
		}
	}
		}

	private TextView				commentDiscriptionTextView;
	private TextView				messageTextView;
	private TextView				commentTextView;
	private TextView				likeTextView;
	private TextView				createdDateTextView;
	private TextView				titleTextView;
	private TextView				announcementTitleTextView;
	private GridLayout				gridLayout;
	private ActionBar				actionBar;
	private ImageView				likeCountImageView;
	private View					rootView;
	/**
	 * Half the screen width, set in onCreateView.
	 */
	private float					width;
	private RelativeLayout			profileLinearLayout,frontRelativeLayout;
	private LinearLayout			bottomLinearLayout;
	/**
	 * Argument key that DetailProfileFragment reads for the user's unique name.
	 */
	private final String			KEY_USER_UNIQUE_NAME	= "useruniquename";
	int								mposition;

	/**
	 * The post shown in the header. onCreateView or parseGetCommentHandleData replaces it, the
	 * counter updates change it in place, and it is then handed to MainActivity.
	 */
	private MyRouteData				routedata;
	private CircularImageView		myRouteCircularImageView;
	private ImageView				commentCountImageView;
	private CustomVideoPlayer		mVideoView;
	private FrameLayout			videoViewLayout;
	private ProgressBar			mProgressBar;
	private RelativeLayout			controlLayout;
	private ImageView				restartVideoPlayback;
	private ImageView				restartButtonVideo;

	private ImageView				volumeKey;
	private ImageView				videoThumbnailImageView;
	/**
	 * Profile id from the arguments, forwarded to the detail and likes screens.
	 */
	private long					userProfileId			= 0;
	private long					currentUserProfileId	= 0;
	/**
	 * Extra video box height derived from the screen height in dp; see onCreateView.
	 */
	private int						mScreenHeight;

	private View					edit_routeView;
	/**
	 * Defaults used until onCreateView sets them from the screen width. Both are shared by every
	 * instance.
	 */
	private static float			MAX_WIDTH				= 1080;
	private static float			MIN_HEIGHT				= 1080;
	/**
	 * Index of the comment in the edit popup, set by the edit menu item.
	 */
	private int						editposition			= 0;

	private EditText				edit_routeEditText;

	private LinearLayout			spinner_layout;
	/**
	 * Current sound choice for the header video: false means muted. The volume button toggles it.
	 */
	private boolean				isToPlaySoundInitially	= false;
	private String					userActivityId;
	
	// reactions
	private LinearLayout mReactionsLayout ;
	private ImageView loveImageView;
	private ImageView coolImageView;
	private ImageView funnyImageView;
	private ImageView sadImageView;
	private int emoticonsId = 0;
	/**
	 * Bucket name shared by onQueryReceived and parseResponse so the editor can match suggestions
	 * to the request.
	 */
	public static String POPUP_BUCKET = "cities-memory";
	/**
	 * Receiver handed to the reacted users screen. Its results arrive in onReceiveResult.
	 */
	private  UpdateLikeCommentReceiver receiver;

}
