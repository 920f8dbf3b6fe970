/*
 * Shows one conversation, with a single user or a group, and keeps it in step with the server.
 * Rows cached in the local database under a per-conversation key are listed first. While the
 * screen is resumed, a handler polls the server every ten seconds, and each returned row passes
 * through checkAndAddToDatabase, which stores it and adds it to the list the adapter draws. An
 * outgoing message is added at once as a local row with id "0" and a random string, then posted in
 * the background. A later poll returns the server copy with the same random string, and the local
 * row takes its real id.
 */
package com.valnetia.life.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.ImageViewRoundedCenterCrop;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.ChatData;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.sqlhelperclass.ChatDatabaseHelper;
import com.valnetia.life.utils.GenerateRandomString;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * Both list listeners end up behind a PauseOnScrollListener that wraps this fragment, so onScroll
 * and onScrollStateChanged still receive the list's scroll events.
 */
public class MessageChatFragment extends BaseFragment implements OnClickListener, OnItemClickListener, OnScrollListener {
	private boolean isFromCreateGroup;
	private ListView mChatListView;
	private ImageView attachFileImageView;
	private static final String YES="yes";
	private static final String NO="no";
	private String filePath = "";
	private long otherUserProfileId;
	private String[] cameraOptionArrayStrings = {"Take Photo", "Choose from Library","Let's Meet"};
	private ItemsAdapter mMessageChatAdapter;
	private static long TIME_DIFFERENCE = 2 * 60 * 1000;
	/**
	 * Delay between polls, 10 × 1000 = 10,000 ms, used by the runnable built in startTimer.
	 */
	private static long REFRESH_TIME = 10 * 1000;
	private EditText mMessageChatEditText;
	/**
	 * Format of message dates as stored on rows and parsed back in getRelativeDateText and
	 * shouldShowDate; local rows are stamped with it in addTempChatData.
	 */
	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	public static SimpleDateFormat DATE_FORMAT_TO_SHOW = new SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.US);
	public static SimpleDateFormat TIME_FORMAT_TO_SHOW = new SimpleDateFormat("hh:mm a", Locale.US);
	
	
	private static final int CAMERA_REQUEST = 100;
	private static final int GALLERY_REQUEST = 101;
	private String captureImagePath;
	/**
	 * Backing list of the adapter: ItemsAdapter keeps this very object, so rows added here appear
	 * after notifyDataSetChanged. Index i here always matches index i in randomStrings, because
	 * checkAndAddToDatabase inserts into both lists at the same place.
	 */
	private ArrayList<ChatData> mMessageChatDataListWithExtraDate=new ArrayList<>();
	private ActionBar actionBar;
	private String otherUserNameString="";
	private String otherUserUrlString="";
	private static final String YOU_LEFT="You left";
	private static final String YOU_WERE_REMOVED="removed you";
	private static final String YOU_WERE_ADDED="added you";
	private String groupImageUrl="";
	private String groupName="";
	private int groupId=0;
	private TextView messageSendButton;
	private TextView descriptionTextView;
	private LinearLayout messageSendLayout;
	private TextView mBottomTextView; 

	/**
	 * When true, the input bar is hidden and the description text is shown instead; see
	 * setSendMessageVisibility.
	 */
	private boolean isRemoved=false;
	
	private int selfAddedMessages=0;
	/**
	 * Starts at 1 and is raised on the first request made with an empty list, so the "Loading..."
	 * overlay is shown at most once.
	 */
	private int countChecker=1;
	/**
	 * Highest server message id known so far. Zero means no server rows yet, and the poll then
	 * asks for the latest batch with LOAD_PREVIOUS instead of newer rows with LOAD_NEXT.
	 */
	private long lastId=0;
	private String lastMsg="";
	/**
	 * Id of the top row, sent as the anchor when older messages are requested.
	 */
	private long firstId=0;
	/**
	 * Values sent as the Type query parameter: 0 asks for messages before the given id, 1 for
	 * messages after it.
	 */
	private long LOAD_PREVIOUS=0;
	private long LOAD_NEXT=1;
	private LoadingView loadingView;
	private MessageView mMessageView; 
	private Handler tickerHandler;
	private Runnable tickerRunnable;
	private Date lastShownPreviousDataDate;
	/**
	 * Adapter position of the highlighted row; -1 means no row is highlighted.
	 */
	private int selectedCell=-1;
	/**
	 * Identifies this conversation's rows in the local database; built in onCreateView from the
	 * user, the other party and the group.
	 */
	private String CONVERSATION_KEY="";
	private final int MAXIMUM_ITEMS = 50;
	
	public static MessageChatFragment getInstance() {
		return new MessageChatFragment();
	}
	
	private boolean isLastMine=false;
	private boolean isPreviousLastMine=false;
	/**
	current user unique id.
	*/
	private int currentUserId=0;
	/**
	current user unique id.
	*/
	private String mUserIdString="0";
	
	/**
	 * Local message store. Every row merged by checkAndAddToDatabase is written here, and
	 * onCreateView reads the cached rows back from it.
	 */
	private ChatDatabaseHelper db;
	
	/**
	 * Reads the arguments, builds the conversation key, loads cached rows, rebuilds the lookup
	 * lists from them and binds the adapter. The arguments must hold the other user's id and name;
	 * a group id, when present, comes as a String and is parsed to an int.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		View rootView = inflater.inflate(R.layout.fragment_message_chat, container, false);
		
		db=new ChatDatabaseHelper(getActivity());
		// The login user id is a string; Integer.valueOf throws NumberFormatException unless it is
		// a decimal integer.
		currentUserId=Integer.valueOf((LoginManager.getInstance(getActivity()).getUserId()));
		mUserIdString=LoginManager.getInstance(getActivity()).getUserId();
		mChatListView = (ListView) rootView.findViewById(R.id.message_chat_listView);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		mMessageView= (MessageView) rootView.findViewById(R.id.messageView);
		mMessageChatEditText= (EditText) rootView.findViewById(R.id.message_chat_editText);
		
		messageSendLayout = (LinearLayout) rootView.findViewById(R.id.chat_layout_send_message);
		descriptionTextView= (TextView) rootView.findViewById(R.id.textView_discription);
		messageSendButton=(TextView) rootView.findViewById(R.id.message_chat_sendButton);
		messageSendButton.setOnClickListener(this);
		attachFileImageView= (ImageView) rootView.findViewById(R.id.imageView_attach_file);
		attachFileImageView.setOnClickListener(this);
		EditText msgEditText = (EditText) rootView.findViewById(R.id.message_chat_editText);
		msgEditText.setOnClickListener(this);
		mTopTextView =(TextView) rootView.findViewById(R.id.textView_top_scroll);
		mBottomTextView =(TextView)rootView.findViewById(R.id.textView_bottom_scroll);
		mHeaderView= View.inflate(getActivity(), R.layout.list_header_layout, null);
		mHeaderTextView =(TextView) mHeaderView.findViewById(R.id.textView_list_header);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.loading_spinner);
		mHeaderTextView.setOnClickListener(this);
		mHeaderView.setVisibility(View.GONE);
		mChatListView.setDivider(null);
		mChatListView.setOnItemClickListener(this);
		mTopTextView.setOnClickListener(this);
		mBottomTextView.setOnClickListener(this);
		mChatListView.setOnScrollListener(this);
		// The earlier setOnScrollListener call is replaced here. The wrapper pauses image loading
		// during touch scrolling and flings and forwards every event to this fragment.
		PauseOnScrollListener listener = new PauseOnScrollListener(mImageLoader, true, true, this);
		mChatListView.setOnScrollListener(listener);

		Bundle dataBundle = getArguments();
		otherUserProfileId = dataBundle.getLong(Common.KEY_OTHER_USER_ID);
		otherUserNameString = dataBundle.getString(Common.KEY_OTHER_USER_NAME);
		otherUserUrlString="";
		if(dataBundle.containsKey(Common.KEY_OTHER_USER_IMAGE_URL))
			otherUserUrlString=dataBundle.getString(Common.KEY_OTHER_USER_IMAGE_URL);
		if(dataBundle.containsKey(Common.KEY_GROUP_ID))
			groupId=Integer.valueOf(dataBundle.getString(Common.KEY_GROUP_ID));
		
		if (getArguments()!=null && getArguments().containsKey(MessageChatGroupDetailFragment.KEY_IS_REMOVED)){
			isRemoved=getArguments().getBoolean(MessageChatGroupDetailFragment.KEY_IS_REMOVED);
		}
		
		if(getArguments()!=null && getArguments().containsKey("KEYFROMCREATEMESSAGE"))
			isFromCreateGroup=getArguments().getBoolean("KEYFROMCREATEMESSAGE");
		// Key format is user_other_group plus "_s" for a single chat or "_g" for a group. For
		// example, user 12 talking to user 34 outside a group gives "12_34_0_s". In a group the
		// passed name and image URL describe the group and are kept as groupName and
		// groupImageUrl.
		if(groupId == 0){
			CONVERSATION_KEY=LoginManager.getInstance(getActivity()).getUserId()+"_"+otherUserProfileId+"_"+groupId+"_s";

		}
		else{
			groupImageUrl=otherUserUrlString;
			groupName=otherUserNameString;
			CONVERSATION_KEY=LoginManager.getInstance(getActivity()).getUserId()+"_"+otherUserProfileId+"_"+groupId+"_g";
		}
		// Replaces the empty initial list before the adapter is created, so the adapter and this
		// fragment share the database result.
		mMessageChatDataListWithExtraDate=db.getAllChatData(CONVERSATION_KEY);
		// onCreateView can run again on the same instance when its view is rebuilt, so both lookup
		// lists are cleared before they are filled again from the cached rows.
		randomStrings.clear();
		if(!chatImages.isEmpty()){
			chatImages.clear();
		}
		if(mMessageChatDataListWithExtraDate!=null && mMessageChatDataListWithExtraDate.size()>0){
			int size = mMessageChatDataListWithExtraDate.size();
			ChatData firstData=mMessageChatDataListWithExtraDate.get(size-1);
			for(int i=0;i<mMessageChatDataListWithExtraDate.size();i++){
				if (mMessageChatDataListWithExtraDate.get(i).getImageUrl()!=null)
					chatImages.add(mMessageChatDataListWithExtraDate.get(i).getImageUrl());
				// Local rows still waiting for the server carry id "0" and are skipped. lastId
				// therefore ends as the id of the last confirmed row in list order; ids 101, 102,
				// "0" give 102.
				if(!mMessageChatDataListWithExtraDate.get(i).getMessagesId().equalsIgnoreCase("0"))
					lastId =Long.valueOf(mMessageChatDataListWithExtraDate.get(i).getMessagesId());
				randomStrings.add(mMessageChatDataListWithExtraDate.get(i).getMessageRandomString());
			}
			// Restores the removed-from-group state from the cached activity rows before any poll
			// returns.
			checkIfRemoved();
		}
		mMessageChatAdapter = new ItemsAdapter(getActivity(), mMessageChatDataListWithExtraDate);
		
		// On older platform versions, headers must be added before setAdapter. The header stays
		// hidden until the first batch has loaded, and it shifts every list position by one.
		mChatListView.addHeaderView(mHeaderView, null, false);
		mChatListView.setAdapter(mMessageChatAdapter);
		
		setSendMessageVisibility();
		mMessageChatEditText.requestFocus();
		commonObj.showKeyboard(mMessageChatEditText);
		return rootView;
	}

	/**
	 * Toggles between the input bar and the removed-from-group description, so exactly one of the
	 * two is visible.
	 */
	private void setSendMessageVisibility() {
		if(isRemoved){
			descriptionTextView.setVisibility(View.VISIBLE);
			messageSendLayout.setVisibility(View.GONE);
		}
		else{
			descriptionTextView.setVisibility(View.GONE);
			messageSendLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds the custom action bar view set in onResume and does nothing when no custom view is
	 * set. In a group, a tap on the title opens the group details and a tap on the picture opens
	 * it full size. In a single chat, the detail icon opens the user's info. The second parameter
	 * hides the field of the same name, so the image and the listeners below use the value passed
	 * in.
	 */
	private void setActiobarTitle(String title, String otherUserUrlString){
		if(actionBar!=null){
			View v = actionBar.getCustomView();
			if(v!=null){
				TextView titleTxtView = (TextView) v.findViewById(R.id.textView_title);
				titleTxtView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(groupId!=0){
							Fragment fragment = MessageChatGroupDetailFragment.getInstance();
							Bundle bundle = new Bundle();
							bundle.putInt(MessageChatGroupDetailFragment.KEY_GROUP_ID_CHAT, groupId);
							bundle.putBoolean(MessageChatGroupDetailFragment.KEY_IS_REMOVED, isRemoved);
							bundle.putBoolean(MessageChatGroupDetailFragment.KEY_IS_FROM_CHAT, true);
							fragment.setArguments(bundle);
							activityCallback.pushFragments("", fragment,
									true, true);
						}
						
					}
				});
				ImageView titleImageView= (ImageView) v.findViewById(R.id.titleImageView);
				ImageView detailImageView= (ImageView) v.findViewById(R.id.chat_detail_image);
				if(groupId == 0){
					titleImageView.setVisibility(View.GONE);
					detailImageView.setVisibility(View.VISIBLE);
				}else{
					titleImageView.setVisibility(View.VISIBLE);
					detailImageView.setVisibility(View.GONE);
					mImageLoader.displayImage(Common.getImageUrl(otherUserUrlString, MainActivity.ImageSizeRound, MainActivity.ImageSizeRound),titleImageView,ImageLoaderDisplayOption.mDisplayImageOptions);
				}
				titleImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(groupId!=0){
							ArrayList<String> list = new ArrayList<>();
							list.add(otherUserUrlString);
							Fragment fragment = ImageDetailFragment.getInstance();
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("anyimagedetail", list);
							bundle.putInt("imageposition", 0);
							fragment.setArguments(bundle);
							activityCallback.pushFragments("", fragment,
									true, true);

						}
					}
				});
				detailImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(groupId==0){
							Fragment fragment = SingleUserInfoFragment.getInstance();
							Bundle bundle = new Bundle();
							bundle.putLong(Common.KEY_OTHER_USER_ID, otherUserProfileId);
							bundle.putString(Common.KEY_OTHER_USER_NAME, otherUserNameString);
							bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, otherUserUrlString);
							fragment.setArguments(bundle);
							activityCallback.pushFragments("", fragment,
									true, true);
						}
					}
				});
				// A group title is shown whole, and a single chat shows only the first word of the
				// name: "Ana Lee" becomes "Ana".
				if(groupId>0){
					titleTxtView.setText( title);
				}else
				{
					// split drops trailing empty strings, so a title of only spaces yields an
					// empty array; the length check covers that case.
					String[] split = title.split(" ");
					if(split.length>0){
						titleTxtView.setText( split[0]);
					}
				}
			}
		}
	}
	
	
	/**
	 * Reverses what onResume set up: it shows the tabs again, removes the custom bar view, stops
	 * polling, clears the on-screen flags and unregisters the wifi receiver. Unregistering a
	 * receiver that is not registered throws, so this depends on the matching registerReceiver in
	 * onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((MainActivity)getActivity()).showTabs();
		if(actionBar!=null)
			actionBar.setCustomView(null);
		if(commonObj.isNetworkAvailable()){
		}
		stopTimer();
		Common.isMessageChatFragment=false;
		Common.chatscreenProfileId="";
		getActivity().unregisterReceiver(broadcastReceiver);

		// Clears any place kept on the activity so it is not sent again as a location message on
		// the next resume.
		if(getActivity()!=null)
		((MainActivity)getActivity()).setmPlaceData(null);
		
		Common.hideSoftKeyboard(getActivity(), mMessageChatEditText);
	}
	
	/**
	 * Sets the custom action bar and its title, restarts polling (the first poll runs at once),
	 * marks this chat as on screen in Common and registers for wifi supplicant changes. It also
	 * cancels every notification shown through this app's NotificationManager.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).hideTabs();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.message_chat_custom_action_bar);
		if(groupId==0){
			setActiobarTitle(otherUserNameString,otherUserUrlString);
		}else{
			setActiobarTitle(groupName,groupImageUrl);
		}
		mMessageChatAdapter.notifyDataSetChanged();
		startTimer();
		Common.isMessageChatFragment=true;
		Common.chatscreenProfileId=String.valueOf(otherUserProfileId);
		NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		// A place left on the activity is posted into the chat as a Location message with the
		// place's vicinity as its text; uploadData then attaches the place's coordinates to the
		// request.
		if(((MainActivity)getActivity()).getmPlaceData() != null){
			placeData = ((MainActivity)getActivity()).getmPlaceData();
			if(placeData!=null){
				addTempChatData(placeData.getVicinity(), "Location", "", true);		
			}
		}
		
	}

	@Override
	public void locationUpdated(Location location) {
		mcurrentLocation = location;

	}
	private Location mcurrentLocation;
	
	/**
	 * Creates the handler on the calling thread, normally the main thread, so the runnable and its
	 * Volley requests start there. run() is called directly, so the first poll happens right away
	 * and each run schedules the next.
	 */
	private void startTimer() {
		tickerHandler = new Handler();
		tickerRunnable = new Runnable() {
			@Override
			public void run() {
				if(lastId==0)
					getData(LOAD_PREVIOUS,lastId);
				else
					getData(LOAD_NEXT,lastId);
				// The next run is scheduled as soon as the request is queued, not when its
				// response arrives.
				tickerHandler.postDelayed(tickerRunnable, REFRESH_TIME);
			}
		};
		tickerRunnable.run();
	}

	/**
	 * Expects startTimer to have run since the last stopTimer; tickerHandler is null otherwise.
	 */
	private void stopTimer() {
		tickerHandler.removeCallbacks(tickerRunnable);
		tickerRunnable = null;
		tickerHandler = null;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
		 inflater.inflate(R.menu.main, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// When the chat was opened right after creating a group, two fragments are popped
				// instead of one.
				if(isFromCreateGroup){
					activityCallback.popFragments();
					activityCallback.popFragments();
				}else
					activityCallback.popFragments();
				handled=true;
				break;

		}
		return handled;
	}
	
	/**
	 * Runs on the background thread of SendPictureMessage. For a picture, it compresses the file
	 * into a temporary PNG in the cache directory and returns "" without sending if that fails. It
	 * then posts a multipart form with the text, the random string, the group and the receiver,
	 * and returns the response body. Exceptions from the HTTP call reach the caller, and the
	 * temporary file is deleted in every path after it was created.
	 */
	private String uploadData(String message,String randomString, String mediaType, String imageUrl) throws Exception { 

		String url = Common.BASE_URL + "message/PostInsertPictureMessage";
		File outputFile = null;
		if(imageUrl!=null && imageUrl.length()>0){
			final File file =new File(imageUrl);
			File outputDir = getActivity().getCacheDir();
			try {
				outputFile = File.createTempFile("image", ".png", outputDir);
				boolean isDone = ImageUtils.compressImage(file.getAbsolutePath(), outputFile.getAbsolutePath());
				if(!isDone){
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
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(url);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		if(outputFile!=null)
			builder.addBinaryBody("FileName", outputFile, ContentType.MULTIPART_FORM_DATA, outputFile.getName());
		builder.addTextBody("ParentMessageId", "0");
		builder.addTextBody("MessageDescription", message, ContentType.create(
                "text/plain", MIME.UTF8_CHARSET));
		builder.addTextBody("MessageRandomString", randomString);
		builder.addTextBody("GroupId", String.valueOf(groupId));
		// Read once into a local so that the UI thread clearing placeData cannot change it while
		// the request is built. Any message sent while a place is set carries the place fields,
		// including text messages.
		GooglePlaceNearByData sharedPlace = placeData;
		if(sharedPlace != null){
			builder.addTextBody("SharedLocation", sharedPlace.getVicinity());
			builder.addTextBody("Latitude", sharedPlace.getLocation().getLat());
			builder.addTextBody("Longitude", sharedPlace.getLocation().getLng());
		}
		// Group messages go to the group, so the receiver id is sent as "0".
		if(groupId == 0)
			builder.addTextBody("ToUserProfileId", String.valueOf(otherUserProfileId));
		else
			builder.addTextBody("ToUserProfileId", "0");
		HttpEntity entity = builder.build();
		httppost.setEntity(entity);
		// Request and response both pass through LoginManager, which adds the default headers and
		// reads back the response headers, as the Volley requests in this class also do.
		LoginManager.getInstance(getActivity()).addDefaultHeadersToPost(httppost);
		System.out.println( "executing request " + httppost.getRequestLine() );
		HttpResponse response;
		try {
			response = httpclient.execute( httppost );
			LoginManager.getInstance(getActivity()).handleResponseHeader(response);
			return EntityUtils.toString(response.getEntity());
		} finally {
			if(outputFile!=null)
				outputFile.delete();
			httpclient.getConnectionManager().shutdown();
		}
	}

	public void loadPreviousData(){
		// Uses the id of the top row as the anchor for LOAD_PREVIOUS; the list must not be empty
		// here.
		firstId=Long.valueOf(mMessageChatDataListWithExtraDate.get(0).getMessagesId());
		getData(LOAD_PREVIOUS,firstId);
	}
	
	/**
	 * Queues one GET for conversation rows before or after messageId. For example, type 1, id 120,
	 * other user 34 and group 0 give
	 * "...MessagesConversationById?MessageId=120&ToUserProfileId=34&Type=1&GroupId=0". Without a
	 * network connection the request is not queued and the message view is shown instead.
	 */
	public void getData(final Long type,final long messageId){
		StringRequest sr = null;
		final String uri = Common.BASE_URL+"message/MessagesConversationById?MessageId="+String.valueOf(messageId)+"&ToUserProfileId="+String.valueOf(otherUserProfileId)+"&Type="+type+"&GroupId="+groupId;
			try {
				CommonApplication.getInstance().logDebug(uri);
				sr = new StringRequest(Request.Method.GET, uri, new Listener<String>(){

					@Override
					public void onResponse(String response) {
						// The response can arrive after the view is destroyed; the view fields
						// used below are then stale, so the result is dropped.
						if(getView()==null)return;
						CommonApplication.getInstance().logDebug(response);
						loadingView.hide();
						if(getView()!=null)
							parseResponseGetData(response,type,messageId);

					}
				}, new ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						if(getView()==null)return;
						CommonApplication.logErrorAPI(uri, error);
						loadingView.hide();


					}
				}){

					protected Response<String> parseNetworkResponse(NetworkResponse response) {
						LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
						return super.parseNetworkResponse(response);
					}

					public Map<String, String> getHeaders() throws AuthFailureError {
						return LoginManager.getInstance(getActivity()).getDefaultHeaders();
					}
				};
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			sr.setRetryPolicy(new HHRetryPolicy());
			if(commonObj.isNetworkAvailable()){
				// The loading overlay covers only the very first request on an empty chat; polls
				// after that run silently.
				if(mMessageChatDataListWithExtraDate.size()==0 && countChecker==1){
					countChecker++;
					loadingView.showWithText("Loading...");
				}
				requestQueue.add(sr);
			}else{
				mMessageView.show();
			}
	}
	/**
	 * Parses the body into ChatData rows with Gson and merges them. Older batches go through
	 * checkAndAddToDatabase with isPrevious set, and newer batches are appended while lastId moves
	 * up. In a group, the removal state and the title are refreshed from the newest row after
	 * every response.
	 */
	private void parseResponseGetData(String response,Long type,long messageId) {
		ChatData[] mChatData = new Gson().fromJson(response, ChatData[].class);
		// With lastId already set, each older row is inserted at index 0 in turn, so a batch [a,
		// b, c] ends up on top as c, b, a. On the first load (lastId 0) the rows are appended in
		// array order.
		if(mChatData.length>0 && type==LOAD_PREVIOUS){
			for(int i=0;i<mChatData.length;i++){
				checkAndAddToDatabase(mChatData[i], false, true);
			}
			// A first load from id 0 sets lastId from the newest row and shows the header so older
			// rows can be requested.
			if(messageId==0){
				lastId =Long.valueOf(mMessageChatDataListWithExtraDate.get(mMessageChatDataListWithExtraDate.size()-1).getMessagesId());
				if(mMessageChatDataListWithExtraDate.get(mMessageChatDataListWithExtraDate.size()-1).getGroupId()!=0)
					lastMsg=mMessageChatDataListWithExtraDate.get(mMessageChatDataListWithExtraDate.size()-1).getMsgDesc();
				mMessageChatAdapter.notifyDataSetChanged();
				mHeaderView.setVisibility(View.VISIBLE);
			}else{
				mMessageChatAdapter.notifyDataSetChanged();
			}
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderTextView.setVisibility(View.VISIBLE);
			// A batch of fewer than 50 rows hides the header, so the load-older control stays only
			// after a batch of 50 or more.
			if(mChatData.length<50)
				mHeaderView.setVisibility(View.GONE);
		}else if(mChatData.length>0 && type==LOAD_NEXT){
			if(mChatData!=null && mChatData.length>0){
				for(int i=0;i<mChatData.length;i++){
					
						// lastId becomes the highest id in the batch: lastId 120 with ids 121 and
						// 123 gives 123, and the next poll asks for rows after 123.
						if(Long.valueOf(mChatData[i].getMessagesId())>lastId)
							lastId=Long.valueOf(mChatData[i].getMessagesId());
						checkAndAddToDatabase(mChatData[i], false);
				}
				mMessageChatAdapter.notifyDataSetChanged();
			}

		}
		if(groupId!=0 && mMessageChatDataListWithExtraDate!=null && mMessageChatDataListWithExtraDate.size()>0){
			checkIfRemoved();
			ChatData lastData = mMessageChatDataListWithExtraDate.get(mMessageChatDataListWithExtraDate.size()-1);
			// Another member may have renamed the group or changed its picture; the newest row
			// carries the current values, and the title is rebound only when one of them differs.
			if((lastData.getGroupName()!=null && !lastData.getGroupName().equals(groupName))||(lastData.getGroupImageUrl()!=null && !lastData.getGroupImageUrl().equals(groupImageUrl))){
				groupName=lastData.getGroupName();
				groupImageUrl=lastData.getGroupImageUrl();
				setActiobarTitle(groupName,groupImageUrl);
			}
		}
		
	}
	
	/**
	Check if user has left or is removed from group or not
	If yes then show the description of the screen.
	*/
	void checkIfRemoved(){
		if(groupId==0)
			return;
		// Walks from the newest row back and stops at the first activity row that says the user
		// left, was removed or was added. Rows with group message id 8 are ordinary group messages
		// and are skipped. With "X removed you" followed later by "Y added you", the scan meets
		// the added row first and leaves sending enabled. An activity row matching none of the
		// phrases clears the flag and the scan goes on.
		for(int i=mMessageChatDataListWithExtraDate.size()-1;i>=0;i--){
			ChatData lastData = mMessageChatDataListWithExtraDate.get(i);
			if(lastData.getMsgDesc()!=null){
				if(lastData.getDefaultGroupMessageId()!=8){
					if(lastData.getMsgDesc().indexOf(YOU_LEFT)>=0 || lastData.getMsgDesc().indexOf(YOU_WERE_REMOVED)>=0){
						isRemoved=true;
						setSendMessageVisibility();
						break;
					}else if(lastData.getMsgDesc().indexOf(YOU_WERE_ADDED)>=0){
						isRemoved=false;
						setSendMessageVisibility();
						break;

					}else isRemoved=false;
				}
			}
		}
	}
	
	/**
	Check the array list if the object exists or not.
	*/
	private void checkAndAddToDatabase(ChatData msg, boolean isNew){
		// Same as the three-argument form with isPrevious false, so new rows are appended at the
		// end.
		checkAndAddToDatabase(msg, isNew,false);
	}
	/**
	 * Adds the message to the list and database, or updates a pending message with its server id.
	 * @param msg
	 * @param isNew true for a message created locally
	 * @param isPrevious true when older messages are loaded, they are inserted at the top
	 */
	void checkAndAddToDatabase(ChatData msg, boolean isNew, boolean isPrevious){
		// A row without a random string can only be matched by its message id; when that id is
		// already listed, the row is dropped. Otherwise it gets a fresh four-character string so
		// it can take its place in randomStrings.
		if(msg.getMessageRandomString()==null ||msg.getMessageRandomString().length()==0){
			boolean shouldReturn=false;
			for(int i=0;i<mMessageChatDataListWithExtraDate.size();i++)
			{
				if(TextUtils.equals(mMessageChatDataListWithExtraDate.get(i).getMessagesId(), msg.getMessagesId()))
				{
					shouldReturn=true;
					break;
				}
			}
			if(shouldReturn)
				return;
			msg.setMessageRandomString(GenerateRandomString.randomString(4));
		}
		
		// For rows from the server, a known random string means either a duplicate or the server
		// copy of a local pending row. Only the pending case changes anything: a stored row with
		// id "0" takes the real id, for example 130, and its cleared upload status hides the
		// spinner. In both cases no row is added. The index from randomStrings is used on the list
		// directly, which depends on the two lists staying aligned.
		if(isNew==false && randomStrings.contains(msg.getMessageRandomString())){
			int position = randomStrings.indexOf(msg.getMessageRandomString());
			if(!msg.getMessagesId().equalsIgnoreCase("0") && mMessageChatDataListWithExtraDate.get(position).getMessagesId().equalsIgnoreCase("0")){
				mMessageChatDataListWithExtraDate.get(position).setMessagesId(msg.getMessagesId());
				mMessageChatDataListWithExtraDate.get(position).setUploadStatus(null);
				db.updateChatData(msg, CONVERSATION_KEY);
				mMessageChatAdapter.notifyDataSetChanged();
			}
			return;
		}
		else{
			// chatImages only grows here; it feeds the image viewer and follows arrival order,
			// even for rows inserted at the top.
			if (msg.getImageUrl()!=null)
				chatImages.add(msg.getImageUrl());
			db.addChat(msg, CONVERSATION_KEY);
			// Rows go on top only for an older-load once lastId is set; on a first load they are
			// appended.
			if(isPrevious && lastId!=0){
				mMessageChatDataListWithExtraDate.add(0, msg);
				randomStrings.add(0, msg.getMessageRandomString());
			}else{
				mMessageChatDataListWithExtraDate.add(msg);
				randomStrings.add(msg.getMessageRandomString());
			}
		}
	}

	/**
	 * Reached through the PauseOnScrollListener wrapper; image loading is paused during touch
	 * scrolls and flings and resumed when the list comes to rest.
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			mImageLoader.resume();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mImageLoader.pause();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mImageLoader.pause();
			break;
		}
	}

	/*
	 * TOP BUTTON 
	 */
	private static final int MAX_SCROLL_DIFF = 5;
	/**
	 * Starts at -1, so the first onScroll call always counts as a move down by one row.
	 */
	private int oldFirstVisibleItem = -1;
	/**
	 * Static, so the count is shared by all instances of this class and carries over into the next
	 * chat screen.
	 */
	private static int total_moved = 0;
	private TextView mTopTextView, mHeaderTextView;
	private View mHeaderView;
	private ProgressBar mHeaderProgressBar;
	private Date mLastShownDate;
	/**
	 * Decides whether to offer the jump-to-top or jump-to-bottom button. Only lists with more than
	 * ten rows beyond the visible ones are tracked. Moves in one direction add up in total_moved:
	 * positive when scrolling down, negative when scrolling up. A change of direction resets it to
	 * 0.
	 */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
			final int totalItemCount) {
		if(firstVisibleItem != oldFirstVisibleItem && totalItemCount>(visibleItemCount+10)){
		   // Example: with oldFirstVisibleItem at 20 and total_moved at 0, a move to 27 gives 0 -
		   // (20 - 27) = 7. That is above MAX_SCROLL_DIFF, so the bottom button appears.
		   if (firstVisibleItem > oldFirstVisibleItem) {
				if (total_moved >= 0)
					total_moved -= oldFirstVisibleItem - firstVisibleItem;
				else
					total_moved = 0;
			} else if (firstVisibleItem < oldFirstVisibleItem) {
				if (total_moved <= 0) {
					total_moved -= oldFirstVisibleItem - firstVisibleItem;
				} else
					total_moved = 0;
			}

			if (total_moved == 0) {
				setVisibilityTopBottomView(false, false);
			} else if (total_moved > MAX_SCROLL_DIFF) {
				setVisibilityTopBottomView(false, true);
			} else if (total_moved < -MAX_SCROLL_DIFF) {
				setVisibilityTopBottomView(true, false);
			}
			oldFirstVisibleItem = firstVisibleItem;
			// At either end of the list both buttons are hidden, whatever the count says.
			if (totalItemCount <= firstVisibleItem + visibleItemCount) {
				setVisibilityTopBottomView(false, false);
			} else if (firstVisibleItem == 0) {
				setVisibilityTopBottomView(false, false);
			}
		}

	}

	/**
	 * Each flag maps to VISIBLE or GONE, so passing false twice hides both buttons.
	 */
	private void setVisibilityTopBottomView(boolean isTopVisible,
			boolean isBottomVsible) {

		mTopTextView.setVisibility(isTopVisible ? View.VISIBLE : View.GONE);
		mBottomTextView.setVisibility(isBottomVsible?View.VISIBLE : View.GONE);
	}

	
	/**
	 * Formats a stored date as, for example, "Mar 4, 2024 11:30 PM", and uses "Today" or
	 * "Yesterday" plus the time when the date is zero or one calendar day back. Only dates in the
	 * same year within one month, or from December when it is now January, are checked. If the
	 * date cannot be parsed, the exception comes before the first assignment, so "" is returned.
	 */
	private String getRelativeDateText(String dateString) {
        String dateToReturn = "";
        try {
            dateToReturn = DATE_FORMAT_TO_SHOW.format(DATE_FORMAT.parse(dateString));
            Calendar calendar =  Calendar.getInstance();
            calendar.setTime(DATE_FORMAT.parse(dateString));
            Calendar currentDate = Calendar.getInstance();
            int thisMonth = currentDate.get(Calendar.MONTH);
            // Covers the turn of the year: a date in December and now in January. A date on Dec 31
            // seen on Jan 1 gives one day and shows "Yesterday".
            if(currentDate.get(Calendar.YEAR)-calendar.get(Calendar.YEAR)==1){
                if(thisMonth == Calendar.JANUARY && calendar.get(Calendar.MONTH) == Calendar.DECEMBER){
                    long days = daysBetween(calendar.getTime(), currentDate.getTime());
                    if(days == 1){
                        dateToReturn = "Yesterday "+ TIME_FORMAT_TO_SHOW.format(calendar.getTime());
                    }else if(days == 0){
                        dateToReturn = "Today "+ TIME_FORMAT_TO_SHOW.format(calendar.getTime());
                    }
                }
            }else if(currentDate.get(Calendar.YEAR)-calendar.get(Calendar.YEAR)==0 && (currentDate.get(Calendar.MONTH)-calendar.get(Calendar.MONTH)<=1)){
                // Month difference of at most one, so a date on the last day of the previous month
                // still counts as "Yesterday".
                long days = daysBetween(calendar.getTime(), currentDate.getTime());
                if(days == 1){
                    dateToReturn = "Yesterday "+ TIME_FORMAT_TO_SHOW.format(calendar.getTime());
                }else if(days == 0){
                    dateToReturn = "Today "+ TIME_FORMAT_TO_SHOW.format(calendar.getTime());
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateToReturn;
    }
	
	/**
	 * Truncates to local midnight, so two times on the same day compare as equal.
	 */
	private static Calendar getDatePart(Date date){
	    Calendar cal = Calendar.getInstance();      // get calendar instance
	    cal.setTime(date);                          
	    cal.set(Calendar.HOUR_OF_DAY, 0);           // set hour to midnight
	    cal.set(Calendar.MINUTE, 0);                // set minute in hour
	    cal.set(Calendar.SECOND, 0);                // set second in minute
	    cal.set(Calendar.MILLISECOND, 0);           // set millis in second

	    return cal;                                 // return the date part
	}

	/**
	 * Counts whole calendar days by moving the start forward one day at a time until it is no
	 * longer before the end. For Dec 31 23:00 to Jan 1 00:10 the result is 1. A start on or after
	 * the end gives 0.
	 */
	private static long daysBetween(Date startDate, Date endDate) {  
		
	    Calendar sDate = getDatePart(startDate);
	    Calendar eDate = getDatePart(endDate);

	    long daysBetween = 0;
	    while (sDate.before(eDate)) {
	        sDate.add(Calendar.DAY_OF_MONTH, 1);
	        daysBetween++;
	    }
	    return daysBetween;
	}
	

	
	/**
	 * A tap on a row only hides the keyboard.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		commonObj.hideKeyboard(mMessageChatEditText);
	}
	
	private void clearSelectedCell(){
		// Converts the adapter position to a child index among the visible rows. When the row is
		// off screen, no child is found and selectedCell keeps its value.
		View v=mChatListView.getChildAt(selectedCell-mChatListView.getFirstVisiblePosition());
		if(v!=null){
			selectedCell=-1;
			v.setBackgroundColor(getResources().getColor(R.color.White));
		}
	}
	
	/**
	 * Copies the text of the row at selectedCell; selectedCell must be a valid index into the
	 * list. Below API 11 it uses the text clipboard, and from API 11 it uses a ClipData whose
	 * label is the message text as well.
	 */
	@SuppressLint("NewApi") 
	void copyToClipBoard(){
		if(Build.VERSION.SDK_INT<11){
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
			clipboard.setText(mMessageChatDataListWithExtraDate.get(selectedCell).getMessageDescription());
		}else{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText(mMessageChatDataListWithExtraDate.get(selectedCell).getMessageDescription(), mMessageChatDataListWithExtraDate.get(selectedCell).getMessageDescription());
			clipboard.setPrimaryClip(clip);
		}
	}
	void forward(){
	}
	
	
	private ActionMode mActionMode;

	/**
	 * Contextual bar for a highlighted row: both handled items act on selectedCell and then finish
	 * the mode, and finishing clears the highlight through onDestroyActionMode.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

	    // Called when the action mode is created; startActionMode() was called
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	        // Inflate a menu resource providing context menu items
	        MenuInflater inflater = mode.getMenuInflater();
	        inflater.inflate(R.menu.menu_message_chat, menu);
	        return true;
	    }

	    // Called each time the action mode is shown. Always called after onCreateActionMode, but
	    // may be called multiple times if the mode is invalidated.
	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        return false; // Return false if nothing is done
	    }

	    // Called when the user selects a contextual menu item
	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        boolean handled=true;
	        switch (item.getItemId()) {
	            case R.id.menu_copy:
	                copyToClipBoard();
	                mode.finish(); // Action picked, so close the CAB
	                handled=true;
	                break;
	            case R.id.menu_next:
	                forward();
	                mode.finish(); // Action picked, so close the CAB
	                handled=true;
	                break;
	            default:
	                handled=false;
	                break;
	        }
	        return handled;
	    }

	    // Called when the user exits the action mode
	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	    	clearSelectedCell();
	        mActionMode = null;
	    }
	};

	// Enables sending only while the wifi supplicant is connected
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the extra is missing it counts as disconnected, so both the send button and the
			// attach button are disabled.
			if(intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)){
				if(intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false)){
					messageSendButton.setEnabled(true);
					attachFileImageView.setEnabled(true);
				}else{
					messageSendButton.setEnabled(false);
					attachFileImageView.setEnabled(false);
				}
			}
		}
	};
	
	/**
	 * Caches the subviews of one row; it is stored as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		LinearLayout chatMessageLayout;
		LinearLayout chatTopLayout;
		RelativeLayout chatBubbleMessageLayout;
		ProgressBar progressBar;
		TextView messageChatGroupActivityTextView;
		TextView messageChatTextView;
		TextView messageChatDateTextView;
		TextView userNameTextView;
		CircularImageView leftImageview;
		ImageViewRoundedCenterCrop mediaImageView;
		View extraView;
		TextView mLocationShareText;
	}
	/**
	 * Adapter for the chat message rows: own messages, messages of other users and group activity messages.
	 */
	public class ItemsAdapter extends BaseAdapter {
		/**
		 * Same object as the fragment's list, so the adapter never copies rows and sees them once
		 * notifyDataSetChanged runs.
		 */
		ArrayList<ChatData> list;
		Context context;
		int commentId;

		/**
		 * Sizes in pixels, read once. getDimension values are truncated by the cast, while
		 * getDimensionPixelSize rounds.
		 */
		int paddingLeftNormal;
		int paddingLeftExtra;
		int paddingTop;
		int imageSize;
		int mediaImageWidth;
		int mediaImageHeight;


		public ItemsAdapter(FragmentActivity activity, ArrayList<ChatData> mChatDataList) {
			this.list = mChatDataList;
			this.context=activity;
			this.paddingLeftNormal=(int) getResources().getDimension(R.dimen.row_message_textview_padding_left);
			this.paddingLeftExtra=(int) getResources().getDimension(R.dimen.row_message_textview_padding_left_extra);
			this.paddingTop=(int) getResources().getDimension(R.dimen.row_message_textview_padding);
			this.imageSize=getResources().getDimensionPixelSize(R.dimen.row_message_image_size);
			mediaImageWidth=(int) getResources().getDimension(R.dimen.row_message_media_image_width);
			mediaImageHeight=(int) getResources().getDimension(R.dimen.row_message_media_image_height);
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
			// Positions double as ids, so an id belongs to a place in the list and not to a
			// message.
			return position;
		}

		/**
		 * The date is shown on the last row and wherever the sender changes between this row and
		 * the next. The last-row check comes first, so position + 1 never runs past the list.
		 * Otherwise the times are compared in whole minutes: 10:05 followed by 10:06 gives 1 and shows
		 * the date, while two rows in the same minute give 0 and hide it. An unparseable date
		 * hides it.
		 */
		private boolean shouldShowDate(int position) {
			if(position==getCount()-1 || (isMine(position)==true && isMine(position+1)==false))
				return true;
			
			if(isMine(position)==false && isMine(position+1)==true)
				return true;
			try {
				Calendar d1Calendar =  Calendar.getInstance();
				d1Calendar.setTime(DATE_FORMAT.parse(list.get(position).getMessageDate()));
				Calendar d2Calendar =Calendar.getInstance();
				d2Calendar.setTime(DATE_FORMAT.parse(list.get(position+1).getMessageDate()));
				// Both times are reduced to whole minutes before subtracting, so rows within the
				// same minute give 0 and the date stays hidden.
				long diffInMin = d1Calendar.getTimeInMillis()/60000 - d2Calendar.getTimeInMillis()/60000;
				if(diffInMin!=0) return true; else
					return false;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Compares the sender id with the login user id as strings, ignoring case.
		 */
		private boolean isMine(int position) {
			if(list.get(position).getFromUserProfileId().equalsIgnoreCase(mUserIdString))
				return true; 
			else
				return false;
		}


		/**
		 * Inflates a row only when there is no view to recycle, then binds it in one of three
		 * ways. A group id of 0 gives a one-to-one bubble, and group message id 8 gives a group
		 * bubble with the sender's own avatar. Any other group row gives a centred activity line
		 * without a date.
		 */
		@Override
		public View getView(int position,View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_message_chat, parent, false);
				holder = new ViewHolder();
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_image_upload);
				holder.chatTopLayout = (LinearLayout) convertView.findViewById(R.id.chat_top_layout);
				holder.chatMessageLayout=(LinearLayout) convertView.findViewById(R.id.message_layout);
				holder.chatBubbleMessageLayout=(RelativeLayout) convertView.findViewById(R.id.message_relative_bubble_layout);
				holder.messageChatTextView=(TextView) convertView.findViewById(R.id.message_chat_textView);
				holder.userNameTextView=(TextView) convertView.findViewById(R.id.message_chat_user_name);
				holder.extraView=convertView.findViewById(R.id.chatExtraView);
				holder.leftImageview=(CircularImageView) convertView.findViewById(R.id.chatLeftImageView);
				holder.mediaImageView=(ImageViewRoundedCenterCrop) convertView.findViewById(R.id.message_chat_imageView);
				holder.messageChatDateTextView=(TextView) convertView.findViewById(R.id.message_chat_dateTextView);
				holder.messageChatGroupActivityTextView=(TextView) convertView.findViewById(R.id.message_chat_group_activityTextView);
				holder.messageChatTextView.setTypeface(commonObj.getDefaultFontOne());
				holder.messageChatDateTextView.setTypeface(commonObj.getDefaultFontOne());
				holder.messageChatGroupActivityTextView.setTypeface(commonObj.getDefaultFontOne());
				holder.userNameTextView.setTypeface(commonObj.getDefaultFontOne());
				holder.mLocationShareText=(TextView) convertView.findViewById(R.id.message_share_location_textView);
				holder.mLocationShareText.setTypeface(commonObj.getDefaultFontOne());
				// The avatar is loaded only when the row view is first created; a recycled row
				// keeps that image unless a branch below loads a new one.
				mImageLoader.displayImage(Common.getImageUrl(otherUserUrlString,MainActivity.ImageSizeRound,MainActivity.ImageSizeRound), holder.leftImageview, ImageLoaderDisplayOption.mDisplayImageOptions);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			/*code to highlight selected cell
			 * 
			 */
			convertView.setId(position);
			// The background must be set in both cases, because a recycled view may still show the
			// highlight of another position.
			if(selectedCell==position){
				convertView.setBackgroundColor(getResources().getColor(R.color.LightGray));
			}else {
				convertView.setBackgroundColor(0);
			}
			
			final ChatData data = list.get(position);
			holder.messageChatDateTextView.setVisibility(shouldShowDate(position) ? View.VISIBLE : View.GONE);
			boolean isMine = isMine(position);
			holder.messageChatDateTextView.setGravity(isMine ? Gravity.RIGHT:Gravity.LEFT);
			// Both are hidden first so a recycled view does not keep the layout of its previous
			// row; the branches below show what they need.
			holder.chatTopLayout.setVisibility(View.GONE);
			holder.messageChatGroupActivityTextView.setVisibility(View.GONE);

			holder.messageChatDateTextView.setText(getRelativeDateText(data.getMessageDate()));
			
			// A tap on the avatar opens the profile of the row's sender, not of the chat partner.
			holder.leftImageview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();

					Bundle devicebundle = new Bundle();
					devicebundle.putString("useruniquename", data.getFromUserProfileId());
					fragmen_profile.setArguments(devicebundle);			
					activityCallback.pushFragments("",
							fragmen_profile, true, true);	
				}
			});
			
			if (data.getGroupId() == 0) // case of individual messages
			{

				holder.messageChatGroupActivityTextView.setVisibility(View.GONE);
				holder.chatTopLayout.setVisibility(View.VISIBLE);
				// Own messages get the "mine" bubble with no avatar and no name; otherwise the
				// avatar and the sender's name are shown.
				if(Integer.valueOf(data.getFromUserProfileId()).equals(currentUserId)){
					holder.leftImageview.setVisibility(View.GONE);
					holder.userNameTextView.setVisibility(View.GONE);
					holder.chatBubbleMessageLayout.setBackgroundResource(R.drawable.bubble_mine);
					holder.chatBubbleMessageLayout.setPadding(paddingLeftNormal, paddingTop, paddingLeftExtra, paddingTop);
					holder.extraView.setVisibility(View.VISIBLE);
					holder.chatTopLayout.setPadding(MainActivity.ImageSizeRoundL, 0, 0, 0);
				}else{
					holder.leftImageview.setVisibility(View.VISIBLE);
					holder.userNameTextView.setVisibility(View.VISIBLE);
					holder.chatBubbleMessageLayout.setBackgroundResource(R.drawable.bubble_someone);
					holder.chatBubbleMessageLayout.setPadding(paddingLeftExtra+paddingLeftNormal, paddingTop, paddingLeftNormal, paddingTop);
					holder.chatTopLayout.setPadding(0, 0, MainActivity.ImageSizeRoundL, 0);
					// With no image URL in the arguments, the first received message supplies it.
					// Once stored in the field, later rows skip this load.
					if(otherUserUrlString.length()==0)
					{
						otherUserUrlString=data.getCoverPictureURL();
						mImageLoader.displayImage(Common.getImageUrl(otherUserUrlString,MainActivity.ImageSizeRoundL,MainActivity.ImageSizeRoundL), holder.leftImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
					}
					holder.userNameTextView.setText(data.getFromUserName());
					holder.extraView.setVisibility(View.GONE);
				}
				
				// Media types are "Text" and "Media"; any other type, such as "Location", is drawn
				// as a static map image with the place text below it.
				if(data.getMediaType().equals("Text")){
					holder.progressBar.setVisibility(View.GONE);
					holder.mediaImageView.setVisibility(View.GONE);
					holder.messageChatTextView.setVisibility(View.VISIBLE);
					holder.mLocationShareText.setVisibility(View.GONE);
				}
				else if (data.getMediaType().equals("Media")){
					holder.mediaImageView.setVisibility(View.VISIBLE);
					holder.messageChatTextView.setVisibility(View.GONE);
					holder.mediaImageView.setTag(data.getImageUrl());
					holder.mLocationShareText.setVisibility(View.GONE);
					if(data.getImageUrl().contains("file:")){
						holder.mediaImageView.setScaleType(ScaleType.CENTER_CROP);
						mImageLoader.displayImage(data.getImageUrl(), holder.mediaImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
					}else
						mImageLoader.displayImage(Common.getImageUrl(data.getImageUrl(),mediaImageWidth,mediaImageHeight), holder.mediaImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
					// Status "0" marks a row still being uploaded, set in addTempChatData. It is
					// cleared when the server copy is merged or when the send fails.
					if(data.getUploadStatus()!=null && data.getUploadStatus().equals("0"))
						holder.progressBar.setVisibility(View.VISIBLE);
					else
						holder.progressBar.setVisibility(View.GONE);
				}
				else{
					holder.mediaImageView.setVisibility(View.VISIBLE);
					holder.messageChatTextView.setVisibility(View.GONE);
					holder.mLocationShareText.setVisibility(View.VISIBLE);
					// Format "%s%s,%s%s%s" joins the map prefix, latitude, a comma, longitude, the
					// zoom and size parameters, and the key. Latitude 1.5 and longitude 2.5 give
					// "...markers=1.5,2.5&zoom=15&size=" followed by the row image width and
					// height.
					final String url = String.format("%s%s,%s%s%s",
					        "http://maps.google.com/maps/api/staticmap?markers=",
					        data.getLatitude(),
					        data.getLongitude(),
					        "&zoom=15&size="+(int) getResources().getDimension(R.dimen.row_message_media_image_width) + "x" + (int) getResources().getDimension(R.dimen.row_message_media_image_height) + "&sensor=false",
					        "&key="+getActivity().getResources().getString(R.string.place_key));
					holder.mediaImageView.setScaleType(ScaleType.CENTER_CROP);
					mImageLoader.displayImage(url, holder.mediaImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
					holder.mLocationShareText.setText(data.getMessageDescription());
				}
				
				// Set for every media type, though the text view is visible only for "Text" rows.
				holder.messageChatTextView.setText(data.getMessageDescription());

			} else if (data.getDefaultGroupMessageId() == 8) {
				// Same layout as a one-to-one bubble, with two differences. The avatar always
				// comes from the message's own picture URL, which also overwrites
				// otherUserUrlString. Text is read from getMsgDesc instead of
				// getMessageDescription.
				holder.messageChatGroupActivityTextView.setVisibility(View.GONE);
				holder.chatTopLayout.setVisibility(View.VISIBLE);
				if (Integer.valueOf(data.getFromUserProfileId()).equals(currentUserId)) {
					holder.leftImageview.setVisibility(View.GONE);
					holder.userNameTextView.setVisibility(View.GONE);
					holder.chatBubbleMessageLayout.setBackgroundResource(R.drawable.bubble_mine);
					holder.chatBubbleMessageLayout.setPadding(paddingLeftNormal, paddingTop, paddingLeftExtra, paddingTop);
					holder.chatTopLayout.setPadding(MainActivity.ImageSizeRoundL, 0, 0, 0);
					holder.extraView.setVisibility(View.VISIBLE);
				} else {
					holder.leftImageview.setVisibility(View.VISIBLE);
					holder.userNameTextView.setVisibility(View.VISIBLE);
					holder.chatBubbleMessageLayout.setBackgroundResource(R.drawable.bubble_someone);
					// Here the left padding is paddingLeftExtra alone, while a one-to-one bubble
					// uses paddingLeftExtra plus paddingLeftNormal.
					holder.chatBubbleMessageLayout.setPadding(paddingLeftExtra, paddingTop, paddingLeftNormal, paddingTop);
					holder.chatTopLayout.setPadding(0, 0, MainActivity.ImageSizeRoundL, 0);
					otherUserUrlString = data.getCoverPictureURL();
					mImageLoader.displayImage(Common.getImageUrl(data.getCoverPictureURL(),MainActivity.ImageSizeRoundL,MainActivity.ImageSizeRoundL),holder.leftImageview,ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
					holder.userNameTextView.setText(data.getFromUserName());
					holder.extraView.setVisibility(View.GONE);
				}
				
				if(data.getMediaType().equals("Text")){
					holder.progressBar.setVisibility(View.GONE);
					holder.mediaImageView.setVisibility(View.GONE);
					holder.messageChatTextView.setVisibility(View.VISIBLE);
					holder.mLocationShareText.setVisibility(View.GONE);
				}
				else if (data.getMediaType().equals("Media")){
					holder.mediaImageView.setVisibility(View.VISIBLE);
					holder.messageChatTextView.setVisibility(View.GONE);
					holder.mLocationShareText.setVisibility(View.GONE);
					holder.mediaImageView.setTag(data.getImageUrl());
					if(data.getImageUrl().contains("file:")){
						holder.mediaImageView.setScaleType(ScaleType.CENTER_CROP);
						mImageLoader.displayImage(data.getImageUrl(), holder.mediaImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
					}else
						mImageLoader.displayImage(Common.getImageUrl(data.getImageUrl(),mediaImageWidth,mediaImageHeight), holder.mediaImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
					if(data.getUploadStatus()!=null && data.getUploadStatus().equals("0"))
						holder.progressBar.setVisibility(View.VISIBLE);
					else
						holder.progressBar.setVisibility(View.GONE);
				}
				else{
					holder.mediaImageView.setVisibility(View.VISIBLE);
					holder.messageChatTextView.setVisibility(View.GONE);
					holder.mLocationShareText.setVisibility(View.VISIBLE);
					final String url = String.format("%s%s,%s%s%s",
					        "http://maps.google.com/maps/api/staticmap?markers=",
					        data.getLatitude(),
					        data.getLongitude(),
					        "&zoom=15&size="+(int) getResources().getDimension(R.dimen.row_message_media_image_width) + "x" + (int) getResources().getDimension(R.dimen.row_message_media_image_height) + "&sensor=false",
					        "&key="+getActivity().getResources().getString(R.string.place_key));
					holder.mediaImageView.setScaleType(ScaleType.CENTER_CROP);
					mImageLoader.displayImage(url, holder.mediaImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
					holder.mLocationShareText.setText(data.getMsgDesc());
				}
				holder.messageChatTextView.setText(data.getMsgDesc());

			}
			else {
				//this else condition is for all group management messages.
				//Group management -> created, user added, user removed.
				holder.messageChatDateTextView.setVisibility(View.GONE);
				// Group activity rows, such as a user added or removed, show only their centred
				// text; the date was hidden just above.
				holder.messageChatGroupActivityTextView.setVisibility(View.VISIBLE);
				holder.chatTopLayout.setVisibility(View.GONE);
				holder.messageChatGroupActivityTextView.setText(data.getMsgDesc());
			}
			// A tap on a location row opens startMapNavigation. A tap on any other image opens the
			// viewer over all chat images, starting at the index of the URL stored in the view's
			// tag; an unknown URL gives indexOf -1.
			holder.mediaImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(data.getMediaType().equals("Location")){
						startMapNavigation(data);
					}
					else{
						if(chatImages.size()>0)
						{
							Fragment fragment = ImageDetailFragment.getInstance();
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("anyimagedetail", chatImages);
							bundle.putInt("imageposition",  chatImages.indexOf((String)v.getTag()));
							fragment.setArguments(bundle);
							activityCallback.pushFragments("", fragment,
									true, true);
						}
					}
				}
			});

			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.message_chat_sendButton) 
		{
			// The field is cleared even when the trimmed text is empty; only non-empty text
			// becomes a message.
			final String messageString = mMessageChatEditText.getText().toString().trim();
			mMessageChatEditText.setText("");
			if (messageString.length() > 0) 
			{
				mMessageChatEditText.clearComposingText();
				addTempChatData(messageString, "Text", "", true);
			}
		} 
		else if(v.getId()==R.id.imageView_attach_file){
			showOptionDialog();
		}else if(v.getId()==R.id.textView_list_header){
			// The header swaps its label for a spinner until the response arrives, and
			// parseResponseGetData swaps them back.
			loadPreviousData();
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderTextView.setVisibility(View.INVISIBLE);
		}else if(v.getId()==R.id.textView_top_scroll){
			// Jumps to the first row below the header, then hides both jump buttons.
			mChatListView.setSelectionAfterHeaderView();
			setVisibilityTopBottomView(false, false);
		}else if(v.getId()==R.id.textView_bottom_scroll){
			mChatListView.setSelection(mMessageChatAdapter.getCount()-1);
			setVisibilityTopBottomView(false, false);
		}
	}
	
	/**
	 * Fetches rows newer than lastId at once, outside the ten-second cycle.
	 */
	@Override
	public void updateList(Bundle data) {
		getData(LOAD_NEXT, lastId);

	}

	/**
	 * Random strings of the listed rows, index-aligned with mMessageChatDataListWithExtraDate. A
	 * server copy finds its pending local row through this list.
	 */
	private ArrayList<String> randomStrings=new ArrayList<>();
	/**
	 * Image URLs of every listed picture row, handed to the image viewer as the list to browse.
	 */
	private ArrayList<String> chatImages=new ArrayList<>();
	
	@Override
	public void onDestroy() {
		if(mMessageChatAdapter!=null)
			mMessageChatAdapter=null;
		super.onDestroy();
	}
	
	
	/**
	 * Item 0 takes a photo, item 1 picks one, and item 2 opens the route check-in screen, matching
	 * the order of cameraOptionArrayStrings.
	 */
	public void showOptionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setItems(cameraOptionArrayStrings, new DialogInterface.OnClickListener() 
		{
			
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
				if(which==0){
					fromCamera();
				}
				else if(which==1){
					fromGallery();
				}
				else if (which==2){
					MyRouteCheckInFragment myRouteCheckInFragment = MyRouteCheckInFragment.getInstance();
					activityCallback.pushFragments("", myRouteCheckInFragment,
							true, true);
				}
			}
		});
		builder.show();
	}
	
	/**
	 * The picked path comes back in the "single_path" extra, read in the GALLERY_REQUEST case of
	 * onActivityResult.
	 */
	private void fromGallery(){
		Intent i = new Intent("roamlife.ACTION_PICK");
		startActivityForResult(i, GALLERY_REQUEST);
	}
	/**
	 * The camera writes the full-size photo to the file chosen by setImageUri; the result intent
	 * itself carries no image.
	 */
	private void fromCamera(){
		Intent takePicture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		takePicture.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
		startActivityForResult(takePicture, CAMERA_REQUEST);
	}
	/**
	 * Names the file "image" followed by the current epoch milliseconds plus ".png" under DCIM in
	 * external storage, and keeps its path for the crop step.
	 */
	private Uri setImageUri() {
		File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" +  new Date().getTime() + ".png");
		Uri imgUri = Uri.fromFile(file);
		captureImagePath=file.getAbsolutePath();
		return imgUri;
	}
	public String getImagePath(){
		return captureImagePath;
	}

	
	/**
	 * Camera and gallery results are both cropped into a new file whose path is kept in filePath.
	 * A successful crop result then sends that file as a "Media" message.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case CAMERA_REQUEST: 
				if (resultCode == Activity.RESULT_OK){
					// A fresh target file for each crop, so a crop never writes over an earlier
					// picture.
					filePath = commonObj.createNewFile("").getPath();
					
					Uri destination = Uri.fromFile(new File(filePath));
					new Crop(Uri.fromFile(new File(getImagePath()))).output(destination).start(getActivity());
	    		}
				break;
			case GALLERY_REQUEST:
				if (resultCode == Activity.RESULT_OK)
				{
					filePath = commonObj.createNewFile("").getPath();
					
					Uri destination = Uri.fromFile(new File(filePath));
					new Crop(Uri.fromFile(new File(data.getStringExtra("single_path")))).output(destination).start(getActivity());
				}
				break;
			case Crop.RESULT_ERROR:
				CommonApplication.getInstance().logDebug("ERROR CROPPING");
				break;
			case Crop.REQUEST_CROP:
				if(resultCode == Crop.RESULT_ERROR)
					CommonApplication.getInstance().logDebug("ERROR CROPPING");
				else if(data!=null){
					Uri uri = Crop.getOutput(data);
					// Only a non-null output URI triggers the send. The message uses filePath, the
					// destination given to the crop, not the returned URI.
					if(uri!=null){
						addTempChatData("", "Media", filePath, true);
					}
				}
		}
	}
	
	//for name in Action Bar
	@Nullable
    public static View findActionBarTitle(@NonNull final View root) {
        // Looks for the action bar title view by resource name first, then through the bar's
        // private field.
        return findActionBarItem(root, "action_bar_title", "mTitleTextView");
    }

    @Nullable
    public static View findActionBarSubTitle(@NonNull final View root) {
        return findActionBarItem(root, "action_bar_subtitle", "mSubtitleTextView");
    }

    /**
     * @param toolbarFieldName Since support v7 contains Toolbar, it does not expose all public methods or give access to its views
     *                         this field is used to access TextView containing the title
     */
    @Nullable
    private static View findActionBarItem(@NonNull final View root, @NonNull final String resourceName, @NonNull final String toolbarFieldName) {
        // Tries three lookups in turn: the view by resource name, then the named field of the
        // "action_bar" view, then the same field on the root when the root is itself a Toolbar.
        // Each step runs only if the earlier ones found nothing.
        View result = findViewSupportOrAndroid(root, resourceName);

        if (result == null) {
            final View actionBar = findViewSupportOrAndroid(root, "action_bar");
            if (actionBar != null) {
                result = reflectiveRead(actionBar, toolbarFieldName);
            }
        }

        if (result == null && root.getClass().getName().endsWith("widget.Toolbar")) {
            result = reflectiveRead(root, toolbarFieldName);
        }

        return result;
    }

    @Nullable
    private static View findViewSupportOrAndroid(@NonNull final View root, @NonNull final String resourceName) {
        final Context context = root.getContext();

        View result = null;

        if (result == null) {
            // Tries the name in the app's own package first and then in the platform package.
            // getIdentifier returns 0 for an unknown name, and no view is found for that id.
            final int supportID = context.getResources().getIdentifier(resourceName, "id", context.getPackageName());
            result = root.findViewById(supportID);
        }

        if (result == null) {
            final int androidID = context.getResources().getIdentifier(resourceName, "id", "android");
            result = root.findViewById(androidID);
        }
        return result;
    }

    /**
     * Read of the value of a reference field by name from a source object
     *
     * @param object The object to work on
     * @param fieldName The field name to read the value from
     * @return The read value or null if something went wrong
     */
    @SuppressWarnings("unchecked")
    public static <T> T reflectiveRead(@NonNull final Object object, @NonNull final String fieldName) {
        T result;

        try {
            // getDeclaredField looks only at the object's own class, not at its superclasses. A
            // field declared in a parent class throws here and ends as null.
            final Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            // The cast is unchecked, so a field of another type surfaces later as a
            // ClassCastException at the caller.
            result = (T) field.get(object);
        } catch (Exception ex) {
            CommonApplication.getInstance().logDebug("HACK Cannot read " + fieldName + " in " + object + ex);
            result = null;
        }

        return result;
    }

	/**
	 * Place to share in the chat. It is taken from the activity on resume, read by addTempChatData
	 * and uploadData, and cleared once a send returns a result.
	 */
	private GooglePlaceNearByData placeData;
    
    
    /**
     * Only a location shared by someone else opens their shared-user details; a tap on one's own
     * location does nothing.
     */
    private void startMapNavigation(ChatData data){
    	if(Long.valueOf(data.getFromUserProfileId()).longValue()!= LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()){
    		GetSharedUserDetail frag1 = GetSharedUserDetail.getInstance();
    		Bundle bundle=new Bundle();
    		bundle.putString("keyuserrequestlocation", String.valueOf(data.getFromUserProfileId()));
    		frag1.setArguments(bundle);
    		activityCallback.pushFragments("",
    				frag1, true, true);
    	}
    }
    
    
    /**
     * "Okay" is the negative button and sends the location request, while "Nevermind" only closes
     * the dialog. Any exception while building or showing the dialog is swallowed.
     */
    public void requestLocationAlert(String message){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message)
					.setPositiveButton("Nevermind",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			builder.setNegativeButton("Okay",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							requestOtherUserLocation();
							dialog.cancel();
						}
					});
			AlertDialog alert11 = builder.show();
			TextView textView = (TextView) alert11.findViewById(android.R.id.message);
			textView.setGravity(Gravity.LEFT);
		}
		catch(Exception e){

		}
	}
    
    
  /*** Request Code starts***/
	private void requestOtherUserLocation(){
			// POSTs the other user's id as the form field UserProfileId, with the same header
			// handling as getData. The loading view is shown while the request runs and hidden on
			// success or error.
			StringRequest sr = null;
			final String uri=Common.BASE_URL+"Profile/RequestUserLocation";
			try {
				sr = new StringRequest(Request.Method.POST, uri,new Listener<String>()
				{
					
					@Override
					public void onResponse(String response) {
						if(getView()==null)return;
						CommonApplication.getInstance().logDebug(response);
						loadingView.hide();
					}
				}, new ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						if(getView()==null)return;
						CommonApplication.logErrorAPI(uri, error);
						loadingView.hide();
					}
				})
				{
					@Override
		               protected Map<String, String> getParams() throws AuthFailureError
		               {
		               Map<String, String> params = new HashMap<>();
		               params.put("UserProfileId", String.valueOf(otherUserProfileId));
		               return params;
		               }

					protected Response<String> parseNetworkResponse(NetworkResponse response) {
						LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
						return super.parseNetworkResponse(response);
					}

					public Map<String, String> getHeaders() throws AuthFailureError {
						return LoginManager.getInstance(getActivity()).getDefaultHeaders();
					}

				};
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			sr.setRetryPolicy(new HHRetryPolicy());
			if(commonObj.isNetworkAvailable()){
				loadingView.show();
				requestQueue.add(sr);
			}else{
				mMessageView.show();
			}
	}



	/**
	 * Sends every outgoing message, text or picture, off the main thread. params holds the message
	 * text, the random string, the media type and the local image path, which is "" for text.
	 */
	private class SendPictureMessage extends AsyncTask<String, Void, String> {

		private String randomString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Saved so onPostExecute can find the row through randomStrings when the send fails.
			randomString = params[1];
				try {
					result = uploadData(params[0],params[1],params[2], params[3]);
				} catch (Exception e) {
					e.printStackTrace();

				}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null result, including "" from a failed image step, clears the shared place so
			// later messages do not carry it. An exception leaves result null and keeps the place;
			// the message was not sent, so its row stops its progress and the user is told.
			if(result!=null && getActivity()!=null) {
				((MainActivity)getActivity()).setmPlaceData(null);
				placeData=null;
			} else if(result==null && getView()!=null) {
				mMessageChatDataListWithExtraDate.get(randomStrings.indexOf(randomString)).setUploadStatus(null);
				mMessageChatAdapter.notifyDataSetChanged();
				commonObj.showLongToast("Could not send the message. Please try again.");
			}
			super.onPostExecute(result);
		}
	}



	/**** Request Code Ends***/

	private void addTempChatData(String message, String mediaType, String imageUrl, boolean isSelfUser){
		// Builds the local copy of an outgoing message, stores and lists it, scrolls to the end,
		// then starts the background send. A non-text row gets upload status "0". A row other than
		// "Media" becomes a location row when a place is set and a picture row otherwise.
		selfAddedMessages++;
		ChatData data = new ChatData();
		if(mediaType.equals("Text")){
			data.setMessageDescription(message);
			data.setMsgDesc(message);
		}
		else{
			if(placeData!=null && !mediaType.equals("Media")){
				data.setMessageDescription(message);
				data.setMsgDesc(message);
				data.setLatitude(Double.valueOf(placeData.getLocation().getLat()));
				data.setLongitude(Double.valueOf(placeData.getLocation().getLng()));
				data.setImageUrl(null);
			}else 
				data.setImageUrl("file://"+imageUrl);
			data.setUploadStatus("0");
		}
		data.setMediaType(mediaType);
		if(isSelfUser)
			data.setFromUserProfileId(LoginManager.getInstance(getActivity()).getUserId());
		else data.setFromUserProfileId(String.valueOf(otherUserProfileId));
		//change this settings for group chat
		if(groupId>0){
			// Group message id 8 makes the adapter draw the row as an ordinary group message and
			// not as an activity line.
			data.setDefaultGroupMessageId(8);
			data.setGroupId(groupId);
			data.setGroupName(groupName);
			data.setGroupImageUrl(groupImageUrl);
		}
		// Four random characters tie this row to its server copy. The string is sent with the
		// message and matched in checkAndAddToDatabase when a poll returns the row.
		data.setMessageRandomString(GenerateRandomString.randomString(4));
		
		// Stamped with the device's clock in DATE_FORMAT until the server copy arrives.
		data.setMessageDate(DATE_FORMAT.format(Calendar.getInstance().getTime()));
		// Id "0" marks the row as pending: onCreateView skips it when setting lastId, and
		// checkAndAddToDatabase fills in the real id later.
		data.setMessagesId("0");
		// isNew is true, so the random-string match is skipped and the row is always appended.
		checkAndAddToDatabase(data, true);
		mChatListView.setSelection(mMessageChatAdapter.getCount()-1);
		// A picture is sent as "Media" with empty text. Anything else, a location included, is
		// sent as "Text" carrying its description; uploadData adds the place fields whenever a
		// place is set.
		if(imageUrl.length()>0)
			new SendPictureMessage().execute("", data.getMessageRandomString(), "Media", imageUrl);
		else
			new SendPictureMessage().execute(data.getMessageDescription(), data.getMessageRandomString(), "Text", "");
	}
	
	
	
}
