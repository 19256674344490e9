package com.sydelia.nationfinder.sharing;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sydelia.nationfinder.R;

/**
 * Asks the user to tell friends about the app; sharing goes through the system share sheet, where
 * Facebook is one of the targets.
 */
public class FacebookSharingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_sharing);
        findViewById(R.id.close_sharing).setOnClickListener(v -> finish());
        findViewById(R.id.share_facebook_button).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
            startActivity(Intent.createChooser(send, getString(R.string.share_title)));
            finish();
        });
    }
}
