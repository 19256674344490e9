package com.sydelia.nationfinder.utils;

import android.webkit.WebViewClient;

/**
 * Setting a client keeps link navigation inside the WebView instead of opening a browser.
 */
public class MyWebViewClient extends WebViewClient {

}
