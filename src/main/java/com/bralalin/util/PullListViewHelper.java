/*
 * Connects a pull-to-refresh list to a list adapter and to a remote list data model created from
 * the list's context. setAdapter gives the adapter the model and the list, and registers it for
 * item clicks, long clicks, pull refresh and reaching the last item. The other setters pass
 * request settings and callbacks straight to the model. setAdapter must run before
 * setAdapterListener, load or refreshData, because those call through the adapter field.
 */
package com.bralalin.util;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bralalin.adapter.AdapterListener;
import com.bralalin.adapter.ListDataAdapter;
import com.peltanix.data.DataCallback;
import com.peltanix.data.RemoteListDataModel;

import java.util.Map;

public class PullListViewHelper{

	ListDataAdapter adapter;

	PullToRefreshListView pullToRefreshListView;

	RemoteListDataModel dataModel;

	Context context;

	public PullListViewHelper(PullToRefreshListView pullToRefreshListView) {
		this.pullToRefreshListView = pullToRefreshListView;
		context = pullToRefreshListView.getContext();
		dataModel = new RemoteListDataModel(context);
	}
	
	public void setAdapter(ListDataAdapter adapter){
		this.adapter = adapter;
		adapter.setDataModel(dataModel);
		adapter.setListView(pullToRefreshListView);
		pullToRefreshListView.setOnItemClickListener(adapter);
		pullToRefreshListView.setOnRefreshListener(adapter);
		pullToRefreshListView.setOnLastItemVisibleListener(adapter);
		pullToRefreshListView.setAdapter(adapter);
		// Long clicks are registered on the inner list from getRefreshableView, not on the
		// pull-to-refresh wrapper.
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(adapter);
	}

	public RemoteListDataModel getDataModel() {
		return dataModel;
	}

	public void addCallback(DataCallback dc) {
		dataModel.addCallback(dc);
	}

	public void setListKey(String listKey) {
		dataModel.setListKey(listKey);
	}

	public void removeCallback(DataCallback dc) {
		dataModel.removeCallback(dc);
	}

	public void setApi(String api) {
		dataModel.setApi(api);
	}

	public void setPostBody(Map<String, Object> post) {
		dataModel.setPostBody(post);
	}

	public Map<String, Object> getPostBody() {
		return dataModel.getPostBody();
	}

	public void setAdapterListener(AdapterListener listener) {
		adapter.setAdapterListener(listener);
	}

	public void load() {
		adapter.loadData();
	}
	
	public void refreshData(){
		adapter.refreshData();
	}
	
	public void usePost(){
		dataModel.usePost();
	}
	
	public ListDataAdapter getAdapter(){
		return adapter;
	}
	
}
