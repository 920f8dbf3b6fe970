/*
 * Drives an event-creation form: it binds the form views once, fills the event-type list from the
 * fragment argument or the server, and preloads countries from a bundled asset. Venue text feeds a
 * place autocomplete that runs on the filter's worker thread, and choosing a suggestion fetches
 * place details that fill the address fields and lat/lng. Start and end values come from a date
 * dialog followed by a time dialog; these static nested dialog fragments share the chosen date and
 * times through static fields of the outer class. The logo goes from camera or gallery through a
 * crop into filePath, and the submit item validates the form before an AsyncTask compresses that
 * file and posts everything as multipart, whose returned id opens the invite screen or the event
 * detail screen.
 */
package com.valnetia.life.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.CountryCodeData;
import com.valnetia.life.datamodel.EventFilterTypeDataModel;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for create events.
 */
public class CreateEventFragment extends BaseFragment implements
		View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Argument key whose value is a JSON array of event types; onCreateView parses it with Gson
	 * into mEventTypeDataList, and when that list ends up empty the types are fetched from the
	 * server instead.
	 */
	public static final String KEY_DATA_EVENT_TYPE_FILTER = "eventdatatypefilter";

	/**
	 * Item id of the single action-bar item that onPrepareOptionsMenu re-adds on each preparation
	 * and onOptionsItemSelected treats as submit.
	 */
	private static final int MENU_SUBMIT_EVENT_ID = 0;

	/**
	 * Mode passed to the date and time dialogs: START edits startDateEditText and checks it
	 * against the current day and time, END edits endDateEditText and checks it against the chosen
	 * start.
	 */
	private static final int SELECT_TYPE_START = 0;
	private static final int SELECT_TYPE_END = 1;

	private EditText eventTitleEditText;
	private AutoCompleteTextView venueNameAutoComplete;
	private EditText startDateEditText;
	private EditText endDateEditText;
	private EditText descriptionEditText;
	private EditText addressEditText;
	private EditText stateEditText;
	private EditText cityEditText;
	private EditText zipCodeEditText;
	private EditText countryEditText;
	private EditText ageLimitEditText;
	private View rootView;
	/**
	 * Static so the static nested dialog fragments can share it: startDate holds the date part of
	 * the last start pick (MM/dd/yyyy), date holds the date chosen in the most recent date dialog,
	 * and startTime holds the last start time string in the device's 12- or 24-hour pattern.
	 */
	private static String startDate;
	private static String date;
	private static String startTime;
	private String endTime;
	/**
	 * Hour (0-23) and minute last chosen in the start and end time dialogs; they seed the time
	 * dialog when a filled field is edited again, and the start pair seeds the proposed end time.
	 */
	private static int startHourPicker, endHourPicker;
	private static int startMinutePicker, endMinutePicker;
	private ArrayList<CountryCodeData> countryList = new ArrayList<>();
	private ArrayList<GooglePlaceNearByData> placeNearByDatasList = new ArrayList<>();
	private ArrayList<EventFilterTypeDataModel> mEventTypeDataList = new ArrayList<>();
	/**
	 * Index into countryList of the selected country, -1 when none; it preselects the row in the
	 * country dialog and is refreshed from the country name a place lookup returns.
	 */
	private int countryPosition = -1, statePosition = -1;
	private ImageView addLogoImage;
	private String captureImagePath;
	/**
	 * Order matters: showOptionDialog maps index 0 to the camera and index 1 to the gallery.
	 */
	private String[] cameraOptionArrayStrings = new String[] { "Take Photo",
			"Choose from Library" };
	/**
	 * Path of the crop output file; set once in onCreateView and later read by uploadData as the
	 * image to compress.
	 */
	private String filePath = "";
	/**
	 * Address parts filled by getPlaceDetail and sent as they are by uploadData; a part keeps its
	 * previous value when a later place has no such component. countryCode is set only by the
	 * country dialog.
	 */
	private String countryCode, zip = "", country = "", state = "", city = "",
			address = "";
	/**
	 * Lowest selectable dates, truncated to midnight: currStartMin is today, set when the start
	 * dialog first opens on an empty field, and currEndMin is the start date; both are reused as
	 * minimums when a filled field is edited again.
	 */
	private static Date currStartMin = null;
	private static Date currEndMin = null;
	private ActionBar actionBar;
	private Calendar calender;
	private MessageView messageView;
	private LoadingView loadingView;
	private boolean isEventCreated = false;
	/**
	 * Year, zero-based month and day from the last date dialog of either kind; the end-date click
	 * uses them as the initial date when the end field is still empty.
	 */
	private static int datePickerDay, datePickerMonth, datePickerYear;
	private static final int CAMERA_REQUEST = 110;
	private static final int GALLERY_REQUEST = 112;
	private static final String MENU_INVITE_PRIVATE_EVENT = "Invite";
	private static final String MENU_SUBMIT_EVENT = "Submit";
	/**
	 * Public events send EventType 1 with the age limit, private ones EventType 2 with an empty
	 * age limit; the action-bar title also follows this flag.
	 */
	private Boolean isEventPublic = true;
	/**
	 * When true, a successful create opens the invite screen instead of the event detail screen.
	 */
	private Boolean isInviteFriends = false;
	/**
	 * Sent as EventId in the upload; it is 0 until a create succeeds and onPostExecute stores the
	 * id the server answered with.
	 */
	private int eventId = 0;
	/**
	 * Venue coordinates from place details; they stay 0.0 until a suggestion has been resolved.
	 */
	double lat, lng;
	private TextView addLogoTextView;
	private EditText eventFilterTypeEditText;
	private LinearLayout public_private_mode;
	private TextView eventModeTextView;
	private TextView mCheckedText;
	private CheckBox mCheckedBox;
	private RelativeLayout mCheckedRelativeLayout;
	private RelativeLayout ageLimitLay;
	/**
	 * Index into mEventTypeDataList of the picked event type; uploadData sends the type id found
	 * at this index, or 1 when the index is 0.
	 */
	private int posClickedEventType = 0;

	/**
	 * Create instance of CreateEventFragment.
	 * 
	 * @return createEventsFragment
	 */
	public static CreateEventFragment getInstance() {
		// No arguments are attached here, so a caller that has the event types adds
		// KEY_DATA_EVENT_TYPE_FILTER itself before showing the fragment.
		CreateEventFragment createEventsFragment = new CreateEventFragment();
		return createEventsFragment;
	}

	/**
	 * This method will invoked when fragment create from its host activity.
	 * 
	 * @param inflater
	 *            to inflate view of fragment.
	 * @param container
	 *            is a layout.
	 * @param savedInstanceState
	 *            is a bundle object.
	 * @return view of type View.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The options menu is enabled so onPrepareOptionsMenu can add the submit item; the cast
		// requires the host to be an AppCompatActivity with a support action bar.
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("Create Event");

		// Event types passed by the caller replace the current list; Gson needs the TypeToken to
		// build a List of EventFilterTypeDataModel rather than a list of generic maps.
		if (getArguments() != null) {
			String eventFilterJson = getArguments().getString(
					KEY_DATA_EVENT_TYPE_FILTER);
			Type type = new TypeToken<List<EventFilterTypeDataModel>>() {
			}.getType();

			if (!mEventTypeDataList.isEmpty()) {
				mEventTypeDataList.clear();
			}
			mEventTypeDataList = new Gson().fromJson(eventFilterJson, type);
		}

		// The view is inflated and wired only once and kept in rootView, so when the fragment
		// returns from the back stack the same views, listeners, country list and crop path are
		// reused and the entered values survive.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_create_event,
					container, false);

			public_private_mode = (LinearLayout) rootView
					.findViewById(R.id.public_private_chooser_layout);
			eventModeTextView = (TextView) rootView
					.findViewById(R.id.public_private_event);
			mCheckedText = (TextView) rootView
					.findViewById(R.id.invite_roamers_textview);
			mCheckedBox = (CheckBox) rootView
					.findViewById(R.id.invite_roamers_checkbox);
			mCheckedRelativeLayout = (RelativeLayout) rootView
					.findViewById(R.id.check_text_view_lay);
			ageLimitLay = (RelativeLayout) rootView
					.findViewById(R.id.agelimit_lay);
			loadingView = (LoadingView) rootView
					.findViewById(R.id.loading_view);
			messageView = (MessageView) rootView
					.findViewById(R.id.message_view);
			eventTitleEditText = (EditText) rootView
					.findViewById(R.id.event_title_edittext);
			venueNameAutoComplete = (AutoCompleteTextView) rootView
					.findViewById(R.id.venue_name_edittext);
			addressEditText = (EditText) rootView
					.findViewById(R.id.event_address_edittext);
			descriptionEditText = (EditText) rootView
					.findViewById(R.id.description_edittext);
			ageLimitEditText = (EditText) rootView
					.findViewById(R.id.agelimit_edittext);
			startDateEditText = (EditText) rootView
					.findViewById(R.id.start_date_edittext);
			endDateEditText = (EditText) rootView
					.findViewById(R.id.end_date_edittext);
			stateEditText = (EditText) rootView
					.findViewById(R.id.event_address_state_edittext);
			cityEditText = (EditText) rootView
					.findViewById(R.id.event_address_city_edittext);
			zipCodeEditText = (EditText) rootView
					.findViewById(R.id.event_address_zipcode_edittext);
			addLogoImage = (ImageView) rootView
					.findViewById(R.id.event_logo_image);
			addLogoTextView = (TextView) rootView
					.findViewById(R.id.textview_add_logo);
			countryEditText = (EditText) rootView
					.findViewById(R.id.event_address_country_edittext);
			eventFilterTypeEditText = (EditText) rootView
					.findViewById(R.id.event_type_edittext);

			// These fields open pickers or dialogs on click instead of taking typed text; without
			// focus in touch mode the first tap fires onClick rather than only moving focus.
			startDateEditText.setFocusableInTouchMode(false);
			endDateEditText.setFocusableInTouchMode(false);
			countryEditText.setFocusableInTouchMode(false);
			eventFilterTypeEditText.setFocusable(false);
			stateEditText.setFocusableInTouchMode(false);
			ageLimitEditText.setFocusableInTouchMode(false);

			ageLimitEditText.setOnClickListener(this);
			addLogoImage.setOnClickListener(this);
			countryEditText.setOnClickListener(this);
			startDateEditText.setOnClickListener(this);
			endDateEditText.setOnClickListener(this);
			public_private_mode.setOnClickListener(this);
			mCheckedBox.setOnCheckedChangeListener(this);
			eventFilterTypeEditText.setOnClickListener(this);

			venueNameAutoComplete
					.setAdapter(new GooglePlacesAutocompleteAdapter(
							getActivity()));
			// Choosing a suggestion puts the full description into the field, hides the keyboard
			// and resolves the place id into coordinates and address parts.
			venueNameAutoComplete
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							GooglePlaceNearByData data = (GooglePlaceNearByData) parent
									.getItemAtPosition(position);
							venueNameAutoComplete.setText(data.getSubName());
							commonObj.hideKeyboard(venueNameAutoComplete);
							getPlaceDetail(data.getPlace_id());
						}
					});
			// Crop target file for the logo, created through the shared Common helper; every crop
			// writes to this same path.
			filePath = commonObj.createNewFile("").getPath();
			getCountryDialogList();
		}
		// Runs on every view creation, so the age limit shows Any again after coming back to this
		// screen.
		ageLimitEditText.setText("Any");

		// Types are fetched from the server only when no argument supplied them, or when an
		// earlier fetch left the list empty.
		if (mEventTypeDataList.isEmpty()) {
			getHangoutsType();
		}

		return rootView;
	}

	/**
	 * this method will create menu item on the bases of condition.
	 * 
	 * @param menu
	 *            for its menu items.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The item is replaced every time the menu is prepared. The invalidateOptionsMenu calls
		// elsewhere rerun this, so the title follows isEventPublic: "Submit" for public and
		// "Invite" for private.
		menu.removeItem(MENU_SUBMIT_EVENT_ID);
		MenuItem item = menu.add(0, MENU_SUBMIT_EVENT_ID, 0, "");
		if (isEventPublic) {
			item.setTitle(MENU_SUBMIT_EVENT);
		} else {
			item.setTitle(MENU_INVITE_PRIVATE_EVENT);
		}

		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * This method will invoked when item is selected from menu.
	 * 
	 * @param item
	 *            of menu.
	 * @return true or false;
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the Home item. For submit, the checks run in this order and the
		// first empty field shows its alert and leaves through break, so nothing is sent; the age
		// limit is required only for public events.
		boolean handled = false;
		switch (item.getItemId()) {
		case MENU_SUBMIT_EVENT_ID:
			if (eventTitleEditText.getText().toString().trim().equals("")) {
				commonObj.showAlertDialog("Event Name is required.");
				break;
			} else if (eventFilterTypeEditText.getText().toString().trim()
					.equals("")) {
				commonObj.showAlertDialog("Event Type is required.");
				break;
			} else if (venueNameAutoComplete.getText().toString().trim()
					.equals("")) {
				commonObj.showAlertDialog("Event Location is required.");
				break;
			} else if (isEventPublic
					&& ageLimitEditText.getText().toString().trim().equals("")) {
				commonObj.showAlertDialog("Age Limit is required.");
				break;
			} else if (startDateEditText.getText().toString().trim()
					.equals("")) {
				commonObj
						.showAlertDialog("Start date and start time is required.");
				break;
			} else if (endDateEditText.getText().toString().trim().equals("")) {
				commonObj
						.showAlertDialog("End date and end time is required.");
				break;
			} else {

				// The pickers write a date followed by a time such as 09:30 PM in 12-hour mode or
				// 21:30 in 24-hour mode; Locale.US fixes the AM/PM markers the 12-hour pattern
				// accepts when parsing.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"MM/dd/yyyy hh:mm a", Locale.US);
				SimpleDateFormat simpleDateFormat24Hour = new SimpleDateFormat(
						"MM/dd/yyyy HH:mm", Locale.US);
				try {
					// Both fields are parsed with the same pattern the time picker wrote, chosen
					// by the device's 24-hour setting. If the text does not match, for example
					// because the setting changed after picking, nothing is submitted and the
					// user is asked to pick the dates again.
					if (DateFormat.is24HourFormat(getActivity())) {
						Date startDate = simpleDateFormat24Hour
								.parse(startDateEditText.getText().toString()
										.trim());
						Date endDate = simpleDateFormat24Hour
								.parse(endDateEditText.getText().toString()
										.trim());

						// Only a start strictly after the end is rejected here, so equal values
						// pass; the same-day 15 minute gap is enforced earlier by the time dialog.
						if (startDate.after(endDate)) {
							commonObj
									.showAlertDialog("End date should greater than start date.");
							break;
						} else {
							new createEvent().execute();
						}
					} else {
						Date startDate = simpleDateFormat
								.parse(startDateEditText.getText().toString()
										.trim());
						Date endDate = simpleDateFormat.parse(endDateEditText
								.getText().toString().trim());

						if (startDate.after(endDate)) {
							commonObj
									.showAlertDialog("End date should greater than start date.");
							break;
						} else {
							new createEvent().execute();
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
					commonObj
							.showAlertDialog("Please select start date and end date again.");
				}
			}

			break;
		case android.R.id.home:
			activityCallback.popFragments();
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * This method will invoked when view fire click event.
	 * 
	 * @param v
	 *            the clicked view.
	 */
	@Override
	public void onClick(View v) {

		// Dispatches clicks from the views wired in onCreateView; the two date cases reopen the
		// picker at the date already in the field, or at a default when it is empty.
		switch (v.getId()) {
		case R.id.agelimit_edittext:
			showAgeLimitDialog();
			break;

		case R.id.event_type_edittext:
			showEventTypeDialog();
			break;

		case R.id.public_private_chooser_layout:
			showPopupEventTypeMenu(public_private_mode);
			break;

		case R.id.start_date_edittext:

			// An empty start field opens the dialog at today's date.
			if (TextUtils.isEmpty(startDateEditText.getText().toString()
					.trim())) {
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);

				DatePickerFragment newFragment = new DatePickerFragment();
				newFragment.setDate(CreateEventFragment.SELECT_TYPE_START,
						startDateEditText, endDateEditText, year, month, day);
				newFragment.show(getActivity().getSupportFragmentManager(),
						"datePicker");
			} else if (!TextUtils.isEmpty(startDateEditText.getText()
					.toString().trim())) {
				// The field holds a date followed by a time; DateFormat.parse reads only the
				// leading MM/dd/yyyy and ignores the rest. Reformatting as yyyy/MM/dd and
				// splitting on slashes gives year, month and day, and month is lowered by one
				// because Calendar months start at 0, so 07 becomes 6.
				String tripDate = null;
				SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy");
				SimpleDateFormat output = new SimpleDateFormat("yyyy/MM/dd");
				try {
					Date oneWayTripDate = input.parse(startDateEditText
							.getText().toString().trim());
					tripDate = output.format(oneWayTripDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String[] s = tripDate.split("/");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]) - 1;
				int day = Integer.parseInt(s[2]);

				DatePickerFragment newFragment = new DatePickerFragment();
				newFragment.setDate(CreateEventFragment.SELECT_TYPE_START,
						startDateEditText, endDateEditText, year, month, day);
				newFragment.show(getActivity().getSupportFragmentManager(),
						"datePicker");
			}
			break;
		case R.id.end_date_edittext:

			// The end picker needs a start date first, because its minimum date is taken from the
			// start field.
			if (!startDateEditText.getText().toString().isEmpty()
					&& startDateEditText.getText().toString() != null) {
				if (TextUtils.isEmpty(endDateEditText.getText().toString()
						.trim())) {

					// Initial date for an empty end field is the date picked last in any date
					// dialog, normally the start date just chosen.
					int year = datePickerYear;
					int month = datePickerMonth;
					int day = datePickerDay;

					DatePickerFragment newFragment = new DatePickerFragment();
					newFragment.setDate(CreateEventFragment.SELECT_TYPE_END,
							startDateEditText, endDateEditText, year, month,
							day);
					newFragment.show(getActivity().getSupportFragmentManager(),
							"datePicker");
				} else if (!TextUtils.isEmpty(endDateEditText.getText()
						.toString().trim())) {
					String tripDate = null;
					SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy");
					SimpleDateFormat output = new SimpleDateFormat("yyyy/MM/dd");
					try {
						Date oneWayTripDate = input.parse(endDateEditText
								.getText().toString().trim());
						tripDate = output.format(oneWayTripDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					String[] s = tripDate.split("/");
					int year = Integer.parseInt(s[0]);
					int month = Integer.parseInt(s[1]) - 1;
					int day = Integer.parseInt(s[2]);

					DatePickerFragment newFragment = new DatePickerFragment();
					newFragment.setDate(CreateEventFragment.SELECT_TYPE_END,
							startDateEditText, endDateEditText, year, month,
							day);
					newFragment.show(getActivity().getSupportFragmentManager(),
							"datePicker");
				}
			} else {
				commonObj.showAlertDialog("First Select Start Date.");
			}
			break;

		case R.id.event_address_country_edittext:
			showCountryDialog();
			break;

		case R.id.event_logo_image:
			showOptionDialog();
			break;
		}

	}

	/**
	 * Writes the chosen label into the field; the same text is sent as AgeLimit for public events.
	 */
	private void showAgeLimitDialog() {
		final CharSequence[] items = { "Any", "18+", "21+" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Age Limit").setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ageLimitEditText.setText(items[which]);
					}
				});
		builder.show();
	}

	/**
	 * Labels are built from the current type list when the dialog opens, so a chosen index matches
	 * positions in mEventTypeDataList as long as the list does not change before submit.
	 */
	private void showEventTypeDialog() {

		final CharSequence[] eventTypes = new CharSequence[mEventTypeDataList
				.size()];
		for (int i = 0; i < mEventTypeDataList.size(); i++) {
			eventTypes[i] = mEventTypeDataList.get(i).getHangoutType();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Hangout's Type").setItems(eventTypes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This is also the position in mEventTypeDataList, since the labels were
						// built in list order.
						posClickedEventType = which;
						eventFilterTypeEditText.setText(eventTypes[which]);
					}
				});
		builder.show();
	}

	/**
	 * The popup titles are compared as strings, so they must read exactly Public and Private in
	 * the menu resource. Either choice hides the invite checkbox row; Private also hides the age
	 * limit and sends the finished event to the invite screen.
	 */
	private void showPopupEventTypeMenu(View view) {

		PopupMenu popup = new PopupMenu(getActivity(), view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup_menu_event, popup.getMenu());

		// registering popup with OnMenuItemClickListener
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				eventModeTextView.setText(item.getTitle());

				if (item.getTitle().equals("Public")) {
					isEventPublic = true;
					isInviteFriends = false;
					ageLimitLay.setVisibility(View.VISIBLE);
					mCheckedRelativeLayout.setVisibility(View.GONE);
				} else if (item.getTitle().equals("Private")) {
					isEventPublic = false;
					isInviteFriends = true;
					ageLimitLay.setVisibility(View.GONE);
					mCheckedRelativeLayout.setVisibility(View.GONE);
				}

				// Makes onPrepareOptionsMenu run again so the action item title matches the new
				// mode.
				getActivity().invalidateOptionsMenu();
				return true;
			}
		});

		popup.show();
	}

	public void showOptionDialog() {
		new AlertDialog.Builder(getActivity()).setTitle("Choose option")
				.setItems(cameraOptionArrayStrings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chooser is closed before the camera or gallery activity starts.
						dialog.cancel();
						if (which == 0) {
							fromCamera();
						} else if (which == 1) {
							fromGallery();
						}
					}
				}).show();
	}

	private void fromGallery() {

		// Uses a custom pick action; its result is read in onActivityResult from the extra named
		// single_path.
		Intent i = new Intent("roamlife.ACTION_PICK");
		startActivityForResult(i, GALLERY_REQUEST);
	}

	private void fromCamera() {
		// create Intent to take a picture and return control to the calling
		// application
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file URI; the path is kept in captureImagePath
		// because the result intent is not read for it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
		// start the image capture activity
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	/**
	 * Names the file image plus the current epoch milliseconds inside the DCIM folder of external
	 * storage, so each capture gets its own file.
	 */
	private Uri setImageUri() {
		// Store image in DCIM folder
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
	 * Camera and gallery results both start a crop from the source image into filePath; the crop
	 * result then replaces the logo preview and hides the add-logo hint. A cancelled pick starts
	 * no crop, and other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_REQUEST:
			if (resultCode == Activity.RESULT_OK) {

				// The camera image is read back from the path saved by setImageUri, and the crop
				// writes to filePath, which later becomes the upload source.
				new Crop(Uri.fromFile(new File(getImagePath())))
						.output(Uri.fromFile(new File(filePath)))
						.start(getActivity());
			}
			break;

		case GALLERY_REQUEST:

			if (resultCode == Activity.RESULT_OK) {

				// The gallery screen returns a plain file path in single_path, so it is wrapped in
				// a file URI for the crop.
				new Crop(Uri.fromFile(new File(data
						.getStringExtra("single_path"))))
						.output(Uri.fromFile(new File(filePath)))
						.start(getActivity());
			}
			break;

		case 6709:// Crop Of Image

			if (resultCode == Activity.RESULT_OK && data != null) {
				// Clearing the image first drops the stored URI, so setImageURI reloads even
				// though every crop writes to the same filePath URI.
				addLogoImage.setImageBitmap(null);
				addLogoImage.setImageURI(Crop.getOutput(data));

				// getView is null once the layout is gone, so the hint is touched only while the
				// view exists.
				if (getView() != null) {
					getView().findViewById(R.id.textview_add_logo)
							.setVisibility(View.GONE);
				}
			} else if (resultCode == 404) {
				CommonApplication.getInstance().logDebug("ERROR CROPPING");
			}
			break;

		case 404:// Error in crop activity
			CommonApplication.getInstance().logDebug("ERROR CROPPING");
			break;

		}

	}

	/**
	 * Keeps isInviteFriends in step with the invite checkbox and refreshes the menu.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

		switch (compoundButton.getId()) {
		case R.id.invite_roamers_checkbox:

			if (isChecked) {
				isInviteFriends = true;
			} else {
				isInviteFriends = false;
			}
			getActivity().invalidateOptionsMenu();
			break;
		}

	}

	// Auto complete

	private final String PLACES_API_BASE = Common.GOOGLE_API_URL + "maps/api/place";
	/**
	 * Path pieces appended to PLACES_API_BASE; OUT_JSON ends in a question mark so each query
	 * parameter that follows can start with an ampersand.
	 */
	private static final String TYPE_AUTOCOMPLETE = "/queryautocomplete";

	private static final String OUT_JSON = "/json?";

	/**
	 * Called from the adapter's filter on a worker thread, so it performs a blocking HTTP request.
	 * It returns null when the URL is malformed or the connection or read fails; on a JSON error
	 * it returns the suggestions parsed before the error, or null if the top object itself failed.
	 */
	public ArrayList<GooglePlaceNearByData> autocomplete(String input) {
		ArrayList<GooglePlaceNearByData> resultList = null;

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			StringBuilder sb = new StringBuilder(PLACES_API_BASE
					+ TYPE_AUTOCOMPLETE + OUT_JSON);
			// Only the typed input is URL-encoded; the key comes from the place_key string
			// resource.
			sb.append("&input=" + URLEncoder.encode(input, "utf8"));
			sb.append("&types=geocode");
			sb.append("&language=en_us");
			sb.append("&key=" + getResources().getString(R.string.place_key));

			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			// The whole body is read in 1024-char chunks into jsonResults before any parsing
			// starts.
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			return resultList;
		} catch (IOException e) {
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			// Extract the Place descriptions from the results
			resultList = new ArrayList<GooglePlaceNearByData>(
					predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
				JSONObject obj = predsJsonArray.getJSONObject(i);
				GooglePlaceNearByData data = new GooglePlaceNearByData();
				data.setPlace_id(obj.getString("place_id"));
				String descriptionData = obj.getString("description");
				String[] description = descriptionData.split(",");

				String descriptionText = "";
				// The suffix after the first term depends on the count of comma parts: one part
				// gives that part, two give the second, three or four give none, more than four
				// give the third from the end. For Cafe, Main St, Springfield, IL, Country (five
				// parts) it is the part Springfield, kept with its leading space.
				if (description.length == 1) {
					descriptionText = description[0];
				} else if (description.length == 2) {
					descriptionText = description[1];
				} else if (description.length > 4) {
					descriptionText = description[description.length - 3];
				}

				// A suffix is joined with a comma; with no suffix the row name is the first term
				// alone.
				if (descriptionText != "") {
					descriptionText = ", " + descriptionText;
				}

				JSONArray arr = obj.getJSONArray("terms");

				// Predictions without terms are skipped, so the list can be shorter than the
				// predictions array. name is shown in the dropdown row, while subName keeps the
				// full description and is what the field shows after selection.
				if (arr.length() > 0) {
					data.setName(arr.getJSONObject(0).getString("value")
							+ descriptionText);
					data.setSubName(descriptionData);
					resultList.add(data);
				}
			}
		} catch (JSONException e) {
		}

		return resultList;
	}

	/**
	 * Adapter for the venue field: the filter fetches suggestions, publishResults swaps them into
	 * resultList, and getView shows name and full description for each row.
	 */
	class GooglePlacesAutocompleteAdapter extends BaseAdapter
			implements Filterable {
		Context context;
		private ArrayList<GooglePlaceNearByData> resultList;

		public GooglePlacesAutocompleteAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Counts the list set by the last publishResults.
			return resultList.size();
		}

		@Override
		public GooglePlaceNearByData getItem(int index) {
			return resultList.get(index);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Rows are inflated once and their text views kept in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.google_autocomplete_layout_event, parent,
						false);

				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.venue_name_text);
				holder.locationTextView = (TextView) convertView
						.findViewById(R.id.location_name_sub_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GooglePlaceNearByData data = resultList.get(i);
			holder.titleTextView.setText(data.getName());
			holder.locationTextView.setText(data.getSubName());
			return convertView;
		}

		public class ViewHolder {
			TextView titleTextView, locationTextView;
			LinearLayout backView;
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					// The results are built on this worker thread and handed to resultList in
					// publishResults on the UI thread, where getCount and getView read it.
					if (constraint != null) {
						// Retrieve the autocomplete results.
						ArrayList<GooglePlaceNearByData> list = autocomplete(constraint.toString());

						// Assign the data to the FilterResults
						filterResults.values = list;
						filterResults.count = list.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// Results without values keep the previous suggestions in place; a zero count
					// invalidates the data set instead of reporting a change.
					if (results != null && results.values != null) {
						resultList = (ArrayList<GooglePlaceNearByData>) results.values;
					}
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
	}

	/**
	 * Fetches details for one place id and copies its coordinates and address components into the
	 * fields and address text boxes. The loading view is shown only when the request is queued,
	 * and each handler hides it only while the fragment's view exists.
	 */
	private void getPlaceDetail(String placeId) {
		String place_id = "?placeid=" + placeId;
		String key = "&key=" + getResources().getString(R.string.place_key);
		String uri = PLACES_API_BASE + "/details/json" + place_id + key;
		StringRequest sr = new StringRequest(Request.Method.GET, uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						if (getView() != null) {
							CommonApplication.getInstance().logDebug(response);

							try {
								loadingView.hide();
								StringBuilder locality = new StringBuilder("");
								JSONObject object = new JSONObject(response);
								JSONObject result = object
										.getJSONObject("result");

								JSONObject res = result
										.getJSONObject("geometry");
								JSONObject latli = res.getJSONObject("location");

								// These are the only assignments of lat and lng, so the upload
								// sends whatever the last resolved place gave.
								lat = latli.getDouble("lat");
								lng = latli.getDouble("lng");

								JSONArray jsonArray = result
										.getJSONArray("address_components");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jobject = jsonArray
											.getJSONObject(i);

									JSONArray jsonArr = jobject
											.getJSONArray("types");
									// Only the first type of each component decides where it goes;
									// a component typed locality then political is treated as
									// locality.
									String[] arr = new String[jsonArr.length()];
									arr[0] = jsonArr.getString(0);
									if (arr[0].equals("postal_code")) {
										zip = jobject.getString("short_name");
									} else if (arr[0].equals("country")) {
										country = jobject
												.getString("long_name");

									} else if (arr[0]
											.equals("administrative_area_level_1")) {
										state = jobject.getString("short_name");

									} else if (arr[0]
											.equals("administrative_area_level_2")) {
										city = jobject.getString("long_name");

									} else if (arr[0].equals("route")) {
										locality.append(jobject
												.getString("long_name"));
										locality.append(" ");
									} else if (arr[0]
											.equals("sublocality_level_1")) {
										locality.append(jobject
												.getString("long_name"));
										locality.append(" ");
									} else if (arr[0].equalsIgnoreCase("locality")) {
										city = jobject.getString("long_name");
										locality.append(jobject
												.getString("long_name"));
										locality.append(" ");
									}
								}

								zipCodeEditText.setText(zip);
								cityEditText.setText(city);
								countryEditText.setText(country);
								stateEditText.setText(state);
								// Each appended name is followed by a space, so the last character
								// is dropped: route Main St then locality Springfield gives Main
								// St Springfield.
								address = locality.length() > 0 ? locality
										.substring(0, locality.length() - 1)
										: "";
								addressEditText.setText(address);
								// Matches the country long name against the country list so the
								// country dialog preselects it; -1 when no name matches exactly.
								countryPosition = indexOf(countryList, country);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if (getView() == null) {
							return;
						}
						loadingView.hide();
					}
				}) {
			// Runs on Volley's network thread before the default parsing, so LoginManager sees
			// every response header.
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				LoginManager.getInstance(getActivity()).handleResponseHeader(
						response.headers);
				return super.parseNetworkResponse(response);
			}
		};

		// With no network the request is neither queued nor reported, and the loading view stays
		// hidden.
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			requestQueue.add(sr);
		}
	}

	/**
	 * Builds a reverse-geocoding request from the coordinates; the handler only checks that
	 * results is a JSON array and keeps nothing from it.
	 */
	private void getAddressDetail(Double lat, Double lng) {
		StringBuilder url = new StringBuilder(
				Common.GOOGLE_API_URL + "maps/api/geocode/json?latlng="
						+ lat + "," + lng);

		url.append("&sensor=true");
		String uri = url.toString();
		StringRequest sr = new StringRequest(Request.Method.GET, uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						if (getView() != null) {
							CommonApplication.getInstance().logDebug(response);
							try {
								new JSONObject(response)
										.getJSONArray("results");
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if (getView() == null) {
							return;
						}
					}
				}) {
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				LoginManager.getInstance(getActivity()).handleResponseHeader(
						response.headers);
				return super.parseNetworkResponse(response);
			}
		};

		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			requestQueue.add(sr);
		}
	}

	/**
	 * Loads the countries asset into countryList once and preselects the entry named USA, showing
	 * its name in the country field.
	 */
	private void getCountryDialogList() {

		String readData = readAssetsData();
		CountryCodeData[] data = new Gson().fromJson(readData,
				CountryCodeData[].class);
		if (data.length > 0) {
			countryList.addAll(Arrays.asList(data));
			countryPosition = indexOf(countryList, "USA");
			countryEditText.setText(countryList.get(countryPosition).getName());
		}
	}

	/**
	 * Linear search by name with equals, so case and spelling must match exactly; returns the
	 * first match or -1.
	 */
	public int indexOf(final List<CountryCodeData> menuItems,
			final String what) {
		for (int i = 0, size = menuItems.size(); i < size; ++i) {
			final String label = menuItems.get(i).getName();
			if (label != null && label.equals(what)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads countries.json from the app assets line by line without separators, which keeps JSON
	 * intact; any error is swallowed and the text read so far, possibly empty, is returned.
	 */
	public String readAssetsData() {

		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			fIn = getActivity().getResources().getAssets()
					.open("countries.json", 0);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);

			String line = null;
			while ((line = input.readLine()) != null) {
				returnString.append(line);
			}

		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (fIn != null)
					fIn.close();
				if (input != null)
					input.close();

			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return returnString.toString();

	}

	/**
	 * The dialog opens with countryPosition checked; taps on the list only move the check and OK
	 * reads the checked row, so closing without OK keeps the earlier country.
	 */
	private void showCountryDialog() {
		ArrayList<String> strs = new ArrayList<String>();

		for (CountryCodeData data : countryList) {
			strs.add(data.getName());
		}

		final CharSequence[] items = strs.toArray(new CharSequence[strs.size()]);

		new AlertDialog.Builder(getActivity())
				.setTitle("Select Country")
				.setSingleChoiceItems(items, countryPosition, null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();

						// The checked row is read from the dialog's list view because the
						// single-choice listener is null.
						countryPosition = ((AlertDialog) dialog).getListView()
								.getCheckedItemPosition();

						// -1 means no row is checked, which leaves the field and countryCode
						// unchanged.
						if (countryPosition != -1) {
							countryEditText
									.setText((countryList
											.get(countryPosition).getName()));
							countryCode = countryList.get(countryPosition)
									.getCode();
						}
					}
				}).show();

	}

	/**
	 * Runs uploadData off the UI thread with the loading view shown; any exception becomes a null
	 * result. onPostExecute reads the result as the new event id and pushes the next screen, but
	 * only while the fragment still has a view.
	 */
	private class createEvent extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			loadingView.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... arg0) {

			String response = null;
			try {
				response = uploadData();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			if (getView() != null) {
				loadingView.hide();
				// an empty result means the upload failed
				if (!TextUtils.isEmpty(result)) {
					eventId = Integer.valueOf(result);

					// isInviteFriends picks the next screen: the invite screen gets the id under
					// inviteroamers, the detail screen under createeventdatatoeventdetail.
					if (isInviteFriends) {
						Fragment fragment = InviteRoamers.getInstance();
						Bundle bundle = new Bundle();
						bundle.putString("inviteroamers", String.valueOf(eventId));
						fragment.setArguments(bundle);
						activityCallback.pushFragments("", fragment, true, true);
					} else {
						Fragment fragment = EventDetailFragment.getInstance();
						Bundle bundle = new Bundle();
						bundle.putString("createeventdatatoeventdetail",
								String.valueOf(eventId));
						fragment.setArguments(bundle);
						activityCallback.pushFragments("", fragment, true,
								true);
					}
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Builds and sends the multipart create request and returns the Status string from the JSON
	 * reply, which the caller treats as the new event id. It returns an empty string when
	 * compression fails or throws, when the reply is not JSON or lacks Status, and on encoding,
	 * protocol or I/O errors.
	 */
	private String uploadData() throws Exception {

		String url = Common.BASE_URL + "event/AddUpdateEventDetails";

		File mainFile = null;
		File outputFile = null;

		// The logo at filePath is first compressed into a temp file in the cache dir; a failed
		// compression stops the upload here with an empty result.
		if (filePath != null && filePath.length() > 0) {
			mainFile = new File(filePath);

			File ouputDir = getActivity().getCacheDir();
			try {
				outputFile = File.createTempFile("image", ".png", ouputDir);
				boolean isDone = ImageUtils.compressImage(mainFile.getAbsolutePath(),
						outputFile.getAbsolutePath());
				if (!isDone) {
					outputFile.delete();
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (outputFile != null)
					outputFile.delete();
				return "";
			}
		}

		HttpClient httpclient = new DefaultHttpClient();
		try {
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(url);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// Browser-compatible mode writes part headers the way browser form posts do, with only
			// name and filename in Content-Disposition.
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Without a compressed file no binary part is added.
			if (outputFile != null) {
				builder.addBinaryBody("FilePath", outputFile, ContentType.MULTIPART_FORM_DATA, outputFile.getName());
			}
			// EventId is 0 unless an earlier submit from this fragment already stored an id.
			builder.addTextBody("EventId", String.valueOf(eventId));
			builder.addTextBody("EventTitle", eventTitleEditText.getText()
					.toString().trim());
			builder.addTextBody("DetailsDescription", descriptionEditText.getText()
					.toString().trim());
			builder.addTextBody("StartDateTime", startDateEditText.getText()
					.toString().trim());
			builder.addTextBody("EndDateTime", endDateEditText.getText()
					.toString().trim());
			builder.addTextBody("FileName", outputFile.getName());
			builder.addTextBody("IsActive", "true");
			builder.addTextBody("VenueName", venueNameAutoComplete.getText()
					.toString().trim());
			builder.addTextBody("AddressLine1", address);
			builder.addTextBody("Country", country);
			builder.addTextBody("State", state);
			builder.addTextBody("City", city);
			builder.addTextBody("ZipCode", zip);
			builder.addTextBody("Latitude", String.valueOf(lat));
			builder.addTextBody("Longitude", String.valueOf(lng));

			// Index 0 is sent as type id 1 rather than the id of the first list entry; any other
			// index sends that entry's HangoutTypeId.
			if (posClickedEventType != 0) {
				builder.addTextBody("HangoutTypeId", String
						.valueOf(mEventTypeDataList.get(posClickedEventType)
								.getHangoutTypeId()));
			} else {

				builder.addTextBody("HangoutTypeId", "1");
			}

			// event type 1 is public, 2 is private
			if (isEventPublic) {
				// The age limit goes as the dialog wrote it: Any, 18+ or 21+.
				builder.addTextBody("AgeLimit", ageLimitEditText.getText()
						.toString().trim());
				builder.addTextBody("EventType", String.valueOf(1));
			} else {
				builder.addTextBody("AgeLimit", "");
				builder.addTextBody("EventType", String.valueOf(2));
			}



			HttpEntity entity = builder.build();
			httppost.setEntity(entity);

			// LoginManager adds its default headers to the post and later reads the reply headers,
			// as the Volley requests here do.
			LoginManager.getInstance(getActivity()).addDefaultHeadersToPost(httppost);

			// execute HTTP post request
			System.out.println("executing request " + httppost.getRequestLine());

			HttpResponse response = httpclient.execute(httppost);
			LoginManager.getInstance(getActivity()).handleResponseHeader(response);

			// The reply body is parsed as JSON and its Status field returned; a JSONException
			// falls through to the empty return.
			String result = EntityUtils.toString(response.getEntity());
			String s = "";
			try {
				JSONObject jObject = new JSONObject(result);
				return s = jObject.getString("Status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the connection manager is shut down and the temp file removed
			// whether or not the post succeeded.
			httpclient.getConnectionManager().shutdown();
			if (outputFile != null)
				outputFile.delete();
		}
		return "";
	}

	private void resetData() {

	}

	/**
	 * Second step of a date-time pick: it opens at hour i and minute j, then on confirmation
	 * checks the time against now or against the chosen start and writes date plus time into the
	 * target field. It takes the date from the static date field set by the date dialog just
	 * before, and END also reads startDate and startTime.
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		/**
		 * et is the start field; endDateEditText is the end field, which END writes and START may
		 * clear.
		 */
		EditText et, endDateEditText;
		int i, j;
		int selectType;

		/**
		 * Must be called before show, since onCreateDialog reads the stored hour and minute.
		 */
		public void setTime(int selectType, EditText editText,
				EditText endDateEditText, int hour, int minute) {
			et = editText;
			i = hour;
			j = minute;
			this.selectType = selectType;
			this.endDateEditText = endDateEditText;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final Calendar mCalendar = Calendar.getInstance();

			mCalendar.set(Calendar.HOUR_OF_DAY, i);
			mCalendar.set(Calendar.MINUTE, j);

			// The dialog's clock style follows the device's 24-hour setting, the same setting that
			// picks the pattern for the result text.
			TimePickerDialog d = new TimePickerDialog(getActivity(), this,
					mCalendar.get(Calendar.HOUR_OF_DAY),
					mCalendar.get(Calendar.MINUTE),
					DateFormat.is24HourFormat(getActivity()));
			return d;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			final Calendar mCalendar = Calendar.getInstance();
			mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar.set(Calendar.MINUTE, minute);
			// START formats the time, then sets the start field only when the date is after today,
			// or is today with a time not before now; an earlier date writes nothing.
			if (selectType == SELECT_TYPE_START) {
				startHourPicker = mCalendar.get(Calendar.HOUR_OF_DAY);
				startMinutePicker = mCalendar.get(Calendar.MINUTE);
				final SimpleDateFormat mSDF = new SimpleDateFormat("hh:mm a");
				final SimpleDateFormat mSDF24Hour = new SimpleDateFormat(
						"HH:mm");

				String time;

				if (DateFormat.is24HourFormat(getActivity())) {
					time = mSDF24Hour.format(mCalendar.getTime());
				} else {
					time = mSDF.format(mCalendar.getTime());
				}

				startTime = time;

				// The current time is formatted and parsed with the same pattern as the picked
				// time, so both land on the same base day and their difference compares times of
				// day only.
				String currentTimeToShow = null;
				Date currentTime = Calendar.getInstance().getTime();
				if (DateFormat.is24HourFormat(getActivity())) {
					currentTimeToShow = mSDF24Hour.format(currentTime);
				} else {
					currentTimeToShow = mSDF.format(currentTime);
				}

				// Dates are compared as parsed MM/dd/yyyy strings, so both sides are midnight and
				// Date.compareTo yields exactly -1, 0 or 1; 1 means the picked date is after
				// today.
				SimpleDateFormat dateFormatToCompare = new SimpleDateFormat(
						"MM/dd/yyyy");
				Date currentDate = Calendar.getInstance().getTime();
				try {
					if ((dateFormatToCompare.parse(date))
							.compareTo((dateFormatToCompare
									.parse(dateFormatToCompare
											.format(currentDate)))) == 1) {
						et.setText(date + " " + time);
					} else if ((dateFormatToCompare.parse(date))
							.compareTo((dateFormatToCompare
									.parse(dateFormatToCompare
											.format(currentDate)))) == 0) {

						// In 24-hour mode with now at 14:10, a pick of 14:05 gives a negative
						// difference and the alert, while 14:10 gives 0 and is accepted.
						if (DateFormat.is24HourFormat(getActivity())) {
							if ((mSDF24Hour.parse(startTime).getTime() - mSDF24Hour
									.parse(currentTimeToShow).getTime()) < 0) {
								Common.getInstance(getActivity())
										.showAlertDialog(
												"Start time can't be less than current time");
							} else {
								et.setText(date + " " + time);
							}
						} else {

							if ((mSDF.parse(startTime).getTime() - mSDF.parse(
									currentTimeToShow).getTime()) < 0) {
								Common.getInstance(getActivity())
										.showAlertDialog(
												"Start time can't be less than current time");
							} else {
								et.setText(date + " " + time);
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Picking a start date later than the existing end date clears the end field so it
				// must be picked again.
				if (endDateEditText != null) {
					if (!endDateEditText.getText().toString().trim().isEmpty()) {
						String enddate = endDateEditText.getText().toString()
								.trim();
						try {
							if ((dateFormatToCompare.parse(enddate))
									.compareTo((dateFormatToCompare
											.parse(date))) < 0) {

								endDateEditText.setText("");

							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}

				// Kept for the END branch, which compares the end date against it.
				startDate = date;

			} else if (selectType == SELECT_TYPE_END) {

				// END accepts any time on a day after the start day; on the start day the 15
				// minute rule applies, and an end day before the start writes nothing.
				endHourPicker = mCalendar.get(Calendar.HOUR_OF_DAY);
				endMinutePicker = mCalendar.get(Calendar.MINUTE);
				final SimpleDateFormat mSDF = new SimpleDateFormat("hh:mm a");
				final SimpleDateFormat mSDF24 = new SimpleDateFormat("HH:mm");
				String time;

				if (DateFormat.is24HourFormat(getActivity())) {
					time = mSDF24.format(mCalendar.getTime());
				} else {
					time = mSDF.format(mCalendar.getTime());
				}
				SimpleDateFormat dateFormatToCompare = new SimpleDateFormat(
						"MM/dd/yyyy");

				try {
					// startDate is the date part of the last start pick; both sides are parsed to
					// midnight before comparing.
					if (((dateFormatToCompare.parse(startDate))
							.compareTo(dateFormatToCompare.parse(date)) < 0)) {
						endDateEditText.setText(date + " " + time);
					} else if (((dateFormatToCompare.parse(startDate))
							.compareTo(dateFormatToCompare.parse(date)) == 0)) {

						// on the same day the end time must be at least 15 minutes after the start time
						if (DateFormat.is24HourFormat(getActivity())) {
							// 900000 is 15 x 60 x 1000 ms: with start 10:00, an end of 10:15
							// passes and 10:14 shows the alert.
							if ((mSDF24.parse(time).getTime() - mSDF24.parse(
									startTime).getTime()) >= 900000) {
								endDateEditText.setText(date + " " + time);
							} else {
								Common.getInstance(getActivity())
										.showAlertDialog(
												"Please select end time 15 min greater than start time");
							}
						} else {
							if ((mSDF.parse(time).getTime() - mSDF.parse(
									startTime).getTime()) >= 900000) {
								endDateEditText.setText(date + " " + time);
							} else {
								Common.getInstance(getActivity())
										.showAlertDialog(
												"Please select end time 15 min greater than start time");
							}
						}

					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * First step of a date-time pick: builds a date dialog whose minimum date depends on the mode
	 * and on whether the field is filled, then on a date set stores it in the static date fields
	 * and opens TimePickerFragment with a suggested time.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		EditText et, endDateEditText;
		int year, month, day;
		int selectType;

		/**
		 * Must be called before show, since onCreateDialog reads the mode, fields and date stored
		 * here.
		 */
		public void setDate(int selectType, EditText editText,
				EditText endDateEditText, int year, int month, int day) {
			et = editText;
			this.year = year;
			this.month = month;
			this.day = day;
			this.selectType = selectType;
			this.endDateEditText = endDateEditText;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			DatePickerDialog d = null;
			SimpleDateFormat mSDF = new SimpleDateFormat("MM/dd/yyyy");

			if (selectType == SELECT_TYPE_START) {

				// Empty start opens at today with today as minimum. The format and parse round
				// trip drops the time of day, so the minimum is today's midnight and today stays
				// selectable.
				if (et.getText().toString().trim().isEmpty()) {

					final Calendar mCalendar = Calendar.getInstance();
					String minimumDate = mSDF.format(mCalendar.getTime());
					Date miniDate = null;

					try {
						miniDate = mSDF.parse(minimumDate);
						currStartMin = miniDate;
					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					d = new DatePickerDialog(getActivity(), this,
							mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH));

					d.getDatePicker().setMinDate(miniDate.getTime());

				} else if (!et.getText().toString().trim().isEmpty()) {

					// Filled start opens at the stored start date and keeps currStartMin from the
					// first opening as its minimum; currEndMin is set from this start date as
					// well.
					final Calendar minCalendar = Calendar.getInstance();
					String tripDate = null;
					SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy");
					SimpleDateFormat output = new SimpleDateFormat("yyyy/MM/dd");

					try {
						Date startDateTo = input.parse(et.getText().toString()
								.trim());
						tripDate = output.format(startDateTo);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					String[] s = tripDate.split("/");
					int year = Integer.parseInt(s[0]);
					int month = Integer.parseInt(s[1]) - 1;
					int day = Integer.parseInt(s[2]);

					minCalendar.set(Calendar.YEAR, year);
					minCalendar.set(Calendar.MONTH, month);
					minCalendar.set(Calendar.DAY_OF_MONTH, day);
					try {
						String trueMaxDate = mSDF.format(minCalendar.getTime());
						currEndMin = mSDF.parse(trueMaxDate);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					d = new DatePickerDialog(getActivity(), this,
							minCalendar.get(Calendar.YEAR),
							minCalendar.get(Calendar.MONTH),
							minCalendar.get(Calendar.DAY_OF_MONTH));

					d.getDatePicker().setMinDate(currStartMin.getTime());
				}
			} else if (selectType == SELECT_TYPE_END) {

				// Empty end opens at the start date and uses that date as the minimum, saved as
				// currEndMin.
				if (endDateEditText.getText().toString().trim().isEmpty()) {
					final Calendar minCalendar = Calendar.getInstance();
					Date miniDate = null;
					String tripDate = null;
					SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy");
					SimpleDateFormat output = new SimpleDateFormat("yyyy/MM/dd");

					try {
						Date startDateTo = input.parse(et.getText().toString()
								.trim());
						tripDate = output.format(startDateTo);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					String[] s = tripDate.split("/");
					int year = Integer.parseInt(s[0]);
					int month = Integer.parseInt(s[1]) - 1;
					int day = Integer.parseInt(s[2]);

					minCalendar.set(Calendar.YEAR, year);
					minCalendar.set(Calendar.MONTH, month);
					minCalendar.set(Calendar.DAY_OF_MONTH, day);
					try {
						String minimumDate = mSDF.format(minCalendar.getTime());
						miniDate = mSDF.parse(minimumDate);
						currEndMin = miniDate;
					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					d = new DatePickerDialog(getActivity(),
							this, minCalendar.get(Calendar.YEAR),
							minCalendar.get(Calendar.MONTH),
							minCalendar.get(Calendar.DAY_OF_MONTH));
					d.getDatePicker().setMinDate(miniDate.getTime());
				} else if (!endDateEditText.getText().toString().trim()
						.isEmpty()) {

					// Filled end opens at the current end date with currEndMin as the minimum.
					final Calendar minCalendar = Calendar.getInstance();
					String tripDate = null;
					SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy");
					SimpleDateFormat output = new SimpleDateFormat("yyyy/MM/dd");
					try {
						Date startDateTo = input.parse(endDateEditText
								.getText().toString().trim());
						tripDate = output.format(startDateTo);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					String[] s = tripDate.split("/");
					int year = Integer.parseInt(s[0]);
					int month = Integer.parseInt(s[1]) - 1;
					int day = Integer.parseInt(s[2]);

					minCalendar.set(Calendar.YEAR, year);
					minCalendar.set(Calendar.MONTH, month);
					minCalendar.set(Calendar.DAY_OF_MONTH, day);
					try {
						String minimumDate = mSDF.format(minCalendar.getTime());

						mSDF.parse(minimumDate);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					d = new DatePickerDialog(getActivity(),
							this, minCalendar.get(Calendar.YEAR),
							minCalendar.get(Calendar.MONTH),
							minCalendar.get(Calendar.DAY_OF_MONTH));
					d.getDatePicker().setMinDate(currEndMin.getTime());
				}
			}

			return d;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			final Calendar mCalendar = Calendar.getInstance();
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, month);
			mCalendar.set(Calendar.DAY_OF_MONTH, day);
			final SimpleDateFormat mSDF = new SimpleDateFormat("MM/dd/yyyy");
			// date and the three picker fields are written before the time dialog opens, so
			// TimePickerFragment and the end-date click can read them.
			date = mSDF.format(mCalendar.getTime());
			datePickerYear = year;
			datePickerMonth = month;
			datePickerDay = day;

			// The time dialog follows only when the date picker view is still on screen.
			if (view.isShown()) {
				if (selectType == SELECT_TYPE_START) {

					if (TextUtils.isEmpty(et.getText().toString().trim())) {
						// Only the calendar's date was changed, so its hour and minute are the
						// current time, which becomes the suggestion for a new start.
						int i = mCalendar.get(Calendar.HOUR_OF_DAY);
						int j = mCalendar.get(Calendar.MINUTE);
						TimePickerFragment newFragment = new TimePickerFragment();
						newFragment.setTime(selectType, et, endDateEditText, i,
								j);
						newFragment.show(getActivity()
								.getSupportFragmentManager(), "timePicker");

					} else {
						// Re-editing a filled start reuses the last picked start time.
						int i = startHourPicker;
						int j = startMinutePicker;
						TimePickerFragment newFragment = new TimePickerFragment();
						newFragment.setTime(selectType, et, endDateEditText, i,
								j);
						newFragment.show(getActivity()
								.getSupportFragmentManager(), "timePicker");
					}
				} else if (selectType == SELECT_TYPE_END) {
					// Empty end proposes the start time plus 15 minutes, the smallest gap the time
					// dialog accepts on the same day.
					if (TextUtils.isEmpty(endDateEditText.getText().toString()
							.trim())) {
						// propose an end time 15 minutes after the start time
						mCalendar.set(Calendar.HOUR_OF_DAY, startHourPicker);
						// Calendar is lenient, so minutes past 59 roll into the next hour: a start
						// of 10:50 gives minute 65, read back as 11:05.
						mCalendar.set(Calendar.MINUTE, startMinutePicker + 15);
						int i = mCalendar.get(Calendar.HOUR_OF_DAY);
						int j = mCalendar.get(Calendar.MINUTE);
						TimePickerFragment newFragment = new TimePickerFragment();
						newFragment.setTime(selectType, et, endDateEditText, i,
								j);
						newFragment.show(getActivity()
								.getSupportFragmentManager(), "timePicker");
					} else {
						int i = endHourPicker;
						int j = endMinutePicker;
						TimePickerFragment newFragment = new TimePickerFragment();
						newFragment.setTime(selectType, et, endDateEditText, i,
								j);
						newFragment.show(getActivity()
								.getSupportFragmentManager(), "timePicker");
					}
				}
			}
		}

	}

	/**
	 * Fetches all event types from the server and refills mEventTypeDataList in place. With no
	 * network only the message view is shown; invalid JSON, request errors, or a reply after the
	 * view is gone leave the list as it was.
	 */
	private void getHangoutsType() {
		if (!commonObj.isNetworkAvailable()) {
			messageView.show();
			return;
		}

		String url = Common.BASE_URL + "event/GetAllHangoutType";

		VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(
				getActivity(),
				url,
				LoginManager.getInstance(getActivity()).getDefaultHeaders(),
				new VolleyStringResponseListener() {
					@Override
					public void onResponse(String response) {
						if (getView() == null)
							return;

						if (!JSONUtils.isJSONValid(response))
							return;

						EventFilterTypeDataModel[] data = new Gson().fromJson(
								response, EventFilterTypeDataModel[].class);

						// Cleared in place rather than replaced; an empty array leaves the list
						// empty.
						mEventTypeDataList.clear();
						if (data.length > 0) {
							mEventTypeDataList.addAll(Arrays.asList(data));
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (getView() == null)
							return;
					}
				});

		requestQueue.add(stringRequest);
	}

	// Sends the invitation for the event to all users
	private void sendEventInvitation(final int eventId) {

		// The body carries AllUsers 1 and ReceiverUserProfileId 0 as form params with
		// LoginManager's default headers; the EventId param reads the fragment field, while the
		// parameter only feeds the bundle built on success. Success hides the loading view and
		// pops back.
		StringRequest sr = null;
		final String uri;
		try {
			uri = Common.BASE_URL + "Event/SendEventInvitation";
			sr = new StringRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							if (getView() != null) {
								CommonApplication.getInstance().logDebug(
										response);
								loadingView.hide();

								Fragment fragment = new EventDetailFragment();
								Bundle bundle = new Bundle();
								bundle.putString("createeventdatatoeventdetail",
										String.valueOf(eventId));
								fragment.setArguments(bundle);
								activityCallback.popFragments();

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
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<>();
					params.put("EventId", String.valueOf(CreateEventFragment.this.eventId));
					params.put("AllUsers", "1");
					params.put("ReceiverUserProfileId", "0");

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
		// The loading view is shown only when the request is actually queued; without network the
		// message view appears instead.
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			requestQueue.add(sr);
		} else {
			messageView.show();
		}
	}

}
