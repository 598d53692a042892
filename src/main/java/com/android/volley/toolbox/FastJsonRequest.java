/*
 * Sends HTTP requests with a JSON body through Volley and parses each reply with fastjson into a
 * generic object, which is handed to the callback. The callback is passed as both the success
 * listener and the error listener. The constructor resolves relative URLs against the main host.
 * getHeaders attaches the app, device and auth token values to every request. The static helper
 * cancels every request in a queue and then stops the queue.
 */
package com.android.volley.toolbox;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.bralalin.desafinado.MyApplication;
import com.bralalin.util.network.ResponseCallback;
import com.peltanix.data.UserAccount;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FastJsonRequest extends JsonRequest<Object> {

    public FastJsonRequest(int method, String url, String json, ResponseCallback callback) {
        // A URL beginning with "http" (which also covers "https") is used as given; any other is
        // appended to the host, so "/feed" becomes MAIN_HOST + "/feed".
        super(method, url.startsWith("http") ? url : UserAccount.MAIN_HOST + url, json, callback, callback);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, with utf-8 used when the
            // header names none.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // JSON.parse yields a JSONObject, a JSONArray or a plain value depending on the text,
            // so the callback gets an Object; the cache entry is built from the response headers.
            return Response.success(JSON.parse(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call and returned as the whole header set; the auth token is
        // read at send time, so a later login or logout affects later requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("platform", "android");
        headers.put("appver", MyApplication.appVersion);
        headers.put("mac", MyApplication.getMacAddress());
        headers.put("deviceId", MyApplication.getUUID());
        headers.put("channel", MyApplication.channel);
        headers.put("p", UserAccount.getInstance().authToken);
        return headers;
    }

    /**
     * Cancels every request in the queue, so no answer reaches its callback, and stops the
     * queue's threads. For a screen or view that is going away.
     */
    public static void cancelAllAndStop(RequestQueue queue) {
        // The filter accepts every request, so nothing queued or in flight is spared.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
    }
}
