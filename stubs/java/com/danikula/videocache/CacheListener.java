// A stand-in for the outside library interface com.danikula.videocache.CacheListener,
// written from this app's calls.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {

    /**
     * Called on the main thread as the url's download progresses; at 100 the file is complete.
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
