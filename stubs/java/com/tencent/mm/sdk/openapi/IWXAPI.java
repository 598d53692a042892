// Stand-in for the WeChat SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Always true. */
    boolean registerApp(String appId);

    /** The installed WeChat app's version code, 0 when it is absent. */
    int getWXAppSupportAPI();

    /** Sends the request to the WeChat app; false when it cannot be started. */
    boolean sendReq(BaseReq req);

    /**
     * Hands the answer the WeChat app sends the entry activity (extra "wx_code") to
     * handler.onResp as a SendAuth.Resp; false when the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
