/*
 * Base for pull-to-refresh list screens. onInitView builds a PullListViewHelper from hooks that
 * subclasses override: API path, adapter, optional POST body, list key, GET or POST, and
 * auto-load. The fragment registers itself as the helper's adapter listener and as its data
 * callback; by default ask returns null and onDataReceived does nothing. In onDestroy the callback
 * is unregistered and the helper's data model is released.
 */
package com.bralalin.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bralalin.adapter.AdapterListener;
import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.desafinado.R;
import com.bralalin.util.PullListViewHelper;
import com.peltanix.data.DataCallback;
import com.peltanix.data.RemoteListDataModel;

import java.util.Map;

public abstract class ListDataFragment extends BaseFragment implements AdapterListener ,DataCallback{
    PullListViewHelper listViewHelper;
    PullToRefreshListView pullToRefreshListView;

    protected PullListViewHelper getListViewHelper (){
        return listViewHelper;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_list;
    }

    @Override
    protected void onInitView() {
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.listView);
        // The helper is built in a local variable and stored in the field only at the end, after
        // the optional first load has started.
        PullListViewHelper listViewHelper = new PullListViewHelper(pullToRefreshListView);
        listViewHelper.setApi(getAPI());
        listViewHelper.setAdapter(getDataAdapter());
        listViewHelper.setAdapterListener(this);
        listViewHelper.setPostBody(getPostBody());
        listViewHelper.setListKey(getListKey());
        // The default is GET; a subclass that overrides usePost switches the helper to POST.
        if (usePost()) {
            listViewHelper.usePost();
        }
        listViewHelper.addCallback(this);
        if (autoLoad()) {
            listViewHelper.load();
        }
        this.listViewHelper = listViewHelper;
    }

    protected boolean autoLoad() {
        return true;
    }

    protected boolean usePost() {
        return false;
    }

    /**
     * Passed to the helper as its list key; the default is "list".
     */
    public String getListKey() {
        return "list";
    }

    /**
     * Sets the body on the helper; listViewHelper is null until onInitView has run.
     */
    public void updatePostBody(Map<String, Object> body) {
        listViewHelper.setPostBody(body);
    }

    /**
     * Reloads through the helper even when autoLoad is false; onInitView must have run first.
     */
    public void refreshData() {
        listViewHelper.load();
    }

    public abstract String getAPI();

    public abstract ListDataAdapter getDataAdapter();

    public Map<String, Object> getPostBody() {
        return null;
    }

    @Override
    public Object ask(String question, Object args) {
        return null;
    }

    @Override
    public void onDataReceived(RemoteListDataModel listDataModel, Object data) {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback that onInitView added, then releases the model and its queue.
        listViewHelper.removeCallback(this);
        listViewHelper.getDataModel().release();
    }
}
