/*
 * Full-screen web page viewer. startMe puts a URL into the intent under the "URL" key, and
 * onCreate reads it back and loads it in a WebView with JavaScript and multiple windows enabled.
 * The custom Chrome client is handed the loading view; the close layout finishes the activity.
 */
package com.sydelia.nationfinder.posts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.utils.MyChromeClient;
import com.sydelia.nationfinder.utils.MyWebViewClient;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView view = findViewById(R.id.web_view);
        // Expects the extras bundle that startMe builds, with the address under the same "URL"
        // key.
        String url = getIntent().getExtras().getString("URL");

        view.getSettings().setSupportMultipleWindows(true);
        view.getSettings().setJavaScriptEnabled(true);

        view.setWebChromeClient(new MyChromeClient(findViewById(R.id.loading_view)));
        view.setWebViewClient(new MyWebViewClient());
        view.loadUrl(url);
        findViewById(R.id.close_layout).setOnClickListener(v-> finish());
    }


    public static void startMe(Context context, String url){
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
