/*
 * Base for screens showing a pull-to-refresh list. Subclasses supply the API path, adapter, list
 * key, optional POST body and whether to load at once. onInitView passes these to a
 * PullListViewHelper and registers the screen as its data callback. It also creates a Volley queue
 * for extra JSON requests, and onDestroy tears both down.
 */
package com.bralalin.desafinado;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bralalin.adapter.AdapterListener;
import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.util.PullListViewHelper;
import com.bralalin.util.network.ResponseCallback;
import com.peltanix.data.DataCallback;
import com.peltanix.data.RemoteListDataModel;

import java.util.Map;

public abstract class ListDataActivity extends BaseActivity implements AdapterListener, DataCallback {
    PullToRefreshListView pullToRefreshListView;
    PullListViewHelper listViewHelper;
    protected RequestQueue requestQueue;

    PullListViewHelper getListViewHelper() {
        return listViewHelper;
    }

    @Override
    protected void onInitView() {
        // The layout must contain R.id.listView as a PullToRefreshListView.
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        PullListViewHelper helper = new PullListViewHelper(pullToRefreshListView);
        helper.setApi(getAPI());
        helper.setAdapter(getDataAdapter());
        helper.setAdapterListener(this);
        // All settings go to the helper before load, so the first request uses them.
        helper.setPostBody(getPostBody());
        helper.setListKey(getListKey());
        if (usePost()) {
            helper.usePost();
        }
        helper.addCallback(this);
        if (autoLoad()) {
            helper.load();
        }
        // The field is set only after the first load starts, and requestQueue after that, so load
        // callbacks must not rely on these fields.
        listViewHelper = helper;
        requestQueue = Volley.newRequestQueue(this);
    }

    protected boolean autoLoad() {
        return true;
    }

    public void refreshData() {
        listViewHelper.load();
    }

    public Map<String, Object> getPostBody() {
        return null;
    }

    /**
     * Replaces the body for later loads only; call refreshData to send it.
     */
    void updatePostBody(Map<String, Object> body) {
        listViewHelper.setPostBody(body);
    }

    @Override
    public Object ask(String action, Object obj) {
        return null;
    }

    public abstract ListDataAdapter getDataAdapter();

    @Override
    public int getLayoutRes() {
        return R.layout.activity_list;
    }

    public abstract String getAPI();

    /**
     * Default JSON key that holds the list items in responses.
     */
    public String getListKey() {
        return "list";
    }

    @Override
    public void onDataReceived(RemoteListDataModel model, Object extraData) {

    }

    protected boolean usePost() {
        return false;
    }

    protected void addGetRequest(String url, ResponseCallback callback, Object tag) {
        addRequest(Request.Method.GET, url, null, callback, tag);
    }

    protected void addPostRequest(String url, Map<String, Object> body, ResponseCallback callback, Object tag) {
        addRequest(Request.Method.POST, url, body, callback, tag);
    }

    /**
     * A non-null body is serialized to a JSON string with fastjson; GET passes null. The tag lets
     * cancelRequest drop the whole group.
     */
    protected void addRequest(int method, String url, Map<String, Object> body, ResponseCallback callback, Object tag) {
        FastJsonRequest request = new FastJsonRequest(method, url, body == null ? null : JSON.toJSONString(body), callback);
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    protected void cancelRequest(Object tag) {
        requestQueue.cancelAll(tag);
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity so the helper does not call back into a destroyed screen, then
        // drops the pending requests and stops both queues.
        super.onDestroy();
        listViewHelper.removeCallback(this);
        listViewHelper.getDataModel().release();
        FastJsonRequest.cancelAllAndStop(requestQueue);
    }
}
