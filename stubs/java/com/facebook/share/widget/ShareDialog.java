// Stand-in for the Facebook SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideoContent;

/**
 * Sends the video to the Facebook app; its answer (a result, or extra "error") comes back
 * through CallbackManager.onActivityResult.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 7102;
    public static final String VIDEO_TYPE = "video/*";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** True for video content when the Facebook app is installed (needs FacebookSdk.sdkInitialize). */
    public static boolean canShow(Class<?> contentType) {
        Context context = FacebookSdk.getApplicationContext();
        // Only ShareVideoContent passes in this stub, whereas the SDK's canShow also accepts other
        // content types, such as link content, which it can show through a web dialog.
        return context != null && ShareVideoContent.class.equals(contentType)
                && FacebookSdk.isFacebookAppInstalled(context);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
    }

    public void show(ShareVideoContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FacebookSdk.FACEBOOK_PACKAGE);
        intent.setType(VIDEO_TYPE);
        if (content.getVideo() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, content.getVideo().getLocalUrl());
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("The Facebook app is not installed"));
            }
        }
    }
}
