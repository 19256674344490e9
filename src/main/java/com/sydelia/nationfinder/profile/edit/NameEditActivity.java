/*
 * Reuses the name-entry screen to change the profile name. The current name goes in through
 * NAME_EXTRA and is read in onCreate for getName; onNameSelected returns the new name under the
 * same key with RESULT_OK and closes.
 */
package com.sydelia.nationfinder.profile.edit;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sydelia.nationfinder.chooser.name.NameSelectionActivity;

public class NameEditActivity extends NameSelectionActivity {
    public static final String NAME_EXTRA = "NAME_EXTRA";
    public static final int REQUEST_CODE = 14;

    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the value is set before base-class setup runs.
        name = getIntent().getStringExtra(NAME_EXTRA);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onNameSelected(String name) {
        Intent intent = new Intent();
        intent.putExtra(NAME_EXTRA, name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean showStepTitle() {
        return false;
    }

    /**
     * The result reaches the fragment's onActivityResult under REQUEST_CODE 14.
     */
    public static void startMeForResult(Fragment fragment, String name) {
        Intent intent = new Intent(fragment.getContext(), NameEditActivity.class);
        intent.putExtra(NAME_EXTRA, name);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

}
