package com.sydelia.nationfinder.sharing;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.sydelia.nationfinder.R;

/**
 * Asks the user to tell friends about the app; Share opens Facebook's share dialog with a link to
 * the app.
 */
public class FacebookSharingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_sharing);
        findViewById(R.id.close_sharing).setOnClickListener(v -> finish());
        findViewById(R.id.share_facebook_button).setOnClickListener(v -> new ShareDialog(this).show(
                new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(getString(R.string.share_app_link)))
                        .setQuote(getString(R.string.share_app_text))
                        .build()));
    }
}
