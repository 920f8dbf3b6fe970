/*
 * Renames an existing album or creates a new one and shares it with a chosen circle group. The
 * title, album id and list position come from the arguments built by getInstance and are read in
 * onViewCreated. A nonzero album id selects update mode and hides the group spinner; zero selects
 * create mode, where the spinner's selection sets circleGroupId. The action button validates the
 * trimmed name and posts it through addUpdateAlbum. A matching server reply is handed to the
 * target fragment through onActivityResult with code 100 for a create or 200 for an update, and
 * then the dialog closes, so the caller must set a target fragment before showing it.
 */
package com.valnetia.life.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNameDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView updateTextView;
    private TextView cancelTextView;
    private EditText editTextAlbumName;
    private TextView dialogTitleBar;
    private Spinner circleGroupSpinner;
    /**
     * Spinner labels built by getGroupDatas: index 0 is "All" and index i shows
     * MainActivity.CircleGroups[i-1].
     */
    String[] selectionGroupArray=null;
    /**
     * Group sent as CircleGroupId; 0 stands for the "All" entry and is also the value until the
     * user picks another item.
     */
    int circleGroupId=0;
    private String titleSend;
    private long albumId;
    private int position;


    /**
     * Pass an album id of 0 to open the dialog in create mode; position is only sent back, as a
     * string, in the update result.
     */
    public static EditNameDialogFragment getInstance(long AlbumId, String title, int position) {
        EditNameDialogFragment frag = new EditNameDialogFragment();
        Bundle args = new Bundle();
        args.putString("dialogtitle", title);
        args.putLong("dialogalbumid", AlbumId);
        args.putInt("dialogposition", position);
        frag.setArguments(args);
        return frag;
    }

    public EditNameDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resizes the dialog window when the soft keyboard opens, so the name field and buttons
        // stay visible instead of being covered.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_edit_album, container);
    }

    @Override
    //set up on create view
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editTextAlbumName = (EditText) view.findViewById(R.id.edittext_albumName);
        updateTextView=(TextView)view.findViewById(R.id.updateData);
        cancelTextView= (TextView) view.findViewById(R.id.cancel_dialog_button);
        cancelTextView.setOnClickListener(this);
        dialogTitleBar=(TextView)view.findViewById(R.id.textView_to);
        circleGroupSpinner=(Spinner)view.findViewById(R.id.circle_group_dropdown);
        // getArguments() must be non-null here, which holds when the fragment is built through
        // getInstance.
        titleSend = getArguments().getString("dialogtitle");
        albumId=getArguments().getLong("dialogalbumid");
        position=getArguments().getInt("dialogposition");
        editTextAlbumName.setText(titleSend);
        updateTextView.setVisibility(View.VISIBLE);

        // A nonzero id means the album already exists, so the group cannot be changed and the
        // button saves instead of creating.
        if(albumId!=0) {
            dialogTitleBar.setText("Update Album");
            circleGroupSpinner.setVisibility(View.GONE);
            updateTextView.setText("Save");
        }
        else
        {
            dialogTitleBar.setText("Share Album with : ");
            circleGroupSpinner.setVisibility(View.VISIBLE);
            updateTextView.setText("Create");
        }
        // Focuses the name field so typing can start at once.
        editTextAlbumName.requestFocus();

        // Must run before the adapter is built, because the adapter is given selectionGroupArray
        // directly.
        getGroupDatas();
        // SpinnerAdapter
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, selectionGroupArray);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //selected item will look like a spinner set from XML
         circleGroupSpinner.setAdapter(spinnerAdapter);
        updateTextView.setOnClickListener(this);

        // On seleting a spinner item
        circleGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Spinner positions are shifted by one because of the leading "All" entry, e.g.
                // position 2 maps to CircleGroups[1]; this relies on CircleGroups having the same
                // order and length as when getGroupDatas ran.
                if(position==0)
                {
                    circleGroupId=0;
                }
                else
                {
                    circleGroupId= MainActivity.CircleGroups[position-1].getCircleGroupId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fills selectionGroupArray from MainActivity.CircleGroups, putting "All" first so that
     * spinner position p > 0 matches group p-1.
     */
    private void getGroupDatas()
    {
        if (MainActivity.CircleGroups != null) {
            selectionGroupArray = new String[MainActivity.CircleGroups.length + 1];
            selectionGroupArray[0] ="All";
            for (int i = 1; i <= MainActivity.CircleGroups.length; i++) {
                if(MainActivity.CircleGroups[i-1].getCircleGroupId()==circleGroupId)
                {

                }
                selectionGroupArray[i] = MainActivity.CircleGroups[i - 1].getCircleGroupName();
            }
        } else {
            // With no groups loaded the spinner offers only "All", which leaves circleGroupId at
            // 0.
            selectionGroupArray = new String[]{"All"};
        }
    }


    /**
     * Returns false and shows an alert when the name matches a reserved gallery key in any letter
     * case; it also returns false, with no alert, when the name is blank after trimming.
     */
    private boolean validateAlbumName(String albumName) {
        boolean validFlag = false;
        if (albumName.equalsIgnoreCase(GalleriesFragment.KEY_ROUTE_PICS) || albumName.equalsIgnoreCase(GalleriesFragment.KEY_PROFILE) ||
                albumName.equalsIgnoreCase(GalleriesFragment.KEY_MY_RIDE))
            Common.getInstance(getActivity()).showAlertDialog(Common.ALERT_HEADING, "You can't name an album as " + albumName);
        else if (albumName.trim().length() != 0)
            validFlag = true;
        return validFlag;
    }

    /**
     * Creates and updates both go to one endpoint; the server tells them apart by the AlbumId
     * parameter, where 0 means create. Nothing is sent, and nothing is shown, when no network is
     * available.
     */
    public void addUpdateAlbum(final String albumName, final long albumId, final int circleGroupId, final int position) {

        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "photo/PostInsertAlbum";
            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // After the dialog is dismissed the view is gone, so a late reply is
                            // ignored rather than touching a detached fragment.
                            if (getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                CommonApplication.getInstance().logDebug("call2" + response);

                                if (JSONUtils.isJSONValid(response)) {
                                    try {
                                        JSONObject result = new JSONObject(response);

                                        // Create succeeded when the server returns a positive new
                                        // id; the result carries the server's title and id and the
                                        // chosen group, all as strings, with result code 100.
                                        if (albumId == 0 && result.getLong("AlbumId")>0l) {
                                            Intent create = new Intent();
                                            create.putExtra("dialogtitle", result.getString("AlbumTitle"));
                                            create.putExtra("dialogalbumid", result.getString("AlbumId"));
                                            create.putExtra("dialogalbumcircleId", String.valueOf(circleGroupId));
                                            getTargetFragment().onActivityResult(getTargetRequestCode(), 100, create);
                                            getDialog().dismiss();

                                        } else if (albumId > 0 && result.getLong("AlbumId") == albumId) {
                                            Intent data = new Intent();
                                            data.putExtra("dialogtitle", albumName);
                                            data.putExtra("dialogposition", String.valueOf(position));
                                            getTargetFragment().onActivityResult(getTargetRequestCode(), 200, data);
                                            getDialog().dismiss();

                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the dialog stays open with its input, so the user can try again.
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        Common.getInstance(getActivity()).showShortToast("Could not create album");
                    }

                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Sent as the form-encoded POST body; privacy and album type are fixed values,
                    // and only the title, album id and group vary per call.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
                    params.put("AlbumTitle", albumName);
                    params.put("UserPrivacyId", "2");
                    params.put("AlbumId", String.valueOf(albumId));
                    params.put("AlbumType", "5");
                    params.put("CircleGroupId", String.valueOf(circleGroupId));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Lets LoginManager read the response headers before Volley turns the body
                    // into a string.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each request carries the default headers supplied by LoginManager.
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        // When offline the request is simply dropped, with no message to the user.
        if (Common.getInstance(getActivity()).isNetworkAvailable())
            VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sr);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.updateData:
                    // A blank name gets its own alert here; validateAlbumName then rejects the
                    // reserved names, and the keyboard is hidden only when the request is about to
                    // be sent.
                    if (!editTextAlbumName.getText().toString().trim().isEmpty()) {
                        if (validateAlbumName(editTextAlbumName.getText().toString().trim())) {
                            Common.getInstance(getActivity()).hideKeyboard(editTextAlbumName);
                            addUpdateAlbum(editTextAlbumName.getText().toString().trim(), albumId, circleGroupId, position);
                        }
                    } else {
                        Common.getInstance(getActivity()).showAlertDialog("Album title can't be blank");
                    }
                break;
            case R.id.cancel_dialog_button:
                // cancel() closes the dialog without any result reaching the target fragment.
                getDialog().cancel();
                break;
            default:
                break;
        }
    }
}
