/*
 * Gives subclasses a fixed setup order and a small request API. onCreateView inflates the layout,
 * creates a Volley queue from the view's context, calls onInitView, and then calls
 * onInitNavigationBar only if the layout holds a navi_bar view. Each add*Request helper builds a
 * FastJsonRequest and puts it on that queue, so the helpers rely on the queue that onCreateView
 * made.
 */
package com.bralalin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.bralalin.desafinado.R;
import com.bralalin.util.network.ResponseCallback;
import com.bralalin.view.NavigationBar;

import java.util.Map;

/**
 * Inflates getLayoutRes() and gives each created view its own Volley request queue, stopped
 * with the view.
 */
public abstract class BaseFragment extends Fragment {
    View mainView;
    RequestQueue requestQueue;
    public BaseFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(getLayoutRes(), container, false);
        // The queue is created before onInitView so that subclasses can send requests during their
        // own setup.
        requestQueue = Volley.newRequestQueue(mainView.getContext());
        onInitView();
        if (findViewById(R.id.navi_bar) != null) {
            onInitNavigationBar((NavigationBar)findViewById(R.id.navi_bar));
        }
        return mainView;
    }

    /**
     * Searches only inside the inflated layout; before onCreateView, mainView is null and this
     * call throws a NullPointerException.
     */
    public View findViewById(int viewId) {
        return mainView.findViewById(viewId);
    }

    protected void onInitNavigationBar(NavigationBar navigationBar) {

    }

    protected abstract int getLayoutRes();

    protected void onInitView() {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops this view's requests and stops its queue; onCreateView makes a new one.
        FastJsonRequest.cancelAllAndStop(requestQueue);
    }


    protected void addGetRequest(String api, ResponseCallback callback, Object tag) {
        addRequest(Request.Method.GET, api, null, callback, tag);
    }

    protected void addPostRequest(String api, Map<String, Object> data, ResponseCallback callback, Object tag) {
        addRequest(Request.Method.POST, api, data, callback, tag);
    }

    protected void addRequest(int method, String api, Map<String, Object> data, ResponseCallback callback, Object tag) {
        // A null data map gives a null body, which is the GET case; any other map is serialized to
        // a JSON string with fastjson.
        FastJsonRequest request = new FastJsonRequest(method , api, data == null ? null : JSON.toJSONString(data), callback);
        // A null tag leaves the request untagged.
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }
}
