/*
 * Reads both extras before the layout is set. It then either fixes the bar title or lets the web
 * view report the page title into it, and loads the given URL or, without one, the bundled asset
 * page.
 */
package com.minevo.arepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.MProgressWebView;

/**
 * Shows a web page under a title bar. Optional extras: "url" (the partner agreement when absent)
 * and "title" (the page's own title when absent).
 */
public class WebViewActivity extends BaseActivity {
    @Inject(R.id.tvTitle)
    TextView tvTitle;
    @Inject(R.id.webView)
    MProgressWebView webView;

    private String url;
    private String title;

    @Override
    protected void onGetIntent(Intent intent) {
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (title != null) {
            tvTitle.setText(title);
        } else {
            // Without a title extra, the bar shows whatever title the web view reports for the
            // loaded page.
            webView.setOnLoadTitle(pageTitle -> tvTitle.setText(pageTitle));
        }
        webView.loadUrl(url != null ? url : "file:///android_asset/共享经济合作伙伴协议.html");
    }

    @Override
    protected void onSetListener() {
    }

    public void back(View v) {
        onBackPressed();
    }
}
