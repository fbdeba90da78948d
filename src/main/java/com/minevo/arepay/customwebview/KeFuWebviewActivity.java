/*
 * Reads the "urlKey" string from the intent's extras Bundle and loads it into the progress web
 * view once the views are injected. back() behaves like the system back key.
 */
package com.minevo.arepay.customwebview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.MProgressWebView;

/**
 * Online customer service: the chat page named by the Bundle extra "urlKey".
 */
public class KeFuWebviewActivity extends BaseActivity {
    @Inject(R.id.webView)
    MProgressWebView webView;

    private String url;

    @Override
    protected void onGetIntent(Intent intent) {
        // The value is read from getExtras(), so the launching intent must carry an extras Bundle
        // holding "urlKey".
        url = intent.getExtras().getString("urlKey");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_kefu_webview);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        webView.loadUrl(url);
    }

    @Override
    protected void onSetListener() {
    }

    public void back(View v) {
        onBackPressed();
    }
}
