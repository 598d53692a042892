/*
 * Adds a Volley request queue to BaseActivity. Subclasses queue GET or POST requests whose
 * responses go to a ResponseCallback and can cancel them by tag, and the queue is handed to
 * FastJsonRequest.cancelAllAndStop when the activity is destroyed.
 */
package com.bralalin.desafinado;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.bralalin.util.network.ResponseCallback;

import java.util.Map;

abstract public class BaseHttpActivity extends BaseActivity {

    protected RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The queue is created before super.onCreate because that call runs onInitView, where a
        // subclass may already queue a request.
        requestQueue = Volley.newRequestQueue(this);
        super.onCreate(savedInstanceState);
    }


    // the API in this point is fastjson
    protected void addGetRequest(String endPoint, ResponseCallback callback, Object tag) {
        FastJsonRequest getRequest = new FastJsonRequest(Request.Method.GET, endPoint, null, callback);
        // A tag is optional; only tagged requests can later be cancelled through cancelRequest.
        if (tag != null) {
            getRequest.setTag(tag);
        }
        requestQueue.add(getRequest);
    }


    // the API in this point is fastjson
    protected void addPostRequest(String endPoint, Map<String, Object> pramas, ResponseCallback callback, Object tag) {
        // The parameter map is serialized to a JSON string with fastjson and sent as the request
        // body, whereas GET requests send no body.
        FastJsonRequest postRequest = new FastJsonRequest(Request.Method.POST, endPoint, JSON.toJSONString(pramas), callback);
        if (tag != null) {
            postRequest.setTag(tag);
        }
        requestQueue.add(postRequest);
    }


    protected void cancelRequest(Object object) {
        // Cancels every queued request whose tag equals the given object.
        requestQueue.cancelAll(object);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FastJsonRequest.cancelAllAndStop(requestQueue);
    }


}
