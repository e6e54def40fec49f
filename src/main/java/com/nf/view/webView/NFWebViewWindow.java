/*
 * Shows an in-app web page window with back-to-top and close buttons, and creates the view once
 * for reuse. The first call inflates the layout, looks up its views and sets the zoom settings.
 * Later calls show the close button again and reattach the window if it was detached. Each call
 * reloads only on a URL change and rebinds every listener. Close hides the views, detaches the
 * window and calls the OnCloseCallback.
 */
package com.nf.view.webView;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.nf.common.core.R;
import com.nf.util.NFString;

public class NFWebViewWindow {
    /**
     * This back-to-top button is visible only while the scroll callback reports an offset of at
     * least 30.
     */
    private Button mWebViewTop;
    private Button mWebViewClose;
    private MyWebView mWebView;
    private View mMainView;
    /**
     * Holds the last loaded URL, null until the first load, and lets a repeat call skip reloading.
     */
    private String mOpenUrl;
    /**
     * The close click reads this field, so the callback may be set before or after showWebView.
     */
    private OnCloseCallback mOnCloseCallback;

    public NFWebViewWindow() {
    }

    public void showWebView(Activity activity, String url) {
        // A null web view marks the first call, and the cached view fields are assigned only in
        // this branch.
        if (this.mWebView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            this.mMainView = inflater.inflate(R.layout.nf_mywebview_activity, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            activity.addContentView(this.mMainView, layoutParams);
            this.mWebView = this.mMainView.findViewById(R.id.main_webView);
            this.mWebViewTop = this.mMainView.findViewById(R.id.webViewTop);
            this.mWebViewClose = this.mMainView.findViewById(R.id.webViewCloseBtn);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(true);
        } else {
            // The close click hides the close button, so reuse must make it visible again; the
            // first call relies on the layout's own visibility.
            this.mWebViewClose.setVisibility(View.VISIBLE);
            if (this.mMainView.getParent() == null) {
                // The window was removed when closed; attach it again
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                activity.addContentView(this.mMainView, layoutParams);
            }
        }

        this.mWebView.setVisibility(View.VISIBLE);
        // Each showing starts with the back-to-top button hidden, whatever the current scroll
        // position.
        this.mWebViewTop.setVisibility(View.GONE);
        // The same URL keeps the current page and its state. A new URL clears the back history and
        // loads the new page.
        if (!NFString.Eq(this.mOpenUrl, url)) {
            this.mOpenUrl = url;
            this.mWebView.clearHistory();
            this.mWebView.loadUrl(this.mOpenUrl);
        }

        this.mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.mWebView.setWebViewClient(new WebViewClient() {
            // Loading the link here and returning true keeps navigation inside this window.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Show the "back to top" button once the page has been scrolled down
        this.mWebView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            public void onScroll(int x, int y) {
                // For example, y=45 shows the button and y=10 hides it. The GONE check avoids
                // setting visibility again while the button is already shown.
                if (y >= 30) {
                    if (NFWebViewWindow.this.mWebViewTop.getVisibility() == View.GONE) {
                        NFWebViewWindow.this.mWebViewTop.setVisibility(View.VISIBLE);
                    }
                } else {
                    NFWebViewWindow.this.mWebViewTop.setVisibility(View.GONE);
                }

            }
        });
        this.mWebViewTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Jumps straight to the top and hides the button directly, without waiting for a
                // scroll callback.
                NFWebViewWindow.this.mWebView.setScrollY(0);
                NFWebViewWindow.this.mWebViewTop.setVisibility(View.GONE);
            }
        });
        this.mWebViewClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides all three views, which showWebView then undoes on the next call.
                NFWebViewWindow.this.mWebView.setVisibility(View.GONE);
                NFWebViewWindow.this.mWebViewTop.setVisibility(View.GONE);
                NFWebViewWindow.this.mWebViewClose.setVisibility(View.GONE);
                // Detaches only when the window is attached, so showWebView's parent check knows
                // to add it again.
                if (NFWebViewWindow.this.mMainView.getParent() != null) {
                    ((ViewGroup) NFWebViewWindow.this.mMainView.getParent()).removeView(NFWebViewWindow.this.mMainView);
                }

                if (NFWebViewWindow.this.mOnCloseCallback != null) {
                    NFWebViewWindow.this.mOnCloseCallback.onClick();
                }

            }
        });
    }

    public OnCloseCallback getOnCloseCallback() {
        return this.mOnCloseCallback;
    }

    public void setOnCloseCallback(final OnCloseCallback onCloseCallback) {
        this.mOnCloseCallback = onCloseCallback;
    }

    /**
     * Invoked after the close button has hidden and detached the window.
     */
    public interface OnCloseCallback {
        void onClick();
    }
}
