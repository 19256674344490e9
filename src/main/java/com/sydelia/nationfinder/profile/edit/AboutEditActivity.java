/*
 * Reuses the name-entry screen to edit the free-text "about" field. startMeForResult puts the
 * current text in ABOUT_EXTRA, onCreate reads it back for getName, and onNameSelected returns the
 * entered text under the same key with RESULT_OK.
 */
package com.sydelia.nationfinder.profile.edit;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.chooser.name.NameSelectionActivity;

public class AboutEditActivity extends NameSelectionActivity {

    public static final String ABOUT_EXTRA = "ABOUT_EXTRA";
    public static final int REQUEST_CODE = 16;

    private String about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set when base-class setup runs; it is
        // null if the extra is absent.
        about = getIntent().getStringExtra(ABOUT_EXTRA);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getName() {
        return about;
    }

    @Override
    public void onNameSelected(String about) {
        Intent intent = new Intent();
        intent.putExtra(ABOUT_EXTRA, about);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean needValidation() {
        return false;
    }

    @Override
    public int getSelectionTitle() {
        return R.string.some_words_about_you;
    }

    @Override
    public boolean showStepTitle() {
        return false;
    }

    /**
     * The calling fragment gets the result in onActivityResult under REQUEST_CODE 16.
     */
    public static void startMeForResult(Fragment fragment, String about) {
        Intent intent = new Intent(fragment.getContext(), AboutEditActivity.class);
        intent.putExtra(ABOUT_EXTRA, about);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

}
