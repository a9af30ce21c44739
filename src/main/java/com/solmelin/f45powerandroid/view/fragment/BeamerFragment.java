/*
 * Shows a web page from its url argument in a WebView, with a spinner until the page finishes and
 * a retry panel on load errors. After each page finishes, a script replaces the page's
 * BeamerEmbed.close with a console log of closeMessage. The chrome client watches console output
 * and, on that message, presses back on the host activity. When the fragment detaches, the detach
 * listener, if one is set, is told.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.wang.avi.AVLoadingIndicatorView;

public class BeamerFragment extends Fragment {

    private RelativeLayout loadingLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private WebView webView;
    private Button retryButton;
    private LinearLayout retryLayout;
    private String url;
    /**
     * Console text that signals the page asked to close; it is compared ignoring case.
     */
    private final String closeMessage = "fragclose";
    /**
     * Not kept in the arguments, so after the no-argument constructor it is null until
     * setDetachListener is called.
     */
    private DetachListener mListener;

    /** The fragment manager recreates the page with this constructor; the url is in the arguments. */
    public BeamerFragment() {
    }

    /**
     * Stores the url in the arguments so it survives recreation; only the listener is held
     * directly.
     */
    public BeamerFragment(String url, DetachListener listener) {
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
        this.mListener = listener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than in the constructor so a recreated fragment also finds the url;
        // requireArguments throws if no arguments were set.
        url = requireArguments().getString("url");
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = view.findViewById(R.id.frag_webview);
        loadingIndicator = view.findViewById(R.id.loadTVIndicator_webview);
        loadingLayout = view.findViewById(R.id.webview_loading);
        retryLayout = view.findViewById(R.id.beamer_error_layout);
        retryButton = view.findViewById(R.id.beamer_reload);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the spinner again and hides the error panel before reloading the same url.
                loadingLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                webView.loadUrl(url);
            }
        });

        // JavaScript must be on for the injected close hook to run; DOM storage lets the page keep
        // local state.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("BEAMERTEST", "console message: " + consoleMessage.message());
                // Every console line is logged; only a case-insensitive match of the whole message
                // closes the fragment.
                if (consoleMessage.message().equalsIgnoreCase(closeMessage)) {
                    closeBeamerFragment();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.GONE);
                // Make the page's close action log the close message, which the console handler turns into closing this fragment
                webView.evaluateJavascript("BeamerEmbed.close = function(){console.log(\"" + closeMessage + "\");};",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Hides the spinner and shows the retry panel; HTTP error responses below get the
                // same treatment.
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);

        return view;
    }

    public interface DetachListener {
        void onDetached(BeamerFragment frag);
    }

    private void closeBeamerFragment() {
        // Closes through the host activity's back handling rather than removing the fragment
        // itself.
        getActivity().onBackPressed();
    }

    public void setDetachListener(DetachListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onDetach() {
        // Notifies the listener after the base detach, passing this fragment so the host can tell
        // which one left.
        super.onDetach();
        if (mListener != null) {
            mListener.onDetached(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the WebView cache, disk files included, before the base class tears down the
        // view.
        webView.loadUrl(null);
        webView.clearCache(true);
        super.onDestroyView();
    }
}
