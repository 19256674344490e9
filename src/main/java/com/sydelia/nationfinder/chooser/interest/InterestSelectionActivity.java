/*
 * Lists every stored interest with a checkbox and returns the ids the user checked. The ids chosen
 * earlier arrive as a string list extra and are given to the adapter before loading starts, so
 * loaded rows come up pre-checked. Continue returns RESULT_OK with the checked ids under the same
 * extra key, while back finishes without setting a result.
 */
package com.sydelia.nationfinder.chooser.interest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.InterestItem;

import java.util.ArrayList;
import java.util.List;

public class InterestSelectionActivity extends AppCompatActivity implements InterestSelector.View {
    public static final int REQUEST_CODE = 11;
    public static final String INTEREST_ID_EXTRA = "INTEREST_ID_EXTRA";
    private InterestSelectionAdapter adapter = new InterestSelectionAdapter();
    private InterestSelector.Presenter presenter;
    private View continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_selector);
        ArrayList<String> selectedIds = getIntent().getStringArrayListExtra(INTEREST_ID_EXTRA);
        // Must run before onInterestsLoaded, because the adapter decides each row's checked state
        // when the items are set.
        adapter.setSelectedIds(selectedIds);
        continueButton = findViewById(R.id.continue_layout);

        presenter = new InterestSelectionPresenter(this, new InterestSelectionModel());
        RecyclerView recyclerView = findViewById(R.id.search_result);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.image_back).setOnClickListener((view) -> {
            finish();
        });
        // The query runs on an io thread; rows appear when onInterestsLoaded runs on the main
        // thread.
        presenter.loadInterests();

        continueButton.setOnClickListener((view) -> {
            Intent intent = new Intent();
            // Copied into a new list because collectSelectedIds returns the adapter's own list,
            // which it clears and refills on each call.
            intent.putStringArrayListExtra(INTEREST_ID_EXTRA, new ArrayList<>(adapter.collectSelectedIds()));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void onInterestsLoaded(List<InterestItem> interestItems) {
        adapter.setInterestItems(interestItems);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view and disposes the load, so a late result is not delivered after destroy.
        presenter.unbind();
    }

    public static void startMeForResult(Activity activity, ArrayList<String> collectedIds) {
        Intent intent = new Intent(activity, InterestSelectionActivity.class);
        intent.putStringArrayListExtra(INTEREST_ID_EXTRA, collectedIds);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Turns the items into their ids, and a null list sends an empty id list. This overload always
     * uses REQUEST_CODE, so the fragment's onActivityResult must check that value.
     */
    public static void startMeForResult(Fragment fragment, List<InterestItem> collectedInterests) {
        ArrayList<String> selectedInterestIds = new ArrayList<>();
        if (collectedInterests != null) {
            for (InterestItem collectedInterest : collectedInterests) {
                selectedInterestIds.add(collectedInterest.getId());
            }
        }
        Intent intent = new Intent(fragment.getContext(), InterestSelectionActivity.class);
        intent.putStringArrayListExtra(INTEREST_ID_EXTRA, selectedInterestIds);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
