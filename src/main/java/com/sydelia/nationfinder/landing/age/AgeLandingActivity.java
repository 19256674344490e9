/*
 * First step of the age landing flow: shows the stored age, if any, in a text field and then moves
 * on to the city step. The continue button is enabled only while the field holds text. Tapping it
 * parses and saves the age, then starts the city screen.
 */
package com.sydelia.nationfinder.landing.age;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.city.CityLandingActivity;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.utils.SharedPrefer;
import com.sydelia.nationfinder.utils.view.ContinueButtonView;

public class AgeLandingActivity extends BaseActivity {
    private ContinueButtonView continueButtonView;
    private EditText ageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_landing);

        continueButtonView = findViewById(R.id.continue_button);
        ageText = findViewById(R.id.ageText);

        ageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the prefill below, because the listener is added
                // before it; clearing the field disables continue again.
                continueButtonView.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A stored age of zero or less counts as unset, so the field stays empty and continue
        // starts disabled.
        continueButtonView.setEnabled(SharedPrefer.getAge() > 0);
        if (SharedPrefer.getAge() > 0) {
            ageText.setText(String.valueOf(SharedPrefer.getAge()));
        }

        continueButtonView.setOnClickListener(v -> {
            // The age is saved before navigating, so the city step and a later return to this
            // screen both see it.
            SharedPrefer.setAge(Integer.parseInt(ageText.getText().toString()));
            CityLandingActivity.startMe(this);
        });
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
    }

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, AgeLandingActivity.class));
    }
}
