/*
 * Shows the signed-in user's profile settings, loaded from the server as GeneralSettingData, and
 * opens a separate editor fragment for each tapped row. Each onResume calls getData, whose GET
 * response is parsed with Gson into generalSettingData and rendered by setData; the same field
 * gates every row tap in onClick, so taps before the first load do nothing. Editors for name,
 * birthday, address, biography and profile picture are given nameUpdateReceiver, which has this
 * fragment as its receiver, so their results land in onReceiveResult and set isDataUpdated. The
 * show-age switch posts its new value at once, and on Home the update flag is forwarded to the
 * receiver passed in through initSettings.
 */
package com.valnetia.life.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GeneralSettingData;
import com.valnetia.life.receivers.UpdateAddressReceiver;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every settings row and for the age switch, and as the receiver
 * for results sent to nameUpdateReceiver.
 */
public class SettingGeneralFragment extends BaseFragment implements View.OnClickListener,
UpdateAddressReceiver.Receiver {

	private ActionBar actionBar;
	/**
	 * Kept across onCreateView calls, so the view tree and its bound widgets are built only once
	 * per fragment instance and later calls return the same tree.
	 */
	View rootView;
	private RelativeLayout mUserNameLayout, mAddressLayout, mPasswordLayout,
			mContactInfoLayout, mBiographyLayout, mDobLayout,
			mProfilePicLayout, mCoverPicLayout, mDistUnitLayout, mShowMyAgeLayout;
    private RelativeLayout relationshipStatusLayout,coverPictureLayout;
	private TextView mNameScreen, mUserName, mDob, mAddress, mPassword,
			mEmail, mMobile, mPhone, mFax, mBiography, mDistanceUnitTextView;
	private ImageView mProfileImage, mProfileBackgroundImage;
	private LoadingView mLoadingView;
	private MessageView mMessageView;
	/**
	 * Bundle keys for the values handed to editor fragments; onClick fills the city, state,
	 * country, zip, picture, pressed-flag and settings-data keys.
	 */
	private String KEY_CITY = "city";
	private String KEY_ZIP = "zip";
	private String KEY_COUNTRY = "country";
	private String KEY_STATE = "state";
	private String KEY_EMAIL = "email";
	private String KEY_PHONE = "phone";
	private String KEY_MOBILE = "mobile";
	private String KEY_FAX = "fax";
	private String KEY_PROFILE_PIC = "profilepic";
	private String KEY_COVER_PIC = "coverpic";
	private String KEY_PRESSED = "layoutpressed";
	private String KEY_GENERAL_SETTING_DATA = "generalsettingdata";
	/**
	 * Last settings loaded by getData; null until the first successful response, and while null,
	 * setData is not run from onCreateView, the loading text is shown on fetch, and every row tap
	 * in onClick is ignored.
	 */
	private GeneralSettingData generalSettingData;
	public static String KEY_BIOGRAPHY = "biography";
	private RelativeLayout showRelationshipProfileLayout,profileImageSettingsLayout;
	private SwitchCompat showRelationsSwitch,showAgeSwitch;
	/**
	 * AgeStatus mirrors the show-age flag as 1 (shown) or 0 (hidden); it is set from the server in
	 * setData, from the switch in onClick, and flipped back when the age update fails.
	 */
	private int RelationshipStatus = 0,AgeStatus = 0;
    private TextView coverPicAlbumName;
    public static final String KEY_UPDATED_RELATIONSHIP_STATUS = "KeySaveRelationsipstatus";
    /**
     * Set when an age update succeeds or an editor reports RESULT_CODE_AGE_UPDATED with "OK";
     * nothing here clears it, and on Home it decides whether the parent receiver is notified.
     */
    private boolean isDataUpdated = false;
    /**
     * The same key and result code are used both to read results from editors and to send the
     * signal upward on Home.
     */
    public static final String KEY_AGE_UPDATED_DATA = "keyageupdateddata";
    public static final int RESULT_CODE_AGE_UPDATED = 147;
    /**
     * addressReceiver comes from the parent through initSettings and may stay null;
     * nameUpdateReceiver is created in onCreateView and handed to some editors.
     */
    private UpdateAddressReceiver addressReceiver,nameUpdateReceiver;
	/**
	 * Returns a new fragment on each call, with no parent receiver until initSettings is called.
	 */
	public static SettingGeneralFragment getInstance() {
		return new SettingGeneralFragment();
	}
	
	/**
	 * Parses birth dates sent as a date and a time joined by a literal T; DATE_FORMAT_TO_SHOW
	 * reprints only the date as an abbreviated English month, day, a comma with no space, and the
	 * four-digit year.
	 */
	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	public static SimpleDateFormat DATE_FORMAT_TO_SHOW = new SimpleDateFormat(
			"MMM d,yyyy", Locale.US);
	private TextView versionNameTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed so the Home (up) item is routed to onOptionsItemSelected in this fragment.
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("Profile Settings");
		// Inflate and bind only the first time; later calls return the cached tree with its
		// widgets and listeners intact, and fresh data comes from getData on resume.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_general_settings,
					container, false);
			initializeVariables(rootView);
			setTextFont();
			if (generalSettingData!=null) {
				setData();
			}
            nameUpdateReceiver  = new UpdateAddressReceiver(new Handler());
            nameUpdateReceiver.setReceiver(this);

		}
		return rootView;
	}
	/**
	 * Stores the parent's receiver; it must be set before Home is pressed for the parent to hear
	 * about updates.
	 */
	public void initSettings(UpdateAddressReceiver addressReceiver){
        this.addressReceiver =addressReceiver;
    }
	/**
	 * Looks up each widget in the inflated tree and registers this fragment as click listener on
	 * each tappable row and on the age switch, so onClick tells them apart by view id.
	 */
	private void initializeVariables(View rootView) {

		// initialize layouts
		mUserNameLayout = (RelativeLayout) rootView
				.findViewById(R.id.generalUserNameLayout);
		mUserNameLayout.setOnClickListener(this);

		mAddressLayout = (RelativeLayout) rootView
				.findViewById(R.id.generalAddressLayout);
		mAddressLayout.setOnClickListener(this);

		mPasswordLayout = (RelativeLayout) rootView
				.findViewById(R.id.generalPasswordLayout);
		mPasswordLayout.setOnClickListener(this);

		mContactInfoLayout = (RelativeLayout) rootView
				.findViewById(R.id.generalContactInfoLayout);
		mContactInfoLayout.setOnClickListener(this);

		mBiographyLayout = (RelativeLayout) rootView
				.findViewById(R.id.generalUserBiographyLayout);
		mBiographyLayout.setOnClickListener(this);

		mDobLayout = (RelativeLayout) rootView
				.findViewById(R.id.generalDOBLayout);
		mDobLayout.setOnClickListener(this);

		// initialize TextViews
		mNameScreen = (TextView) rootView
				.findViewById(R.id.generalScreenNameTextView);
		mUserName = (TextView) rootView
				.findViewById(R.id.generalUserNameTextView);
		mDob = (TextView) rootView.findViewById(R.id.generalDOBTextView);
		mAddress = (TextView) rootView.findViewById(R.id.generalAddressTextView);
		mPassword = (TextView) rootView
				.findViewById(R.id.generalPasswordTextView);
		mEmail = (TextView) rootView.findViewById(R.id.generalEmailTextView);
		mMobile = (TextView) rootView.findViewById(R.id.generalMobileTextView);
		mPhone = (TextView) rootView.findViewById(R.id.generalPhoneTextView);
		mFax = (TextView) rootView.findViewById(R.id.generalFaxTextView);
		mBiography = (TextView) rootView
				.findViewById(R.id.generalUserBiographyTextView);
		mDistanceUnitTextView = (TextView) rootView
				.findViewById(R.id.DistanceUnitTextView);
		mProfileImage = (ImageView) rootView
				.findViewById(R.id.generalUserImageView);
		mProfileBackgroundImage = (ImageView) rootView
				.findViewById(R.id.generalUserBackgroundImageView);

		mProfilePicLayout = (RelativeLayout) rootView
				.findViewById(R.id.generalUserImageLayout);
		mProfilePicLayout.setOnClickListener(this);
		mCoverPicLayout = (RelativeLayout) rootView
				.findViewById(R.id.generalUserProfileBackgroundImageLayout);
		mCoverPicLayout.setOnClickListener(this);
		mDistUnitLayout = (RelativeLayout) rootView
				.findViewById(R.id.generalDistanceUnitLayout);
		mDistUnitLayout.setOnClickListener(this);
		// The age row itself gets no listener; the show-age switch below carries it.
		mShowMyAgeLayout = (RelativeLayout) rootView
				.findViewById(R.id.generalShowMyAgeLayout);
		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
		mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        relationshipStatusLayout = (RelativeLayout)rootView.findViewById(R.id.relationship_Layout);
		coverPictureLayout = (RelativeLayout) rootView.findViewById(R.id.coverProfileLayout);
		coverPicAlbumName = (TextView)rootView.findViewById(R.id.coverAlbumNameTextView);
		showAgeSwitch = (SwitchCompat)rootView.findViewById(R.id.show_age_switch);
		coverPictureLayout.setOnClickListener(this);
        relationshipStatusLayout.setOnClickListener(this);
		showAgeSwitch.setOnClickListener(this);
		versionNameTextView = (TextView)rootView.findViewById(R.id.version_name_textview);
	}

	/**
	 * Applies the inherited default font to the text views that setData fills; the distance unit,
	 * album name and version labels keep the layout's font.
	 */
	private void setTextFont() {
		mNameScreen.setTypeface(commonObj.getDefaultFontOne());
		mUserName.setTypeface(commonObj.getDefaultFontOne());
		mDob.setTypeface(commonObj.getDefaultFontOne());
		mAddress.setTypeface(commonObj.getDefaultFontOne());
		mPassword.setTypeface(commonObj.getDefaultFontOne());
		mEmail.setTypeface(commonObj.getDefaultFontOne());
		mMobile.setTypeface(commonObj.getDefaultFontOne());
		mPhone.setTypeface(commonObj.getDefaultFontOne());
		mFax.setTypeface(commonObj.getDefaultFontOne());
		mBiography.setTypeface(commonObj.getDefaultFontOne());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only Home is handled; any other item returns false so other handlers can process it.
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
            // Tells the parent about an age or profile change before this fragment is popped; with
            // no receiver or no change, nothing is sent.
            if (addressReceiver != null && isDataUpdated) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_AGE_UPDATED_DATA, "OK");
                addressReceiver.send(RESULT_CODE_AGE_UPDATED, bundle);
            }
			activityCallback.popFragments();
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * Requests the settings for the signed-in user by appending the profile unique name to the
	 * settings endpoint, then renders them through setData. The loading text appears only when
	 * nothing is cached, so a refresh on resume updates the fields in place.
	 */
	public void getData() {
		StringRequest sr = null;
		try {
			String urlString = Common.getCall(Common.GENERAL_SETTING_CALL)
					+ LoginManager.getInstance(getActivity()).getUserData()
							.getUserProfileUniqueName();
			sr = new StringRequest(Request.Method.GET, urlString,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Drop the response when the view is no longer attached, since the
							// callback can arrive after the fragment has left the screen.
							if(getView()!=null){
							
						    CommonApplication.getInstance().logDebug(response);
							mLoadingView.hide();
							// kk is the 1-24 hour field, so hours in date fields of the body are
							// read on that scale.
							Gson mGson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd kk:mm:ss").create();
							try {
								// Parsing into a JSONObject first rejects a body that is not a
								// JSON object, caught as JSONException, before Gson maps it to
								// GeneralSettingData.
								JSONObject jsonObject = new JSONObject(response);
								generalSettingData = mGson.fromJson(
										jsonObject.toString(),
										GeneralSettingData.class);
								setData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							if(getView()!=null){
							CommonApplication.logErrorAPI(urlString, error);
							mLoadingView.hide();
						}
						}
					}) {
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					// Hands the response headers to LoginManager before the body is decoded.
					LoginManager.getInstance(getActivity()).handleResponseHeader( response.headers);
					return super.parseNetworkResponse(response);
                }
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Sends the login manager's default headers with this request.
					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};

		} catch (Exception e) {
			// Any failure while building the request hides the loader and leaves sr null, so
			// nothing is queued below.
			e.printStackTrace();
			mLoadingView.hide();
		}

		if (sr == null)
			return;
		sr.setRetryPolicy(new HHRetryPolicy());
		// Offline, the request is not queued and the message view is shown; any data already on
		// screen stays.
		if (commonObj.isNetworkAvailable()) {
			if (generalSettingData == null)
				mLoadingView.showWithText("Loading...");
			requestQueue.add(sr);
		} else
			mMessageView.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume also picks up changes made in an editor once it is popped and
		// this fragment comes back.
		getData();
	}

	/**
	 * Renders generalSettingData into the views; callers must ensure it is non-null. The DOB is
	 * parsed first, so a ParseException there skips every later field and leaves the views as they
	 * were.
	 */
	private void setData() {
		try {
			Date dobDate = null;

			if (generalSettingData.getUserProfileDOB() != null)
				dobDate = DATE_FORMAT.parse(generalSettingData
						.getUserProfileDOB());

			mNameScreen.setText("Roamlife ID: "
					+ generalSettingData.getUserId());
			// A null first or last name appears as the text "null" through string concatenation.
			mUserName.setText(generalSettingData.getUserProfileFirstName()
					+ " " + generalSettingData.getUserProfileLastName());
			// With no DOB, mDob keeps its previous text.
			if (dobDate != null)
				mDob.setText(DATE_FORMAT_TO_SHOW.format(dobDate));

			// Joins city, state, country and zip with commas and no spaces, skipping nulls: city
			// null, state S, country C, zip Z gives "S,C,Z"; all four null shows the null_value
			// string.
			String addresString = "";

			if (generalSettingData.getCityName() != null)
				addresString = generalSettingData.getCityName();

			if (generalSettingData.getStateName() != null)
				if (addresString.equals(""))
					addresString = generalSettingData.getStateName();
				else
					addresString += ("," + generalSettingData.getStateName());
			if (generalSettingData.getCountryName() != null)
				if (addresString.equals(""))
					addresString = generalSettingData.getCountryName();
				else
					addresString += ("," + generalSettingData.getCountryName());
			if (generalSettingData.getZipCode() != null)
				if (addresString.equals(""))
					addresString = generalSettingData.getZipCode();
				else
					addresString += ("," + generalSettingData.getZipCode());
			if (addresString.length() > 0)
				mAddress.setText(addresString);
			else
				mAddress.setText(R.string.null_value);
			// A JSON null and the text "null" in any letter case both show as N/A; mobile, office
			// phone, fax and biography below use the same check.
			if (generalSettingData.getUserProfilePrimaryEmail() != null
					&& !generalSettingData.getUserProfilePrimaryEmail()
							.equalsIgnoreCase("null"))
				mEmail.setText(generalSettingData.getUserProfilePrimaryEmail());
			else
				mEmail.setText("N/A");
			if (generalSettingData.getUserProfilePrimaryMobile() != null
					&& !generalSettingData.getUserProfilePrimaryMobile()
							.equalsIgnoreCase("null"))
				mMobile.setText(generalSettingData.getUserProfilePrimaryMobile());
			else
				mMobile.setText("N/A");
			if (generalSettingData.getUserProfileOfficePhone() != null
					&& !generalSettingData.getUserProfileOfficePhone()
							.equalsIgnoreCase("null"))
				mPhone.setText(generalSettingData.getUserProfileOfficePhone());
			else
				mPhone.setText("N/A");
			if (generalSettingData.getUserProfilePrimaryFax() != null
					&& !generalSettingData.getUserProfilePrimaryFax()
							.equalsIgnoreCase("null"))
				mFax.setText(generalSettingData.getUserProfilePrimaryFax());
			else
				mFax.setText("N/A");
			if (generalSettingData.getUserProfileAboutMe() != null
					&& !generalSettingData.getUserProfileAboutMe()
							.equalsIgnoreCase("null"))
				mBiography.setText(generalSettingData.getUserProfileAboutMe());
			else
				mBiography.setText("N/A");
			// Distance unit checks only for null, so a "null" string is shown as is.
			if (generalSettingData.getDistanceUnit() != null)
				mDistanceUnitTextView.setText(generalSettingData.getDistanceUnit());
			else
				mDistanceUnitTextView.setText("N/A");
			// The URL from getUserProfileCoverPictureURL is loaded into mProfileImage and
			// getCoverPictureUrl into mProfileBackgroundImage, each as IMAGE_BASE_URL + value +
			// ".ashx?w=300&h=300"; a null value leaves the current image.
			if (generalSettingData.getUserProfileCoverPictureURL() != null)
				mImageLoader.displayImage(
						Common.IMAGE_BASE_URL
								+ generalSettingData
										.getUserProfileCoverPictureURL()
								+ ".ashx?w=300&h=300", mProfileImage,
						ImageLoaderDisplayOption.mDisplayImageOptions);
			if (generalSettingData.getCoverPictureUrl() != null)
				mImageLoader.displayImage(
						Common.IMAGE_BASE_URL
								+ generalSettingData.getCoverPictureUrl()
								+ ".ashx?w=300&h=300", mProfileBackgroundImage,
						ImageLoaderDisplayOption.mDisplayImageOptions);
            // The album name is shown inside double quotes, with "Profile" when none is set.
            String value;
            if (generalSettingData.getUserCoverAlbumName() != null){
                value = generalSettingData.getUserCoverAlbumName();
            }else{
                value="Profile";
            }
			coverPicAlbumName.setText("\""+value+"\"");

			// 1 checks the switch; any other value unchecks it.
			AgeStatus = generalSettingData.getShowMyAge();
			if(AgeStatus == 1){
				showAgeSwitch.setChecked(true);
			}else{
				showAgeSwitch.setChecked(false);
			}

			// Reads this package's versionName; a NameNotFoundException only skips the version
			// label, not the fields above.
			try {
				String version = CommonApplication
						.getInstance()
						.getPackageManager()
						.getPackageInfo("com.valnetia.life", 0).versionName;
				versionNameTextView.setText("Version " + version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dispatches by view id. Each row opens its editor only after generalSettingData is loaded,
	 * and most pass it as a JSON string under KEY_GENERAL_SETTING_DATA, written with the same date
	 * pattern getData parses with.
	 */
	@Override
	public void onClick(View v) {
		Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss")
				.create();
		if (v.getId() == R.id.generalUserNameLayout) {
			if (generalSettingData != null) {
				UpdateUserNameFragment fragment = UpdateUserNameFragment
						.getInstance();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_GENERAL_SETTING_DATA, mGson.toJson(
						generalSettingData, GeneralSettingData.class)
						.toString());

				fragment.setArguments(bundle);
                // Editors given nameUpdateReceiver can report back to onReceiveResult; the name,
                // birthday, address, biography and profile-picture editors get it, the others do
                // not.
                fragment.initData(nameUpdateReceiver);
				activityCallback.pushFragments("", fragment, true, true);
			}
		} else if (v.getId() == R.id.generalDOBLayout) {
			if (generalSettingData != null) {
				UpdateBirthdayFragment fragment = UpdateBirthdayFragment
						.getInstance();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_GENERAL_SETTING_DATA, mGson.toJson(
						generalSettingData, GeneralSettingData.class)
						.toString());

				fragment.setArguments(bundle);
                fragment.initData(nameUpdateReceiver);
				activityCallback.pushFragments("", fragment, true, true);
			}
		}

		else if (v.getId() == R.id.generalAddressLayout) {
			if (generalSettingData != null) {
				UpdateAddressFragment fragment = UpdateAddressFragment
						.getInstance();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_CITY, generalSettingData.getCityName());
				bundle.putString(KEY_STATE, generalSettingData.getStateName());
				bundle.putString(KEY_COUNTRY,
						generalSettingData.getCountryName());
				bundle.putString(KEY_ZIP, generalSettingData.getZipCode());
				bundle.putString(KEY_GENERAL_SETTING_DATA, mGson.toJson(
						generalSettingData, GeneralSettingData.class)
						.toString());
				fragment.setArguments(bundle);
                fragment.initData(nameUpdateReceiver);
				activityCallback.pushFragments("", fragment, true, true);
			}
		} else if (v.getId() == R.id.generalPasswordLayout) {
			if (generalSettingData != null) {
				Fragment fragment = UpdatePasswordFragment.getInstance();
				activityCallback.pushFragments("", fragment, true, true);
			}
		} else if (v.getId() == R.id.generalContactInfoLayout) {
			if (generalSettingData != null) {
				Fragment fragment = UpdateContactInfoFragment.getInstance();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_GENERAL_SETTING_DATA, mGson.toJson(
						generalSettingData, GeneralSettingData.class)
						.toString());
				fragment.setArguments(bundle);
				activityCallback.pushFragments("", fragment, true, true);
			}
		} else if (v.getId() == R.id.generalUserBiographyLayout) {
			if (generalSettingData != null) {
				UpdateBiographyFragment fragment = UpdateBiographyFragment
						.getInstance();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_BIOGRAPHY,
						generalSettingData.getUserProfileAboutMe());
				bundle.putString(KEY_GENERAL_SETTING_DATA, mGson.toJson(
						generalSettingData, GeneralSettingData.class)
						.toString());
                fragment.initData(nameUpdateReceiver);
				fragment.setArguments(bundle);
				activityCallback.pushFragments("", fragment, true, true);
			}
		} else if (v.getId() == R.id.generalUserImageLayout) {
			if (generalSettingData != null) {
				UpdateProfilePicFragment fragment = UpdateProfilePicFragment
						.getInstance();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_PROFILE_PIC,
						generalSettingData.getUserProfileCoverPictureURL());
				// KEY_PRESSED separates the two uses of UpdateProfilePicFragment: 1 here with the
				// profile picture URL, 2 below with the cover picture URL.
				bundle.putInt(KEY_PRESSED,
						1);
				bundle.putString(KEY_GENERAL_SETTING_DATA, mGson.toJson(
						generalSettingData, GeneralSettingData.class)
						.toString());
                fragment.initDatas(nameUpdateReceiver);
				fragment.setArguments(bundle);
				activityCallback.pushFragments("", fragment, true, true);
			}
		}

		else if (v.getId() == R.id.generalUserProfileBackgroundImageLayout) {
			if (generalSettingData != null) {
				// This branch passes no receiver, so a cover change made here does not set
				// isDataUpdated.
				Fragment fragment = UpdateProfilePicFragment.getInstance();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_PROFILE_PIC,
						generalSettingData.getCoverPictureUrl());
				bundle.putInt(KEY_PRESSED,
						2);
				bundle.putString(KEY_GENERAL_SETTING_DATA, mGson.toJson(
						generalSettingData, GeneralSettingData.class)
						.toString());
				fragment.setArguments(bundle);
				activityCallback.pushFragments("", fragment, true, true);
			}
		} else if (v.getId() == R.id.generalDistanceUnitLayout) {
			if (generalSettingData != null) {
				Fragment fragment = SettingUpdateDistanceUnitFragment
						.getInstance();
				Bundle bundle = new Bundle();
				bundle.putString(LoginManager.KEY_DISTANCE_UNIT,
						generalSettingData.getDistanceUnit());
				fragment.setArguments(bundle);
				activityCallback.pushFragments("", fragment, true, true);
			}
			
		}
        else if(v.getId() == R.id.relationship_Layout){
            if (generalSettingData != null) {
                RelationshipSettingsFragment fragment = RelationshipSettingsFragment.getInstance();
                Bundle bundle = new Bundle();
                // The relationship and cover-album editors get single plain values rather than the
                // serialized settings.
                bundle.putBoolean("KeyRelationsipdata", generalSettingData.isRelationshipStatus());
                fragment.setArguments(bundle);
                activityCallback.pushFragments("", fragment, true, true);
            }
        }else if(v.getId() == R.id.coverProfileLayout){
            if (generalSettingData != null) {
                SelectCoverAlbumProfileSettings settingFragment = SelectCoverAlbumProfileSettings.getInstance();
                Bundle bundle = new Bundle();
                bundle.putLong("keygeneralalbumid",generalSettingData.getUserCoverAlbumId());
                settingFragment.setArguments(bundle);
                activityCallback.pushFragments("", settingFragment, true, true);
            }
        }else if(v.getId() == R.id.show_age_switch){

			// The switch has already toggled when onClick runs, so isChecked is the state the user
			// chose; AgeStatus takes it as 1 or 0 before the request is built.
			if(showAgeSwitch.isChecked()){
				AgeStatus = 1;
				updateShowAgeSettings();
			}else{
				AgeStatus = 0;
				updateShowAgeSettings();

			}

		}
	}

	/**
	 * Posts AgeStatus as ShowMyAge to account/SetMyAgeSettings. A success sets isDataUpdated and
	 * reapplies the switch; a failure flips AgeStatus back, so turning it on (1) and then failing
	 * restores 0 and an unchecked switch.
	 */
	private void updateShowAgeSettings() {
		StringRequest sr = null;
		try {
			String uri = Common.BASE_URL + "account/SetMyAgeSettings";
			sr = new StringRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (getView() != null) {
								CommonApplication.getInstance().logDebug(response);
								// Any non-null body counts as success; its content is not checked.
								if (response != null) {
                                    isDataUpdated = true;
									if(AgeStatus == 1){
										showAgeSwitch.setChecked(true);
									}else{
										showAgeSwitch.setChecked(false);
									}
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							if (getView() != null) {
								CommonApplication.logErrorAPI(uri, error);
								mLoadingView.hide();
								// Flips 1 to 0 or 0 to 1, undoing the change made in onClick, and
								// the switch follows the restored value.
								AgeStatus = (AgeStatus == 1) ? 0 : 1;
								showAgeSwitch.setChecked(AgeStatus == 1);
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams() {

					Map<String, String> params = new HashMap<String, String>();
					// Sent as form field ShowMyAge with value "1" or "0".
					params.put("ShowMyAge", String.valueOf
                            (AgeStatus));
					return params;
				}

				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (sr == null)
			return;
		sr.setRetryPolicy(new HHRetryPolicy());
		// Offline, the message view is shown and nothing is sent.
		if (commonObj.isNetworkAvailable()) {
			requestQueue.add(sr);
		} else
			mMessageView.show();
	}

	/**
	 * Receives results sent to nameUpdateReceiver; only RESULT_CODE_AGE_UPDATED carrying "OK"
	 * under KEY_AGE_UPDATED_DATA sets the flag, other codes are ignored, and onOptionsItemSelected
	 * forwards it to the parent on Home.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		if (resultCode == RESULT_CODE_AGE_UPDATED) {
			if (resultData.getString(KEY_AGE_UPDATED_DATA).equals("OK")) {
				isDataUpdated = true;
			}

		}
	}
}
