/*
 * Screen that shows one static title and body taken from string resources. The caller chooses
 * which through an int extra named "type", which startMe sets.
 */
package com.sydelia.nationfinder.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydelia.nationfinder.R;

/**
 * Shows a static text picked by the "type" extra: 10 about, 20 terms, 30 privacy policy.
 */
public class TextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        TextView title = findViewById(R.id.text_title);
        TextView content = findViewById(R.id.text_content);
        // A missing extra reads as 10. Every value other than 20 or 30, 10 included, falls into
        // the default branch, so type 40 shows about.
        switch (getIntent().getIntExtra("type", 10)) {
            case 20:
                title.setText(R.string.settings_terms);
                content.setText(R.string.terms_text);
                break;
            case 30:
                title.setText(R.string.settings_policy);
                content.setText(R.string.policy_text);
                break;
            default:
                title.setText(R.string.settings_about);
                content.setText(R.string.about_text);
        }
        // Back only finishes this activity and returns to whatever started it.
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
    }

    /**
     * Call this with an Activity context: the intent has no FLAG_ACTIVITY_NEW_TASK, which Android
     * requires when an activity is started from any other context.
     */
    public static void startMe(Context context, int type) {
        context.startActivity(new Intent(context, TextActivity.class).putExtra("type", type));
    }
}
