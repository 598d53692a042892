// Stand-in for the Weibo SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    /** Asks the package manager about com.sina.weibo. */
    boolean isWeiboAppInstalled();

    /** Sends the message to the Weibo app; false when it cannot be started. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /**
     * Hands the answer the Weibo app sends back (extras "wb_errcode", "wb_errmsg") to the
     * handler; false when the intent carries no answer.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
