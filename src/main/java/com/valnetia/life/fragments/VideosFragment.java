/*
 * Shows the videos of one profile's album in a two-column grid. On first view creation, the album
 * title and profile id are taken from the arguments using GalleriesDetailFragment's keys. A GET
 * request then fetches the video list as a JSON array, the reply replaces mVideosList, and a new
 * VideosGridAdapter is attached. The view, list and adapter are kept when the view is recreated,
 * so the fetch runs only on first view creation. A helper also grabs a still frame from a video
 * path.
 */
package com.valnetia.life.fragments;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.adapters.VideosGridAdapter;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.SpacesItemDecoration;
import com.valnetia.life.datamodel.VideoDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VideosFragment extends BaseFragment {

    private View rootView;
    private RecyclerView videosRecyclerView;
    private VideosGridAdapter adapter;
    private ActionBar actionBar;
    private ArrayList<VideoDataModel> mVideosList;
    private LoadingView loadingView;
    private MessageView mMessageView;
    private String albumTitle;

    public VideosFragment() {
        // The list is created here so it is never null, even before any reply.
        mVideosList = new ArrayList<>();
        albumTitle = "";
    }

    public static VideosFragment getInstance() {
        VideosFragment fragment = new VideosFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is cleared on every view creation and set to the album title only when a fetch
        // is started below.
        actionBar.setTitle("");
        // Later calls reuse the kept view, so setup and the fetch happen only once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_galleries, container, false);
            videosRecyclerView = (RecyclerView) rootView.findViewById(R.id.videos_recycler_view);
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
            // Two columns, with spacing taken from a dimension resource.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            videosRecyclerView.setLayoutManager(gridLayoutManager);
            videosRecyclerView.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.check_in_detail_custom_layout_padding)));

            // Offline, the message view is shown and no request is made.
            if (!commonObj.isNetworkAvailable()) {
                mMessageView.show();
            } else {
                Bundle bundle = getArguments();
                // Without arguments nothing is fetched and the title stays blank.
                if (bundle != null) {
                    albumTitle = bundle.getString(GalleriesDetailFragment.KEY_ALBUM_TITLE);
                    getData(bundle.getString(GalleriesDetailFragment.KEY_PROFILE_ID));
                    actionBar.setTitle(albumTitle);
                }
            }
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up only pops when arguments were given, but the item is reported as handled
                // either way.
                if (getArguments() != null) {
                    activityCallback.popFragments();
                }
                retval = true;
                break;

            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    private void getData(String profileId) {
        StringRequest sr = null;
        try {
            // The profile id is appended as given; a null id becomes the text "null" in the query.
            final String uri = Common.BASE_URL + "photo/GetAllVideosByUser?VisitedUserProfileId=" + profileId;
            sr = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The loading view is hidden before the body is checked, so an invalid
                            // body still clears it.
                            if (getView() != null) {
                                loadingView.hide();
                            }
                            // Only a valid JSON body is parsed; anything else leaves the list and
                            // the grid unchanged.
                            if (getView() != null && JSONUtils.isJSONValid(response)) {
                                CommonApplication.getInstance().logDebug(response);
                                VideoDataModel[] datas = new Gson().fromJson(response, VideoDataModel[].class);
                                // The list is cleared before the length check, so an empty array
                                // or null empties it. A new adapter is made only when at least one
                                // video came back; e.g. [] leaves the grid's adapter as it was.
                                mVideosList.clear();
                                if (datas != null && datas.length > 0) {
                                    mVideosList.addAll(Arrays.asList(datas));
                                    adapter = new VideosGridAdapter(getActivity(), mVideosList);
                                    videosRecyclerView.setAdapter(adapter);
                                }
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
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Runs on Volley's worker thread before delivery: the response headers go to
                    // LoginManager, then the body is parsed as a normal string.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are taken from LoginManager whenever Volley asks for them.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            // The loading text only appears while no videos are held yet.
            if (mVideosList.size() == 0) {
                loadingView.showWithText("Loading...");
            }
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Returns a frame near the start of the video, or null when the source cannot be read.
     */
    public Bitmap retrieveVideoFrameFromVideo(String videoPath) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        Bitmap bitmap = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // On API 14 and above the overload that takes a header map is used, here with an empty
            // map.
            if (Build.VERSION.SDK_INT >= 14)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            // The time is in microseconds; OPTION_CLOSEST_SYNC takes the sync frame nearest to 1
            // microsecond, normally the first key frame.
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        } catch (Exception e) {
            // Any failure is logged, and bitmap stays null.
            e.printStackTrace();

        } finally {
            // Released in finally so the retriever's native resources are freed on both success
            // and failure.
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }
}
