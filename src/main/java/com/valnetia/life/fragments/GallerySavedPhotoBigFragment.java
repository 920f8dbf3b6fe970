/*
 * Crops an image the user picked or captured, uploads it and makes it the user's profile photo.
 * onCreateView reads the image path and album id, then starts the crop activity, which writes into
 * a new CROP_ file. onActivityResult shows the cropped image, or the original on crop error, and
 * pops the fragment on cancel. The Done item runs SelectedImage, whose background
 * uploadSelectedImage stores the parsed upload reply in imageResponseData. On the main thread that
 * field then drives setImageAsProfilePic, which sends the returned PhotosId. The field is written
 * on the background thread and read in onPostExecute.
 */
package com.valnetia.life.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.UploadImageResponseData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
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

public class GallerySavedPhotoBigFragment extends BaseFragment implements View.OnClickListener{
	private ImageView bigImageView;
	private ProgressBar progressCircleView;
	private UploadImageResponseData imageResponseData;
	private String KEY_SINGLE_IMAGE_BIG_URL = "singleimagebigurl";
	private String KEY_ALBUM_ID = "album_id";
	/**
	 * Whether this argument key is present decides if one or two fragments are popped after the
	 * profile photo is set.
	 */
	private String KEY_FROM_CAMERA="from_camera";
	/**
	 * Destination of the crop output, created fresh for each crop.
	 */
	private File file;
	private String albumId;
	private ActionBar actionBar;
	private static final int ID_DONE = 100;
	/**
	 * Starts as the original path, is replaced by the cropped file's path on a successful crop,
	 * and stays the original on crop error. It stays empty if the arguments lack either key.
	 */
	private String imageToUploadPathString="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
		View rootView = inflater.inflate(R.layout.fragment_gallery_saved_photo_large, container,
				false);
		bigImageView = (ImageView)rootView.findViewById(R.id.gallerySavedPhotoBigImageView);
		progressCircleView = (ProgressBar)rootView.findViewById(R.id.progressCircleView);
		// Both keys are required; without them no crop is started and the image view stays empty.
		if(getArguments() != null && 
				getArguments().containsKey(KEY_SINGLE_IMAGE_BIG_URL)&&
				getArguments().containsKey(KEY_ALBUM_ID)){
			albumId  = getArguments().getString(KEY_ALBUM_ID);
			imageToUploadPathString =  getArguments().getString(KEY_SINGLE_IMAGE_BIG_URL);
			Uri uri = Uri.fromFile(new File(getArguments().getString(KEY_SINGLE_IMAGE_BIG_URL)));
			cropCapturedImage(uri);
		}
		return rootView;
	}
	
	public void	cropCapturedImage(Uri picUri) {
		file = commonObj.createNewFile("CROP_");
		// The crop runs as a separate activity for result, so the outcome arrives later through
		// onActivityResult.
		new Crop(picUri).output(Uri.fromFile(file)).start(getActivity());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both success and crop error go to handleCrop so that an image is shown either way;
		// cancel leaves the screen.
		if (requestCode == Crop.REQUEST_CROP && (resultCode == getActivity().RESULT_OK || resultCode == Crop.RESULT_ERROR)) {
			handleCrop(resultCode, data);
		}else if (requestCode == Crop.REQUEST_CROP && resultCode == getActivity().RESULT_CANCELED) {
			activityCallback.popFragments();
		}
	}
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == getActivity().RESULT_OK) {
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageURI(Crop.getOutput(result));
			// From here on, Done uploads the cropped file rather than the original.
			imageToUploadPathString = Crop.getOutput(result).getPath();
		} else if (resultCode == Crop.RESULT_ERROR) {
			bigImageView.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(
					"file://" + getArguments().getString(KEY_SINGLE_IMAGE_BIG_URL),
					bigImageView,
					ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);
		}
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, ID_DONE, 0, "Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home: 
			handled = true;
			activityCallback.popFragments();
			break;
			case ID_DONE:
				handled = true;
				// Wrapped in a one-element array because GalleryDataManager stores a list of
				// selected paths.
				String[] singleImagePathString = {imageToUploadPathString};
				GalleryDataManager.getInstance().setSelectedImages(singleImagePathString);
				 // The upload runs off the main thread; its outcome comes back through
				 // imageResponseData, not the task's result.
				 new SelectedImage().execute(singleImagePathString[0]);
				
			break;
		}

		return handled;
	}
	@Override
	public void onClick(View v) {
		
	}
	
	private class SelectedImage extends AsyncTask<String, Void, String>{
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressCircleView.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			
			// Always returns null; onPostExecute checks the field instead.
			uploadSelectedImage(params[0]);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The profile request needs PhotosId from the upload response, so it is sent only
			// after the upload attempt ends, and only when it produced a response.
			if (imageResponseData != null) {
				setImageAsProfilePic();
			}
			progressCircleView.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs on the background thread. It compresses the image into a temp PNG in the cache dir and
	 * posts it as multipart form data. Any exception is swallowed, and imageResponseData then
	 * stays null.
	 */
	public void uploadSelectedImage(String imageSelectedPath) {
		// Reset first so a failed attempt is not mistaken for an earlier success.
		imageResponseData = null;
		String url = Common.BASE_URL + "home/PostUserProfilePhoto";
		try {
			File sourceFile = new File(imageSelectedPath);
			final File outputDir = getActivity().getCacheDir();
			// The compressed copy goes to a temp file in the cache dir, which the outer finally
			// deletes whether or not the upload succeeds.
			final File outputFile = File.createTempFile("temp", ".png", outputDir);
			try {
			
			// If compression reports failure, no request is sent and imageResponseData stays null.
			boolean isDone = ImageUtils.compressImage(sourceFile.getAbsolutePath(), outputFile.getAbsolutePath());
			if(isDone){
			HttpClient httpclient = new DefaultHttpClient();
			try {
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(url);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The compressed bytes are sent in the "image" part but named after the source file.
			builder.addBinaryBody("image", outputFile, ContentType.MULTIPART_FORM_DATA, sourceFile.getName());
			builder.addTextBody("AlbumId", String.valueOf(albumId));
			builder.addTextBody("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
			HttpEntity entity = builder.build();
			httppost.setEntity(entity);
			// Adds the login headers that the Volley requests get through getHeaders.
			LoginManager.getInstance(getActivity()).addDefaultHeadersToPost(httppost);
			System.out.println("executing request " + httppost.getRequestLine());
			HttpResponse response = httpclient.execute(httppost);
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(response.getEntity()
								.getContent()), 65728);
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				Gson gson = new Gson();  
				// A reply that fails to parse leaves imageResponseData null, so the profile step
				// is skipped.
				imageResponseData = gson.fromJson(sb.toString(), UploadImageResponseData.class);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("finalResult " + sb.toString());
			// Response headers go to LoginManager after the body is read, as in the Volley paths.
			LoginManager.getInstance(getActivity()).handleResponseHeader(response);
			} finally {
				// Shutting down the connection manager releases this client's connections after
				// each upload.
				httpclient.getConnectionManager().shutdown();
			}
			}
			} finally {
				outputFile.delete();
			}
		}catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	private void setImageAsProfilePic() {
		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL+"photo/setprofilephoto";
			sr = new StringRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
								if (getView() != null) {
									// An empty reply body is treated as no success: the image URL
									// is not updated and nothing is popped.
									if (response.length() > 0) {
										LoginManager.getInstance(getActivity()).updateUserImageUrl(imageResponseData.getFilePath());
										// With the camera flag only this fragment is popped;
										// otherwise two fragments are popped.
										if(getArguments().containsKey(KEY_FROM_CAMERA)){
											activityCallback.popFragments();
										}else{
											activityCallback.popFragments();
											activityCallback.popFragments();
										}
									}
									CommonApplication.getInstance().logDebug(response.toString());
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
				protected Map<String, String> getParams() {
					// Volley sends these as a form-encoded POST body.
					Map<String, String> params = new HashMap<String, String>();
					params.put("UserProfileId",String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
					// Read when the request body is built; onPostExecute only starts this request
					// once imageResponseData is non-null.
					params.put("PhotosId",String.valueOf(imageResponseData.getPhotosId()));
					return params;
				}

				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return LoginManager.getInstance(getActivity()).getDefaultHeaders();
				}

			};
		} catch (Exception e ) {
			
			e.printStackTrace();
		}
	
		sr.setRetryPolicy(new HHRetryPolicy());
		// When offline the request is silently dropped; the progress bar has already been hidden
		// by onPostExecute.
		if(commonObj.isNetworkAvailable() == true){
			requestQueue.add(sr);
		}
	}
}
