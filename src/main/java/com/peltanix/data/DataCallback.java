/*
 * Listener contract: RemoteListDataModel passes itself and the raw response, or null on failure.
 */
package com.peltanix.data;

public interface DataCallback {
    public void onDataReceived(RemoteListDataModel model,Object object);
}
