/*
 * Shows a video URL in a dialog by inserting it into a small HTML video page and loading that into
 * a WebView. The URL is read from the arguments in onViewCreated and used in onResume, so
 * newInstance must supply a "url" argument before the dialog is shown. The page is rebuilt and
 * reloaded each time the dialog resumes.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.wang.avi.AVLoadingIndicatorView;

public class VideoTimelineViewerFragment extends DialogFragment {

    public static String TAG = VideoTimelineViewerFragment.class.getSimpleName();
    private WebView webView;
    private Uri videoUri;
    private View v;
    private AVLoadingIndicatorView indicator;
    private String parseUri;
    /**
     * The single "*" is the placeholder that onResume replaces with the escaped URL.
     */
    private static String htmlTemplateForVideoUrl = "<html><head></head><body><video width=\"150%\" height=\"150%\" controls><source src=\"*\" /></video></body></html>";

    public VideoTimelineViewerFragment() {
        // Required empty public constructor
    }

    public static VideoTimelineViewerFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        VideoTimelineViewerFragment fragment = new VideoTimelineViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.v = inflater.inflate(R.layout.fragment_video_timeline_viewer, container, false);
        webView = v.findViewById(R.id.webview);
        indicator = v.findViewById(R.id.loadingIndicator);
        // A window feature has to be requested before the dialog's content is set, which is why
        // this happens in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() != null) {
            // Spaces are turned into %20 before parsing, so a URL ending in "my clip.mp4" becomes
            // "my%20clip.mp4".
            parseUri = getArguments().getString("url").replaceAll(" ", "%20");
            videoUri = Uri.parse(parseUri);
            Log.e(TAG, "onViewCreated: URI: " + videoUri.toString() + ", parseUri: " + parseUri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Lets the video element start playback without first needing a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WvClient());
        // escape the URL so it cannot break out of the src attribute
        String safeUri = parseUri.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        String videoUrlString = htmlTemplateForVideoUrl.replace("*", safeUri);
        // The charset is given in the MIME type so that non-ASCII characters in the URL are
        // decoded as UTF-8.
        webView.loadData(videoUrlString, "text/html; charset=utf-8", "UTF-8");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads every navigated URL inside this same WebView instead of handing it to another app;
     * returning true tells the WebView that the load is already under way.
     */
    private class WvClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
            wv.loadUrl(url);
            wv.performLongClick();
            return true;
        }

    }
}
