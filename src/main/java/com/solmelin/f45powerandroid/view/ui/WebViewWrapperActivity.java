/*
 * Opens a full-screen WebView for the address in the intent. A gif type is wrapped in a small HTML
 * page, and any other type loads the address directly.
 */
package com.solmelin.f45powerandroid.view.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a session video or movement GIF full screen. Extras: SESSION_VIDEO_INFO (the address),
 * SESSION_TYPE ("gif" or "video").
 */
public class WebViewWrapperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the video start without the viewer tapping it first.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // With a WebViewClient set, links and redirects stay inside this view instead of opening
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra("SESSION_VIDEO_INFO");
        if ("gif".equals(getIntent().getStringExtra("SESSION_TYPE"))) {
            // The image fills the width on a black page; with a null base URL, the address is used
            // exactly as given.
            webView.loadDataWithBaseURL(null, "<html><body style=\"margin:0;background:#000\"><img src=\"" + url
                    + "\" style=\"width:100%\"/></body></html>", "text/html", "UTF-8", null);
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }
}
