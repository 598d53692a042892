// Stand-in for the Weibo SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public String errMsg;
}
