/*
 * Shows an overlay holding a web view, with a title chosen by type, and keeps one inflated view
 * for reuse across calls. The first call inflates the view and attaches it. Later calls reattach
 * the view only if a previous accept detached it. Each call reapplies the web settings and
 * listeners, and reloads the page only when the URL differs from the last one loaded. Accept hides
 * the web view, detaches the overlay and calls the callback from the most recent call. Nothing is
 * persisted, so every call shows the overlay.
 */
package com.nf.view.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nf.cinterface.CallBackAlert;
import com.nf.common.core.R;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;
import com.nf.view.webView.MyWebView;

public class PrivacyDialog2 {
    FrameLayout mDialogView;
    private MyWebView mWebView;
    private String mOpenUrl;
    /**
     * Overwritten on every call, and the accept listener reads the field when clicked, so only the
     * latest caller's callback fires.
     */
    private CallBackAlert mOnCloseCallback;

    public PrivacyDialog2() {
    }

    public void showDialog(Activity activity, String assets_url, String type, CallBackAlert callback) {
        this.mOnCloseCallback = callback;

        try {
            // A null view marks the first call. Later calls keep the same view, so the page, title
            // and scroll state carry over between openings.
            if (this.mDialogView == null) {
                this.mDialogView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.nf_custom_privacy2, null);
                ColorDrawable colorDrawable = new ColorDrawable(Color.argb(140, 0, 0, 0));
                this.mDialogView.setBackground(colorDrawable);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                // The view is added to the activity passed in, and the reattach branch below uses
                // whichever activity a later call passes.
                activity.addContentView(this.mDialogView, layoutParams);
            } else if (this.mDialogView.getParent() == null) {
                // The dialog was removed when closed; attach it again
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                activity.addContentView(this.mDialogView, layoutParams);
            }

            TextView privacyTitle = this.mDialogView.findViewById(R.id.privacyTitle2);
            // With a type other than "subscribe" or "privacy", the title keeps its text from the
            // layout or from an earlier call.
            if (privacyTitle != null) {
                if (NFString.Equals(type, "subscribe")) {
                    privacyTitle.setText(R.string.nf_terms_of_service);
                } else if (NFString.Equals(type, "privacy")) {
                    privacyTitle.setText(R.string.nf_privacy_policy);
                }
            }

            this.mWebView = this.mDialogView.findViewById(R.id.main_webView);
            this.mWebView.setBackgroundColor(Color.WHITE);
            WebSettings webSettings = this.mWebView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(true);
            // The text zoom follows the system font scale as a percentage. For example, a
            // fontScale of 1.3 gives a text zoom of 130.
            webSettings.setTextZoom((int) (activity.getResources().getConfiguration().fontScale * 100.0F));
            // This is needed on reuse because accept sets the web view to GONE.
            this.mWebView.setVisibility(View.VISIBLE);
            // Reopening with the same URL skips loading and keeps the current page. A new URL
            // clears the back history and loads the new address.
            if (!NFString.Eq(this.mOpenUrl, assets_url)) {
                this.mOpenUrl = assets_url;
                this.mWebView.clearHistory();
                this.mWebView.loadUrl(this.mOpenUrl);
            }

            this.mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            this.mWebView.setWebViewClient(new WebViewClient() {
                // Loading the link in this same view and returning true keeps the navigation
                // inside the overlay.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            this.mWebView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
                public void onScroll(int x, int y) {
                }
            });

            Button btnAccept = this.mDialogView.findViewById(R.id.btnAccept2);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The web view is hidden here, and showDialog makes it visible again on the
                    // next call.
                    PrivacyDialog2.this.mWebView.setVisibility(View.GONE);
                    if (PrivacyDialog2.this.mDialogView.getParent() != null) {
                        ((ViewGroup) PrivacyDialog2.this.mDialogView.getParent()).removeView(PrivacyDialog2.this.mDialogView);
                    }

                    if (PrivacyDialog2.this.mOnCloseCallback != null) {
                        PrivacyDialog2.this.mOnCloseCallback.onClickSure();
                    }

                }
            });
        } catch (Exception e) {
            // A setup failure, such as a missing view, is logged, and the overlay can stay
            // attached without a working accept button.
            NFDebug.LogE("nf_common", e);
        }

    }
}
