/*
 * Runs a single-page sign-up screen where the user enters email, names, sex, birth date, password,
 * zip code and a profile picture, and a tap on Next checks the fields in a fixed order. When all
 * checks pass, a chain of calls runs: registerUser, then requestToken with the returned email and
 * password, then a background upload of the picture, then a confirmation dialog whose OK runs
 * login. login saves the user data, fetches map settings, opens MainActivity and posts the
 * location. Separately, a location passed in the launch intent is reverse-geocoded to fill the zip
 * code and a phone country code, and the zip is geocoded again to store a midpoint in midLat and
 * midLng. The picture can come from the camera, a gallery picker, or the Facebook or Twitter
 * login, and each source sets filePath when it completes; Next requires filePath to be non-empty.
 */
package com.valnetia.life;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageValidationView;
import com.taltatia.lib.MessageView;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.datamodel.MapSettingData;
import com.valnetia.life.datamodel.RegisterationFirstData;
import com.valnetia.life.datamodel.UserData;
import com.valnetia.life.fragments.MapFragment;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and focus listener: onClick and onFocusChange switch on the view id, so
 * any view wired with setOnClickListener(this) or setOnFocusChangeListener(this) needs a matching
 * case there to have any effect.
 */
public class RegistrationActivity extends AppCompatActivity implements
		View.OnClickListener, View.OnFocusChangeListener {



	/**
	 * Form fields whose trimmed text registerUser sends. Each field has a matching icon in the
	 * ImageView fields below, which turns red when that field fails validation.
	 */
	private EditText emailEditText, firstNameEditText, lastNameEditText, sexEditText, dobEditText, passwordEditText, mobileNumberEditText, zipCodeEditText;
	private MessageView mMessageView;
	private MessageValidationView validationView;
	private LoadingView mLoadingView;
	private Common commonObj;
	private TextView nextSubmitTextView;
	private ProgressBar profileProgressBar;
	/**
	 * Path of the chosen profile picture, where the empty string means none has been chosen and
	 * blocks submission. Camera, gallery and social imports overwrite it, and SelectedImage
	 * uploads whatever it holds when the token arrives.
	 */
	private String filePath = "";
	private ImageView emailImageView, firstNameImageView, lastNameImageView, sexImageView, dobImageView,
			passwordImageView, mobileNumberImageView, zipCodeImageView;
	/**
	 * Filled from the step1 response in registerUser and then given the typed password and email.
	 * requestToken builds its body from it and uploadSelectedImage reads the profile id from it,
	 * so both must run only after registerUser succeeds.
	 */
	RegisterationFirstData registeratyionFirstPageData;

	ImageLoader mImageLoader = null;
	DisplayImageOptions mDisplayImageOptions;
	private CircularImageView addPhotoImageView;
	/**
	 * Location from the launch intent's Current_location extra, which may be null. When it is
	 * null, no zip lookup runs, registration omits Latitude and Longitude, and uploadUserLocation
	 * queues nothing.
	 */
	private Location mCurrentLocation;
	/**
	 * Wraps the mobile number field; the phone checks in onClick and onFocusChange apply only
	 * while this layout is visible.
	 */
	private RelativeLayout phoneRelativeLayout;

	private LoginButton loginButton;
	private CallbackManager callbackManager;
	/**
	 * Request codes that onActivityResult matches in order to pass results on to the Facebook
	 * callback manager and the Twitter login button.
	 */
	private static final int FACEBOOK_REQUEST = 64206;
	private static final int TWITTER_REQUEST = 140;

	private ArrayList<String> mGallerySavedDataList;
	public static String KEY_USER_DEVICE_ID = "DeviceId";
	private static final int CAMERA_REQUEST = 100;
	private static final int GALLERY_REQUEST = 101;
	private TwitterLoginButton loginButtonTwitter;
	/**
	 * Each option's position is the index showOptionDialog branches on (0 Facebook, 1 Twitter, 2
	 * camera, 3 library), so reordering these strings needs the same change there.
	 */
	private String[] cameraOptionArrayStrings = { "Import from Facebook", "Import from Twitter", "Take Photo", "Choose from Library" };
	/**
	 * Absolute path of the file the camera was told to write to. setImageUri sets it before the
	 * capture starts, and onActivityResult copies it into filePath when the camera returns.
	 */
	private String captureImagePath;

	/**
	 * Choices for the sex dialog; the selected string becomes the field text and is sent as Sex.
	 */
	private String[] sexArray = { "Male", "Female", "Alternative" };
	/**
	 * Dialling code for the country found by reverse geocoding, or 0 until then; registerUser
	 * sends it as the prefix of a placeholder mobile number.
	 */
	private int CountryCode = 0;
	private DatePickerDialog dialog;

	/**
	 * Sets up the screen in this order: status bar colour on API 21 and up, SDK and image loader
	 * setup, view binding and listeners, the two social login callbacks, and a zip lookup when a
	 * location was passed. getIntent().getExtras() must be non-null, so the activity has to be
	 * started with an extras bundle, though the Current_location entry itself may be missing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		if(Build.VERSION.SDK_INT>= 21) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}
		// The Facebook SDK is initialized before setContentView inflates the layout that holds the
		// Facebook LoginButton.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.activity_registration_single_page);
		mCurrentLocation = getIntent().getExtras().getParcelable(
				"Current_location");

		// Profile pictures show the default image while loading, for an empty URI and on failure.
		// They are cached on disk only and decoded as RGB_565, which uses two bytes per pixel
		// instead of four.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_profile_image)
				.showImageForEmptyUri(R.drawable.default_profile_image)
				.showImageOnFail(R.drawable.default_profile_image)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(mDisplayImageOptions)
				.threadPoolSize(3)
				.imageDecoder(DefaultConfigurationFactory.createImageDecoder(false))
				.build();
		L.disableLogging();
		// ImageLoader is a process-wide singleton, so this configuration is applied only if no
		// earlier screen initialized it; otherwise the existing configuration stays in effect.
		mImageLoader = ImageLoader.getInstance();
		if (!mImageLoader.isInited())
			ImageLoader.getInstance().init(config);

		commonObj = Common.getNewInstance(this);
		mMessageView = (MessageView) findViewById(R.id.messageView);
		validationView = (MessageValidationView) findViewById(R.id.validation_messageView);
		mLoadingView = (LoadingView) findViewById(R.id.loadingView);
		profileProgressBar = (ProgressBar) findViewById(R.id.profile_progressBar);
		addPhotoImageView = (CircularImageView) findViewById(R.id.add_photo_imageview);
		addPhotoImageView.setOnClickListener(this);

		this.emailEditText = (EditText) findViewById(R.id.registration_single_page_email_editText);
		emailEditText.setOnFocusChangeListener(this);
		this.firstNameEditText = (EditText) findViewById(R.id.registration_single_page_firstname_editText);
		firstNameEditText.setOnFocusChangeListener(this);
		this.lastNameEditText = (EditText) findViewById(R.id.registration_single_page_lastname_editText);
		lastNameEditText.setOnFocusChangeListener(this);
		this.sexEditText = (EditText) findViewById(R.id.registration_single_page_sex_editText);
		// Sex and date of birth open pickers on click instead of being typed, so they get click
		// listeners, while the typed fields validate on focus changes.
		sexEditText.setOnClickListener(this);

		this.dobEditText = (EditText) findViewById(R.id.registration_single_page_dob_editText);
		dobEditText.setOnClickListener(this);
		this.passwordEditText = (EditText) findViewById(R.id.registration_single_page_password_editText);
		passwordEditText.setOnFocusChangeListener(this);
		this.phoneRelativeLayout = (RelativeLayout) findViewById(R.id.phone_number_layout);
		this.mobileNumberEditText = (EditText) findViewById(R.id.registration_single_page_phone_editText);
		mobileNumberEditText.setOnFocusChangeListener(this);
		this.zipCodeEditText = (EditText) findViewById(R.id.registration_single_page_zip_editText);
		zipCodeEditText.setOnFocusChangeListener(this);

		this.emailImageView = (ImageView) findViewById(R.id.registration_single_page_email_imageView);
		this.firstNameImageView = (ImageView) findViewById(R.id.registration_single_page_firstname_imageView);
		this.lastNameImageView = (ImageView) findViewById(R.id.registration_single_page_lastname_imageView);
		this.sexImageView = (ImageView) findViewById(R.id.registration_single_page_sex_imageView);
		this.dobImageView = (ImageView) findViewById(R.id.registration_single_page_dob_imageView);
		this.passwordImageView = (ImageView) findViewById(R.id.registration_single_page_password_imageView);
		this.mobileNumberImageView = (ImageView) findViewById(R.id.registration_single_page_phone_imageView);
		this.zipCodeImageView = (ImageView) findViewById(R.id.registration_single_page_zip_imageView);
		nextSubmitTextView = (TextView) findViewById(R.id.registration_single_page_next_textView);
		nextSubmitTextView.setOnClickListener(this);
		findViewById(R.id.registration_single_page_terms_textView).setOnClickListener(this);

		loginButtonTwitter = (TwitterLoginButton) findViewById(R.id.twitter_login_button);

		// After a successful Twitter login, getTwitterData fetches the profile picture; failures
		// are ignored.
		loginButtonTwitter.setCallback(new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				TwitterSession session = Twitter.getSessionManager()
						.getActiveSession();

				getTwitterData();
			}

			@Override
			public void failure(TwitterException exception) {
			}
		});
		// Facebook login
		this.loginButton = (LoginButton) findViewById(R.id.login_button);
		// Requests the email, birthday and public profile permissions so the Graph call in
		// mcallback can read those fields.
		String[] permission = {"email", "user_birthday", "public_profile"};
		loginButton.setReadPermissions(Arrays.asList(permission));

		loginButton.registerCallback(callbackManager, mcallback);

		// Starts the reverse-geocode chain that fills the zip code, CountryCode and the zip
		// midpoint.
		if (mCurrentLocation != null)
			getZipCode(mCurrentLocation);
		setFont();
	}

	/**
	 * Applies the app's default font to the typed fields and the Next button; the sex, birth date
	 * and phone fields keep their layout font.
	 */
	private void setFont()
	{
		emailEditText.setTypeface(commonObj.getDefaultFontOne());
		firstNameEditText.setTypeface(commonObj.getDefaultFontOne());
		lastNameEditText.setTypeface(commonObj.getDefaultFontOne());
		passwordEditText.setTypeface(commonObj.getDefaultFontOne());
		zipCodeEditText.setTypeface(commonObj.getDefaultFontOne());
		nextSubmitTextView.setTypeface(commonObj.getDefaultFontOne());
	}

	// for facebook graph API
	private FacebookCallback<LoginResult> mcallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			// Asks the Graph API for the logged-in user's id, name, email, gender and birthday.
			// The callback then fills the form and fetches the profile picture asynchronously.
			GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object,
												GraphResponse response) {
							String name = null, email = null, id = null, firstname = null;
							String[] arr;
							String lastname = null,sex=null,dob=null;
							try {
								id = object.getString("id");
								email = object.getString("email");
								name = object.getString("name");
								// The display name is split on single spaces: words A B C give
								// first name A and last name "B C", and words A C give A and C. A
								// name of one word, or of four or more, leaves both names null.
								arr = name.split(" ");
								if (arr.length == 3) {
									firstname = arr[0];
									lastname = arr[1] + " " + arr[2];
								}
								if (arr.length == 2) {
									firstname = arr[0];
									lastname = arr[1];
								}
								// getString throws if a field is absent, for example when the user
								// declined the email permission. The JSONException then skips
								// filling every field. Gender and birthday may be withheld by the
								// user and are read as optional.
								sex = object.optString("gender");
								dob = object.optString("birthday");
								if (email != null) {
									emailEditText.setText(email);
									firstNameEditText.setText(firstname);
									lastNameEditText.setText(lastname);

									URL profile_pic;
									try {
										// The picture address is built from the user id and asks
										// for the large size; getFacebookProfilePic resolves it to
										// a direct image address before downloading.
										profile_pic = new URL(
												"http://graph.facebook.com/"
														+ id + "/picture?type=large");
										String imageUrl = profile_pic.toString();
										getFacebookProfilePic(imageUrl);
									} catch (MalformedURLException e) {
										e.printStackTrace();
									}

								} else if (email == null) {
									commonObj
											.showAlertDialog(
													Common.ALERT_HEADING,
													"Your Facebook email-id is not verified!");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			Bundle parameters = new Bundle();
			// The fields parameter limits the Graph response to the values onCompleted reads.
			parameters.putString("fields", "id,name,email,gender, birthday");
			request.setParameters(parameters);
			request.executeAsync();
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(FacebookException e) {

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with deactivateApp in onPause so that Facebook app events cover only the time
		// this screen is in the foreground.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_registration_single_page, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dispatches taps: the photo opens the source dialog, sex and birth date open pickers, terms
	 * opens TermConditionActivity, and Next runs validation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_photo_imageview:
				showOptionDialog();
				break;
			case R.id.registration_single_page_sex_editText:
				Common.hideSoftKeyboard(RegistrationActivity.this);
				// The dialog preselects the current value, matched case-insensitively by
				// getIndexInArray. An empty or unknown value gives -1, which leaves no item
				// checked.
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle("Choose Sex:")
						.setSingleChoiceItems(
								sexArray,
								getIndexInArray(sexArray, sexEditText.getText()
										.toString()),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														final int which) {
										sexEditText.setText(sexArray[which]);
										dialog.cancel();
									}
								});
				builder.show();
				break;
			case R.id.registration_single_page_dob_editText:
				Common.hideSoftKeyboard(this);
				// The picker opens at today minus 18 years and one day, and the same date is its
				// maximum, so only birth dates at least that old can be chosen. For example, on
				// day 15 of a month it opens on day 14 of that month 18 years earlier. For the
				// maximum on day 1, the lenient Calendar rolls day 0 back to the last day of the
				// previous month.
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				c.set(Calendar.YEAR, mYear - 18);
				c.set(Calendar.MONTH, mMonth);
				c.set(Calendar.DAY_OF_MONTH, mDay-1);
				dialog = new DatePickerDialog(this,
						new mDateSetListener(), mYear - 18, mMonth , mDay - 1);
				DatePicker datePicker = dialog.getDatePicker();
				datePicker.setMaxDate(c.getTimeInMillis());
				dialog.show();
				break;
			case R.id.registration_single_page_terms_textView:
				startActivity(new Intent(this, TermConditionActivity.class));
				break;
			// Checks the fields in a fixed order and stops at the first failure, showing its
			// message and turning that field's icon red. registerUser runs only when every check
			// passes, and the picture check comes last.
			case R.id.registration_single_page_next_textView:
				if (emailEditText.getText().toString().trim().equals("")) {
					emailImageView
							.setImageResource(R.drawable.reg_email_red);
					validationView.show("Email can't be blank.");
				}else if(Common.validateEmail(emailEditText.getText().toString().trim())==false){
					emailImageView
							.setImageResource(R.drawable.reg_email_red);
					validationView.show("Email is invalid.");
				}else if (firstNameEditText.getText().toString().trim()
						.equals("")) {
					validationView.show("First Name can't be blank.");
					firstNameImageView
							.setImageResource(R.drawable.reg_firstname_red);
				}
				else if(Common.validateName(firstNameEditText.getText().toString())==false){
					validationView.show("First name may only contain letters.");
					firstNameImageView
							.setImageResource(R.drawable.reg_firstname_red);
				}
				else if (lastNameEditText.getText().toString().trim()
						.equals("")) {
					validationView.show("Last Name can't be blank.");
					lastNameImageView
							.setImageResource(R.drawable.reg_last_name_red);
				} else if (Common.validateName(lastNameEditText.getText().toString())==false) {
					validationView.show("Last name may only contain letters.");
					lastNameImageView
							.setImageResource(R.drawable.reg_last_name_red);
				} else if (dobEditText.getText().toString().trim().equals("")) {
					validationView.show("DOB can't be blank");
					dobImageView.setImageResource(R.drawable.birthday_red);
				} else if (passwordEditText.getText().toString().trim()
						.equals("")) {
					validationView.show("Password can't be blank.");
					passwordImageView
							.setImageResource(R.drawable.reg_password_red);
				}
				else if (phoneRelativeLayout.getVisibility() == View.VISIBLE
						&& mobileNumberEditText.getText().toString().trim()
								.equals("")) {
					validationView.show("Mobile Number can't be blank.");
					mobileNumberImageView
							.setImageResource(R.drawable.reg_phone_red);
				} else if (phoneRelativeLayout.getVisibility() == View.VISIBLE
						&& mobileNumberEditText.getText().toString().trim()
								.length() < 10) {
					validationView.show("Invalid Mobile Number.");
					mobileNumberImageView
							.setImageResource(R.drawable.reg_phone_red);
				} else if (zipCodeEditText.getText().toString().trim()
						.equals("")) {
					validationView.show("Zip Code can't be blank.");
					zipCodeImageView
							.setImageResource(R.drawable.ic_reg_zip_red);
				}

				else if (filePath.equals("")) {
					validationView.show("Please select a profile picture.");
				}

				else {
					registerUser();
				}
				break;
			default:
				break;
		}
	}

	

	/**
	 * Lists the four picture sources. Choosing Facebook or Twitter programmatically clicks that
	 * service's login button, whose callback later downloads the profile picture and sets
	 * filePath.
	 */
	public void showOptionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("Change Profile Picture")
				.setItems(cameraOptionArrayStrings,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								if (which == 0) {
									loginButton.performClick();

								} else if (which == 1) {
									loginButtonTwitter.performClick();

								} else if (which == 2) {
									fromCamera();
								} else if (which == 3) {
									fromGallery();

								}
							}
						});
		builder.show();
	}

	/**
	 * Shown after the picture upload, and skipped when the activity is already finishing. OK is
	 * the only way the flow continues to login().
	 */
	public void showRegisterDialog(String message) {
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle(Common.ALERT_HEADING)
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							login();
						}
					}).show();
		}
	}

	private void fromGallery() {

		// Uses a custom pick action. The picking activity must return the chosen file's path in
		// the single_path extra, which onActivityResult reads.
		Intent i = new Intent("roamlife.ACTION_PICK");
		startActivityForResult(i, GALLERY_REQUEST);
	}

	private void fromCamera() {

		// The camera is told to write to the file from setImageUri, so the result intent carries
		// no image and the path comes from captureImagePath.
		Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent1.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
		startActivityForResult(intent1, CAMERA_REQUEST);

	}

	/**
	 * Builds a .png file under the DCIM folder of external storage, named "image" plus the current
	 * time in milliseconds so each capture gets a new name, and remembers its absolute path.
	 */
	private Uri setImageUri() {
		// Store image in dcim
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/", "image" + new Date().getTime() + ".png");
		Uri imgUri = Uri.fromFile(file);
		this.captureImagePath = file.getAbsolutePath();
		return imgUri;
	}

	public String getImagePath() {
		return captureImagePath;
	}

	/**
	 * Routes results by request code. Camera and gallery results set filePath and show the image
	 * only on RESULT_OK. Twitter and Facebook results are always passed to their SDK objects,
	 * which then call the callbacks registered in onCreate.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case CAMERA_REQUEST:
			if (resultCode == RESULT_OK) {
				filePath = getImagePath();
				mImageLoader.displayImage("file://" + filePath, addPhotoImageView,
						mDisplayImageOptions);


			}
			break;
		case GALLERY_REQUEST:
			if (resultCode == RESULT_OK) {
				filePath = data.getStringExtra("single_path");
				mImageLoader.displayImage("file://" + filePath, addPhotoImageView,
						mDisplayImageOptions);


			}
			break;
		case TWITTER_REQUEST:
			loginButtonTwitter.onActivityResult(requestCode, resultCode,data);
			break;

		case FACEBOOK_REQUEST:
			callbackManager.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	public void getTwitterData() 
	{
		TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
		twitterApiClient.getAccountService().verifyCredentials(false, false, new Callback<User>()
		{
			@Override
			public void success(Result<User> userResult)
			{
				String name = userResult.data.name;
				String profileBannerUrl = userResult.data.profileBannerUrl;
				// Removing "_normal" from the Twitter image address asks for the full-size picture
				// instead of the small thumbnail. The picture is then downloaded to
				// profile_pic.png in the cache.
				String profileurl = userResult.data.profileImageUrl.replace("_normal", "");
				new downloadImage().execute(profileurl, "profile_pic.png");
			}

			@Override
			public void failure(TwitterException e) 
			{

			}
		});
	}

	/**
	 * Runs on both focus gain and loss, and reports blank or invalid input only when a field loses
	 * focus. For the email, name, password and zip fields, gaining focus restores the normal icon,
	 * so focusing a red field clears its red state.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

		case R.id.registration_single_page_email_editText:

			if (emailEditText.getText().toString().trim().equals("")
					&& hasFocus == false) {
				validationView.show("Email can't be blank.");
				emailImageView
						.setImageResource(R.drawable.reg_email_red);
			}
			else if (Common.validateEmail(emailEditText.getText().toString().trim())==false
					&& hasFocus == false) {

				emailImageView
						.setImageResource(R.drawable.reg_email_red);
				validationView.show("Email is invalid.");
			}else {
				emailImageView
						.setImageResource(R.drawable.ic_reg_sp_email_normal);
			}
			break;
		case R.id.registration_single_page_firstname_editText:
			if (firstNameEditText.getText().toString().trim().equals("")
					&& hasFocus == false) {
				validationView.show("First Name can't be blank.");
				firstNameImageView
						.setImageResource(R.drawable.reg_firstname_red);
			}
			else if(Common.validateName(firstNameEditText.getText().toString())==false
					&& hasFocus == false){
				validationView.show("First name may only contain letters.");
				firstNameImageView
						.setImageResource(R.drawable.reg_firstname_red);
			}
			else {
				firstNameImageView.setImageResource(R.drawable.reg_firstname);
			}
			break;
		case R.id.registration_single_page_lastname_editText:
			if (lastNameEditText.getText().toString().trim().equals("")
					&& hasFocus == false) {
				validationView.show("Last Name can't be blank.");
				lastNameImageView
						.setImageResource(R.drawable.reg_last_name_red);
			}
			else if(Common.validateName(lastNameEditText.getText().toString())==false
					&& hasFocus == false) {
				validationView.show("Last name may only contain letters.");
				lastNameImageView
						.setImageResource(R.drawable.reg_firstname_red);
			}
			else {
				lastNameImageView.setImageResource(R.drawable.reg_last_name);
			}
			break;
		case R.id.registration_single_page_password_editText:
			if (passwordEditText.getText().toString().trim().equals("")
					&& hasFocus == false) {
				validationView.show("Password can't be blank.");
				passwordImageView
						.setImageResource(R.drawable.reg_password_red);
			} else {
				passwordImageView.setImageResource(R.drawable.reg_password);
			}
			break;
		case R.id.registration_single_page_phone_editText:
			// The phone field is validated only while its layout is visible. Its length check has
			// no hasFocus condition, so that check also runs when the field gains focus.
			if (phoneRelativeLayout.getVisibility() == View.VISIBLE) {
				if (mobileNumberEditText.getText().toString().trim().equals("")
						&& hasFocus == false) {
					validationView.show("Mobile Number can't be blank.");
					mobileNumberImageView
							.setImageResource(R.drawable.reg_phone_red);
				} else if (mobileNumberEditText.getText().toString().trim()
						.length() < 10) {
					validationView.show("Invalid Mobile Number.");
					mobileNumberImageView
							.setImageResource(R.drawable.reg_phone_red);
				} else {
					mobileNumberImageView.setImageResource(R.drawable.reg_phone);
				}

			}
			break;
		case R.id.registration_single_page_zip_editText:
			if (zipCodeEditText.getText().toString().trim().equals("")
					&& hasFocus == false) {
				validationView.show("Zip Code can't be blank.");
				zipCodeImageView.setImageResource(R.drawable.ic_reg_zip_red);
			} else {
				zipCodeImageView.setImageResource(R.drawable.ic_reg_zip_normal);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Reverse-geocodes the location with the Google Geocoding API and reads only the first
	 * result's address components. The component whose first type is postal_code fills the zip
	 * field, and the one whose first type is country sets CountryCode.
	 */
	private void getZipCode(Location mCurrentLocation2) {
		StringRequest sr = null;
		try {
			// The query passes "latitude,longitude" and the key from the place_key string
			// resource.
			String uri = Common.GOOGLE_API_URL + "maps/api/geocode/json?"
					+ "latlng=" + mCurrentLocation2.getLatitude() + ","
					+ mCurrentLocation2.getLongitude() + "&sensor=true"+"&key="+getResources().getString(R.string.place_key);

			CommonApplication.getInstance().logDebug("uri: " + uri);
			sr = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							CommonApplication.getInstance().logDebug(response);
							try {
								String long_name = null, short_name = null, Type = null;
								JSONObject jsonObj = new JSONObject(response);
								String status = jsonObj.getString("status");
								// Any status other than OK, such as ZERO_RESULTS, leaves the zip
								// field and CountryCode unchanged.
								if (status.equalsIgnoreCase("OK")) {
									JSONObject firstResult = jsonObj.getJSONArray(
											"results").getJSONObject(0);
									JSONArray address_components = firstResult
											.getJSONArray("address_components");
									for (int i = 0; i < address_components
											.length(); i++) {
										JSONObject addressComponent = address_components
												.getJSONObject(i);
										long_name = addressComponent.getString("long_name");
										short_name = addressComponent.getString("short_name");
										// Only the first entry of each component's types array is
										// compared, so a component is matched by its primary type.
										Type = addressComponent.getJSONArray("types")
												.getString(
														0
												);

										if ((!TextUtils.isEmpty(long_name)
												|| !long_name.equals(null)
												|| long_name.length() > 0 || long_name != "")
												&& Type.equalsIgnoreCase("postal_code")) {
											zipCodeEditText.setText(String
													.valueOf(long_name));
										}
										if ((!TextUtils.isEmpty(short_name)
												|| !short_name.equals(null)
												|| short_name.length() > 0 || short_name != "")
												&& Type.equalsIgnoreCase("country")) {
											CountryCode = findCountryCode(short_name);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after the parse even when a JSONException stopped it, so any
							// zip already in the field, whether found here or typed by the user,
							// is still geocoded for its midpoint.
							if (zipCodeEditText.getText().toString().trim()
									.length() > 0)
								getMidPointBasedZip(zipCodeEditText.getText()
										.toString().trim());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());

		// The request is queued only when a network is available; otherwise the zip field stays as
		// it is.
		if (commonObj.isNetworkAvailable())
			VolleySingleton.getInstance(this).getRequestQueue().add(sr);
	}

	/**
	 * Upper-cases an ISO region code and maps it to its international dialling code with
	 * libphonenumber, so "us" gives 1 and "in" gives 91. Unknown regions give 0, and a null
	 * argument throws.
	 */
	public static int findCountryCode(String countryShortCode) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		int countryCode = phoneUtil
				.getCountryCodeForRegion(countryShortCode.toUpperCase());
		return countryCode;
	}

	/**
	 * Posts the form to Account/step1. On success the response becomes
	 * registeratyionFirstPageData, which also receives the typed password and email, and
	 * requestToken follows. On error the body's Message is shown, or a generic alert when the body
	 * is missing or is not JSON.
	 */
	private void registerUser() {
		StringRequest sr = null;
		try {
			String uri = Common.BASE_URL + "Account/step1";
			sr = new StringRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							CommonApplication.getInstance().logDebug(
									response.toString());
							// Gson parses dates in the step1 response with the pattern yyyy-MM-dd
							// kk:mm:ss, where kk is the 1 to 24 hour clock.
							Gson mGson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd kk:mm:ss").create();
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								registeratyionFirstPageData = mGson.fromJson(jsonObject
												.toString(),
										RegisterationFirstData.class);
								registeratyionFirstPageData.setPassword(passwordEditText.getText()
										.toString().trim());
								registeratyionFirstPageData.setUserProfilePrimaryEmail(emailEditText
										.getText().toString().trim());
								mLoadingView.hide();
								// The credentials are read from the form when the response arrives
								// and stored on the parsed object, because requestToken builds its
								// body from that object.
								requestToken();
							} catch (JSONException e) {

								mLoadingView.hide();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A missing networkResponse, as after a connection failure, throws
							// inside the try and falls through to the generic message.
							try {
								String responseBody = new String(
										error.networkResponse.data, "utf-8");
								JSONObject jsonObject = new JSONObject(responseBody);
								commonObj.showAlertDialog(jsonObject
										.getString("Message"));
							} catch (Exception e) {
								commonObj.showAlertDialog("Some error occured!");
							}
							mLoadingView.hide();
						}
					}) {

				@Override
				protected Map<String, String> getParams() {
					// Confirmation fields repeat the typed values (Email twice, Password twice),
					// NickName is the first name, and an empty sex becomes "N/A". The typed mobile
					// number is not sent: UserProfilePrimaryMobile is "+" plus CountryCode plus a
					// run of zeros, such as "+1-0000000000" for a US location or "+0-0000000000"
					// when no country was found.
					Map<String, String> params = new HashMap<String, String>();
					params.put("Email", emailEditText.getText().toString().trim());
					params.put("ReTypeEmail", emailEditText.getText()
							.toString().trim());
					params.put("Firstname", firstNameEditText.getText().toString()
							.trim());
					params.put("NickName", firstNameEditText.getText().toString()
							.trim());
					params.put("LastName", lastNameEditText.getText().toString().trim());
					params.put("Password",
                            passwordEditText.getText().toString().trim());
					params.put("ConfirmPassword",
                            passwordEditText.getText().toString().trim());
					params.put("ZipCode", zipCodeEditText.getText().toString().trim());
					params.put("ProfileType", "TRUE");
					params.put("ActivityId", "24");
					params.put("Sex", sexEditText.getText().toString().trim()
							.length() > 0 ? sexEditText.getText().toString().trim() : "N/A");
					params.put("IntrestedIn", "1");
					params.put("UserProfilePrimaryMobile", "+"+CountryCode+"-0000000000");
					// DOB is the picker's M/D/YYYY text; trimming drops the trailing space that
					// mDateSetListener appends.
					params.put("DOB", dobEditText.getText().toString().trim());
					params.put("DeviceType", "Android");
					// DeviceId is the stored registrationToken value. Latitude and Longitude are
					// included only when a location was passed in.
					params.put("DeviceId", commonObj.getStringValue("registrationToken"));
					params.put("TimeZone", commonObj.getTimeZone());
					if (mCurrentLocation != null) {
						params.put("Latitude", String.valueOf(mCurrentLocation.getLatitude()));
						params.put("Longitude", String.valueOf(mCurrentLocation.getLongitude()));
					}
					return params;

				}

				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					// The response headers go to LoginManager before the body is parsed into a
					// string.
					LoginManager.getInstance(RegistrationActivity.this)
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Only the key headers are sent, because no access token exists until
					// requestToken runs.
					return LoginManager
							.getInstance(RegistrationActivity.this)
							.getDefaultHeadersWithKeyOnly();
				}
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());

		// Without a network, the offline message view is shown and nothing is sent.
		if (commonObj.isNetworkAvailable()) {
			mLoadingView.show();
			VolleySingleton.getInstance(this).getRequestQueue().add(sr);
		} else
			mMessageView.show();

	}

	/**
	 * Formats the date as month/day/year without zero padding. Calendar months start at 0, so day
	 * 5 of the third month gives "3/5/" followed by the year.
	 */
	public static String getDate(Calendar cal) {

		// month/day/year
		return (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.get(Calendar.DAY_OF_MONTH) + "/"
				+ cal.get(Calendar.YEAR);
	}

	/**
	 * Downloads a profile picture off the main thread; its params are the address and the cache
	 * file name. The progress bar shows until the download finishes, filePath is set to the saved
	 * path (or "" on failure), and the result is displayed in the photo view.
	 */
	private class downloadImage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			profileProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {

			filePath = DownloadFromUrl(params[0], params[1]);
			return filePath;
		}

		@Override
		protected void onPostExecute(String result) {
			mImageLoader.displayImage("file://" + result, addPhotoImageView,
					mDisplayImageOptions);

			profileProgressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Background Async Task to upload the selected profile picture
	 */
	private class SelectedImage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingView.showWithText("Uploading");

		}

		/**
		 * Runs the upload on a background thread. uploadSelectedImage reports nothing back, so
		 * onPostExecute shows the thank-you dialog, which leads to login(), whatever the upload's
		 * outcome.
		 */
		@Override
		protected String doInBackground(String... imgPath) {
			uploadSelectedImage(imgPath[0]);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mLoadingView.hide();
			showRegisterDialog("Thank you for registering with Roamlife.");
		}
	}

	/**
	 * Compresses the picture into a temporary .png in the cache directory, then posts it as
	 * multipart form data to home/PostUserProfilePhoto with AlbumId 0 and the new profile id. The
	 * request carries the access token saved by requestToken, added through
	 * addDefaultHeadersToPost. Any exception is only logged, and the temporary file is deleted in
	 * every case.
	 */
	public void uploadSelectedImage(String imageSelectedPath) {
		String url = Common.BASE_URL + "home/PostUserProfilePhoto";
		File outputFile = null;
		try {
			File file = new File(imageSelectedPath);
            File outputDir = this.getCacheDir();
            outputFile = File.createTempFile("temp", ".png", outputDir);
			boolean isDone = ImageUtils.compressImage(file.getAbsolutePath(),
					outputFile.getAbsolutePath());
			// Nothing is sent when the compression reports failure.
			if (isDone) {
				// Set the HTTP parameters
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				HttpPost httppost = new HttpPost(url);
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				// The part carries the compressed file's bytes under the original file's name.
				builder.addBinaryBody("image", outputFile, ContentType.MULTIPART_FORM_DATA, file.getName());
				builder.addTextBody("AlbumId", "0");
				builder.addTextBody("UserProfileId",
						String.valueOf(registeratyionFirstPageData.getUserProfileId()));
				HttpEntity entity = builder.build();
				httppost.setEntity(entity);
				LoginManager.getInstance(this).addDefaultHeadersToPost(httppost);
				// Execute POST request to the given URL
				System.out.println("executing request " + httppost.getRequestLine());
				try {
					HttpResponse response = httpclient.execute(httppost);
					LoginManager.getInstance(this).handleResponseHeader(response);
				} finally {
					// Shutting down the connection manager releases the client's connections
					// whether or not execute threw.
					httpclient.getConnectionManager().shutdown();
				}
			}
		} catch (Exception e) {
			CommonApplication.getInstance().logDebug(
					"readJSONFeed " + e.getLocalizedMessage());

		} finally {
			if (outputFile != null)
				outputFile.delete();
		}
	}

	/**
	 * Requests an OAuth-style password grant from the token endpoint, using the email and password
	 * saved by registerUser. On success LoginManager stores the access token, token type and
	 * refresh token, and SelectedImage uploads filePath. A bad body or an error response hides the
	 * loading view and shows a toast.
	 */
	private void requestToken() {
		StringRequest sr = new StringRequest(Request.Method.POST, Common.TOKEN_BASE_URL
                + "token", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
                    JSONObject jObject;
					try {
						jObject = new JSONObject(response);
						LoginManager.getInstance(RegistrationActivity.this)
                                .updateNewKeys(
										jObject.getString("access_token"),
										jObject.getString("token_type"),
										jObject.getString("refresh_token"));
						new SelectedImage().execute(filePath);

					} catch (JSONException e) {
                        mLoadingView.hide();
						commonObj.showShortToast("Login Error! Try again later.");
                        e.printStackTrace();
                    }
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
                    try {
                        if(error.networkResponse != null) {
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonObject = new JSONObject(responseBody);
                            // Error bodies are read for their error field; a body that is not JSON
                            // falls through to the generic toast.
                            commonObj.showShortToast(jsonObject.getString("error"));
                        }
                        else
                            commonObj.showShortToast("Couldn't Login, Please try again later.");
                    } catch (JSONException | UnsupportedEncodingException e) {
                        commonObj.showShortToast("Couldn't Login, Please try again later.");
                    }
					mLoadingView.hide();
				}
			})

        {
            // For example, a password of a&b+c is sent as password=a%26b%2Bc, so the server reads
            // it as one value and not as extra fields.
            @Override
            public byte[] getBody() throws AuthFailureError {
                // form-encode the credentials so characters like '&' or '+' survive
                String paramsString = "username="
                        + Uri.encode(registeratyionFirstPageData.getUserProfilePrimaryEmail())
                        + "&password="
                        + Uri.encode(registeratyionFirstPageData.getPassword())
                        + "&grant_type=password";
                return paramsString.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the API key header is sent here; the tokens this call returns are what
                // later requests authenticate with.
                Map<String, String> params = new HashMap<>();
                params.put("X-HHApiKey", Common.KEY);
                return params;
            }
        };

        sr.setRetryPolicy(new HHRetryPolicy());

        if (commonObj.isNetworkAvailable()) {
            mLoadingView.show();
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        } else
            mMessageView.show();
    }

	/**
	 * Writes the picked date as M/D/YYYY followed by a space, adding 1 to the zero-based month;
	 * day 5 of the third month gives "3/5/<year> ".
	 */
	private class mDateSetListener implements DatePickerDialog.OnDateSetListener {
		// called when the dialog is set
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			int mYear = year;
			int mMonth = monthOfYear;
			int mDay = dayOfMonth;
			dobEditText.setText(new StringBuilder().append(mMonth + 1)
					.append("/").append(mDay).append("/").append(mYear)
					.append(" "));
		}
	}

	/**
	 * Fetches the new user's details for this device. On success it turns tracking on, saves the
	 * profile id and user data, starts getMapSetting, opens MainActivity as a new task with
	 * FromLogin, and then posts the location. A JSON error or a failed request closes this screen.
	 */
	private void login() {

		StringRequest sr = new StringRequest(
				Request.Method.GET,
				Common.BASE_URL + "account/userdetail?DeviceType=Android&UniqueDeviceId="+commonObj.getUniqueCode(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {

                            JSONObject jObject = new JSONObject(response);
                            CommonApplication.getInstance().logDebug(
                                    response.toString());
                            mLoadingView.hide();
                            commonObj.setBooleanValue(Common.IS_TRACKING_ENABLED, true);
                            int proId = jObject.getInt("UserProfileId");
                            LoginManager.getInstance(RegistrationActivity.this).setProfileId(
                                    String.valueOf(proId));
                            LoginManager.getInstance(RegistrationActivity.this).saveUserData(jObject);
                            // getting map settings
                            getMapSetting();
                            // The FirstTime flag is kept per profile id and set to 1 on the first
                            // login; both branches open MainActivity the same way.
                            if (commonObj.getIntValue("FirstTime"
                                    + proId) == 1) {
                                Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                                i.putExtra("FromLogin","true");
                                // CLEAR_TASK together with NEW_TASK removes this screen and
                                // everything below it, so Back from MainActivity does not return
                                // to registration.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } else {
                                commonObj.setIntValue("FirstTime"
                                        + proId, 1);
                                Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                                i.putExtra("FromLogin","true");
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);

						}
							// call api for user location save
							uploadUserLocation();
					}catch (JSONException e) {
                            mLoadingView.hide();
                            finish();
                            e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						finish();
						mLoadingView.hide();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return LoginManager.getInstance(RegistrationActivity.this)
						.getDefaultHeaders();
			}
		};
		sr.setRetryPolicy(new HHRetryPolicy());

		if (commonObj.isNetworkAvailable()) {
			VolleySingleton.getInstance(this).getRequestQueue().add(sr);
			mLoadingView.show();
		} else
			mMessageView.show();

	}

	/**
	 * Stores the raw response under MapFragment's key, then copies the setting id of each entry
	 * with IsCurrent 1 into the saved user data; when several entries are current, the last one
	 * wins. Responses that are not valid JSON are ignored.
	 */
	private void getMapSetting() {
		StringRequest sr = null;
		try {
			String uri = Common.BASE_URL
					+ "account/GetUserMapSettingsByUserProfileId";
			sr = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (JSONUtils.isJSONValid(response)) {
								commonObj.setStringValue(MapFragment.KEY_MAP_SETTING_DATA, response);
								UserData data = LoginManager.getInstance(RegistrationActivity.this).getUserData();
								MapSettingData tempdata[] = null;
								JSONArray jsonArray = null;
								JSONObject obj;
								try {
									obj = new JSONObject(response);
									jsonArray = obj.getJSONArray("UserMapSettingsInfo");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The user data is serialized again with Gson and saved, so the
								// chosen map setting is stored.
								Gson mGson = new Gson();
								tempdata = mGson.fromJson(jsonArray.toString(), MapSettingData[].class);
								for(MapSettingData mapSettingData : tempdata) {
									if (mapSettingData.getIsCurrent() == 1)
										data.setMapSetting(mapSettingData.getSettingId());
								}
								try {
									LoginManager.getInstance(RegistrationActivity.this).saveUserData(
											new JSONObject(mGson.toJson(data)));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(RegistrationActivity.this)
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return LoginManager.getInstance(RegistrationActivity.this).getDefaultHeaders();
				}
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable())
			VolleySingleton.getInstance(this).getRequestQueue().add(sr);
	}

	/**
	 * Posts the device location, the tracking flag, the OS API level and the zip with its midpoint
	 * to Home/PostUserLocation, then stores the returned Miles value. It is queued only with a
	 * network and a known location. midLat and midLng are still 0.0 if getMidPointBasedZip never
	 * finished.
	 */
	private void uploadUserLocation() {
		StringRequest sr = null;
		try {
			sr = new StringRequest(Request.Method.POST, Common.BASE_URL
					+ "Home/PostUserLocation", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jObject = new JSONObject(response);
						LoginManager.getInstance(RegistrationActivity.this).saveMiles(
								jObject.getString("Miles"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CommonApplication.getInstance().logDebug(error.toString());
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("UserProfileId", LoginManager.getInstance(RegistrationActivity.this).getUserId());
					params.put("Latitude",
							String.valueOf(mCurrentLocation.getLatitude()));
					params.put("Longitude",
							String.valueOf(mCurrentLocation.getLongitude()));
					params.put("IsWebGenerated", "false");
					params.put("IsCurrent", "true");
					params.put("DeviceId",
							commonObj.getStringValue("registrationToken"));
					params.put("TimeZone", commonObj.getTimeZone());
					// OsVersion is the numeric API level, such as 21, not the release name.
					params.put("OsVersion", "" + android.os.Build.VERSION.SDK_INT);
					params.put("DeviceType", "Android");
					params.put("TrackingOn", "1");
					params.put("CurrentZipCode",
							String.valueOf(zipCodeEditText.getText().toString().trim()));
					params.put("CurrentZipLatitude", String.valueOf(midLat));
					params.put("CurrentZipLongitude", String.valueOf(midLng));
					return params;
				}
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headerMap = LoginManager
							.getInstance(RegistrationActivity.this)
							.getDefaultHeaders();
					return headerMap;
				}
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable() && mCurrentLocation!=null)
			VolleySingleton.getInstance(this).getRequestQueue().add(sr);
	}

	/**
	 * Reads the whole response into memory one byte at a time, then writes it to fileName in the
	 * cache directory, replacing any earlier file with that name. Returns the file path, or "" on
	 * any IOException, which keeps the picture check in onClick failing.
	 */
	public String DownloadFromUrl(String DownloadUrl, String fileName) {
		try {
			File root = this.getCacheDir();
			File dir = new File(root.getAbsolutePath());
			if (!dir.exists()) {
				dir.mkdirs();
			}

			URL url = new URL(DownloadUrl);
			File file = new File(dir, fileName);

			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			/* Write the downloaded bytes to the file. */
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}

			return file.getPath();

		} catch (IOException e) {
			CommonApplication.getInstance().logDebug("DownloadManager - Error: " + e);
		}

		return "";

	}

	/**
	 * Linear, case-insensitive search that returns the index of the first match or -1; with
	 * sexArray, "female" gives 1.
	 */
	private int getIndexInArray(String[] array, String value) {

		for (int i = 0; i < array.length; i++) {
			if (array[i].equalsIgnoreCase(value))
				return i;
		}
		return -1;

	}

	/**
	 * Adds redirect=false so the picture endpoint answers with JSON instead of the image.
	 * downloadImage then saves the direct address found in data.url to profile_pic.png.
	 */
	private void getFacebookProfilePic(final String url) {
		StringRequest sr = null;
		try {
			String uri = url + "&redirect=false";
			CommonApplication.getInstance().logDebug("uri: " + uri);
			sr = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							CommonApplication.getInstance().logDebug(response);
							try {
								JSONObject obj = new JSONObject(response);
								obj = obj.getJSONObject("data");
								new downloadImage().execute(obj.getString("url"), "profile_pic.png");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}) {
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable())
			VolleySingleton.getInstance(this).getRequestQueue().add(sr);
	}

	/**
	 * Midpoint of the zip code's viewport: midPoint fills it and uploadUserLocation sends it. Both
	 * values stay 0.0 until a geocode succeeds.
	 */
	private double midLat, midLng;

	/**
	 * Geocodes the zip text as the address parameter and passes the first result's viewport
	 * corners to midPoint. A missing result or field throws JSONException and leaves midLat and
	 * midLng unchanged.
	 */
	public void getMidPointBasedZip(final String zipcode) {
		try {
			// Uri.encode escapes the zip, so a value with a space such as "AB1 2CD" is sent as
			// AB1%202CD.
			final String urlString = Uri
					.parse(Common.GOOGLE_API_URL + "maps/api/geocode/json?address="
							+ Uri.encode(zipcode) + "&key="+getResources().getString(R.string.place_key)).toString();
			CommonApplication.getInstance().logDebug(urlString);
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
					urlString, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								JSONObject result = response.getJSONArray("results").getJSONObject(0);
								JSONObject viewPorts = result.getJSONObject("geometry").getJSONObject("viewport");
								JSONObject northEast = viewPorts.getJSONObject("northeast");
								Double latNorthEast = Double.valueOf(northEast.getString("lat"));
								Double lngNorthEast = Double.valueOf(northEast.getString("lng"));
								JSONObject southWest = viewPorts.getJSONObject("southwest");
								Double latSouthWest = Double.valueOf(southWest.getString("lat"));
								Double lngSouthWest = Double.valueOf(southWest.getString("lng"));
								midPoint(latNorthEast, lngNorthEast, latSouthWest, lngSouthWest);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							CommonApplication.logErrorAPI(urlString, error);
						}
					});

			req.setRetryPolicy(new HHRetryPolicy());
			if (commonObj.isNetworkAvailable())
				VolleySingleton.getInstance(this).getRequestQueue().add(req);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Computes the great-circle midpoint of two points with the spherical midpoint formula and
	 * stores it in midLat and midLng; the arguments are reused as radian values and lat2 ends up
	 * holding the result. For corners (10, 20) and (0, 0) it gives about (5.08, 9.92), close to
	 * the plain average (5, 10), and the difference grows for larger boxes.
	 */
	public void midPoint(double lat1, double lon1, double lat2, double lon2) {
		double dLon = Math.toRadians(lon2 - lon1);
		// convert to radians
		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);
		lon1 = Math.toRadians(lon1);
		double Bx = Math.cos(lat2) * Math.cos(dLon);
		double By = Math.cos(lat2) * Math.sin(dLon);
		// Takes the midpoint latitude from the summed sines of the two latitudes against the
		// length of the combined horizontal component.
		lat2 = (Math.atan2(Math.sin(lat1) + Math.sin(lat2),
				Math.sqrt((Math.cos(lat1) + Bx) * (Math.cos(lat1) + Bx) + By
						* By)));
		double lon3 = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);
		// print out in degrees
		midLat = Math.toDegrees(lat2);
		midLng = Math.toDegrees(lon3);
		CommonApplication.getInstance().logDebug("MidPointlat" + String.valueOf(midLat));
		CommonApplication.getInstance().logDebug("MidPointlng" + String.valueOf(midLng));
	}
}
