/*
 * Language landing step: the inherited chooser is seeded with languages kept in SharedPrefer, and
 * a confirmed choice is stored back for the later profile upload to read, before the finish step
 * opens.
 */
package com.sydelia.nationfinder.landing.language;

import android.content.Intent;

import com.sydelia.nationfinder.chooser.language.LanguageSelectionActivity;
import com.sydelia.nationfinder.landing.final_step.FinishLandingActivity;
import com.sydelia.nationfinder.utils.SharedPrefer;

import java.util.List;

public class LanguageLandingActivity extends LanguageSelectionActivity {
    @Override
    public List<String> getSelectedLanguages() {
        return SharedPrefer.getSelectedLanguages();
    }

    @Override
    public void onLanguagesSelected(List<String> languages) {
        SharedPrefer.setSelectedLanguages(languages);
        startActivity(new Intent(this, FinishLandingActivity.class));
    }
}
