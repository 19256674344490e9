/*
 * Final landing step for interests: it reuses the inherited interest chooser, keeps the choice in
 * SharedPrefer, then asks the presenter to upload the whole gathered profile while a loading view
 * shows. On success it opens the people suggestions screen; on failure it hides loading and shows
 * a snackbar. The presenter is bound when the field is set and unbound in onDestroy.
 */
package com.sydelia.nationfinder.landing.interests;

import android.content.Context;
import android.content.Intent;

import com.google.android.material.snackbar.Snackbar;
import com.sydelia.nationfinder.chooser.interest.InterestsActivity;
import com.sydelia.nationfinder.landing.suggestions.people.PeopleSuggestionActivity;
import com.sydelia.nationfinder.utils.SharedPrefer;

import java.util.List;

public class InterestsLandingActivity extends InterestsActivity implements InterestsLanding.View {

    private InterestsLanding.Presenter presenter = new InterestsLandingPresenter(this);

    @Override
    public List<String> getSelectedIds() {
        // Feeds the chooser with interests saved earlier in SharedPrefer.
        return SharedPrefer.getLandingInterests();
    }

    @Override
    public void onInterestsSelected(List<String> interests) {
        // Saved before the upload starts, because the presenter reads the interests from
        // SharedPrefer rather than taking them as an argument.
        SharedPrefer.setLandingInterests(interests);
        loadingView.setVisibility(android.view.View.VISIBLE);
        presenter.startUploadProfile();
    }


    @Override
    public void onProfileSaved() {
        loadingView.setVisibility(android.view.View.GONE);
        PeopleSuggestionActivity.startMe(this);
    }

    @Override
    public void onProfileFailed() {
        loadingView.setVisibility(android.view.View.GONE);
        Snackbar.make(findViewById(android.R.id.content), "Error while profile save", Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an upload still running, so no callback reaches this destroyed screen.
        presenter.unbind();
    }

    public static void startMe(Context context) {
        Intent intent = new Intent(context, InterestsLandingActivity.class);
        context.startActivity(intent);
    }
}
