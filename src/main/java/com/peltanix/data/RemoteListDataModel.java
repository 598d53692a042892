/*
 * Loads a paged JSON list from a server endpoint, keeps it as an array and notifies registered
 * DataCallbacks after each reply. load() first replays the reply cached on disk for this user and
 * endpoint, then requests page one; loadMore() asks for the next page with the cursor from the
 * last reply and appends it. Each request carries cursor and count in the JSON body, and for GET
 * also in the query string. onSuccess reads data.<listKey>, data.hasNext and data.nextCursor,
 * while onFailure only sets the error state. Local edits change the array in memory and reach the
 * cache only through notityCacheChanged().
 */
package com.peltanix.data;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.bralalin.desafinado.MyApplication;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.network.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteListDataModel {


    /**
     * Values returned by getDataState(); a model starts in STATE_EMPTY, becomes STATE_LOADING when
     * a request is queued, and ends in STATE_DONE, STATE_EMPTY or STATE_ERROR when the reply or
     * error arrives.
     */
    public static final int STATE_DONE = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_LOADING = 4;

    /**
     * Name of the request parameter carrying the paging cursor; PAGE_SIZE is sent alongside it as
     * count.
     */
    static final String NEXT_START = "cursor";
    static final int PAGE_SIZE = 20;

    /**
     * getRawList hands out this array itself, so callers see setJsonItemAt and sorting changes but
     * keep the old array after deletes, adds or reloads replace it.
     */
    Object[] list;
    Map<String, Object> postBody;
    /**
     * Callbacks are notified in the order they were added.
     */
    ArrayList<DataCallback> listeners;
    String api;
    Context context;
    RequestQueue requestQueue;
    int dataState = STATE_EMPTY;
    boolean hasMore = false;
    boolean isLoadMore = false;
    /**
     * Cursor taken from the last reply's nextCursor; a fresh load empties it so page one is
     * requested.
     */
    String nextStart = "";
    FastJsonRequest fastJsonRequest;
    int requestMethod = Request.Method.GET;
    String listKey = "list";

    public RemoteListDataModel(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        // Each model owns its own queue, whose worker threads run until release() stops them.
        requestQueue = Volley.newRequestQueue(context);
        list = new Object[0];
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setPostBody(Map<String, Object> postBody) {
        this.postBody = postBody;
    }

    public Map<String, Object> getPostBody() {
        return postBody;
    }

    public void refresh() {
        requestData(false);
    }

    public void usePost() {
        requestMethod = Request.Method.POST;
    }

    public void useGet() {
        this.requestMethod = Request.Method.GET;
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
    }

    void requestData(boolean loadMore) {
        this.isLoadMore = loadMore;
        if (!loadMore) {
            nextStart = "";
        }
        // Only one request is kept in flight: the earlier one is cancelled so its late reply does
        // not reach onSuccess and mix pages.
        if (fastJsonRequest != null) {
            fastJsonRequest.cancel();
        }

        if (postBody == null) {
            postBody = new HashMap<>();
        }
        String url = api;
        // This writes into the caller's postBody map, so after a request that map also holds
        // cursor and count.
        postBody.put(NEXT_START, nextStart);
        postBody.put("count", PAGE_SIZE);
        // The built query starts with '&', so a URL without '?' becomes e.g. api +
        // "?&cursor=&count=20" (entry order follows the map), and one with '?' extends its
        // existing query.
        if (requestMethod == Request.Method.GET) {
            if (url.contains("?")) {
                url += httpBuildQuery(postBody);
            } else {
                url += "?" + httpBuildQuery(postBody);
            }
        }
        fastJsonRequest = new FastJsonRequest(requestMethod, url, JSON.toJSONString(postBody), new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RemoteListDataModel.this.onFailure();
            }

            @Override
            public void onReceiveResponse(Object response) {
                RemoteListDataModel.this.onSuccess(response);
            }
        });
        requestQueue.add(fastJsonRequest);
        dataState = STATE_LOADING;
    }

    /**
     * The cache replay runs synchronously, so listeners are notified once from the cache before
     * the network reply arrives.
     */
    public void load() {
        loadCache();
        requestData(false);
    }

    public void loadMore() {
        requestData(true);
    }

    /**
     * A fresh load replaces the list only when data.<listKey> is present, so a reply without it
     * keeps the old items and skips caching; a load-more reply is appended and never cached.
     */
    void onSuccess(Object response) {
        Object data = JsonUtils.getObject(response, "data");
        Object listData = JsonUtils.getObject(data, listKey);
        if (isLoadMore) {
            appendData(listData);
        } else {
            if (listData != null) {
                list = new Object[JsonUtils.length(listData)];
                for (int i = 0; i < list.length; i++) {
                    list[i] = JsonUtils.getObject(listData, i);
                }
                storeCache(response);
            }
        }
        // Sorting runs over the whole list after every reply, so with a comparator an appended
        // page is merged into the existing order.
        list = getOrderedList();

        // hasNext must be exactly 1 for more pages; a missing field reads as 0, and a missing
        // nextCursor as an empty cursor.
        hasMore = JsonUtils.getInteger(data, "hasNext", 0) == 1;
        nextStart = JsonUtils.getString(data, "nextCursor", "");

        dataState = STATE_DONE;
        if (list.length == 0) {
            dataState = STATE_EMPTY;
        }
        notifyDataReceived(response);
    }

    void notifyDataReceived(Object response) {
        for (DataCallback dc : listeners) {
            dc.onDataReceived(this, response);
        }
    }

    /**
     * Example: 20 items held and a page of 20 give a 40-slot array, slots 20 to 39 taking page
     * indices 0 to 19.
     */
    void appendData(Object listData) {
        Object[] tmp = new Object[list.length + JsonUtils.length(listData)];
        System.arraycopy(list, 0, tmp, 0, list.length);
        for (int i = list.length; i < tmp.length; i++) {
            tmp[i] = JsonUtils.getObject(listData, i - list.length);
        }
        list = tmp;
    }


    /**
     * The list and cursor are kept, so the last good data stays readable and loadMore sends the
     * same cursor again.
     */
    void onFailure() {
        dataState = STATE_ERROR;
        notifyDataReceived(null);
    }

    public Object getJsonItemAt(int position) {
        return list[position];

    }

    public void setJsonItemAt(Object data, int position) {
        list[position] = data;
    }

    public Object[] getRawList() {
        return list;
    }

    /**
     * position must be a valid index of a non-empty list; e.g. deleting 1 from [a,b,c] copies a,
     * then c, into a 2-slot array.
     */
    public void deleteItemAt(int position) {
        Object[] newList = new Object[list.length - 1];
        System.arraycopy(list, 0, newList, 0, position);
        System.arraycopy(list, position + 1, newList, position, newList.length - position);
        list = newList;
    }

    /**
     * The new item goes last and is not passed through getComparator.
     */
    public void addItem(Object data) {

        Object[] newList = new Object[list.length + 1];
        System.arraycopy(list, 0, newList, 0, list.length);
        newList[newList.length - 1] = data;
        list = newList;

    }

    public void deleteAll() {
        list = new Object[0];
    }

    public int getListSize() {
        return list.length;
    }

    public int getDataState() {
        return dataState;
    }

    public void addCallback(DataCallback c) {
        listeners.add(c);
    }

    public void removeCallback(DataCallback c) {
        listeners.remove(c);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public String getErrorMessage() {
        return "";
    }

    public int getErrorCode() {
        return 0;
    }

    /**
     * The model holds no listeners, list or queue after this and must not be used again. A request
     * still in flight is cancelled, and the queue's threads stop.
     */
    public void release() {
        if (fastJsonRequest != null) {
            fastJsonRequest.cancel();
        }
        requestQueue.stop();
        listeners.clear();
        listeners = null;
        list = null;
        fastJsonRequest = null;
        requestQueue = null;
    }

    /**
     * isLoadMore is forced false so the cached reply replaces the list instead of being appended
     * to it.
     */
    void loadCache() {
        String cacheData = MyApplication.instance.fileManager.readStringFromFile(getCacheKey());
        Object json = JsonUtils.Parse(cacheData);
        isLoadMore = false;
        onSuccess(json);
    }

    void storeCache(Object response) {
        if (response != null) {
            MyApplication.instance.fileManager.writeStringToFile(getCacheKey(), response.toString());
        }
    }

    /**
     * Writes the in-memory list back into data.<listKey> of the cached reply so edits survive the
     * next load(); nothing is written when no parsable cache exists.
     */
    public void notityCacheChanged() {
        Object json = JsonUtils.Parse(MyApplication.instance.fileManager.readStringFromFile(getCacheKey()));
        if (json != null) {
            Object data = JsonUtils.getObject(json, "data");
            JsonUtils.setObject(data, listKey, JSON.toJSON(list));
            JsonUtils.setObject(json, "data", data);
            storeCache(json);
        }
    }

    /**
     * The key joins the account uid with MD5.getMD5(api), so users and endpoints get separate
     * caches while different post bodies for one api share one.
     */
    String getCacheKey() {
        return UserAccount.getInstance().uid + MD5.getMD5(api);
    }

    /**
     * Arrays.asList is backed by list itself, so sorting tmp reorders list directly; with
     * getComparator's default null the server's order is kept.
     */
    Object[] getOrderedList() {
        Object[] result;
        Comparator<Object> cmp = getComparator();
        if (cmp == null) {
            result = list;
        } else {
            List<Object> tmp = Arrays.asList(list);
            Collections.sort(tmp, cmp);
            for (int i = 0; i < list.length; i++) {
                list[i] = tmp.get(i);
            }
            result = list;
        }
        return result;
    }

    /**
     * An override that returns a comparator makes every reply sorted through getOrderedList.
     */
    Comparator<Object> getComparator() {
        return null;
    }

    /**
     * Emits "&key=value" for each entry, with the value URL-encoded; e.g. {count=20} gives
     * "&count=20". A null or empty map gives "".
     */
    public static String httpBuildQuery(Map<String, Object> params) {
        String result = "";
        if (params == null || params.isEmpty()) {
            return result;
        }
        StringBuffer data = new StringBuffer();
        for (Map.Entry<String, Object> i : params.entrySet()) {
            data.append("&").append(i.getKey()).append("=").append(Uri.encode(String.valueOf(i.getValue())));
        }
        result = data.toString();
        return result;
    }
}
