/*
 * Reuses the interests chooser to edit a profile's interests by id. startMeForResult turns the
 * current items into an id list in INTERESTS_ID_EXTRA, onCreate reads that list for
 * getSelectedIds, and onInterestsSelected sends the chosen ids back under the same key with
 * RESULT_OK before closing.
 */
package com.sydelia.nationfinder.profile.edit;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sydelia.nationfinder.chooser.interest.InterestsActivity;
import com.sydelia.nationfinder.model.item.InterestItem;

import java.util.ArrayList;
import java.util.List;

public class InterestsEditActivity extends InterestsActivity {
    public static final String INTERESTS_ID_EXTRA = "INTERESTS_ID_EXTRA";
    public static final int REQUEST_CODE = 20;
    private List<String> interestsIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the empty default before super.onCreate runs. getStringArrayListExtra gives
        // null when the extra is missing, but startMeForResult always supplies a list.
        interestsIds = getIntent().getStringArrayListExtra(INTERESTS_ID_EXTRA);
        super.onCreate(savedInstanceState);
    }

    public static void startMeForResult(Fragment fragment, List<InterestItem> interestItems) {
        // A null input yields an empty list; items with ids "a" and "b" yield ["a", "b"].
        List<String> ids = new ArrayList<>();
        if (interestItems != null) {
            for (InterestItem item : interestItems) {
                ids.add(item.getId());
            }
        }
        Intent intent = new Intent(fragment.getContext(), InterestsEditActivity.class);
        intent.putStringArrayListExtra(INTERESTS_ID_EXTRA, new ArrayList<>(ids));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public List<String> getSelectedIds() {
        return interestsIds;
    }

    @Override
    public void onInterestsSelected(List<String> interestIds) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(INTERESTS_ID_EXTRA, new ArrayList<>(interestIds));
        setResult(RESULT_OK, intent);
        finish();
    }
}
