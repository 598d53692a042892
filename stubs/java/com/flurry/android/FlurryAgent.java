// A stand-in for the outside library class com.flurry.android.FlurryAgent, written from this
// app's calls. Analytics cannot report anywhere here, so it records nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }
}
