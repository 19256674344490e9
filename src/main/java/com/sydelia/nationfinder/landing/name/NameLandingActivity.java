/*
 * Name landing step: the inherited name chooser shows its step title and is filled with the name
 * kept in SharedPrefer, and a confirmed name is stored back before the age step opens.
 */
package com.sydelia.nationfinder.landing.name;

import android.content.Context;
import android.content.Intent;

import com.sydelia.nationfinder.chooser.name.NameSelectionActivity;
import com.sydelia.nationfinder.landing.age.AgeLandingActivity;
import com.sydelia.nationfinder.utils.SharedPrefer;

public class NameLandingActivity extends NameSelectionActivity {
    @Override
    public boolean showStepTitle() {
        return true;
    }

    @Override
    public String getName() {
        return SharedPrefer.getLandingName();
    }

    @Override
    public void onNameSelected(String name) {
        // Stored before moving on, so the profile upload at the end of the landing can read it.
        SharedPrefer.setLandingName(name);
        AgeLandingActivity.startMe(this);
    }

    public static void startMe(Context context) {
        Intent intent = new Intent(context, NameLandingActivity.class);
        context.startActivity(intent);
    }
}
