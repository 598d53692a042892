package com.bralalin.util.network;

import com.android.volley.Response;

/**
 * One object for both results of a request: Volley's success goes to onReceiveResponse, and
 * errors to onErrorResponse, which subclasses implement too.
 */
public abstract class ResponseCallback implements Response.Listener<Object>, Response.ErrorListener {

    @Override
    public void onResponse(Object response) {
        onReceiveResponse(response);
    }

    /**
     * response is the parsed JSON, usually a JSONObject.
     */
    public abstract void onReceiveResponse(Object response);
}
