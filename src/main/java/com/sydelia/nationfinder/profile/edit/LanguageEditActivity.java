/*
 * Reuses the language chooser to edit a profile's languages by id. startMeForResult packs the ids
 * of the current languages into LANGUAGES_ID_EXTRA, onCreate reads them for getSelectedLanguages,
 * and onLanguagesSelected returns the chosen ids under that key with RESULT_OK and closes.
 */
package com.sydelia.nationfinder.profile.edit;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sydelia.nationfinder.chooser.language.LanguageSelectionActivity;
import com.sydelia.nationfinder.model.item.LanguageItem;

import java.util.ArrayList;
import java.util.List;

public class LanguageEditActivity extends LanguageSelectionActivity {
    public static final String LANGUAGES_ID_EXTRA = "LANGUAGES_ID_EXTRA";
    public static final int REQUEST_CODE = 12;
    private List<String> selectedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the ids exist before base-class setup runs; null if the
        // extra is absent.
        selectedIds = getIntent().getStringArrayListExtra(LANGUAGES_ID_EXTRA);
        super.onCreate(savedInstanceState);
    }

    public static void startMeForResult(Fragment fragment, List<LanguageItem> languages) {
        // Null languages produce an empty id list rather than a missing extra.
        List<String> ids = new ArrayList<>();
        if (languages != null) {
            for (LanguageItem lang : languages) {
                ids.add(lang.getId());
            }
        }
        Intent intent = new Intent(fragment.getContext(), LanguageEditActivity.class);
        intent.putStringArrayListExtra(LANGUAGES_ID_EXTRA, new ArrayList<>(ids));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public List<String> getSelectedLanguages() {
        return selectedIds;
    }

    @Override
    public void onLanguagesSelected(List<String> languageIds) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(LANGUAGES_ID_EXTRA, new ArrayList<>(languageIds));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns false so the step title is left out in this edit flow.
     */
    @Override
    public boolean needStepTitle() {
        return false;
    }
}
