/*
 * Builds a one-field name entry screen, and subclasses decide the starting text, whether the step
 * title shows and what happens on continue. onCreate inflates the layout and adds a text watcher
 * before seeding the field with getName(), so the seeded text passes through the same rule that
 * enables the continue button. Continue hands the field's current text to onNameSelected, and the
 * back image closes the screen.
 */
package com.sydelia.nationfinder.chooser.name;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.name.NameLandingActivity;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.utils.view.ContinueButtonView;

public abstract class NameSelectionActivity extends BaseActivity {
    private TextView titleTextView;
    private ContinueButtonView continueButtonView;
    private EditText nameText;
    private TextView stepTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_landing);
        titleTextView = findViewById(R.id.title_view);
        stepTitleView = findViewById(R.id.step_title);
        continueButtonView = findViewById(R.id.continue_button);
        nameText = findViewById(R.id.nameText);
        // INVISIBLE rather than GONE keeps the title's space in the layout, so the rest of the
        // screen sits in the same place whether or not a subclass shows it.
        stepTitleView.setVisibility(showStepTitle() ? View.VISIBLE : View.INVISIBLE);
        titleTextView.setText(getSelectionTitle());
        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // With validation on, an empty field disables continue and any text enables it. A
                // subclass that returns false from needValidation keeps the button enabled even
                // with an empty field.
                continueButtonView.setEnabled(!needValidation() || charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // This runs after the watcher is attached, so the seeded name sets the button's enabled
        // state the same way as typing does.
        nameText.setText(getName());
        if (nameText.getText().length() > 0) {
            // Moves the cursor to the end of the seeded name; for example, "Anna" puts the
            // selection at 4.
            nameText.setSelection(nameText.getText().length());
        }
        continueButtonView.setOnClickListener(v -> onNameSelected(nameText.getText().toString()));

        findViewById(R.id.image_back).setOnClickListener(v -> finish());
    }

    /**
     * Static, so it opens NameLandingActivity no matter which subclass it is called through.
     */
    public static void startMe(Context context) {
        context.startActivity(new Intent(context, NameLandingActivity.class));
    }

    /**
     * The default requires at least one character before continuing; override it to allow an empty
     * name.
     */
    public boolean needValidation() {
        return true;
    }

    public abstract void onNameSelected(String name);

    public int getSelectionTitle() {
        return R.string.what_is_your_name;
    }

    public abstract boolean showStepTitle();

    public abstract String getName();

}
