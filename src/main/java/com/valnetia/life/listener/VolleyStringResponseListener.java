/*
 * Subtype of Volley's Response.Listener<String> that adds no methods of its own.
 */
package com.valnetia.life.listener;

import com.android.volley.Response;

public interface VolleyStringResponseListener extends Response.Listener<String> {
    // dummy interface
}
