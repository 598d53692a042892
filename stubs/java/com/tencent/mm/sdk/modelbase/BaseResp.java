// Stand-in for the WeChat SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
