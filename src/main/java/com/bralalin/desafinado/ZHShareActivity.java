/*
 * Lets the user share a video to QQ Zone, Weibo, a WeChat chat, WeChat Moments or a further
 * option. Tapping a platform button only selects it. Tapping share_btn uploads when videoUrl is
 * empty, and otherwise calls onUploadSuccess with the existing URL, which dispatches on the
 * selected button. shareButtonId links selection to dispatch; zero means nothing is shared. Weibo
 * replies come in through onNewIntent, or through onCreate after a restore, and reach onResponse.
 * A Flurry session spans onStart to onStop.
 */
package com.bralalin.desafinado;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.bralalin.util.DensityUtils;
import com.bralalin.util.WeixinUtils;
import com.bralalin.view.CustomToast;

import java.util.ArrayList;

public class ZHShareActivity extends BaseShareActivity implements IWeiboHandler.Response {
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_share_zh;
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Both SDK clients exist before any share can be dispatched; registerApp registers this
        // app key with the Weibo client.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboShareAPI.registerApp();
        findViewById(R.id.shareQzone_btn).setOnClickListener(this);
        findViewById(R.id.shareWeibo_btn).setOnClickListener(this);
        findViewById(R.id.shareWeixin_btn).setOnClickListener(this);
        findViewById(R.id.sharePyq_btn).setOnClickListener(this);
        findViewById(R.id.shareMore_btn).setOnClickListener(this);
        // performClick runs onClick for sharePyq_btn so Moments starts selected; it comes before
        // isInProgress is set to true, because onClick ignores every click while that flag is
        // true.
        findViewById(R.id.sharePyq_btn).performClick();
        isInProgress = true;

        View layout = findViewById(R.id.share_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout.getLayoutParams();
        // Halves the height left after a screen-width square and 165 dp: with a 1920 px tall, 1080
        // px wide screen and dp2px(165) giving 495, the bottom margin is (1920 - 1080 - 495) / 2 =
        // 172 px.
        params.bottomMargin = (MyApplication.screenHeight - MyApplication.screenWidth - DensityUtils.dp2px(165)) / 2;
        layout.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the starting intent may carry a Weibo reply, so it is handed on; this
        // relies on weiboShareAPI having been created by this point.
        if (savedInstanceState != null) {
            weiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    void clearAllSelectedStatus() {
        findViewById(R.id.shareQzone_btn).setSelected(false);
        findViewById(R.id.shareWeibo_btn).setSelected(false);
        findViewById(R.id.shareWeixin_btn).setSelected(false);
        findViewById(R.id.sharePyq_btn).setSelected(false);
        findViewById(R.id.shareMore_btn).setSelected(false);
    }

    IWeiboShareAPI weiboShareAPI;
    Tencent tencent;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Id of the selected platform button; 0 until one is chosen, which onUploadSuccess treats as
     * nothing to share.
     */
    int shareButtonId = 0;
    @Override
    public void onClick(View view) {
        // While isInProgress is true, every click, share_btn included, is dropped before the base
        // class sees it.
        if (isInProgress) {
            return;
        }
        super.onClick(view);
        if (view.getId() == R.id.share_btn) {
            if (TextUtils.isEmpty(videoUrl)) {
                upload();
            } else {
                onUploadSuccess(videoUrl);
            }
        } else if (shareButtonId != view.getId()) {
            shareButtonId = view.getId();
            clearAllSelectedStatus();
            view.setSelected(true);
            findViewById(R.id.share_btn).setSelected(true);
        }
    }

    @Override
    protected void onUploadSuccess(String url) {
        if (shareButtonId == 0) {
            return;
        }

        if (shareButtonId == R.id.shareMore_btn) {
            // The extra option first shows the tips dialog; shareMore runs only from that dialog's
            // button listener.
            showShareTipsDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    shareMore();
                }
            });
        } else if (shareButtonId == R.id.shareWeibo_btn) {
            shareToWeibo();
        } else if (shareButtonId == R.id.shareWeixin_btn) {
            // isSession true targets a WeChat chat; false, used for sharePyq_btn, targets the
            // Moments timeline.
            shareToWeixin(true, url);
        } else if (shareButtonId == R.id.shareQzone_btn) {
            shareToQzone();
        } else if (shareButtonId == R.id.sharePyq_btn) {
            shareToWeixin(false, url);
        }
    }

    void shareToWeixin(boolean isSession, String url) {
        WeixinUtils.register(this);
        WeixinUtils.shareToWX(videoUrl, getShareText(), getShareText(), isSession, getThumbnail());
    }

    void shareToWeibo() {
        // Without the Weibo app only a toast is shown; otherwise a message with the share text and
        // a webpage card linking to videoUrl is sent.
        if (!weiboShareAPI.isWeiboAppInstalled()) {
            CustomToast.showToast("未安装微博", false, false);
        } else {
            WeiboMultiMessage message = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = getShareText();
            WebpageObject webpageObject = new WebpageObject();
            // A fresh GUID identifies the webpage object, and the current time in milliseconds
            // becomes the request's transaction id.
            webpageObject.identify = Utility.generateGUID();
            webpageObject.title = getResources().getString(R.string.app_name);
            webpageObject.description = textObject.text;
            webpageObject.defaultText = webpageObject.title;
            webpageObject.setThumbImage(getThumbnail());
            webpageObject.actionUrl = videoUrl;

            message.textObject = textObject;
            message.mediaObject = webpageObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = message;
            weiboShareAPI.sendRequest(this, request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // The Weibo reply is only logged; errMsg is printed under the label code.
        Log.d("camera", "code:" + baseResponse.errMsg);
    }

    void shareToQzone() {
        // Qzone gets the same share text as title and summary, videoUrl as the link, and thumbPath
        // as the only image entry.
        Bundle params = new Bundle();
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(thumbPath);
        // image-and-text share to Qzone
        params.putInt("req_type", 1);
        params.putString("title", getShareText());
        params.putString("summary", getShareText());
        params.putString("targetUrl", videoUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(ZHShareActivity.this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.d("camera", "qzone complete:" + o);
            }

            @Override
            public void onError(UiError uiError) {
                Log.d("camera", "qzone error:" + uiError.errorDetail + "," + uiError.errorMessage + "," + uiError.errorCode);
            }

            @Override
            public void onCancel() {
                Log.d("camera", "qzone cancel:");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session is started on every onStart and ended on the matching onStop.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns to this activity with a new intent; passing it on delivers the result to
        // onResponse.
        weiboShareAPI.handleWeiboResponse(intent, this);
    }
}
