/*
 * Turns a WebView into a page viewer with a centered loading spinner and a simple load-failure
 * check, both set up in the constructor unless the view is in edit mode. The spinner is shown by
 * onPageStarted and hidden when progress reaches 100. The loadError flag is written by the chrome
 * client's title callback and by the view client's main-frame error callbacks, then read in
 * onPageFinished, so whichever of them ran last decides what is reported there. Network images
 * stay blocked until a page finishes loading.
 */
package com.minevo.arepay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.minevo.arepay.base.App;
import com.minevo.arepay.utils.LogDebug;

public class MProgressWebView extends WebView {
    /**
     * Stays null when isInEditMode is true, because the constructor then skips all setup.
     */
    private ProgressBar progressbar;
    private static final String TAG = MProgressWebView.class.getSimpleName();
    private OnLoadError onLoadError;
    private OnLoadTitle onLoadTitle;
    private boolean loadError;


    public MProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor none of the spinner, clients or settings are created.
        if (!isInEditMode()) {
            progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            // The spinner sits in a full-size RelativeLayout with centered gravity, added as a
            // child of the WebView, so it is drawn centered over the page.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout layout = new RelativeLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.addView(progressbar);
            addView(layout, layoutParams);
            android.webkit.WebChromeClient webChromeClient;

            // Anonymous subclass of the inner WebChromeClient, so it keeps the progress handling
            // and adds title handling.
            webChromeClient = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    LogDebug.i(TAG, "title " + title);
                    if (onLoadError != null) {
                        if (TextUtils.isEmpty(title)) {
                            loadError = false;
                            onLoadError.onLoadSuccess();
                        } else {
                            if (title.toLowerCase().contains("error") || "网页无法打开".equals(title) || title.startsWith("https://") || title.startsWith("http://")) {
                                loadError = true;
                                onLoadError.onLoadError();
                            } else {
                                loadError = false;
                                onLoadError.onLoadSuccess();
                            }
                        }
                    }
                    // Non-empty titles are forwarded whether or not an OnLoadError listener is
                    // set.
                    if (onLoadTitle != null) {
                        if (!TextUtils.isEmpty(title)) {
                            onLoadTitle.getTitle(title);
                        }
                    }
                }
            };
            setWebChromeClient(webChromeClient);
            WebViewClient webViewClient = new CustWebViewClient();
            setWebViewClient(webViewClient);
            WebSettings webSettings = this.getSettings();

            // LOAD_DEFAULT set further down replaces this mode; likewise the later
            // setSupportZoom(false) replaces setSupportZoom(true).
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Images are held back during loading; onPageFinished unblocks them for the view.
            webSettings.setBlockNetworkImage(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // App-private directory used as the geolocation database path.
            final String dbPath = App.getApp().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath(dbPath);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(App.getApp().getDir("cache", Context.MODE_PRIVATE).getPath());
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);

        }

    }

    /**
     * Passing null turns off load-result reporting, including the title checks above.
     */
    public void setOnLoadError(OnLoadError onLoadError) {
        this.onLoadError = onLoadError;
    }

    public void setOnLoadTitle(OnLoadTitle onLoadTitle) {
        this.onLoadTitle = onLoadTitle;
    }


    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only a value of exactly 100 hides the spinner; the next onPageStarted shows it
            // again.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }
    }


    /**
     * Flags main-frame failures, toggles the spinner and unblocks images once a page finishes.
     */
    class CustWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This flag is only set here and by onReceivedHttpError, and only for the page itself,
            // not for its images or other parts; a later title that looks valid clears it, and it
            // is reported in onPageFinished.
            if (request.isForMainFrame()) {
                loadError = true;
            }

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (request.isForMainFrame()) {
                loadError = true;
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for each new page, so the spinner reappears on every navigation.
            progressbar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only failure is reported here; a page flagged as failed by its title may therefore
            // get onLoadError twice, once from the title callback and once here.
            if (loadError && onLoadError != null) {
                onLoadError.onLoadError();
            }
            WebSettings webSettings = view.getSettings();
            webSettings.setBlockNetworkImage(false);

        }


    }


    /**
     * Of these methods, this class calls only onLoadError and onLoadSuccess.
     */
    public interface OnLoadError {
        void getTitle(String title);

        void onLoadError();

        void onLoadSuccess();

        void onChangeTitle(String title);
    }

    public interface OnLoadTitle {
        void getTitle(String title);

    }
}
