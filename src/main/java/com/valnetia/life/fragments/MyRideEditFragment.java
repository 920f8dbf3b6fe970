/*
 * Shows and edits a user's car record (license state and plate, make, model, year, color, body
 * style) and posts the changes to the server. onCreateView reads the profile id and the ride JSON
 * from the fragment arguments, fills the fields, then fetches the state, make, model, color and
 * body-style lists over Volley and builds the year list locally. Tapping a field opens a
 * single-choice dialog over the matching list. Pressing OK writes the choice into both the text
 * field and the shared MyRideData, and picking a new make fetches that make's models. The Done
 * menu item appears after any edit, checks that no field is blank, and sends SaveMyRide, whose
 * success callback pops the fragment.
 */
package com.valnetia.life.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.CarBodyTypeData;
import com.valnetia.life.datamodel.CarColorData;
import com.valnetia.life.datamodel.CarMakeData;
import com.valnetia.life.datamodel.CarModelData;
import com.valnetia.life.datamodel.MyRideData;
import com.valnetia.life.datamodel.StateData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MyRideEditFragment extends BaseFragment implements View.OnClickListener {
	private ActionBar actionBar;

	private TextView licenseStateEditText;
	private EditText licensePlateEditText;
	private TextView makeEditText;
	private TextView modelEditText;
	private TextView yearEditText;
	private TextView carcolorEditText;
	private TextView bodystyleEditText;
	/**
	 * ISO country code of the device's default locale. onCreateView sets it before calling
	 * getStateList, which puts it into the state URL.
	 */
	String countryIso;

	/**
	 * Lookup lists filled by the matching get...List responses. Each response replaces a list's
	 * whole content, and showDialog and its OK handler index the lists in the same order.
	 */
	private ArrayList<StateData> mstateDataList = new ArrayList<StateData>();
	private ArrayList<CarMakeData> mMakeDataList = new ArrayList<CarMakeData>();
	private ArrayList<CarModelData> mmodelDataList = new ArrayList<CarModelData>();
	private ArrayList<CarColorData> mColorDataList = new ArrayList<CarColorData>();
	private ArrayList<CarBodyTypeData> mbodystyleDataList = new ArrayList<CarBodyTypeData>();;
	private LoadingView loadingView;
	private MessageView mMessageView;
	private CircularImageView myrideImageView;
	/**
	 * Ride record parsed from the arguments. The dialogs keep it up to date and SaveMyRide reads
	 * most POST fields from it. It must be non-null by the time the fields are filled in
	 * onCreateView.
	 */
	private MyRideData data;
	/**
	 * Stays 0 when the arguments carry no UserProfileId. It is sent as UserId and passed to the
	 * album screen.
	 */
	private long userProfileId=0;
	/**
	 * Year choices built by getYearList, newest first. The year dialog both shows this list and
	 * indexes into it.
	 */
	List<String> listItemsyear;
	/**
	 * Lets only the first list request that gets queued show the loading view. Every response or
	 * error hides the view, so the first one to finish hides it.
	 */
	private boolean isFirstCall = true;
	public static String TAG_USER_PROFILE_ID="UserProfileId";
	// The first model response keeps the saved model; later ones select the first model of the new make
	private boolean isFirstCallModel=false;
	/**
	 * Menu.NONE is 0, so the Done item uses id 0. onPrepareOptionsMenu removes and re-adds the
	 * item under this id.
	 */
	private static final int MENU_ITEM_DONE = Menu.NONE;
	/**
	 * Controls whether Done is visible in onPrepareOptionsMenu. Typing in the plate field or
	 * opening a picker sets it. Queuing the save or going back clears it.
	 */
	private boolean isShowOptionMenu=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("My Ride");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
		if (getArguments() != null) {
			if(getArguments().containsKey(TAG_USER_PROFILE_ID))
			{
				userProfileId=getArguments().getLong(TAG_USER_PROFILE_ID);	
			}
			if(getArguments().containsKey("MyRideData"))
			{
				// Dates inside the ride JSON are parsed with this pattern, where kk is the 1–24
				// hour-of-day field.
				Gson mGson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd kk:mm:ss").create();
				data=mGson.fromJson(getArguments().getString("MyRideData"), MyRideData.class);
			}
		}

		View rootView = inflater.inflate(R.layout.fragment_my_ride_edit,
				container, false);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
		licenseStateEditText = (TextView) rootView
				.findViewById(R.id.editText_License_State);

		licensePlateEditText = (EditText) rootView
				.findViewById(R.id.editText_License_plate);
		makeEditText = (TextView) rootView.findViewById(R.id.editText_make);
		modelEditText = (TextView) rootView.findViewById(R.id.editText_model);
		yearEditText = (TextView) rootView.findViewById(R.id.editText_year);
		carcolorEditText = (TextView) rootView
				.findViewById(R.id.editText_car_color);
		bodystyleEditText = (TextView) rootView
				.findViewById(R.id.editText_body_style);
		myrideImageView = (CircularImageView) rootView
				.findViewById(R.id.fragment_ride_imageview);


		// The fields are filled before the TextWatcher below is attached, so this initial text
		// does not reveal Done.
		licenseStateEditText.setText(data.getUserProfileLicenseState());
		licensePlateEditText
				.setText(data.getUserProfileLicensePlateNumber());
		makeEditText.setText(data.getCarMake());
		modelEditText.setText(data.getCarModel());
		yearEditText.setText(data.getCarInformationYear());
		carcolorEditText.setText(data.getColor());
		bodystyleEditText.setText(data.getBodyType());

		// The plate view has no case in onClick and falls to default, so only typing in it has an
		// effect.
		licensePlateEditText.setOnClickListener(this);
		licenseStateEditText.setOnClickListener(this);
		makeEditText.setOnClickListener(this);
		modelEditText.setOnClickListener(this);
		yearEditText.setOnClickListener(this);
		carcolorEditText.setOnClickListener(this);
		bodystyleEditText.setOnClickListener(this);
		myrideImageView.setOnClickListener(this);

		// The image URL is built from the ride's stored path and this screen's image width and
		// height in pixels, and the cached display options are used.
		mImageLoader.displayImage(
				Common.getImageUrl(data.getCarImagePath(),
						(int) getResources().getDimension(
								R.dimen.myRide_image_width),
						(int) getResources().getDimension(
								R.dimen.myRide_image_hieght)),
				myrideImageView,
				ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

		// Must run before getStateList, which formats this code into its URL.
		countryIso = Locale.getDefault().getCountry();
		getStateList();
		getCarMakeList();
		// Fetches models for the saved make. isFirstCallModel is still false at this point, so
		// this first response keeps the saved model shown.
		getCarModelList(data.getCarInformationMakeId());
		// The year list is built synchronously, so the year picker needs no availability check in
		// onClick.
		getYearList();
		getCarColorList();
		getCarBodyStyleList();

		licensePlateEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change, even one that restores the old text, shows Done.
				// invalidateOptionsMenu makes onPrepareOptionsMenu run again.
				isShowOptionMenu = true;
				getActivity().invalidateOptionsMenu();
			}
		});

		return rootView;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Done is not added here. onPrepareOptionsMenu rebuilds it each time the menu is
		// invalidated.
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Removing the item first keeps a single Done item, since this method runs again after
		// each invalidateOptionsMenu.
		menu.removeItem(MENU_ITEM_DONE);
		MenuItem item = menu.add(Menu.NONE, MENU_ITEM_DONE, Menu.NONE, "");
		item.setTitle("Done");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (isShowOptionMenu) {
			item.setVisible(true);
		}
		else{
			item.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isMenuHandled = false;
		switch (item.getItemId()) {
			case MENU_ITEM_DONE:
				isMenuHandled = true;
				// Checks run in field order and stop at the first blank field. Text is trimmed, so
				// spaces alone count as blank. The save is sent only when all seven fields have
				// text.
				if (licensePlateEditText.getText().toString().trim().isEmpty()) {
					commonObj
							.showAlertDialog("Please fill Licence Plate");
				} else if (licenseStateEditText.getText().toString()
						.trim().isEmpty()) {
					commonObj
							.showAlertDialog("Please fill Licence State");
				} else if (makeEditText.getText().toString().trim().isEmpty()) {
					commonObj
							.showAlertDialog("Please fill Make");
				} else if (modelEditText.getText().toString().trim().isEmpty()) {
					commonObj
							.showAlertDialog("Please fill Model");
				} else if (yearEditText.getText().toString().trim().isEmpty()) {
					commonObj
							.showAlertDialog("Please fill Year");
				}
				else if (carcolorEditText.getText().toString().trim().isEmpty()) {
					commonObj
							.showAlertDialog("Please fill Car Color");
				}
				else if (bodystyleEditText.getText().toString().trim().isEmpty()) {
					commonObj
							.showAlertDialog("Please fill Body Style");
				}
				else {
					// Done is hidden as soon as the request is queued. The model flag is reset, and
					// the screen closed, only in SaveMyRide's success callback.
					SaveMyRide();
					isShowOptionMenu=false;
				}
				break;
			// Back resets both flags before popping, so no picker state or Done visibility carries
			// over.
			case android.R.id.home:
				isMenuHandled = true;
				isFirstCallModel=false;
				isShowOptionMenu=false;
				activityCallback.popFragments();
				break;
		}
		return isMenuHandled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each picker opens only after its list has arrived; otherwise a toast is shown.
			// Opening a picker counts as an edit and shows Done even if the dialog is then
			// cancelled.
			case R.id.editText_License_State:
				if (mstateDataList.size() > 0) {
					showDialog(R.id.editText_License_State);
					isShowOptionMenu = true;
					getActivity().invalidateOptionsMenu();
				}else {
					commonObj
							.showShortToast(R.string.data_is_not_available);
				}
				break;
			case R.id.editText_make:
				if (mMakeDataList.size() > 0) {
					showDialog(R.id.editText_make);
					isShowOptionMenu = true;
					getActivity().invalidateOptionsMenu();
				}else {
					commonObj
							.showShortToast(R.string.data_is_not_available);
				}
				break;
			case R.id.editText_model:
				if (mmodelDataList.size() > 0) {
					showDialog(R.id.editText_model);
					isShowOptionMenu = true;
					getActivity().invalidateOptionsMenu();
				}else {
					commonObj
							.showShortToast(R.string.data_is_not_available);
				}
				break;
			case R.id.editText_year:

				showDialog(R.id.editText_year);
				isShowOptionMenu = true;
				getActivity().invalidateOptionsMenu();
				break;
			case R.id.editText_car_color:
				if (mColorDataList.size() > 0) {
					showDialog(R.id.editText_car_color);
					isShowOptionMenu = true;
					getActivity().invalidateOptionsMenu();
				}else {
					commonObj
							.showShortToast(R.string.data_is_not_available);
				}
				break;
			case R.id.editText_body_style:
				if (mbodystyleDataList.size() > 0) {
					showDialog(R.id.editText_body_style);
					isShowOptionMenu = true;
					getActivity().invalidateOptionsMenu();
				}else {
					commonObj
							.showShortToast(R.string.data_is_not_available);
				}
				break;
			case R.id.fragment_ride_imageview:

				// An album id of 0 shows a prompt instead of opening the album screen.
				if (data.getAlbumId() == 0) {
					commonObj.showAlertDialog("Please fill all details then add picture for your Ride.");	
				} else {
					showMyRideAlbum();
				}


				break;
			default:
				break;
		}
	}
	/**
	 * Loads the states for the current country into mstateDataList, which the License State picker
	 * shows by state code.
	 */
	public void getStateList() {
		StringRequest jsObjRequest = null;
		try {
			// With countryIso "US", for example, the path becomes State/Get?id=1&countryCode=US,
			// appended to BASE_URL.
			String movieURL = String.format(
					"State/Get?id=1&countryCode=%s", countryIso);
			final String uri = Common.BASE_URL + movieURL;
			jsObjRequest = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// getView() is null once the view is gone, so responses that arrive
							// late are dropped instead of touching destroyed views.
							if(getView()!=null){
								CommonApplication.getInstance().logDebug(response);
								loadingView.hide();

								Gson gson = new Gson();

								StateData[] myridedata = gson
										.fromJson(response, StateData[].class);

								// The list is cleared before adding, so a repeated response
								// replaces the entries rather than appending duplicates.
								if (!mstateDataList.isEmpty()) {
									mstateDataList.clear();
								}

								mstateDataList.addAll(Arrays.asList(myridedata));

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(getView()!=null){
								CommonApplication.logErrorAPI(uri, error);
								loadingView.hide();
							}
						}
					}) {
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					// Volley calls this on its worker thread before delivery. Response headers go
					// to LoginManager, and the body is decoded as a string by the parent class.
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					// Each request carries LoginManager's default headers.
					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}
		jsObjRequest.setRetryPolicy(new HHRetryPolicy());
		// Without a network the request is built but never queued, and the message view is shown
		// instead.
		if (commonObj.isNetworkAvailable()) {
			if (isFirstCall) {
				loadingView.show();
				isFirstCall = false;
			}

			requestQueue.add(jsObjRequest);

		} else {
			mMessageView.show();
		}
	}

	/**
	 * Fills listItemsyear locally, with no request.
	 */
	public void getYearList() {

		listItemsyear = new ArrayList<String>();
		int startYear = 1920;
		final Calendar c = Calendar.getInstance(TimeZone.getDefault());
		int currenYear = c.get(Calendar.YEAR);
		// Starts one past the current year. If the calendar year is Y, the list runs Y+1, Y, down
		// to 1920, which makes Y−1918 entries.
		currenYear += 1;
		for (int i = currenYear; i >= startYear; i--) {
			listItemsyear.add(String.valueOf(i));
		}

	}

	/**
	 * Loads the body styles into mbodystyleDataList. Its entries carry both the shown name and the
	 * id that SaveMyRide sends.
	 */
	public void getCarBodyStyleList() {
		StringRequest jsObjRequest = null;
		try {
			String movieURL = String
					.format("account/carstyle/");
			final String uri = Common.BASE_URL + movieURL;
			jsObjRequest = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if(getView()!=null){
								CommonApplication.getInstance().logDebug(response);
								loadingView.hide();

								Gson gson = new Gson();

								CarBodyTypeData[] myridedata = gson
										.fromJson(response,
												CarBodyTypeData[].class);

								if (!mbodystyleDataList.isEmpty()) {
									mbodystyleDataList.clear();
								}

								mbodystyleDataList.addAll(Arrays.asList(myridedata));

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(getView()!=null){
								CommonApplication.logErrorAPI(uri, error);
								loadingView.hide();
							}
						}
					}) {
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}
		jsObjRequest.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			if (isFirstCall) {
				loadingView.show();
				isFirstCall = false;
			}

			requestQueue.add(jsObjRequest);

		} else {
			mMessageView.show();
		}
	}

	/**
	 * Loads the colors into mColorDataList. The OK handler stores a color's id as a string in the
	 * ride's color field.
	 */
	public void getCarColorList() {
		StringRequest jsObjRequest = null;
		try {
			String movieURL = String.format("account/carcolor");
			final String uri = Common.BASE_URL + movieURL;
			jsObjRequest = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if(getView()!=null){
								CommonApplication.getInstance().logDebug(response);
								loadingView.hide();

								Gson gson = new Gson();

								CarColorData[] myridedata = gson.fromJson(response,
										CarColorData[].class);

								if (!mColorDataList.isEmpty()) {
									mColorDataList.clear();
								}

								mColorDataList.addAll(Arrays.asList(myridedata));

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(getView()!=null){
								CommonApplication.logErrorAPI(uri, error);
								loadingView.hide();
							}
						}
					}) {
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}
		jsObjRequest.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			if (isFirstCall) {
				loadingView.show();
				isFirstCall = false;
			}

			requestQueue.add(jsObjRequest);

		} else {
			mMessageView.show();
		}
	}

	/**
	 * Loads the makes into mMakeDataList. Their ids decide whether a pick changes the make and
	 * which models get fetched.
	 */
	public void getCarMakeList() {
		StringRequest jsObjRequest = null;
		try {
			String movieURL = String
					.format("account/carmake/");
			final String uri = Common.BASE_URL + movieURL;
			jsObjRequest = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if(getView()!=null){
								CommonApplication.getInstance().logDebug(response);
								loadingView.hide();

								Gson gson = new Gson();

								CarMakeData[] myridedata = gson
										.fromJson(response,
												CarMakeData[].class);

								if (!mMakeDataList.isEmpty()) {
									mMakeDataList.clear();
								}

								mMakeDataList.addAll(Arrays.asList(myridedata));

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(getView()!=null){
								CommonApplication.logErrorAPI(uri, error);
								loadingView.hide();
							}
						}
					}) {
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}
		jsObjRequest.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			if (isFirstCall) {
				loadingView.show();
				isFirstCall = false;
			}

			requestQueue.add(jsObjRequest);

		} else {
			mMessageView.show();
		}
	}

	/**
	 * Despite its name, modelid holds a make id. Callers pass the ride's make id or the id of the
	 * make just picked, and it becomes the id query value.
	 */
	public void getCarModelList(int modelid) {
		StringRequest jsObjRequest = null;
		try {
			String movieURL = "account/carmodel?id=" + modelid;

			final String uri = Common.BASE_URL + movieURL;
			jsObjRequest = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if(getView()!=null){
								CommonApplication.getInstance().logDebug(response);
								loadingView.hide();

								Gson gson = new Gson();

								CarModelData[] myridedata = gson
										.fromJson(response,
												CarModelData[].class);

								if (!mmodelDataList.isEmpty()) {
									mmodelDataList.clear();
								}

								mmodelDataList.addAll(Arrays.asList(myridedata));
								// After the first response, each new model list puts its first
								// entry into the model text and into the ride's model name and id.
								// An empty list leaves the old model in place.
								if (isFirstCallModel && mmodelDataList.size() > 0) {
									modelEditText.setText(mmodelDataList.get(0).getModel());
									data.setCarModel(mmodelDataList.get(0).getModel());
									data.setCarInformationModelId(mmodelDataList.get(0).getCarModelId());
								}
								// Set on every response, including the initial one that kept the
								// saved model. From then on, each model list fetched for a new
								// make replaces the model.
								isFirstCallModel=true;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(getView()!=null){
								CommonApplication.logErrorAPI(uri, error);
								loadingView.hide();
							}
						}
					}) {
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}
		jsObjRequest.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			if (isFirstCall) {
				loadingView.show();
				isFirstCall = false;
			}

			requestQueue.add(jsObjRequest);

		} else {
			mMessageView.show();
		}
	}

	/**
	 * Posts the edited ride as form parameters. Success pops the fragment. Errors are logged, hide
	 * the loading view, and keep the screen open.
	 */
	public void SaveMyRide() {
		StringRequest jsObjRequest = null;
		try {
			final String uri = Common.BASE_URL + "account/EditStep3";
			jsObjRequest = new StringRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if(getView()!=null){
								CommonApplication.getInstance().logDebug(response);

								loadingView.hide();

								// Only a successful save closes the screen. On error, the edits
								// stay for another try, and a later make still takes its first
								// model.
								isFirstCallModel=false;
								activityCallback.popFragments();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(getView()!=null){
								CommonApplication.logErrorAPI(uri, error);
								loadingView.hide();
							}
						}
					}) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Getters that return ints are turned into strings with String.valueOf. Year
					// and ColorId are already strings on the ride.
					Map<String, String> params = new HashMap<String, String>();

					params.put("UserId", String.valueOf(userProfileId));
					params.put("ActivityId", "26");
					params.put("CarMakeId", String.valueOf(data.getCarInformationMakeId()));
					params.put("CarModelId", String.valueOf(data.getCarInformationModelId()));
					params.put("Year", data.getCarInformationYear());
					params.put("ColorId", data.getCarInformationColor());
					params.put("BodyStyleId", String.valueOf(data.getCarInformationBodyStyleId()));
					params.put("LicensePlateNumberId", String.valueOf(data.getLicensePlateNumberId()));
					// The plate is read from the field because typing does not update data. Every
					// other value comes from data, which the dialogs keep current.
					params.put("UserProfileLicensePlateNumber", licensePlateEditText.getText().toString());
					params.put("UserProfileLicenseState", String.valueOf(data.getUserProfileLicenseState()));
					params.put("IsActiveCar", "true");
					// A missing role is sent as an empty string.
					if (data.getRoleId() != null) {
						params.put("RoleId", data.getRoleId());

					} else {
						params.put("RoleId", "");
					}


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
				public Map<String, String> getHeaders()
						throws AuthFailureError {

					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}
		jsObjRequest.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			// Unlike the list requests, this always shows the loading view, with a label. Both
			// callbacks hide it.
			loadingView.showWithText("Updating Ride info...");
			requestQueue.add(jsObjRequest);
		} else {
			mMessageView.show();
		}
	}

	/**
	 * Opens a single-choice dialog for the field with this view id. Its list is built from the
	 * matching lookup list, and the ride's current value is preselected.
	 */
	public void showDialog(final int id) {
		CharSequence items[] = null;
		final ArrayList<String> strs = new ArrayList<String>();
		String title = "Select";
		int position = 0;
		switch (id) {
			case R.id.editText_year:
				// strs is empty in this case, so a zero-length array is passed. toArray then
				// allocates an array of the right size.
				items = listItemsyear.toArray(new CharSequence[strs.size()]);
				title = "Year";
				// indexOf returns −1 when the saved year is not in the list, and the dialog then
				// opens with nothing checked.
				position = listItemsyear.indexOf(data.getCarInformationYear());
				break;
			case R.id.editText_body_style:
				// Inside the loop, data is the list element and hides the field. After the loop,
				// data again means the ride field used for the preselection.
				for (CarBodyTypeData data : mbodystyleDataList) {
					strs.add(data.getBodyType());
				}
				items = strs.toArray(new CharSequence[strs.size()]);
				title = "Body Style";
				position = strs.indexOf(data.getBodyType());
				break;
			case R.id.editText_car_color:
				for (CarColorData data : mColorDataList) {
					strs.add(data.getColor());
				}
				items = strs.toArray(new CharSequence[strs.size()]);
				title = "Color";
				position = strs.indexOf(data.getColor());
				break;
			case R.id.editText_make:
				for (CarMakeData data : mMakeDataList) {
					strs.add(data.getMake());
				}
				items = strs.toArray(new CharSequence[strs.size()]);
				title = "Make";
				position = strs.indexOf(data.getCarMake());
				break;
			case R.id.editText_model:
				for (CarModelData data : mmodelDataList) {
					strs.add(data.getModel());
				}
				items = strs.toArray(new CharSequence[strs.size()]);
				title = "Model";
				position = strs.indexOf(data.getCarModel());
				break;
			case R.id.editText_License_State:
				for (StateData data : mstateDataList) {
					strs.add(data.getStateCode());
				}
				items = strs.toArray(new CharSequence[strs.size()]);
				title = "License State";
				position = strs.indexOf(data.getUserProfileLicenseState());
				break;
			default:
				break;
		}

		// The single-choice list has no item listener, so the choice is read from the list view
		// only when OK is pressed. Cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title)
				.setSingleChoiceItems(items, position, null)
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										 public void onClick(
												 DialogInterface dialog, int whichButton) {
											 dialog.dismiss();
											 // getCheckedItemPosition returns −1 when nothing is
											 // checked, for example after a preselect of −1 that
											 // the user did not change.
											 int selectedPosition = ((AlertDialog) dialog)
													 .getListView()
													 .getCheckedItemPosition();

											 // The position indexes the lookup list directly
											 // because the dialog items were built from it in the
											 // same order.
											 if (selectedPosition != -1) {
												 switch (id) {
													 case R.id.editText_year:
														 yearEditText
																 .setText(listItemsyear
																		 .get(selectedPosition));


														 data.setCarInformationYear(listItemsyear
																 .get(selectedPosition));
														 break;
													 case R.id.editText_body_style:
														 bodystyleEditText
																 .setText(mbodystyleDataList
																		 .get(selectedPosition)
																		 .getBodyType());

														 data.setCarInformationBodyStyleId(mbodystyleDataList
																 .get(selectedPosition)
																 .getBodyStyleId());
														 data.setBodyType(mbodystyleDataList
																 .get(selectedPosition).getBodyType());
														 break;
													 case R.id.editText_car_color:
														 carcolorEditText
																 .setText(mColorDataList
																		 .get(selectedPosition)
																		 .getColor());

														 // The color id is stored as a string on the ride,
														 // which SaveMyRide sends as ColorId.
														 data.setCarInformationColor(String.valueOf(mColorDataList
																 .get(selectedPosition)
																 .getColorId()));

														 data.setColor(mColorDataList
																 .get(selectedPosition).getColor());
														 break;
													 case R.id.editText_make:
														 // Picking the current make again changes nothing, so
														 // the chosen model survives. A new make updates the
														 // make text, id and name, then fetches its models.
														 // Once the initial model response has set
														 // isFirstCallModel, that fetch replaces the model
														 // with the first one.
														 if (data.getCarInformationMakeId() != mMakeDataList
																 .get(selectedPosition)
																 .getCarMakeId()) {

															 makeEditText
																	 .setText(mMakeDataList.get(
																			 selectedPosition)
																			 .getMake());
															 data.setCarInformationMakeId(mMakeDataList
																	 .get(selectedPosition)
																	 .getCarMakeId());
															 data.setCarMake(mMakeDataList.get(
																	 selectedPosition).getMake());
															 getCarModelList(mMakeDataList.get(
																	 selectedPosition).getCarMakeId());
														 }
														 break;
													 case R.id.editText_model:
														 modelEditText
																 .setText(mmodelDataList
																		 .get(selectedPosition)
																		 .getModel());

														 data.setCarInformationModelId(mmodelDataList
																 .get(selectedPosition)
																 .getCarModelId());
														 data.setCarModel(mmodelDataList.get(
																 selectedPosition).getModel());
														 break;
													 case R.id.editText_License_State:
														 licenseStateEditText
																 .setText(mstateDataList
																		 .get(selectedPosition)
																		 .getStateCode());


														 data.setUserProfileLicenseState(mstateDataList
																 .get(selectedPosition)
																 .getStateCode());
														 break;
													 default:
														 break;
												 }
											 }
										 }

									 }).show();
	}
	/**
	 * Opens the ride's album as a gallery screen titled My Ride, for this album and profile.
	 */
	private void showMyRideAlbum() {
		GalleriesDetailFragment gal=new GalleriesDetailFragment();
		Bundle args=new Bundle();
		args.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, "My Ride");
		args.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(data.getAlbumId()));
		args.putString(GalleriesDetailFragment.KEY_PROFILE_ID, String.valueOf(userProfileId));
		// Deleting and moving photos are both left unrestricted.
		args.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, false);
		args.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, false);
		gal.setArguments(args);
		// Pushes the gallery through the activity callback. This fragment stays underneath, so
		// returning comes back to the edit screen.
		activityCallback.pushFragments("", gal, true, true);

	}
}
