/*
 * Lets the user enter a group subject and, when creating a group, attach a photo taken with the
 * camera or picked from a gallery, which is cropped into a fixed file. Arguments choose between
 * create mode, which forwards the subject and image path to the add-friends fragment, and edit
 * mode, which posts only the new name to the server. Each text change updates a
 * remaining-characters counter and invalidates the options menu, so onPrepareOptionsMenu
 * re-decides whether Next or Done is enabled. Image picking chains two activity results: the
 * camera or gallery result starts a crop, and the crop result shows the image and marks it set.
 */
package com.valnetia.life.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.FriendListData;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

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

public class MessageCreateGroupFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Used here only to compute the counter text; the input length itself is not limited by this
	 * class.
	 */
	private static final int MAX_GROUP_NAME_SIZE = 25;

	private EditText groupSubjectEditText;
	private CircularImageView addPhotoImageView;
	private ImageView backImageView;
	private TextView countTextView;
	private TextView discriptionTextView;
	private TextView addPhotoTextView;
	private LoadingView loadingView;
	private ActionBar actionBar;
	private MessageView mMessageView;

	private static final int CAMERA_REQUEST = 100;
	private static final int GALLERY_REQUEST = 101;
	private String[] cameraOptionArrayStrings = { "Take Photo", "Choose from Library" };
	private String captureImagePath;
	/**
	 * Destination of the cropped image, created once in onCreateView and reused for every crop, so
	 * a new crop overwrites the previous one.
	 */
	private String filePath = "";
	/**
	 * Becomes true only after a crop returns RESULT_OK; it decides whether filePath or an empty
	 * string is forwarded.
	 */
	private boolean isImageSet = false;
	private boolean isEdit = false;
	private String title = "";
	/**
	 * Stays 0 when the arguments carry no group id, and is then sent to the server as "0".
	 */
	private int groupId = 0;
	/**
	 * Starting subject used to prefill the field and to keep the menu item disabled until the text
	 * differs from it.
	 */
	private String groupIName = "";
	public static final String KEY_IS_EDIT = "is_edit";

	View rootView;

	public static MessageCreateGroupFragment getInstance() {
		MessageCreateGroupFragment fragment = new MessageCreateGroupFragment();
		return fragment;
	}

	public MessageCreateGroupFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call the fragment's menu callbacks are not invoked and the Next or Done
		// item never appears.
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// The view is inflated and arguments are read only on the first call; later calls return
		// the cached view with its current text and image.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_message_create_group, container, false);

			if (getArguments() != null && getArguments().containsKey(KEY_IS_EDIT)) {
				isEdit = getArguments().getBoolean(KEY_IS_EDIT);
			}
			if (getArguments() != null && getArguments().containsKey(MessageChatGroupDetailFragment.KEY_GROUP_ID_CHAT)) {
				groupId = getArguments().getInt(MessageChatGroupDetailFragment.KEY_GROUP_ID_CHAT);
			}
			if (getArguments() != null && getArguments().containsKey(MessageChatGroupDetailFragment.KEY_GROUP_TITLE)) {
				groupIName = getArguments().getString(MessageChatGroupDetailFragment.KEY_GROUP_TITLE);
			}
			loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
			mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

			addPhotoImageView = (CircularImageView) rootView.findViewById(R.id.message_create_group_imageView);
			backImageView = (ImageView) rootView.findViewById(R.id.back_imageview);
			discriptionTextView = (TextView) rootView.findViewById(R.id.message_create_group_right_textView);
			addPhotoTextView = (TextView) rootView.findViewById(R.id.message_create_group_add_photo_textView);
			// Registered in both modes, but in edit mode the view is hidden, so the photo dialog
			// cannot be opened.
			addPhotoImageView.setOnClickListener(this);
			if (isEdit) {
				title = "Edit Group Subject";
				addPhotoImageView.setVisibility(View.GONE);
				backImageView.setVisibility(View.GONE);
				discriptionTextView.setVisibility(View.GONE);
				addPhotoTextView.setVisibility(View.GONE);
			} else {
				title = "New Group";
				addPhotoImageView.setVisibility(View.VISIBLE);
				backImageView.setVisibility(View.VISIBLE);
				discriptionTextView.setVisibility(View.VISIBLE);
				addPhotoTextView.setVisibility(View.VISIBLE);
			}
			actionBar.setTitle(title);

			countTextView = (TextView) rootView.findViewById(R.id.message_create_group_textcount_textView);
			groupSubjectEditText = (EditText) rootView.findViewById(R.id.message_create_group_editText);
			// The watcher is attached before setText, so prefilling the name already fires
			// afterTextChanged and sets the counter and menu state.
			groupSubjectEditText.addTextChangedListener(textWatcher);
			groupSubjectEditText.setText(groupIName);
			// This sits inside the one-time block, so filePath is kept when the cached rootView
			// is returned.
			filePath = commonObj.createNewFile("").getPath();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_message_group_create, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		if (!isEdit) {
			menu.findItem(R.id.menu_next).setTitle("Next");
		} else {
			menu.findItem(R.id.menu_next).setTitle("Done");
		}
		// Length is checked on the raw text but the comparison uses the trimmed text; in create
		// mode groupIName is "", so three spaces trim to "" and the item stays disabled.
		if (groupSubjectEditText.getText().length() != 0 && !groupSubjectEditText.getText().toString().trim().equals(groupIName)) {
			menu.findItem(R.id.menu_next).setEnabled(true);
		} else {
			menu.findItem(R.id.menu_next).setEnabled(false);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activityCallback.popFragments();
			return true;

		case R.id.menu_next:
			// Relies on the exact titles set in onPrepareOptionsMenu, so both strings must be
			// changed together.
			if (item.getTitle().equals("Done")) {
				UploadGroupName uploadGroupName = new UploadGroupName();
				uploadGroupName.execute();
			} else {
				Fragment fragment = MessageCreateGroupAddFriendsFragment.getInstance();
				Bundle bundle = new Bundle();
				// An empty path tells the next fragment no photo was chosen, even if a camera or
				// gallery result arrived but the crop failed.
				bundle.putString("KeyGroupImagePath", isImageSet ? filePath : "");
				bundle.putString("KeyGroupSubject", groupSubjectEditText.getText().toString().trim());
				fragment.setArguments(bundle);
				activityCallback.pushFragments("", fragment, true, true);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_create_group_imageView:
			showOptionDialog();
			break;

		}
	}

	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows characters left, for example "Friends" gives 25 minus 7, displayed as "18".
			countTextView.setText("" + (MAX_GROUP_NAME_SIZE - groupSubjectEditText.getText().length()));
			getActivity().invalidateOptionsMenu();
		}

	};

	public void showOptionDialog() {

		new AlertDialog.Builder(getActivity()).setTitle("Choose option").setItems(cameraOptionArrayStrings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before the camera or gallery activity is launched.
				dialog.cancel();
				// Indexes match the order of cameraOptionArrayStrings: 0 is the camera, 1 the
				// library.
				if (which == 0) {
					fromCamera();
				} else if (which == 1) {
					fromGallery();
				}

			}
		}).show();
	}

	private void fromGallery() {
		// Whatever handles this action must return the chosen file path in the "single_path"
		// extra, which onActivityResult reads.
		Intent picIntent = new Intent("roamlife.ACTION_PICK");
		startActivityForResult(picIntent, GALLERY_REQUEST);
	}

	private void fromCamera() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
		startActivityForResult(imageCaptureIntent, CAMERA_REQUEST);
	}

	private Uri setImageUri() {
		// Store image in dcim
		File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png");
		Uri imgUri = Uri.fromFile(file);
		// Saved because the camera result does not report where it wrote the photo; getImagePath
		// returns this for the crop step.
		this.captureImagePath = file.getAbsolutePath();
		return imgUri;
	}

	public String getImagePath() {
		return captureImagePath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case CAMERA_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// Crops the captured photo into filePath; the crop result comes back with
				// Crop.REQUEST_CROP.
				new Crop(Uri.fromFile(new File(getImagePath()))).output(Uri.fromFile(new File(filePath))).start(getActivity());
			}
			break;

		case GALLERY_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// Same crop as the camera case, but the source path comes from the returned
				// intent's extra.
				new Crop(Uri.fromFile(new File(data.getStringExtra("single_path"))))
						.output(Uri.fromFile(new File(filePath))).start(getActivity());
			}
			break;
		case Crop.REQUEST_CROP:
			if (resultCode == Crop.RESULT_ERROR) {
				CommonApplication.getInstance().logDebug("ERROR CROPPING");
			}
			// Only a successful crop with data shows the image, hides the add-photo label and sets
			// isImageSet.
			if (resultCode == Activity.RESULT_OK && data != null) {
				addPhotoImageView.setImageBitmap(null);
				addPhotoImageView.setImageURI(Crop.getOutput(data));
				// getView can be null if the view is gone by the time the result arrives, so the
				// label update is skipped then.
				if (getView() != null)
					getView().findViewById(R.id.message_create_group_add_photo_textView).setVisibility(View.GONE);
				isImageSet = true;
			}
			break;
		}
	}

	/**
	 * Sends the trimmed name as UTF-8 text together with the group id, the current user id, an
	 * empty FriendId and Type "1" as a multipart POST, and returns the response body as a string.
	 */
	private String uploadData() throws Exception {

		String SOAP_ACTION = Common.BASE_URL + "message/MessageGroupInsertUpdate";
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(SOAP_ACTION);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addTextBody("GroupName", groupSubjectEditText.getText().toString().trim(),
				ContentType.create("text/plain", MIME.UTF8_CHARSET));
		builder.addTextBody("GroupId", String.valueOf(groupId));
		builder.addTextBody("LastUpdatedBy", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
		builder.addTextBody("FriendId", "");
		builder.addTextBody("Type", "1");

		HttpEntity entity = builder.build();
		httppost.setEntity(entity);
		// Default headers are added after the entity is set and before execution, so they go out
		// with this request.
		LoginManager.getInstance(getActivity()).addDefaultHeadersToPost(httppost);
		// Making server call
		System.out.println("executing request " + httppost.getRequestLine());

		try {
			HttpResponse httpResponse = httpclient.execute(httppost);
			// Response headers reach LoginManager before the status check, so error responses are
			// passed on to it as well.
			LoginManager.getInstance(getActivity()).handleResponseHeader(httpResponse);
			// Integer division keeps the class of the code: 204 gives 2 and passes, 404 gives 4
			// and throws.
			if (httpResponse.getStatusLine().getStatusCode() / 100 != 2) {
				throw new Exception("HTTP " + httpResponse.getStatusLine().getStatusCode());
			}
			String result = EntityUtils.toString(httpResponse.getEntity());
			return result;
		} finally {
			// Runs on both success and failure, so the client's connections are shut down after
			// every call.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * AsyncTask to upload the group name only.
	 *
	 */
	private class UploadGroupName extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view stays up from here until onPostExecute hides it, whether the call
			// succeeded or not.
			loadingView.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// Any failure, including a non-2xx status, is turned into null, which
				// onPostExecute reports with a toast.
				return uploadData();

			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			loadingView.hide();
			if (response == null) {
				// getActivity is null when the fragment has been detached while the request ran,
				// and then no toast is shown.
				if (getActivity() != null)
					Toast.makeText(getActivity(), "Could not update the group name", Toast.LENGTH_SHORT).show();
				return;
			}
			// On success a list with one FriendListData built from an empty string is handed to
			// the activity before returning to the previous screen.
			ArrayList<FriendListData> groupFriendsList = new ArrayList<FriendListData>();
			FriendListData friendListData = new FriendListData("");
			groupFriendsList.add(friendListData);
			activityCallback.setGroupFriendList(groupFriendsList);
			activityCallback.popFragments();
		}

	}
}
