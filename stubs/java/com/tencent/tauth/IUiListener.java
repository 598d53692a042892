// Stand-in for the QQ (Tencent) SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
