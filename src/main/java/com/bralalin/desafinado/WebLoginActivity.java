/*
 * Opens a login page in a WebView and watches each loaded page for a JSON body. After every page
 * load, injected script passes the page text to the JSHandler bridge. When that text parses and
 * the WebView is still on the login URL's host, the JSON is returned to the caller through
 * setResult under EXTRA_LOGIN_DATA and the activity finishes.
 */
package com.bralalin.desafinado;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralalin.util.JsonUtils;

public class WebLoginActivity extends BaseHttpActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_web;
    }

    public final static String EXTRA_URL = "com.bralalin.desafinado.WebLoginActivity.url";
    public final static String EXTRA_LOGIN_DATA = "com.bralalin.desafinado.WebLoginActivity.loginData";

    WebView webView;

    @Override
    protected void onInitView() {
        super.onInitView();
        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches this object as window.JSHandler; the call injected in onPageFinished
        // depends on that exact name and on JavaScript being enabled above.
        webView.addJavascriptInterface(new JSHandler(), "JSHandler");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:window.JSHandler.showContent(document.body.innerText);");
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    public static void launch(Activity context, int requestCode, String loginUrl) {
        Intent intent = new Intent(context, WebLoginActivity.class);
        intent.putExtra(EXTRA_URL, loginUrl);

        context.startActivityForResult(intent, requestCode);
    }

    class JSHandler {
        @JavascriptInterface
        public void showContent(String content) {
            final Object obj = JsonUtils.Parse(content);
            if (obj != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoginHost(webView.getUrl())) {
                            onLoginSucceed(obj);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hosts are compared case-insensitively, ignoring scheme and path, so any page on the login
     * host passes; a null URL or a missing host gives false.
     */
    private boolean isLoginHost(String url) {
        String loginUrl = getIntent().getStringExtra(EXTRA_URL);
        if (url == null || loginUrl == null) {
            return false;
        }
        String pageHost = Uri.parse(url).getHost();
        String loginHost = Uri.parse(loginUrl).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(loginHost);
    }

    void onLoginSucceed(Object obj) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_LOGIN_DATA, obj.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
