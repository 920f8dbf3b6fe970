/*
 * Base class for this app's fragments. onCreate fetches the shared Volley queue, the Common
 * helper, the screen metrics and the image loader. onAttach requires the host activity to
 * implement FragmentCallbackListener, which subclasses use for navigation. The class also holds a
 * great-circle distance helper, the postLike request, and hook methods with empty bodies that
 * subclasses override where needed.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.listener.FragmentCallbackListener;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.VolleyStringPostRequest;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment {
    Common commonObj;
    FragmentCallbackListener activityCallback;
    RequestQueue requestQueue;
    ImageLoader mImageLoader = null;
    /**
     * Static, so every fragment shares it; onCreate replaces it with the stored unit only when
     * that stored value is not empty.
     */
    public static String distanceUnit=" Miles";
    DisplayMetrics metrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are filled in onCreate, so subclasses can use them from onCreateView
        // onward.
        requestQueue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
        if(!LoginManager.getInstance(getActivity()).getDistanceUnit().equals("")){
            distanceUnit=LoginManager.getInstance(getActivity()).getDistanceUnit();
        }

        commonObj = Common.getInstance(getActivity());

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mImageLoader = ImageLoader.getInstance();
    }

    public void locationUpdated(Location location) {
    }
    public void updateCircleList() {
    }
    public void updateGroupData() {
    }

    public void onAttach(Context context) {
        try {
            // The cast fails for a host that does not implement the listener, so the problem
            // surfaces at attach time rather than on first use.
            activityCallback = (FragmentCallbackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ToolbarListener");
        }

        super.onAttach(context);
    }

    public void onBackPressed() {

    }

    /**
     * Spherical law of cosines: the central angle in degrees times 60 gives nautical miles, and
     * times 1.1515 gives statute miles. "K" converts to kilometres, "M" to nautical miles, and any
     * other unit keeps statute miles. Example: two points one degree of latitude apart on one
     * meridian give an angle of 1 degree, so 69.09 miles, or about 111.19 km with "K".
     */
    public double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can push the cosine just past 1 or -1 for equal or opposite points, where acos
        // would return NaN; clamping gives 0 or 180 degrees instead.
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit.equals("K")) {
            dist = dist * 1.609344;
        } else if (unit.equals("M")) {
            dist = dist * 0.8684;
        }

        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Sends the signed-in user's like of one piece of content to like/PostInsertLikes. The answer
     * is not read; callers show the like before sending it.
     */
    void postLike(long toUserProfileId, long contentId, String likeCommentTypeId, int activityId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("FromUserProfileId", LoginManager.getInstance(getActivity()).getUserId());
        params.put("ToUserProfileId", String.valueOf(toUserProfileId));
        params.put("ContentId", String.valueOf(contentId));
        params.put("LikeCommentTypeId", likeCommentTypeId);
        params.put("ActivityId", String.valueOf(activityId));
        // The user name and picture URL come from getUserData(), so a stored user record is needed
        // here.
        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());
        String uri = Common.BASE_URL + "like/PostInsertLikes";
        VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);
        requestQueue.add(stringRequest);
    }



    /**
     * Hooks with empty defaults; a subclass overrides only those it reacts to.
     */
    public void updateList(Bundle data){};

    public void comeToFront(){};

    public void userMapSettings(String coordstype){};

    public void updateRouteList(){};

    public void updatenotification(){};

    public void updateImageUploadUI(MyRouteData mdata){}

    public void notifyUploadsError(){}
}
