/*
 * Holds one static WeChat API handle and sends webpage share requests through it, either to a chat
 * or to the timeline. register must run before shareToWX, which uses the handle directly.
 */
package com.bralalin.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bralalin.view.CustomToast;

public class WeixinUtils {

	final static String APP_ID = "YOUR_WX_APP_ID";

	static IWXAPI wxapi;

	public static void register(Context context) {
		// The handle is created only once, but registerApp runs on every call.
		if (null == wxapi)
			wxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
		wxapi.registerApp(APP_ID);
	}

	public static IWXAPI getWXAPI() {
		return wxapi;
	}

	public static void shareToWX(String targetUrl, String title, String article, boolean isSession, Bitmap img) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		msg.description = article;
		msg.setThumbImage(img);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current milliseconds serve as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;

		if (isSession) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			// 判断API 是否支持朋友圈
			int wxSdkVersion = wxapi.getWXAppSupportAPI();
			// Timeline sharing needs a reported API level above this threshold; at or below it, a
			// toast is shown and nothing is sent.
			if (wxSdkVersion <= 553779201) {
				CustomToast.showToast("你的微信版本不支持分享到朋友圈，请升级微信客户端", false, false);
				return;
			}
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		wxapi.sendReq(req);
	}
}
