/*
 * Lets a signed-in user post one image with a caption: onCreate picks the image path from a shared
 * stream, a media-store lookup or the KEYIMAGEPATH extra, filters it through pathOutsideAppData
 * and previews it with the shared ImageLoader. Signed-out users are sent to FirstLandingActivity,
 * with the resolved path when the image came from a share. The Post menu item starts a
 * SelectedImage task. That task runs uploadSelectedImage on a background thread, and
 * uploadSelectedImage records the HTTP outcome in mUploadSucceeded. onPostExecute then reads
 * mUploadSucceeded on the UI thread to either stay open or move to MainActivity.
 */
package com.valnetia.life;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.UserData;

import java.io.File;
import java.io.IOException;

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

public class PostImageFromGalleryCamera extends AppCompatActivity {

    private static final int MENU_ITEM_POST = 0;
    private ActionBar abActionBar;
    private Common commonObj;
    private MessageView mMessageView;
    private LoadingView mLoadingView;
    /**
     * Image file to upload, set only in onCreate; it stays null when no path was found or when
     * pathOutsideAppData rejected it, and a null or empty value makes the Post item do nothing.
     */
    private String path;
    private LoginManager mLoginManager;
    private UserData mUserData;
    private ImageLoader mImageLoader = null;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageView mPostStatusImageView;
    private EditText mPostStatusEditText;
    /**
     * Written by uploadSelectedImage on the AsyncTask worker thread and read in onPostExecute;
     * AsyncTask orders doInBackground before onPostExecute, so the read sees the final value.
     */
    private boolean mUploadSucceeded;
    private String KEY_MY_ROUTE_PAGE = "myroutepage";
    private String KEYCOMINGFROMOUTSIDEGALLERY = "keycomingfromoutsidegallery";
    private String KEYIMAGEPATH = "keyimagepath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        abActionBar = getSupportActionBar();
        abActionBar.setTitle("Post Image");
        abActionBar.setDisplayHomeAsUpEnabled(true);
        abActionBar.setHomeAsUpIndicator(R.drawable.backbutton);

        commonObj = Common.getNewInstance(this);
        mLoginManager = LoginManager.getInstance(this);
        // A signed-out share of a stream is redirected further down, once its path is known.
        boolean isStreamShare = Intent.ACTION_SEND.equals(getIntent().getAction())
                && getIntent().hasExtra(Intent.EXTRA_STREAM);
        // Signed-out users are redirected at once unless this is an ACTION_SEND with EXTRA_STREAM,
        // because that case must first resolve the path to pass along to FirstLandingActivity.
        if (!mLoginManager.isUserLoggedIn() && !isStreamShare) {
            startActivity(new Intent(PostImageFromGalleryCamera.this, FirstLandingActivity.class));
            finish();
            return;
        }
        mUserData = mLoginManager.getUserData();
        // Preview options: the default profile drawable stands in while loading, for an empty URI
        // and on failure; images are cached on disk only, rotated by EXIF data, and decoded as
        // RGB_565, which uses half the memory of ARGB_8888.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_profile_image)
                .showImageForEmptyUri(R.drawable.default_profile_image).showImageOnFail(R.drawable.default_profile_image)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // ImageLoaderConfiguration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PostImageFromGalleryCamera.this)
                .defaultDisplayImageOptions(mDisplayImageOptions)
                .threadPoolSize(3).denyCacheImageMultipleSizesInMemory().threadPriority(Thread.MIN_PRIORITY).build();
        mImageLoader = ImageLoader.getInstance();
        // Initialize ImageLoader with configuration
        if (!mImageLoader.isInited()) {
            ImageLoader.getInstance().init(config);
        }
        setContentView(R.layout.activity_queue_status_post_image);

        mPostStatusEditText = (EditText) findViewById(R.id.my_route_photo_discription_edittext);
        mPostStatusImageView = (ImageView) findViewById(R.id.selectfrom_imageview);
        mMessageView = (MessageView) findViewById(R.id.messageView);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        String action = intent.getAction();
        // ACTION_SEND takes the image from EXTRA_STREAM; any other launch reads the path from the
        // KEYIMAGEPATH extra instead.
        if (Intent.ACTION_SEND.equals(action)) {
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    // Get resource path from intent
                    Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    // Starts as null, so a stream that resolves to no row or file leaves nothing
                    // to post.
                    path = null;

                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    if (cursor == null && uri.toString().startsWith("file")) {
                        path = pathOutsideAppData(uri.toString().split("file:///")[1]);
                        if (!mLoginManager.isUserLoggedIn()) {
                            openLandingWithSharedPath(path);
                        } else if (path != null) {
                            mImageLoader.displayImage(uri.toString(), mPostStatusImageView,
                                    mDisplayImageOptions);
                        }

                    } else {
                        try {
                            // An empty cursor leaves path null; otherwise the first row's DATA
                            // column is taken as the file path.
                            if (cursor.moveToFirst()) {
                                int column_index = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                path = pathOutsideAppData(cursor.getString(column_index));
                            }
                        } finally {
                            // Closing in finally releases the cursor even when
                            // getColumnIndexOrThrow throws for a missing DATA column.
                            cursor.close();
                        }
                        // With no stored profile, the resolved path is handed to FirstLandingActivity
                        // together with the flag, and this screen closes. (getUserData keeps the last
                        // profile cached after a sign-out, so the stored profile is what counts.)
                        if (!mLoginManager.isUserLoggedIn()) {
                            openLandingWithSharedPath(path);
                        } else {
                            // The filesystem path is turned back into a file URI because
                            // ImageLoader loads by URI.
                            mImageLoader.displayImage("file://" + path, mPostStatusImageView,
                                    mDisplayImageOptions);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while resolving the shared image is logged; a signed-out user
                    // still leaves for the landing screen, and the isFinishing check stops a
                    // second launch once finish() has already run.
                    CommonApplication.getInstance()
                            .logDebug(getClass().getName() + e.toString());
                    if (!mLoginManager.isUserLoggedIn() && !isFinishing()) {
                        startActivity(new Intent(PostImageFromGalleryCamera.this, FirstLandingActivity.class));
                        finish();
                    }
                }
            } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                // Shared text is not handled.
            }
        } else {
            if (intent != null) {
                // Paths from this screen's own callers get the same app-data check as shared ones.
                path = pathOutsideAppData(intent.getStringExtra(KEYIMAGEPATH));
                mImageLoader.displayImage("file://" + path, mPostStatusImageView,
                        mDisplayImageOptions);
            }
        }
    }

    /** Hands the shared path to FirstLandingActivity, with the flag, and closes this screen. */
    private void openLandingWithSharedPath(String path) {
        Intent intents = new Intent(PostImageFromGalleryCamera.this, FirstLandingActivity.class);
        intents.putExtra(KEYIMAGEPATH, path);
        intents.putExtra(KEYCOMINGFROMOUTSIDEGALLERY, true);
        startActivity(intents);
        finish();
    }

    /**
     * Returns filePath unchanged unless its canonical form is the data directory itself or lies
     * inside it. Null input and IO failures also return null. Canonical paths resolve ".." and
     * symlinks before the comparison. The separator is appended so a sibling such as
     * "/data/data/com.valnetia.life.other/x" is not mistaken for something inside
     * "/data/data/com.valnetia.life".
     */
    private String pathOutsideAppData(String filePath) {
        if (filePath == null) {
            return null;
        }
        try {
            // Both sides are canonicalised; for example
            // "/data/data/com.valnetia.life/files/../shared_prefs/x.xml" resolves inside dataDir
            // and yields null, while "/sdcard/DCIM/a.jpg" is returned unchanged.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(filePath).getCanonicalPath();
            if (canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return filePath;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Post item uses id MENU_ITEM_POST (0), which onOptionsItemSelected matches, and it
        // always shows in the action bar.
        android.view.MenuItem mnPost = menu.add(0, MENU_ITEM_POST, 0, "");
        mnPost.setTitle("Post");
        mnPost.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_POST:
                commonObj.hideKeyboard(mPostStatusEditText);
                mPostStatusEditText.getText().toString();
                // An upload starts only for a non-empty path; each tap runs a new SelectedImage
                // task.
                if (path != null && !path.equals("")) {
                    new SelectedImage().execute(path);
                }
                return false;
            // The toolbar back arrow hides the keyboard first and then follows normal back
            // navigation.
            case android.R.id.home:
                commonObj.hideKeyboard(mPostStatusEditText);
                onBackPressed();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Compresses the image into a temporary file in the cache dir, posts it as a multipart form,
     * and sets mUploadSucceeded from the response status; it blocks on network I/O, so it is
     * called from SelectedImage.doInBackground.
     */
    public void uploadSelectedImage(String imageSelectedPath) {
        String url = Common.BASE_URL + "Activities/PostPhotoAsActivities";
        File outputFile = null;
        HttpClient httpclient = null;
        mUploadSucceeded = false;

        try {

            File file = new File(imageSelectedPath);
            File outputDir = getCacheDir(); // context being the Activity
            // pointer
            outputFile = File.createTempFile("temp", ".png", outputDir);
            boolean isDone = ImageUtils.compressImage(file.getAbsolutePath(),
                    outputFile.getAbsolutePath());
            // If compression fails, no request is sent and mUploadSucceeded stays false.
            if (isDone) {
                httpclient = new DefaultHttpClient();

                httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                        HttpVersion.HTTP_1_1);
                HttpPost httppost = new HttpPost(url);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The compressed temp file, not the original image, is sent as the "image" part.
                builder.addBinaryBody("image", outputFile, ContentType.MULTIPART_FORM_DATA,
                        outputFile.getName());
                builder.addTextBody("Title", mPostStatusEditText.getText().toString(),
                        ContentType.create("text/plain", MIME.UTF8_CHARSET));
                // Apart from the caption, user id and image size, every field carries a fixed
                // value: album and circle ids 0, coordinates 0.0, both social flags "false", empty
                // location and tags.
                builder.addTextBody("ActivityId", String.valueOf(Common.ACTIVITY_ADD_NEW_PHOTO));
                builder.addTextBody("UserProfileId", String.valueOf(LoginManager.getInstance(this).getUserId()));
                builder.addTextBody("AlbumId", String.valueOf(0));
                builder.addTextBody("CheckInLocation", "");
                builder.addTextBody("latitude", String.valueOf(0.0));
                builder.addTextBody("longitude", String.valueOf(0.0));
                builder.addTextBody("IsFacebookConnect", "false");
                builder.addTextBody("IsTwitterConnect", "false");
                builder.addTextBody("CircleGroupId", String.valueOf(0));
                builder.addTextBody("NewCircleGroup", String.valueOf(0));
                builder.addTextBody("GroupPhotoType", "0");
                builder.addTextBody("TagProfileId", "");

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight without
                // allocating pixels, so the dimensions sent are those of the compressed file.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                builder.addTextBody("ImageWidth", String.valueOf(imageWidth));
                builder.addTextBody("ImageHeight", String.valueOf(imageHeight));
                HttpEntity entity = builder.build();
                httppost.setEntity(entity);

                // LoginManager adds its headers before execute and reads the response headers
                // right after, so both hooks see this exact exchange.
                LoginManager.getInstance(this).addDefaultHeadersToPost(httppost);
                System.out.println("executing request " + httppost.getRequestLine());
                HttpResponse response = null;
                response = httpclient.execute(httppost);
                LoginManager.getInstance(this).handleResponseHeader(response);
                int status = response.getStatusLine().getStatusCode();
                // Only a 2xx status counts as success; for example 201 gives true, while 302 or
                // 500 gives false.
                mUploadSucceeded = status >= 200 && status < 300;
            }
        } catch (Exception e) {
            CommonApplication.getInstance()
                    .logDebug(getClass().getName() + e.toString());
        } finally {
            // Whatever the outcome, the connection manager is shut down and the temp file is
            // deleted, so repeated posts leave no files in the cache dir.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
            if (outputFile != null) {
                outputFile.delete();
            }
        }
    }

    /**
     * Uploads the selected image in the background.
     */
    private class SelectedImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is shown on the UI thread before the upload starts and is hidden in
            // onPostExecute.
            mLoadingView.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] is the path passed to execute; the task's result is always null, and the
            // outcome travels through mUploadSucceeded instead.
            uploadSelectedImage(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mLoadingView.hide();
            // A failed upload keeps this screen open so the user can try again. After a
            // successful upload the user is sent to MainActivity's page 1.
            if (!mUploadSucceeded) {
                Toast.makeText(PostImageFromGalleryCamera.this,
                        "Could not post the image. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(PostImageFromGalleryCamera.this, MainActivity.class);
            intent.putExtra(KEY_MY_ROUTE_PAGE, 1);
            startActivity(intent);
            finish();
        }
    }
}
