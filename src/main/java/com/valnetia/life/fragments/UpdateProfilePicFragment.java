/*
 * Replaces the user's profile photo, or the cover photo when the "layoutpressed" argument is 2.
 * The image comes from one of three sources: the camera, followed by a crop; a picker intent; or
 * the album screen, whose chosen path comes back through MainActivity and is read in onResume.
 * Each source stores the file path in captureImagePath and sets imageAvailable, then rebuilds the
 * menu so only Done shows. Done starts SelectedImage, which compresses the file and posts it as
 * multipart on a background thread. It then queues a Volley request that marks the uploaded photo
 * as profile or cover picture. uploadFailed is shared between those steps and decides whether
 * onPostExecute reports an error.
 */
package com.valnetia.life.fragments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.LoadingView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GalleryCategoryData;
import com.valnetia.life.datamodel.GeneralSettingData;
import com.valnetia.life.receivers.UpdateAddressReceiver;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateProfilePicFragment extends BaseFragment {

	private ImageView mImageView;
	/**
	 * Argument keys: the current image path, the general-settings JSON, and the profile/cover
	 * mode.
	 */
	private String KEY_PROFILE_PIC = "profilepic";
	private String KEY_GENERAL_SETTING_DATA = "generalsettingdata";
	private String KEY_PRESSED = "layoutpressed";

	private ActionBar actionBar;
	/**
	 * The two request codes tell the camera and picker results apart in onActivityResult. ID_DONE
	 * is the id of the Done item added in code.
	 */
	private static final int CAMERA_REQUEST = 1888; 
	private static final int GALLERY_REQUEST = 101;
	private static final int ID_DONE = 100;
	private GeneralSettingData generalSettingData;
	// loadingView
	private LoadingView mLoadingView;
	private String captureImagePath;
	/**
	 * Chooses between the Done menu and the edit_photo menu in onCreateOptionsMenu.
	 */
	private boolean imageAvailable = false;
	/**
	 * Cleared at the start of each upload. It is set by the upload itself or by the follow-up
	 * request when offline, and read in onPostExecute.
	 */
	private boolean uploadFailed = false;
	private int checkProfileAndCover = 0; // 2 - cover photo, otherwise profile photo

	public static UpdateProfilePicFragment getInstance() {
		UpdateProfilePicFragment fragment = new UpdateProfilePicFragment();
		return fragment;
	}

	private UpdateAddressReceiver mReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle("Profile Photo");
		View mView = inflater.inflate(R.layout.fragment_update_profile_pic, container, false);

		mLoadingView = (LoadingView) mView.findViewById(R.id.loadingView);
		mImageView = (ImageView)mView.findViewById(R.id.updateProfilePic);
		// Requires an arguments bundle; getArguments() is dereferenced directly here and below.
		mImageLoader.displayImage(Common.IMAGE_BASE_URL+ getArguments().getString(KEY_PROFILE_PIC), mImageView,ImageLoaderDisplayOption.mDisplayImageOptions);

		Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();

		if(getArguments().containsKey(KEY_GENERAL_SETTING_DATA)){
			// If this key is absent, generalSettingData stays null. The getAlbumId call during
			// upload then throws inside its try, and the upload is reported as failed.
			generalSettingData =  mGson.fromJson(getArguments().getString(KEY_GENERAL_SETTING_DATA), GeneralSettingData.class);
		}

		// switch to cover photo mode
		if(getArguments().containsKey(KEY_PRESSED)){
			// Only the value 2 switches to cover mode; any other value keeps profile mode.
			checkProfileAndCover = getArguments().getInt(KEY_PRESSED);
			if(checkProfileAndCover==2){
				actionBar.setTitle("Cover Photo");
			}

		}
		return mView;
	}

	/**
	 * The receiver is optional. When set, it is notified with code 147 after a profile picture is
	 * set.
	 */
	public void initDatas(UpdateAddressReceiver nameUpdateReceiver) {
		mReceiver = nameUpdateReceiver;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activityCallback.popFragments();
			break;

		case R.id.take_photo:
			fromCamera();
			break;

		case R.id.choose_existing:
			fromGallery();
			break;

		case ID_DONE:
			// The task uploads whatever path the last image source stored.
			new SelectedImage().execute(captureImagePath);
			break;

		case R.id.choose_from_album:
			uploadAlbum();
			break;

		default:
			return false;
		}

		// Every handled case breaks to here and reports the item as consumed.
		return true;



	}

	private void uploadAlbum() {
		// Opens the gallery in album-upload mode for the current user. The path the user picks
		// there is read back in onResume through MainActivity.
		GalleriesFragment fragment = GalleriesFragment.getInstance();
		Bundle bundle = new Bundle();
		bundle.putBoolean("comingfromotherfragmemnt", true);
		bundle.putBoolean("uploadAlbum", true);
		bundle.putString("profileid", LoginManager.getInstance(getActivity()).getUserId());
		fragment.setArguments(bundle);
		activityCallback.pushFragments("", fragment, true, true);
	}

	private void fromCamera(){
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		// The camera writes to the file chosen in setImageUri. Its path is kept in a field so
		// onActivityResult can find the photo without relying on the result intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,setImageUri());
		startActivityForResult(cameraIntent, CAMERA_REQUEST); 
	}

	private Uri setImageUri(){
		// Store image in dcim
		File file = new File(Environment.getExternalStorageDirectory()  + "/DCIM/", "image" + new Date().getTime() + ".png");
		Uri imgUri = Uri.fromFile(file);
		captureImagePath = file.getAbsolutePath();
		return imgUri; 
	}

	public String getImagePath(){
		return captureImagePath;
	}

	@Override
	public void onResume(){
		super.onResume();

		// pick up an image chosen from an album and show the done button
		if(((MainActivity)getActivity()).getAlbumUploadPath() != null){	
			imageAvailable = true;
			// Rebuilding the menu makes onCreateOptionsMenu show Done now that imageAvailable is
			// true.
			getActivity().invalidateOptionsMenu();
			captureImagePath = ((MainActivity)getActivity()).getAlbumUploadPath();
			mImageLoader.displayImage("file://"+captureImagePath, mImageView,ImageLoaderDisplayOption.mDisplayImageOptions);
			((MainActivity)getActivity()).setAlbumUploadPath(null);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Done appears only once an image is ready; before that, the edit_photo menu offers the
		// image sources.
		if(imageAvailable)
			menu.add(0, ID_DONE, 0, "Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		else{
			final MenuInflater letterMenu = new MenuInflater(getActivity());
			letterMenu.inflate(R.menu.edit_photo, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	private void fromGallery(){
		// A custom picker action with a crop flag; the chosen file's path comes back in the
		// "single_path" extra.
		Intent photoPickerIntent = new Intent("roamlife.ACTION_PICK");
		photoPickerIntent.putExtra("roamlife.ACTION_CROP",true);
		startActivityForResult(photoPickerIntent, GALLERY_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// A camera photo is not shown directly; it goes to the crop screen first, and handleCrop
		// shows the result.
		if (requestCode == CAMERA_REQUEST && resultCode == getActivity().RESULT_OK) { 
			String filePath = getImagePath();
			Uri uri = Uri.fromFile(new File(filePath));
			cropCapturedImage(uri);

		}else if (requestCode == GALLERY_REQUEST && resultCode == getActivity().RESULT_OK) { 
			captureImagePath = data.getStringExtra("single_path");
			imageAvailable = true;
			getActivity().invalidateOptionsMenu();
			// ImageView ignores setImageURI with a Uri equal to the current one. Clearing it first
			// forces a reload when the same path comes back, such as the fixed crop output file.
			mImageView.setImageURI(null);
			mImageView.setImageURI(Uri.parse(captureImagePath));

		}else if (requestCode == Crop.REQUEST_CROP) {
			if (resultCode == getActivity().RESULT_OK) { 
				handleCrop(resultCode, data);
			}
		}


	} 

	public void cropCapturedImage(Uri picUri){
		// Every crop writes to the same "cropped" file in the cache directory, overwriting the
		// last one.
		Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
		new Crop(picUri).output(destination).start(getActivity());

	}
	
	
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == getActivity().RESULT_OK) {
			imageAvailable = true;
			getActivity().invalidateOptionsMenu();
			captureImagePath = Crop.getOutput(result).getPath();
			mImageView.setImageURI(null);
			mImageView.setImageURI(Uri.parse(captureImagePath));
			
		}
	}

	/**
	 * Shows the loading view on the UI thread and runs the upload off it. After a successful
	 * upload the loading view stays up until the follow-up request's callback hides it;
	 * onPostExecute hides it only on failure.
	 */
	private class SelectedImage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingView.showWithText("Uploading");
		}

		@Override
		protected String doInBackground(String... params) {
			uploadSelectedImage(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(getView() == null) return;
			if(uploadFailed){
				mLoadingView.hide();
				commonObj.showAlertDialog(Common.ALERT_HEADING, "Could not upload photo.");
			}
		}

	}

	public void uploadSelectedImage(String imageSelectedPath){

		HttpClient httpclient = null;
		HttpPost httppost;
		String url = "";
		// Profile mode posts to PostUserProfilePhoto; cover mode (2) swaps in SetCoverPicture just
		// below.
		url = Common.BASE_URL + "home/PostUserProfilePhoto"; // profile photo
		uploadFailed = false;
		File outputFile = null;
		if(checkProfileAndCover==2)
			url = Common.BASE_URL + "profile/SetCoverPicture"; // cover photo
		try {

			File file = new File(imageSelectedPath);
			File outputDir = getActivity().getCacheDir(); // context being the Activity pointer
			// The compressed copy goes to a temp file in the cache directory, and the finally
			// block deletes it whatever the outcome.
			outputFile = File.createTempFile("temp", ".png", outputDir);
			boolean isDone  = ImageUtils.compressImage(file.getAbsolutePath(), outputFile.getAbsolutePath());
			// If compression reports false, nothing is sent and the upload counts as failed.
			if(isDone){
				httpclient = new DefaultHttpClient(); 
				httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				httppost = new HttpPost(url);
				MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
				mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				mpEntity.addBinaryBody("image", outputFile, ContentType.MULTIPART_FORM_DATA, outputFile.getName());
				mpEntity.addTextBody("FileName", "android");
				mpEntity.addTextBody("AlbumId", String.valueOf(generalSettingData.getAlbumId()));
				mpEntity.addTextBody("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight
				// without loading pixels. The sent dimensions are those of the compressed file,
				// not the original.
				bmpFactoryOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(outputFile.getAbsolutePath(), bmpFactoryOptions );
				mpEntity.addTextBody("ImageWidth", String.valueOf(bmpFactoryOptions.outWidth));
				mpEntity.addTextBody("ImageHeight", String.valueOf(bmpFactoryOptions.outHeight));
				HttpEntity entity = mpEntity.build();
				httppost.setEntity(entity);
				// The same session headers as the Volley requests are added to this direct HTTP
				// post.
				LoginManager.getInstance(getActivity()).addDefaultHeadersToPost(httppost);

				HttpResponse response;
				response = httpclient.execute(httppost);
				LoginManager.getInstance(getActivity()).handleResponseHeader(response);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(result);
				// The reply must hold "FilePath" and "PhotosId". A missing key throws, and the
				// catch below reports it as a failed upload.
				String imageUrl = jsonObject.getString("FilePath");
				int photoId = jsonObject.getInt("PhotosId");

				// The second step uses the FilePath and PhotosId from the upload reply.
				if(checkProfileAndCover==2)
					setAsCoverPicture(imageUrl, photoId);
				else
					setAsProfilePicture(imageUrl, photoId);

			} else {
				uploadFailed = true;
			}
		} catch (Exception e) {
			// Any failure in compression, upload or parsing ends here and is reported when the task finishes.
			uploadFailed = true;
			CommonApplication.getInstance().logDebug("readJSONFeed" + e.getLocalizedMessage());
		} finally {
			// The connection manager is shut down and the temp file removed on success and failure
			// alike.
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
			if(outputFile != null) outputFile.delete();
		}
	}
	/**
	 * Called from doInBackground, so it only builds and queues the request. A reply whose FilePath
	 * is non-null counts as success: the stored user image URL becomes the uploaded file's URL
	 * from the first step, the receiver is told, and the fragment is popped.
	 */
	private void setAsProfilePicture(final String imageUrl, final int photosId){
		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "photo/setprofilephoto";
			sr = new StringRequest(Request.Method.POST,uri, new Response.Listener<String>() { 
				@Override 
				public void onResponse(String response) { 
					if(getView() == null) return;
					mLoadingView.hide();
					check(response);
					CommonApplication.getInstance().logDebug(response.toString());
					// A reply without a FilePath field yields a null path and the failure alert.
					GalleryCategoryData data = new Gson().fromJson(response, GalleryCategoryData.class);
					if (data.getFilePath() != null) {
						LoginManager.getInstance(getActivity()).updateUserImageUrl(imageUrl);
						if(mReceiver != null){
							Bundle bundle = new Bundle();
							bundle.putString("keyageupdateddata", "OK");
							mReceiver.send(147, bundle);
						}
						
						activityCallback.popFragments();
					}else{
						commonObj.showAlertDialog(Common.ALERT_HEADING, "Could not set profile picture.");					}

				} 
			}, 
			new Response.ErrorListener() { 
				@Override 
				public void onErrorResponse(VolleyError error) { 
					if(getView() == null) return;
					CommonApplication.logErrorAPI(uri, error);
					mLoadingView.hide();
				} 
			}) { 
				@Override
				protected Map<String, String> getParams() 
				{  
					Map<String, String> params = new HashMap<String, String>();
					params.put("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
					params.put("PhotosId", String.valueOf(photosId));
					return params;  
				}; 

				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return headerMap;
				}
			}; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		// With no connection the request is not queued and the upload is reported as failed.
		if(commonObj.isNetworkAvailable()){
			requestQueue.add(sr);
		} else {
			// This runs inside doInBackground, so onPostExecute still sees the flag, hides the
			// loading view and shows the upload alert.
			uploadFailed = true;
		}



	}

	private void check(String response) {
	}

	/** method for making network call for updating details */
	private void setAsCoverPicture(final String imageUrl, final int photosId){

		// In cover mode the request sends the uploaded FilePath rather than the photo id. On
		// success the fragment stays open, and a reply without FilePath shows the cover alert.
		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "profile/SetPhotoAsCoverPicture";
			sr = new StringRequest(Request.Method.POST,uri, new Response.Listener<String>() { 
				@Override 
				public void onResponse(String response) { 
					if(getView() == null) return;
					mLoadingView.hide();
					GalleryCategoryData data = new Gson().fromJson(response, GalleryCategoryData.class);
					if (data.getFilePath() == null) {
						commonObj.showAlertDialog(Common.ALERT_HEADING, "Could not set cover picture.");
					}

				} 
			}, 
			new Response.ErrorListener() { 
				@Override 
				public void onErrorResponse(VolleyError error) { 
					if(getView() == null) return;
					CommonApplication.logErrorAPI(uri, error);
					mLoadingView.hide();
				} 
			}) { 
				@Override
				protected Map<String, String> getParams() 
				{  
					Map<String, String> params = new HashMap<String, String>();
					params.put("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
					params.put("FilePath", imageUrl);
					return params;  
				}; 

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return headerMap;
				}
			}; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		// As in setAsProfilePicture, being offline is reported through uploadFailed when the
		// background task finishes.
		if(commonObj.isNetworkAvailable()){
			requestQueue.add(sr);
		} else {
			uploadFailed = true;
		}

	}

}
