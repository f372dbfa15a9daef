package com.norsazo.cooper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Easy to extend WebView class to listen for changes in the webview scroll position.
 * This class most likely should not be used directly. Instead, defined in an XML layout.
 */
public class ScrollListenableWebView extends WebView {

    /**
     * Receives the new horizontal and vertical scroll offsets only.
     */
    public interface ScrollListener {
        void onScrollChanged(int x, int y);
    }

    private ScrollListener scrollListener;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public ScrollListenableWebView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called before the superclass handles the change, and only when one is
        // set.
        if (this.scrollListener != null)
            this.scrollListener.onScrollChanged(l, t);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
