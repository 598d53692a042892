/*
 * Lets the user pick one of four share targets for a video and then shares it. The target buttons
 * only record shareButtonId and mark the selection. The share button calls onUploadSuccess, which
 * dispatches on that id: Instagram, Facebook and Messenger each show a tips dialog first, while
 * the fourth target calls shareMore directly. Facebook results return through onActivityResult to
 * the callback manager created for the latest Facebook share, and Flurry sessions are opened in
 * onStart and closed in onStop.
 */
package com.bralalin.desafinado;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.bralalin.view.CustomToast;

import java.io.File;

public class ShareActivity extends BaseShareActivity {
    CallbackManager facebookCallbackManager;
    /**
     * Id of the chosen target button; 0 until one is picked, in which case onUploadSuccess matches
     * no branch and does nothing.
     */
    int shareButtonId = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_share;
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // The SDK is initialized here, before any ShareDialog or CallbackManager is created in
        // shareToFacebook.
        FacebookSdk.sdkInitialize(getApplicationContext());
        findViewById(R.id.shareIns_btn).setOnClickListener(this);
        findViewById(R.id.shareFacebook_btn).setOnClickListener(this);
        findViewById(R.id.shareMessenger_btn).setOnClickListener(this);
        findViewById(R.id.shareMore_btn).setOnClickListener(this);
        // Selects Instagram by default through onClick; isInProgress is raised only after this
        // click, so that assignment cannot block it.
        findViewById(R.id.shareIns_btn).performClick();
        isInProgress = true;
    }

    /**
     * Keeps the choice single: onClick clears all four targets before marking the new one.
     */
    void clearAllSelectedStatus(){
        findViewById(R.id.shareIns_btn).setSelected(false);
        findViewById(R.id.shareFacebook_btn).setSelected(false);
        findViewById(R.id.shareMessenger_btn).setSelected(false);
        findViewById(R.id.shareMore_btn).setSelected(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // While isInProgress is true, every click is ignored, including the base class handling.
        if(!isInProgress){
            super.onClick(v);
            if(v.getId() == R.id.share_btn){
                onUploadSuccess(videoUrl);
            } else {
                // Clicking the target already chosen changes nothing; a new target clears the
                // others and marks both itself and the share button as selected.
                if(shareButtonId != v.getId()){
                    shareButtonId = v.getId();
                    clearAllSelectedStatus();
                    v.setSelected(true);
                    findViewById(R.id.share_btn).setSelected(true);
                }
            }
        }

    }

    @Override
    protected void onUploadSuccess(String videoUrl) {
        if(shareButtonId == R.id.shareMore_btn){
            shareMore();
        } else if(shareButtonId == R.id.shareIns_btn){
            showShareTipsDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The target is given both by name and by app package.
                    shareTo("instagram", "com.instagram.android");
                }
            });
        } else if(shareButtonId == R.id.shareFacebook_btn){
            showShareTipsDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareToFacebook();
                }
            });
        } else if(shareButtonId == R.id.shareMessenger_btn){
            showShareTipsDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareToMessenger();
                }
            });
        }
    }

    void shareToFacebook(){
        // A fresh manager is made for each share, so onActivityResult forwards results to the
        // callback registered here.
        facebookCallbackManager = CallbackManager.Factory.create();
        // The video is shared from the local file at shareFilePath, as a file Uri.
        ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(Uri.fromFile(new File(shareFilePath))).build();
        ShareVideoContent shareContent = new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .build();
        ShareDialog shareDialog = new ShareDialog(this);
        getShareText();
        shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("camera", "facebook share success");
            }

            @Override
            public void onCancel() {
                Log.d("camera", "facebook share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("camera", "facebook share error:" + error.getMessage());
            }
        });
        // When canShow reports no way to show video content, a toast is shown instead of the
        // dialog.
        if(ShareDialog.canShow(ShareVideoContent.class)){
            shareDialog.show(shareContent);
        } else {
            CustomToast.showToast(R.string.facebook_not_installed, false, false);
        }
    }

    void shareToMessenger(){
        // The file is sent with an mp4 MIME type, and the request code lets the returned result be
        // matched.
        ShareToMessengerParams params = ShareToMessengerParams.newBuilder(Uri.fromFile(new File(shareFilePath)), "video/mp4").build();
        getShareText();
        MessengerUtils.shareToMessenger(this, REQUEST_CODE_SHARE_TO_MESSENGER, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until the first Facebook share; until then results go only to super.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
