/*
 * Lets the user pick several friends as recipients and send them one message, either typed text or
 * a single photo. When the view is created, a Volley GET loads up to 1000 friends into a filtering
 * adapter for the token field. The token field, the text box and the image attach and clear
 * actions each call invalidateOptionsMenu, so onPrepareOptionsMenu can show Send only once a
 * recipient and some content exist. Tapping Send runs SendPictureMessage, which calls uploadData
 * off the main thread to post a multipart form. When a response arrives and a receiver was set
 * through initReceiver, the fragment reports the result to that receiver and pops itself.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.valnetia.life.common.FriendsCompletionView;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.receivers.UpdateMessageBroadcastReceiver;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the token listener so that adding or removing a recipient refreshes Send, and as
 * the click listener for the camera icon and the image close button.
 */
public class NewGroupMessageFragment extends BaseFragment implements TokenCompleteTextView.TokenListener, View.OnClickListener
{
    /**
     * The tokens in this view are the selected recipients; getSelectedUserIds reads them each time
     * Send visibility is checked and each time a request is built.
     */
    private FriendsCompletionView completionView;

    private ArrayAdapter<FriendListData> adapter;

    private LoadingView loadingView;

    private MessageView mMessageView;

    private EditText messageEditText;

    private ActionBar actionBar;

    /**
     * Set to true the first time Send is handled and never cleared in this class, so later Send
     * taps start no second upload.
     */
    private boolean isMessageSent = false;

    /**
     * Backs the token field's adapter; it is cleared and refilled in place on every successful
     * friend-list response.
     */
    private ArrayList<FriendListData> mFullFriendDataList = new ArrayList<>();

    private ImageView cameraImageView;

    private static final int CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 101;
    /**
     * Shares the value 101 with GALLERY_REQUEST, but menu item ids and activity request codes are
     * matched in separate places, so the two never collide.
     */
    private static final int SEND_MESSAGE_ID		 = 101;

    /**
     * Path of the attached image, with an empty string meaning no image. A non-empty value is
     * enough to show Send even with no text, and uploadData compresses and attaches this file.
     */
    private String filePath = "";

    private RelativeLayout selectedImageLayout;

    private ImageView selectedImageView;

    private ImageButton closeImageButton;

    /**
     * Set by setImageUri before the camera starts, then read back through getImagePath once the
     * camera returns.
     */
    private String captureImagePath;

    /**
     * Receives the success notice after a send; while it is null, a completed send neither
     * notifies anyone nor closes the fragment.
     */
    private UpdateMessageBroadcastReceiver	receiverBoadcastMessage;

    public static final String KEY_BROADCAST_NEW_MESSAGE = "broadcastnewmessage";
    /**
     * Result code and bundle key used when reporting a finished send to receiverBoadcastMessage,
     * with the value "OK" under the key.
     */
    public	static	final	int	 CODE_BROADCAST_NEW_MESSAGE_RESULT	= 333;

    public static NewGroupMessageFragment getInstance()
    {
        NewGroupMessageFragment fr = new NewGroupMessageFragment();

        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this call the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
        // called, and the Send item never appears.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("New Message");

        View rootView = inflater.inflate(R.layout.fragment_circle_group_message, container, false);

        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

        messageEditText = (EditText)rootView.findViewById(R.id.circle_group_message_editText);

        cameraImageView = (ImageView) rootView.findViewById(R.id.CameraImageView);
        selectedImageLayout = (RelativeLayout) rootView.findViewById(R.id.RelativeLayoutImage);
        selectedImageView = (ImageView) rootView.findViewById(R.id.selected_image);
        closeImageButton = (ImageButton) rootView.findViewById(R.id.close_button);
        closeImageButton.setOnClickListener(this);

        cameraImageView.setOnClickListener(this);

        completionView = (FriendsCompletionView)rootView.findViewById(R.id.circle_group_message_friendCompletionView);
        completionView.setPrefix("To: ");
        // Only onTextChanged does work: each edit rebuilds the menu so Send appears or hides as
        // the text becomes blank or not.
        messageEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Runs after completionView is found, because the response handler sets that view's
        // adapter and listener.
        getData();

        return rootView;
    }


    /**
     * Must be called before a send finishes for the success broadcast and the pop back to happen.
     */
    public void initReceiver(UpdateMessageBroadcastReceiver mReceiver) {

        this.receiverBoadcastMessage = mReceiver;


    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {

        // The item is removed before it is added, so each call to invalidateOptionsMenu rebuilds
        // exactly one Send item rather than stacking copies.
        menu.removeItem(SEND_MESSAGE_ID);
        MenuItem item =  menu.add(0, SEND_MESSAGE_ID, 0, "");

        item.setTitle("Send");

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);



        // Send is shown only with content and at least one recipient. For example, text "  " with
        // an image and two tokens shows it, while text "hi" with no tokens hides it.
        if(messageEditText.getText().toString().trim().length() > 0 || !filePath.isEmpty())
        {

            if(getSelectedUserIds().length() > 0) {

                item.setVisible(true);

            }
            else{

                item.setVisible(false);
            }

        }
        else
        {
            item.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                activityCallback.popFragments();
                break;

            case SEND_MESSAGE_ID:
                commonObj.hideKeyboard(messageEditText);

                // The flag is set before the task starts, so a second tap that arrives while the
                // upload runs is ignored.
                if(!isMessageSent) {

                    isMessageSent = true;


                    new SendPictureMessage().execute();
                }
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }


    /**
     * Returns true only with at least one recipient and non-blank text; otherwise it alerts about
     * the first check that fails, recipients before text.
     */
    private boolean validate()
    {
        boolean isValid = false;
        if (getSelectedUserIds().length() == 0)
        {
            commonObj.showAlertDialog(Common.ALERT_HEADING, "Please select atleast one person to send message.");
        }
        else if (messageEditText.getText().toString().trim().length() == 0)
        {
            commonObj.showAlertDialog(Common.ALERT_HEADING, "Please enter message!");
        }
        else
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Posts the recipients and trimmed text as form fields through the shared Volley queue, with
     * no image, showing the loading view while the request is queued.
     */
    private void sendGroupMessage()
    {
        StringRequest sr = null;
        try
        {
            String uri = Common.BASE_URL + "message/PostGroupMessageSelectedUser";

            sr = new StringRequest(Request.Method.POST,uri,  new Response.Listener<String>() {

                @Override
                public void onResponse(String response)
                {
                    CommonApplication.getInstance().logDebug(response.toString());
                    try {
                        JSONObject json = new JSONObject(response);
                        loadingView.hide();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(uri, error);
                }
            }) {

                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("FromUserProfileId",LoginManager.getInstance(getActivity()).getUserId());
                    params.put("UserIDs", getSelectedUserIds());
                    params.put("ActivityId", "3");
                    params.put("MessageTitle", messageEditText.getText().toString().trim());
                    params.put("MessageDescription", messageEditText.getText().toString().trim());

                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);

                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();

                    return headerMap;
                }
            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());

        if(commonObj.isNetworkAvailable())
        {
            loadingView.show();
            requestQueue.add(sr);
        }
        else
        {
            mMessageView.show();
        }
    }

    /**
     * Blocking network call, so it must run off the main thread. When an image is set, a
     * compressed copy goes into a temporary cache file and is sent as the "FileName" part. The
     * method returns the response body, returns "" if compression fails, and lets request errors
     * propagate to the caller.
     */
    private String uploadData() throws Exception
    {

        String url = Common.BASE_URL + "message/PostGroupMessageSelectedUser";

        File mFile=null;
        if(filePath!=null && filePath.length()>0)
        {

            File f =new File(filePath);

            File outputDir = getActivity().getCacheDir();

            try {
                // The copy goes into the app cache directory so the original picture is never
                // changed, and the copy is deleted on every exit path.
                mFile = File.createTempFile("image", ".png", outputDir);

                boolean isDone = ImageUtils.compressImage(f.getAbsolutePath(), mFile.getAbsolutePath());

                // A failed compression ends the send with an empty string and no request is made.
                if (!isDone) {
                    mFile.delete();
                    return "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                if(mFile!=null)
                    mFile.delete();
                return "";
            }

        }

        // A new client is built for each call, and its connection manager is shut down in the
        // finally block below.
        HttpClient httpclient = new DefaultHttpClient();

        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        String response="";




        HttpPost httppost = new HttpPost(url);




        MultipartEntityBuilder builder=MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        // With no image, the form carries only the text fields.
        if(mFile!=null) {
            builder.addBinaryBody("FileName", mFile
                    , ContentType.MULTIPART_FORM_DATA,mFile.getName());
        }

        // MessageTitle and MessageDescription both carry the same trimmed text, which is empty
        // whenever an image was attached, since attaching clears the text box.
        builder.addTextBody("FromUserProfileId",LoginManager.getInstance(getActivity()).getUserId());
        builder.addTextBody("UserIDs", getSelectedUserIds());
        builder.addTextBody("ActivityId", "3");
        // The text parts are explicitly UTF-8 so that non-ASCII message text is encoded correctly.
        builder.addTextBody("MessageTitle", messageEditText.getText().toString().trim(), ContentType.create("text/plain", MIME.UTF8_CHARSET));
        builder.addTextBody("MessageDescription", messageEditText.getText().toString().trim(), ContentType.create("text/plain", MIME.UTF8_CHARSET));





        HttpEntity entity = builder.build();

        httppost.setEntity(entity);


        // Adds the same default headers LoginManager supplies to the Volley requests, and the
        // response headers are then passed back to it.
        LoginManager.getInstance(getActivity()).addDefaultHeadersToPost(httppost);

        System.out.println("executing request " + httppost.getRequestLine());

        // The finally block deletes the temporary image and shuts down the client even when
        // execute or reading the body throws.
        try {
            HttpResponse httpResponse = httpclient.execute(httppost);
            LoginManager.getInstance(getActivity()).handleResponseHeader(httpResponse);

            response= EntityUtils.toString(httpResponse.getEntity());
        } finally {
            if(mFile!=null)
                mFile.delete();
            httpclient.getConnectionManager().shutdown();
        }

        return response;
    }


    /**
     * Joins the recipients' profile ids with commas and no spaces. Tokens with ids 7, 12 and 30
     * give "7,12,30"; no tokens give "", which is what the Send visibility check tests for.
     */
    private String getSelectedUserIds()
    {
        String idsTorReturn = "";

        List<FriendListData>  mSelectedUsersDatas = completionView.getObjects();

        if(mSelectedUsersDatas.size() > 0)
        {
            for (int i = 0; i < mSelectedUsersDatas.size(); i++)
            {
                FriendListData data = mSelectedUsersDatas.get(i);

                if (i == 0)
                {
                    idsTorReturn = idsTorReturn +data.getFriendProfileId();
                }
                else
                {
                    idsTorReturn = idsTorReturn + "," + data.getFriendProfileId();
                }

            }
        }

        return idsTorReturn;
    }

    /**
     * Re-evaluates Send visibility whenever the recipient set changes; onTokenRemoved does the
     * same.
     */
    @Override
    public void onTokenAdded(Object token) {

        getActivity().invalidateOptionsMenu();

    }

    @Override
    public void onTokenRemoved(Object token) {

        getActivity().invalidateOptionsMenu();

    }



    /**
     * Loads the friends offered for completion and wires the token field once they arrive. Without
     * a network connection it shows the message view and sends no request.
     */
    private void getData() {

        StringRequest sr = null;
        try
        {
            // A single page of up to 1000 friends is requested, so the picker offers at most that
            // many.
            String uri = Common.BASE_URL + "message/GetAllFriendsForGroup?GroupId=0&PageNumber=1&PageSize="+1000;

            sr = new StringRequest(Request.Method.GET,uri,  new Response.Listener<String>() {

                @Override
                public void onResponse(String response)
                {
                    CommonApplication.getInstance().logDebug(response);
                    // The response can arrive after the fragment's view is gone, and then it is
                    // dropped rather than touching detached widgets.
                    if (getView() != null) {

                        if (JSONUtils.isJSONValid(response))
                        {

                            // Cleared first so that a repeated load replaces the list instead of
                            // appending duplicates.
                            mFullFriendDataList.clear();

                            FriendListData[] mtempFriendDatas;
                            // The pattern letters kk mean hour of day from 1 to 24.
                            Gson mGson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd kk:mm:ss")
                                    .create();

                            mtempFriendDatas = mGson.fromJson(response, FriendListData[].class);

                            mFullFriendDataList.addAll(Arrays.asList(mtempFriendDatas));



                            // Each response builds a new adapter over the shared list and attaches
                            // it to the token field, together with the listener and token settings
                            // below.
                            adapter = new FilteredArrayAdapter<FriendListData>(getActivity(), R.layout.fragment_circle_group_message_toknizer_list_row, mFullFriendDataList)
                            {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent)
                                {
                                    if (convertView == null)
                                    {
                                        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        convertView = l.inflate(R.layout.fragment_circle_group_message_toknizer_list_row, parent, false);
                                    }

                                    FriendListData p = getItem(position);

                                    // Rows alternate colours by position: rows 0 and 2 get
                                    // list_color1, rows 1 and 3 get list_color2.
                                    if (position % 2 == 0)
                                    {
                                        ((View)convertView.findViewById(R.id.circle_group_message_tokenizer_LinearLayout)).setBackgroundColor(getResources().getColor(R.color.list_color1));

                                    }
                                    else
                                    {

                                        ((View)convertView.findViewById(R.id.circle_group_message_tokenizer_LinearLayout)).setBackgroundColor(getResources().getColor(R.color.list_color2));
                                    }

                                    ((TextView) convertView.findViewById(R.id.circle_group_message_tokenizer_TitleTextView)).setText(p.getFriendUserName());
                                    return convertView;
                                }

                                // Keeps a friend when the typed text appears anywhere in the user
                                // name, ignoring case; the mask "AN" matches "Dana".
                                @Override
                                protected boolean keepObject(FriendListData obj, String mask)
                                {
                                    mask = mask.toLowerCase();
                                    return obj.getFriendUserName().toLowerCase().contains(mask);
                                }
                            };

                            completionView.setAdapter(adapter);
                            completionView.setTokenListener(NewGroupMessageFragment.this);
                            completionView.allowCollapse(true);
                            // Stops the same friend from being added as a second token.
                            completionView.allowDuplicates(false);

                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (getView() != null)
                    {
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    // Response headers are passed to LoginManager before the body is decoded, in
                    // this request and in sendGroupMessage.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {

                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();

                    return params;
                }
            };
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());

        if(commonObj.isNetworkAvailable())
        {
            requestQueue.add(sr);
        }
        else
        {
            mMessageView.show();
        }
    }

    /**
     * Handles the camera icon, which offers a source choice, and the close button on the image
     * preview.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.CameraImageView:

                showAlertDialog();
                break;

            case R.id.close_button:

                // Removing the image clears both paths, hides the preview and brings the text box
                // back, then rechecks Send, which now needs text.
                captureImagePath = null;
                filePath = "";
                selectedImageLayout.setVisibility(View.GONE);
                messageEditText.setVisibility(View.VISIBLE);
                getActivity().invalidateOptionsMenu();
                break;

            default:
                break;
        }

    }

    /**
     * Builds a time-stamped file name in the external DCIM folder and remembers its absolute path,
     * because the camera writes the photo to this location instead of returning it.
     */
    private Uri setImageUri() {

        // Store image in dcim
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png");
        Uri imgUri = Uri.fromFile(file);
        this.captureImagePath = file.getAbsolutePath();
        return imgUri;
    }

    private void showAlertDialog(){

        // The dialog reports the tapped index: 0 starts the camera and 1 opens the picker.
        final String[] selectionArray = {"Take Photo", "Choose From Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Option").setItems(selectionArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                if(which==0) {
                    // take photo
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full picture to the Uri given in EXTRA_OUTPUT, and
                    // onActivityResult reads the path saved by setImageUri.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else {

                    // choose from gallery
                    Intent i = new Intent("roamlife.ACTION_PICK");
                    i.putExtra("roamlife.ACTION_CROP", false);
                    startActivityForResult(i, GALLERY_REQUEST);

                }
            }
        }).show();

    }

    /**
     * On a successful result from either source, stores the image path, shows it in the preview
     * and switches the message to image-only. A cancelled or failed result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK.
        if (requestCode == CAMERA_REQUEST && resultCode == -1) {

            this.filePath = getImagePath();
            // Clears the previous picture so it does not stay visible while the new file loads.
            selectedImageView.setImageResource(0);
            this.mImageLoader.displayImage("file://" + this.filePath, selectedImageView,
                    ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);
            selectedImageLayout.setVisibility(View.VISIBLE);
            // Text is cleared and hidden, so a message carries either an image or text, never
            // both.
            messageEditText.setText("");
            messageEditText.setVisibility(View.GONE);
            getActivity().invalidateOptionsMenu();
        } else if (requestCode == GALLERY_REQUEST && resultCode == -1) {

            selectedImageView.setImageResource(0);
            // The gallery picker returns the chosen file's path in the "single_path" extra instead
            // of a content Uri.
            this.filePath = data.getStringExtra("single_path");
            this.mImageLoader.displayImage("file://" + filePath, selectedImageView,
                    ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);
            selectedImageLayout.setVisibility(View.VISIBLE);
            messageEditText.setText("");
            messageEditText.setVisibility(View.GONE);
            getActivity().invalidateOptionsMenu();
        }
    }

    public String getImagePath() {
        return captureImagePath;
    }


    /**
     * Runs uploadData in the background while the loading view is shown, then hides that view and,
     * after a send, reports it and closes the fragment.
     */
    private class SendPictureMessage extends AsyncTask<String, Void, String>

    {

        @Override
        protected void onPreExecute() {

            loadingView.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            String s = null;


            try {
                 s = uploadData();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }




            return s;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Skips all UI work if the fragment's view was destroyed while the upload ran.
            if (getView() != null)
            {
                loadingView.hide();

                // Only a null result skips the notice. Any string, including "" from a failed
                // compression or an error body from the server, counts as sent.
                if(result!=null && receiverBoadcastMessage!=null) {

                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_BROADCAST_NEW_MESSAGE,"OK");
                    receiverBoadcastMessage.send(CODE_BROADCAST_NEW_MESSAGE_RESULT, bundle);
                    // Leaves the screen only after the receiver has been told, so the previous
                    // screen can refresh its messages.
                    activityCallback.popFragments();

                }

                super.onPostExecute(result);

            }
        }
    }

}
