/*
 * WebChromeClient that ties a loading view's visibility to the page's load progress.
 */
package com.sydelia.nationfinder.utils;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the loading view until the page has fully loaded.
 */
public class MyChromeClient extends WebChromeClient {

    private final View loadingView;

    public MyChromeClient(View loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // WebView reports progress from 0 to 100, so 99 keeps the view shown and 100 hides it;
        // GONE also frees its layout space.
        loadingView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
