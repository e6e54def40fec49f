/*
 * WebView subclass that forwards each scroll change to one optional callback after the WebView's
 * own handling.
 */
package com.nf.view.webView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scroll position, so the windows that show it can offer a
 * back-to-top button.
 */
public class MyWebView extends WebView {
    /**
     * Null means nobody listens; only one callback is held at a time.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    /** The constructor the layout inflater calls. */
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the WebView has finished its own scroll handling before the
        // callback sees the new position.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            // Only the new horizontal and vertical offsets are passed. The old ones are dropped,
            // so a callback that compares positions must remember the last one itself.
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    /**
     * Replaces any earlier callback; passing null detaches it.
     */
    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int x, int y);
    }
}
