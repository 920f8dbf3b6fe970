package com.valnetia.life.common;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.valnetia.life.applications.CommonApplication;

/**
 * Retry policy for every failed API call
 *
 *
 */

public class HHRetryPolicy extends DefaultRetryPolicy {

    //API CALL DEFAULT SETTINGS
    public HHRetryPolicy() { super(Common.MY_SOCKET_TIMEOUT_MS, -1, 1); }

    //ENTERED TIME OUT
    public HHRetryPolicy(int timeout) { super(timeout, -1, 1); }

    //NO RETRY FOR API CALL
    public HHRetryPolicy(boolean noretry) { super(0, (noretry) ? 0 : -1, 1); }

    /**
     * Volley throws from super.retry once attempts run out, so this line logs only retries that
     * actually go ahead.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError
    {
        super.retry(error);
        CommonApplication.getInstance().logDebug("RETRYING");
    }


}
