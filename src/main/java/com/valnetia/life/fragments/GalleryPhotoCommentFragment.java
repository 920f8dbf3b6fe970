/*
 * Shows the comments on one gallery photo, and lets the user post comments with @-mentions and
 * like, delete or edit comments. onCreateView reads the fragment arguments: a profile id string, a
 * JSON GalleryCategoryData record for the photo, and the photo's index in GalleryDataManager. It
 * then loads the photo's child comments into a RecyclerView. Every server call is a Volley request
 * on the shared requestQueue, and each callback checks getView() before touching any view. Posting
 * or deleting changes the record's comment count and writes the record back at that index. Editing
 * happens in an inline panel, and editposition holds the row being edited from opening the panel
 * until the server replies.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.RichEditorView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.adapters.CustomSuggestionListBuilder;
import com.valnetia.life.adapters.GalleryCommentAdapter;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GalleryCategoryData;
import com.valnetia.life.datamodel.GalleryPhotoCommentData;
import com.valnetia.life.datamodel.StatusMentionSearchData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.utils.VolleyStringPostRequest;
import com.valnetia.life.view.EmptyMessageView;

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
 * Acts as the click listener for the post, empty-view and panel buttons, as the mention query
 * receiver for the editor, as the pull-to-refresh listener and as the adapter's row callback,
 * which passes back the row's position in mDataList.
 */
public class GalleryPhotoCommentFragment extends BaseFragment implements View.OnClickListener, QueryTokenReceiver,
		SwipeRefreshLayout.OnRefreshListener, GalleryCommentAdapter.GalleryCommentItemClickListener {

	/**
	 * Argument key for the profile id, read here as a string; it is also used to pass a long to
	 * the like list screen.
	 */
	public static String KEY_PROFILE_ID = "ProfileId";
	/**
	 * Key under which DetailProfileFragment receives the user to show.
	 */
	private String KEY_USER_UNIQUE_NAME = "useruniquename";
	private EmptyMessageView memptyView;
	private TextView CommentPost;
	private RecyclerView mRecyclerView;
	private ActionBar actionBar;
	private LoadingView loadingView;
	private MessageView mMessageView;
	private RichEditorView comment_discription;
	private GalleryCommentAdapter mListAdapter;
	/**
	 * Working list of comments, indexed by the positions the adapter reports; the adapter only
	 * ever gets copies, so a change here reaches the screen through replaceData, updateData or
	 * updateDeletedData.
	 */
	private ArrayList<GalleryPhotoCommentData> mDataList = new ArrayList<GalleryPhotoCommentData>();
	/**
	 * The photo record: its photos id is the parent id for loading and posting, and its comment
	 * count is kept in step with posts and deletes.
	 */
	private GalleryCategoryData galleryCategoryData;
	// edit route
	private View edit_routeView;
	private EditText edit_routeEditText;
	private LinearLayout spinner_layout;
	private TextView messageTextView;
	/**
	 * Index into mDataList of the comment open in the edit panel; set by onEditComment and read
	 * again when the edit is sent and when its reply arrives.
	 */
	private int editposition = 0;

	/**
	 * The photo's index in GalleryDataManager, from the GalleryPosition argument; getInt gives 0
	 * when the key is absent.
	 */
	private int position;
	/**
	 * Sent as ToUserProfileId when posting and passed to Long.valueOf when the record is written
	 * back, so a post or delete needs it to be a numeric string.
	 */
	private String profileId = "";
	View rootView;

	/**
	 * Returns a new instance without arguments; onCreateView reads arguments only if some have
	 * been set.
	 */
	public static GalleryPhotoCommentFragment getInstance() {
		return new GalleryPhotoCommentFragment();
	}

	/**
	 * Reads the arguments on every call, but builds the view and starts the first load only when
	 * no view is kept yet.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Needed so that onOptionsItemSelected receives the home item.
		setHasOptionsMenu(true);
		// The cast needs the host to be an AppCompatActivity, and actionBar is used at once, so
		// the host must supply a support action bar.
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("Comments");
		if (getArguments() != null) {
			if (getArguments().containsKey(KEY_PROFILE_ID)) {
				profileId = getArguments().getString(KEY_PROFILE_ID);
			}
			if (galleryCategoryData == null && getArguments().containsKey("data")) {
				// The "data" argument is a JSON GalleryCategoryData. The comment requests
				// dereference it, so it must be present. It is read once, so the counts kept
				// in it survive a return from a pushed screen.
				galleryCategoryData = new Gson().fromJson(getArguments().getString("data"),
						GalleryCategoryData.class);
			}
			position = getArguments().getInt("GalleryPosition");

		}

		// The inflated view is kept across onCreateView calls, so the views are wired and the
		// first load runs only once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_gallery_photo_comment, container, false);

			// edit route
			edit_routeView = rootView.findViewById(R.id.edit_requestView);
			// The panel starts hidden; its spinner and message text are not used on this screen,
			// so they stay hidden.
			edit_routeView.setVisibility(View.GONE);
			edit_routeEditText = (EditText) edit_routeView.findViewById(R.id.friend_request_popup_messageEditText);
			spinner_layout = (LinearLayout) edit_routeView.findViewById(R.id.spinnerlayout);
			spinner_layout.setVisibility(View.GONE);
			messageTextView = (TextView) edit_routeView.findViewById(R.id.friend_request_popup_messageTextview);
			messageTextView.setVisibility(View.GONE);
			(edit_routeView.findViewById(R.id.friend_request_popup_cancelTextView)).setOnClickListener(this);
			TextView edit = (TextView) edit_routeView.findViewById(R.id.friend_request_popup_sendRequestTextView);
			// The panel's send button is relabelled and, like the cancel button, routed to
			// onClick.
			edit.setText("Edit");
			edit.setOnClickListener(this);
			loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
			mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
			CommentPost = (TextView) rootView.findViewById(R.id.commentPostText);
			CommentPost.setOnClickListener(this);
			comment_discription = (RichEditorView) rootView.findViewById(R.id.myride_discription_edittext);
			// Mention suggestions use the shared image loader for avatars; setQueryTokenReceiver
			// makes each typed mention query call onQueryReceived.
			comment_discription.setSuggestionsListBuilder(new CustomSuggestionListBuilder(mImageLoader,
					ImageLoaderDisplayOption.mDisplayImageOptions));
			comment_discription.setEditTextBackground(R.drawable.rounded_edittext);
			comment_discription.setQueryTokenReceiver(this);
			comment_discription.displayTextCounter(false);
			comment_discription.setEditTextShouldWrapContent(true);
			comment_discription.setListView((ListView) rootView.findViewById(R.id.suggestions_list1));
			mRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentList);
			memptyView = (EmptyMessageView) rootView.findViewById(R.id.emptyView);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.setLayoutManager(linearLayoutManager);
			memptyView.setOnClickListener(this);
			mRecyclerView.setLayoutManager(linearLayoutManager);
			// At this point mDataList is empty, so parseGetDataResponse fills it from the reply
			// without needing refresh.
			getCommentData(false, false);
		}
		return rootView;
	}

	/**
	 * Handles only the home item and returns false for any other item, so the host can handle
	 * those.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOptionSelected = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			activityCallback.popFragments();
			isOptionSelected = true;
			break;
		}
		return isOptionSelected;
	}

	/**
	 * Starts an asynchronous friend search and returns the bucket name at once; parseResponse
	 * later delivers results under the same "cities-memory" name, so the two strings must match.
	 */
	@Override
	public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
		List<String> buckets = Collections.singletonList("cities-memory");
		getSearchData(queryToken);
		return buckets;
	}

	/**
	 * A pull to refresh clears and reloads the list without scrolling.
	 */
	@Override
	public void onRefresh() {
		getCommentData(false, true);
	}

	@Override
	public void onProfileImageClicked(GalleryPhotoCommentData commentData) {
		DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
		Bundle b = new Bundle();
		b.putString(KEY_USER_UNIQUE_NAME, commentData.getSenderUserUniqueName());
		fragmen_profile.setArguments(b);
		activityCallback.pushFragments("", fragmen_profile, true, true);
	}

	@Override
	public void onLikeListCliked(GalleryPhotoCommentData commentData) {
		GalleryPhotoLikeFragment fragment_like = GalleryPhotoLikeFragment.getInstance();
		Bundle bundle = new Bundle();
		// The like list screen receives the comment id and the comment author's profile id.
		bundle.putLong("commentidfromroutecomment", commentData.getCommentId());
		bundle.putLong(KEY_PROFILE_ID, commentData.getFromUserProfileId());
		fragment_like.setArguments(bundle);
		activityCallback.pushFragments("", fragment_like, true, true);

	}

	/**
	 * A tap on the row's front view opens the sender's profile, as a tap on the profile image
	 * does.
	 */
	@Override
	public void onclickFrontView(GalleryPhotoCommentData commentData) {
		DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
		Bundle b = new Bundle();
		b.putString(KEY_USER_UNIQUE_NAME, commentData.getSenderUserUniqueName());
		fragmen_profile.setArguments(b);
		activityCallback.pushFragments("", fragmen_profile, true, true);
	}

	/**
	 * position is the row index the adapter reports, which DeleteComment also uses to index
	 * mDataList.
	 */
	@Override
	public void onDeletecomment(GalleryPhotoCommentData commentData, int position) {
		DeleteComment(commentData, position);
	}

	int mposition;

	@Override
	public void onLikeComment(GalleryPhotoCommentData commentData, int position) {
		likeComment(commentData, position);
	}

	/**
	 * Opens the panel (it is hidden whenever no edit is in progress), remembers the row, then
	 * fills the panel from that row.
	 */
	@Override
	public void onEditComment(GalleryPhotoCommentData commentData, int position, String text) {
		animateFriendRequestView();
		editposition = position;
		setupFriendRequestView(editposition, text);
	}

	@Override
	public void onTaggedUserClick(long profileid) {
		DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
		Bundle b = new Bundle();
		// The tagged profile id is converted to a string and passed under the same key used for
		// unique names.
		b.putString(KEY_USER_UNIQUE_NAME, String.valueOf(profileid));
		fragmen_profile.setArguments(b);
		activityCallback.pushFragments("", fragmen_profile, true, true);
	}

	/**
	 * Toggles the edit panel without animation; while the panel is open the list is dimmed to half
	 * opacity, and a second call restores it.
	 */
	private void animateFriendRequestView() {
		if (edit_routeView.getVisibility() == View.VISIBLE) {
			edit_routeView.setVisibility(View.GONE);
			mRecyclerView.setAlpha(1.0f);

		} else {
			mRecyclerView.setAlpha(0.5f);
			edit_routeView.setVisibility(View.VISIBLE);

		}
	}

	private void setupFriendRequestView(int clickPosition, String text) {
		String reqString = "Edit Activity";
		// Shows the photo URL of the comment at clickPosition, scaled to the popup dimensions, so
		// clickPosition must be a valid index into mDataList.
		String profilePictureUrl = mDataList.get(clickPosition).getPhotoURL();
		mImageLoader.displayImage(
				Common.getImageUrl(profilePictureUrl,
						(int) getResources().getDimension(R.dimen.popup_image_width),
						(int) getResources().getDimension(R.dimen.popup_image_height)),
				((ImageView) edit_routeView.findViewById(R.id.friend_request_popup_ImageView)),
				ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

		((TextView) edit_routeView.findViewById(R.id.friend_request_popup_titleTextView)).setText(reqString);
		// The panel's edit field is prefilled with the comment text, focused and given the
		// keyboard.
		edit_routeEditText.setText(text);
		((EditText) edit_routeView.findViewById(R.id.friend_request_popup_messageEditText)).requestFocus();
		commonObj.showKeyboard((EditText) edit_routeView.findViewById(R.id.friend_request_popup_messageEditText));
	}

	/**
	 * Each case matches one of the clickable views registered in onCreateView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commentPostText:
			// Blank or whitespace-only text is not sent; an alert is shown instead.
			if (!comment_discription.getText().toString().trim().isEmpty()) {
				MentionsEditable mentionsText = comment_discription.getText();
				List<MentionSpan> mentionSpans = comment_discription.getMentionSpans();
				String str = mentionsText.toString();
				int count = 1;
				StringBuilder profileId = new StringBuilder();
				// Replace each mention with a numbered placeholder and collect the tagged profile ids
				for (MentionSpan span : mentionSpans) {
					// Each mention is cast to StatusMentionSearchData. For example, "Hi Ann and
					// Bob" with Ann (id 5) and Bob (id 9) becomes "Hi para:1 and para:2", with ids
					// "5,9,". Pattern.quote makes the name match literally, and replaceFirst
					// replaces its earliest remaining occurrence.
					int id = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
					String name = ((StatusMentionSearchData) span.getMention()).getFriendUserName();
					str = str.replaceFirst(Pattern.quote(name), "para:" + count);
					profileId.append(String.valueOf(id));
					profileId.append(",");
					count++;
				}
				String profileIDs = "";
				// Drops the trailing comma; with no mentions TagProfileId is sent as an empty
				// string.
				if (profileId.length() > 0) {
					profileIDs = profileId.substring(0, profileId.length() - 1);
				}
				// The editor is cleared once the post succeeds; the text has already been captured in str.
				PostFeedback(str, profileIDs);

			} else {
				commonObj.showAlertDialog("Please Enter Comment!");
			}

			break;
		// Tapping the empty message reloads the list from scratch.
		case R.id.emptyView:
			refreshData();
			break;
		// Cancel closes the panel and keyboard without sending anything; the edited text is
		// overwritten next time the panel opens.
		case R.id.friend_request_popup_cancelTextView:
			animateFriendRequestView();
			commonObj.hideKeyboard(edit_routeEditText);
			break;

		case R.id.friend_request_popup_sendRequestTextView:
			// A blank edit is ignored and the panel stays open.
			if (!edit_routeEditText.getText().toString().trim().isEmpty()) {
				editCommentActivity();
				commonObj.hideKeyboard(edit_routeEditText);
			}

			break;
		}
	}

	/**
	 * needToScroll scrolls to the last comment after parsing, and refresh clears mDataList first.
	 * Without a network the message view is shown and no request is made. An invalid JSON reply or
	 * a network error only hides the loader, so the list keeps its current contents.
	 */
	private void getCommentData(final boolean needToScroll, final boolean refresh) {

		if (!commonObj.isNetworkAvailable()) {
			mMessageView.show();
		} else {
			loadingView.show();
			String url = Common.BASE_URL + "Comment/GetAllChildComments?id=" + galleryCategoryData.getPhotosId()
					+ "&likeId=3&ActivityId=0";
			CommonApplication.getInstance().logDebug(url);
			VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url,
					LoginManager.getInstance(getActivity()).getDefaultHeaders(), new VolleyStringResponseListener() {
						@Override
						public void onResponse(String response) {
							// The reply can arrive after the fragment's view is destroyed; the
							// views are then left untouched.
							if (getView() == null) {
								return;
							} else if (!JSONUtils.isJSONValid(response)) {
								loadingView.hide();
								return;
							} else {
								loadingView.hide();
								parseGetDataResponse(needToScroll, response, refresh);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if (getView() == null) {
								return;
							} else {
								loadingView.hide();
							}
						}
					});
			requestQueue.add(stringRequest);
		}

	}

	/**
	 * Gson parses the reply as an array. Parsed items are added only when mDataList is empty, that
	 * is, on the first load or after refresh cleared it. For example, with 4 comments held and
	 * refresh false, the 4 held comments are shown again and the reply is not added.
	 */
	private void parseGetDataResponse(boolean needToScroll, String response, boolean refresh) {

		GalleryPhotoCommentData[] data = new Gson().fromJson(response, GalleryPhotoCommentData[].class);
		if (refresh) {
			mDataList.clear();
		}
		if (!mDataList.isEmpty()) {
			showContentList(mDataList);
		} else {
			mDataList.addAll(Arrays.asList(data));
			showContentList(mDataList);
		}

		// Shows the "No data found" message when the list ends up empty, and hides it otherwise.
		if (!mDataList.isEmpty()) {
			showEmptyView(false);
		} else {
			showEmptyView(true);
		}
		// Used after posting, so the new comment at the end comes into view.
		if (needToScroll) {
			scrollMyListViewToBottom();
		}
	}

	private void showEmptyView(boolean b) {
		if (b) {
			memptyView.showMessageWithText("No data found");
		} else {
			memptyView.hide();
		}
	}

	/**
	 * Creates the adapter on first use. Each call passes a fresh copy of the list, so the adapter
	 * never shares mDataList.
	 */
	private void showContentList(ArrayList<GalleryPhotoCommentData> mlist) {

		if (mListAdapter == null) {

			mListAdapter = new GalleryCommentAdapter(new ArrayList<GalleryPhotoCommentData>(mlist), this,
					commonObj.getDefaultFontOne());
			mRecyclerView.setAdapter(mListAdapter);
		}
		mListAdapter.setLoading(false);
		mListAdapter.replaceData(new ArrayList<GalleryPhotoCommentData>(mlist));
	}

	private void scrollMyListViewToBottom() {
		// Posted so that the scroll runs after the new data is laid out; with one item or none
		// there is nothing to scroll.
		mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				if (mDataList.size() > 1) {
					mRecyclerView.smoothScrollToPosition(mDataList.size() - 1);
				}
			}
		});
	}

	/**
	 * Same reload as pull to refresh, for the empty view and any outside caller.
	 */
	public void refreshData() {
		getCommentData(false, true);
	}

	/**
	 * A comment whose activity id is 38 is deleted with ActivityId 38, and every other comment
	 * with 34. On success the row is removed from mDataList, the photo's comment count goes down
	 * by one and the record is written back. The adapter is then told which row went.
	 */
	public void DeleteComment(final GalleryPhotoCommentData commentData, final int layoutPosition) {

		if (!commonObj.isNetworkAvailable()) {
			mMessageView.show();
		} else {
			loadingView.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("CommentId", String.valueOf(commentData.getCommentId()));
			params.put("UserActivityId", String.valueOf(commentData.getUserActivityId()));
			if (commentData.getActivityId() == 38) {
				params.put("ActivityId", "38");
			} else {
				params.put("ActivityId", "34");
			}
			String uri = Common.BASE_URL + "comment" + "/DeleteChildCommentUserActivities";

			VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri,
					new VolleyStringResponseListener() {

				@Override
				public void onResponse(String response) {
					if (getView() == null) {
						return;
					} else {
						loadingView.hide();
						// remove needs a valid index; the adapter call below is skipped when no
						// adapter exists or the position is -1.
						mDataList.remove(layoutPosition);
						galleryCategoryData.setPhotosCommentCount(galleryCategoryData.getPhotosCommentCount() - 1);
						// Stores the updated count under this profile at the photo's index, so the
						// gallery lists show the new count.
						GalleryDataManager.getInstance().setCategoryDataAtIndex(Long.valueOf(profileId),
								galleryCategoryData, position);
						if (mListAdapter == null || layoutPosition == -1) {
						} else {
							mListAdapter.updateDeletedData(layoutPosition);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() == null) {
						return;
					} else {
						loadingView.hide();
					}
				}
			}, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);

			requestQueue.add(stringRequest);
		}
	}

	/* Like comment */
	private void likeComment(final GalleryPhotoCommentData mCommentData, final int mposition) {
		// Builds a form POST that likes a comment with ActivityId 31. On success the like count at
		// mposition goes up by one locally and the row is marked as liked; the reply body is not
		// read.
		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "comment" + "/ChildCommentLike";
			sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
				// The only value this listener ever writes to the liked flag, since this request
				// only adds likes.
				boolean value = true;

				@Override
				public void onResponse(String response) {
					if (getView() == null) {
						return;
					} else {
						loadingView.hide();

						mDataList.get(mposition)
								.setCommentLikeCount(mDataList.get(mposition).getCommentLikeCount() + 1);

						mDataList.get(mposition).setIsUserLikeIt(value);
						if (mListAdapter == null || mposition == -1) {
						} else {
							mListAdapter.updateData(mposition, mDataList.get(mposition));
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() == null) {
						return;
					} else {
						CommonApplication.logErrorAPI(uri, error);
						loadingView.hide();
					}
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {

					Map<String, String> params = new HashMap<String, String>();

					params.put("CommentId", String.valueOf(mCommentData.getCommentId()));
					params.put("ActivityId", "31");
					params.put("UserActivityId", String.valueOf(mCommentData.getUserActivityId()));
					params.put("ToUserProfileId", String.valueOf(mCommentData.getFromUserProfileId()));

					return params;
				}

				// Response headers are passed to LoginManager before the default string parsing.
				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				// Headers are taken from LoginManager each time the request is sent.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return params;
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The retry policy is set before the network check, so it applies whenever the request is
		// queued; without a network the message view is shown instead.
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			requestQueue.add(sr);

		} else {
			mMessageView.show();

		}

	}

	/**
	 * Sends the query keywords as JSON, with page 1 and circle group 0, to the friend-tag search.
	 * parseResponse turns the reply into suggestions for the editor. Errors are only logged, so
	 * that query gets no suggestions.
	 */
	public void getSearchData(final QueryToken queryToken) {

		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "friend/myfriendsfortag";
			sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (getView() == null) {
						return;
					} else {
						CommonApplication.getInstance().logDebug(response);
						parseResponse(response, queryToken);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() == null) {
						return;
					} else {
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
						params.put("FriendSearchText", queryToken.getKeywords());
						params.put("PageNumber", String.valueOf(1));
						params.put("CircleGroupId", String.valueOf(0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// Encodes the body as UTF-8, falling back to the platform default charset
						// if that encoding is unavailable.
						return params.toString().getBytes("utf-8");
					} catch (UnsupportedEncodingException uee) {
						uee.printStackTrace();
						return params.toString().getBytes();
					}
				}

				// Declares a JSON body, replacing Volley's form-encoded default for this request.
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

	/**
	 * An empty result array delivers no suggestions, and any parse or cast failure is caught and
	 * ignored. For example, results with ids 5, 9 and 12, where 9 is already mentioned, become
	 * suggestions 5 and 12.
	 */
	private void parseResponse(String response, QueryToken queryToken) {
		try {
			StatusMentionSearchData[] result = new Gson().fromJson(response, StatusMentionSearchData[].class);
			if (result.length > 0) {
				List<StatusMentionSearchData> suggestions = new ArrayList<StatusMentionSearchData>();
				suggestions.addAll(Arrays.asList(result));
				List<MentionSpan> mentionsSpan = comment_discription.getMentionSpans();
				// Drop friends that are already mentioned from the suggestions
				for (MentionSpan data : mentionsSpan) {
					int id = ((StatusMentionSearchData) data.getMention()).getFriendProfileId();
					// Looks the friend up by id string; -1 means the friend is not among the
					// results.
					int position = commonObj.indexOfSearchData(suggestions, String.valueOf(id));
					if (position != -1) {
						suggestions.remove(position);
					}
				}
				SuggestionsResult result1 = new SuggestionsResult(queryToken, suggestions);
				comment_discription.onReceiveSuggestionsResult(result1, "cities-memory");
			}
		} catch (Exception je) {
		}
	}

	/**
	 * Posts a comment whose parent is the photo id, addressed to profileId, with LikeCommentTypeId
	 * 3 and ActivityId 33. If the post fails an alert is shown and the editor keeps its text, so
	 * the user can send it again.
	 */
	public void PostFeedback(final String discription, final String tagProfileId) {
		if (!commonObj.isNetworkAvailable()) {
			mMessageView.show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("ParentCommentId", String.valueOf(galleryCategoryData.getPhotosId()));
			params.put("ToUserProfileId", profileId);
			params.put("LikeCommentTypeId", "3");
			params.put("Description", discription.trim());
			params.put("TagProfileId", tagProfileId);
			params.put("ActivityId", "33");

			String uri = Common.BASE_URL + "comment" + "/PostPhotoComment";
			VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri,
					new VolleyStringResponseListener() {

				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						loadingView.hide();
						comment_discription.setText("");
						// The count is raised and written back before the reload, so the gallery
						// record matches the server after a successful post.
						galleryCategoryData.setPhotosCommentCount(galleryCategoryData.getPhotosCommentCount() + 1);
						GalleryDataManager.getInstance().setCategoryDataAtIndex(Long.valueOf(profileId),
								galleryCategoryData, position);
						// refresh clears the list so the reply, including the new comment, fills
						// it, and needToScroll brings that comment into view.
						getCommentData(true, true);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() == null) {
						return;
					} else

					{
						commonObj.showAlertDialog("Could not post comment. Please try again.");
					}
				}
			}, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);

			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Sends the panel's trimmed text for the comment at editposition, with LikeCommentTypeId 0.
	 */
	public void editCommentActivity() {
		if (!commonObj.isNetworkAvailable()) {
			mMessageView.show();
		} else {
			loadingView.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("CommentId", String.valueOf(mDataList.get(editposition).getCommentId()));
			params.put("LikeCommentTypeId", "0");
			params.put("Description",
					edit_routeEditText.getText().toString().trim());

			String uri = Common.BASE_URL + "comment" + "/ChildCommentUpdate";
			VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri,
					new VolleyStringResponseListener() {

				@Override
				public void onResponse(String response) {
					if (getView() == null) {
						return;
					} else {
						loadingView.hide();
						commonObj.hideKeyboard(edit_routeEditText);
						if (getView() != null) {
							// Closes the panel, which is open while an edit is sent, and restores
							// the list's opacity.
							animateFriendRequestView();
							// Reads the text from the edit field again; only the adapter's row
							// gets it, and mDataList itself is not changed here.
							mListAdapter.updateEditData(editposition, edit_routeEditText.getText().toString().trim());
						}

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() == null) {
						return;
					} else

					{
						loadingView.hide();
					}
				}
			}, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);

			requestQueue.add(stringRequest);
		}

	}
}
