// Stand-in for the Facebook SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Hands an activity result to the handler registered for its request code (login or share).
 */
public final class CallbackManager {
    /** What LoginManager and ShareDialog register for their request code. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<ResultHandler> handlers = new SparseArray<>();

    private CallbackManager() {
    }

    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    /** Returns false when no handler is registered for requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
