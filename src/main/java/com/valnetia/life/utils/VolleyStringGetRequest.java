/*
 * A Volley GET string request that sends the header map given at construction. The response
 * headers go to LoginManager before Volley turns the body into a String for the listener. The
 * retry policy is set once in the constructor.
 */
package com.valnetia.life.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.listener.VolleyStringResponseListener;

import java.util.Map;

/**
 * GET request that sends the given headers and hands the tokens of the response headers to
 * LoginManager, as the app's inline StringRequests do.
 */
public class VolleyStringGetRequest extends StringRequest {

    private Context mContext;
    private Map<String, String> mHeaders;

    public VolleyStringGetRequest(Context context, String url, Map<String, String> headers,
                                  VolleyStringResponseListener listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        mContext = context;
        mHeaders = headers;
        setRetryPolicy(new HHRetryPolicy());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the caller's map itself, which Volley reads when it sends the request.
        return mHeaders;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Volley runs this on its network thread before delivery, so the headers are handled
        // before the listener sees the body.
        LoginManager.getInstance(mContext).handleResponseHeader(response.headers);
        return super.parseNetworkResponse(response);
    }
}
