// A stand-in for the outside library class com.danikula.videocache.HttpProxyCacheServer,
// written from this app's calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caches each url's bytes in a file of the app's cache folder named from the url's hash. There is
 * no local server: until the file is complete the url itself is handed out and a background
 * download fills the cache, reporting its progress to that url's listeners on the main thread.
 */
public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final int TIMEOUT_MS = 15000;

    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new HashMap<String, List<CacheListener>>();
    private final Set<String> downloading = new HashSet<String>();

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /**
     * The cached file's file:// URL once complete; otherwise the url itself, and its download is
     * started if it is not running.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        // The real library returns a URL on its local proxy here and caches the same bytes the
        // player streams through it. This stub returns the url itself, so the player reads from
        // the network while a separate download fetches the bytes again for the cache.
        startDownload(url);
        return url;
    }

    /**
     * A url already cached is reported to the new listener at 100 right away (posted).
     */
    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<CacheListener>();
                listeners.put(url, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
        File file = cacheFile(url);
        if (file.exists()) {
            notifyListeners(url, file, 100);
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        synchronized (listeners) {
            Iterator<List<CacheListener>> it = listeners.values().iterator();
            while (it.hasNext()) {
                List<CacheListener> list = it.next();
                list.remove(listener);
                if (list.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    private void startDownload(final String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url);
                } catch (IOException e) {
                    Log.w(TAG, "caching " + url + " failed: " + e.getMessage());
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        }, "video-cache").start();
    }

    /**
     * Writes to a partial file and renames it once every byte has arrived; a failed download
     * leaves nothing behind, so the next getProxyUrl tries again.
     */
    private void download(String url) throws IOException {
        File file = cacheFile(url);
        File partial = new File(cacheDir, file.getName() + ".download");
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        boolean done = false;
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            long length = connection.getContentLength();
            long received = 0;
            int reported = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    received += count;
                    int percent = length > 0 ? (int) (received * 100 / length) : 0;
                    if (percent != reported && percent < 100) {
                        reported = percent;
                        notifyListeners(url, partial, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (length > 0 && received != length) {
                throw new IOException("got " + received + " of " + length + " bytes");
            }
            if (!partial.renameTo(file)) {
                throw new IOException("cannot rename " + partial);
            }
            done = true;
            notifyListeners(url, file, 100);
        } finally {
            connection.disconnect();
            if (!done) {
                partial.delete();
            }
        }
    }

    private void notifyListeners(final String url, final File file, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<CacheListener> copy;
                synchronized (listeners) {
                    List<CacheListener> list = listeners.get(url);
                    if (list == null) {
                        return;
                    }
                    copy = new ArrayList<CacheListener>(list);
                }
                for (CacheListener listener : copy) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }

    private File cacheFile(String url) {
        // Names here are the bare MD5 hex of the url, whereas the library's default name generator
        // also appends the url's file extension.
        return new File(cacheDir, md5(url));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
