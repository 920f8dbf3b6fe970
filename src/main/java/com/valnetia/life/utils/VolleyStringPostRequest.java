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
 * Form POST request that sends the given headers and params and hands the tokens of the response
 * headers to LoginManager, as the app's inline StringRequests do. Note the argument order: the
 * listeners come before the headers and params (the GET request takes its headers first).
 */
public class VolleyStringPostRequest extends StringRequest {

    private Context mContext;
    private Map<String, String> mHeaders;
    private Map<String, String> mParams;

    public VolleyStringPostRequest(Context context, String url, VolleyStringResponseListener listener,
                                   Response.ErrorListener errorListener, Map<String, String> headers,
                                   Map<String, String> params) {
        super(Method.POST, url, listener, errorListener);
        mContext = context;
        mHeaders = headers;
        mParams = params;
        setRetryPolicy(new HHRetryPolicy());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        LoginManager.getInstance(mContext).handleResponseHeader(response.headers);
        return super.parseNetworkResponse(response);
    }
}
