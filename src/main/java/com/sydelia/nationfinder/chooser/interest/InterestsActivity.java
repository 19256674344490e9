/*
 * Base screen that shows the user's chosen interests as chips, one or two to a row, packed by
 * measured text width. Subclasses supply the starting ids and handle continue. The ids go to the
 * presenter, and each loaded list is repacked into interestsLayout. Any add control opens
 * InterestSelectionActivity with a copy of the ids, and its result replaces them and reloads. A
 * chip's delete control removes its id, reloads and saves the list through SharedPrefer. After
 * each load, continue is enabled only when at least three items came back.
 */
package com.sydelia.nationfinder.chooser.interest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.utils.SharedPrefer;
import com.sydelia.nationfinder.utils.ViewUtils;
import com.sydelia.nationfinder.utils.view.ContinueButtonView;

import java.util.ArrayList;
import java.util.List;

public abstract class InterestsActivity extends BaseActivity implements Interests.View {
    /**
     * The delete handlers change this list in place and a picker result replaces it; continue
     * reads it at click time, so it passes the current ids.
     */
    private List<String> selectedIds = new ArrayList<>();
    private LinearLayout interestsLayout;
    private ImageView addInterestsImage;
    private TextView addInterestsDescriptionText;
    private ImageView addInterestsImageSmall;
    private ContinueButtonView continueButton;
    /**
     * Built with this activity when the instance is created; onDestroy unbinds it.
     */
    private Interests.Presenter presenter = new InterestsPresenter(this, new InterestsModel());
    protected View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interests);
        interestsLayout = findViewById(R.id.interests_list);
        addInterestsImage = findViewById(R.id.add_interests_image);
        addInterestsDescriptionText = findViewById(R.id.add_interests_description);
        addInterestsImageSmall = findViewById(R.id.add_interests_image_small);
        continueButton = findViewById(R.id.continue_button);
        // The delete handlers call remove on this list, so subclasses must return a modifiable
        // list.
        selectedIds = getSelectedIds();
        addInterestsImageSmall.setOnClickListener((view) -> {
            // Each add control sends a copy, so changes come back only through onActivityResult.
            InterestSelectionActivity.startMeForResult(this, new ArrayList<>(selectedIds));
        });
        addInterestsImage.setOnClickListener((view) -> {
            InterestSelectionActivity.startMeForResult(this, new ArrayList<>(selectedIds));
        });
        addInterestsDescriptionText.setOnClickListener((view) -> {
            InterestSelectionActivity.startMeForResult(this, new ArrayList<>(selectedIds));
        });
        presenter.loadSelectedInterests(selectedIds);
        loadingView = findViewById(R.id.loading_view);

        findViewById(R.id.image_back).setOnClickListener((view) -> {
            finish();
        });
        continueButton.setOnClickListener((view) -> onInterestsSelected(selectedIds));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == InterestSelectionActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> interests = data.getStringArrayListExtra(InterestSelectionActivity.INTEREST_ID_EXTRA);
                // A missing extra becomes an empty list rather than null, so later remove calls
                // and the reload have a list to work on.
                selectedIds = interests != null ? interests : new ArrayList<>();
                presenter.loadSelectedInterests(selectedIds);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unbind();
    }

    @Override
    public void onInterestsLoaded(List<InterestItem> interestItems) {
        // With no items, the large add image and text are shown for a first pick; once any item
        // exists, only the small add icon remains.
        addInterestsImage.setVisibility(interestItems.size() > 0 ? View.GONE : View.VISIBLE);
        addInterestsDescriptionText.setVisibility(interestItems.size() > 0 ? View.GONE : View.VISIBLE);
        addInterestsImageSmall.setVisibility(interestItems.size() > 0 ? View.VISIBLE : View.GONE);
        // More than two means at least three interests are needed to continue.
        continueButton.setEnabled(interestItems.size() > 2);
        // Cleared before repacking so rows from a previous load don't pile up.
        interestsLayout.removeAllViews();
        // Packing runs in the ViewUtils.onLaidOut callback and uses interestsLayout.getWidth() as
        // the width of one row.
        ViewUtils.onLaidOut(interestsLayout, () -> {
            Pair<InterestItem, Float> prevInterest = null;
            // A spare row, inflated only to borrow the text paint and paddings used for measuring;
            // it is never added to the layout.
            View interestParentView = View.inflate(this, R.layout.i_interest, null);
            TextView interestNameTextView = interestParentView.findViewById(R.id.interest_name_left_text);
            View interestLayout = interestParentView.findViewById(R.id.interest_name_left);
            int maxWidth = interestsLayout.getWidth();
            float leftPadding = ViewUtils.fromDp(getResources(), 16);
            // 16 dp on each side is added to every chip's width, converted to pixels by
            // ViewUtils.fromDp.
            float rightPadding = ViewUtils.fromDp(getResources(), 16);

            for (InterestItem interestItem : interestItems) {
                // Chip width is the measured name plus the chip layout's start and end padding
                // plus both 16 dp margins.
                float totalWidth = interestNameTextView.getPaint().measureText(interestItem.getName()) + interestLayout.getPaddingStart() + interestLayout.getPaddingEnd() + leftPadding + rightPadding;
                // prevInterest holds an item still waiting for a partner on its row, together with
                // its width.
                if (prevInterest == null) {
                    prevInterest = new Pair<>(interestItem, totalWidth);
                    continue;
                }
                // Example with a 1000 px row: widths 400 then 700 sum to 1100, so the 400 chip
                // gets a row alone and the 700 chip waits. A following 300 chip makes exactly
                // 1000, which fits, so 700 and 300 share a row. A chip wider than the row alone
                // still gets a single row.
                if ((prevInterest.second + totalWidth) > maxWidth) {
                    // needs to generate view.
                    interestsLayout.addView(generateSingleInterestView(prevInterest.first));
                    prevInterest = new Pair<>(interestItem, totalWidth);
                } else {
                    // possible two items.
                    interestsLayout.addView(generateDoubleInterestView(prevInterest.first, interestItem));
                    prevInterest = null;
                }
            }
            // A last item left without a partner, including a list of one, gets its own row.
            if (prevInterest != null) {
                interestsLayout.addView(generateSingleInterestView(prevInterest.first));
            }
        });
    }

    private View generateSingleInterestView(InterestItem interestItem) {
        View interestParentView = View.inflate(this, R.layout.i_interest, null);
        TextView interestNameTextView = interestParentView.findViewById(R.id.interest_name_left_text);
        View interestLayout = interestParentView.findViewById(R.id.interest_name_left);
        View interestLeftDelete = interestParentView.findViewById(R.id.interest_name_left_delete);
        // Removes the id, reloads the shown items and saves the new list through
        // SharedPrefer.setLandingInterests.
        interestLeftDelete.setOnClickListener((view) -> {
            selectedIds.remove(interestItem.getId());
            presenter.loadSelectedInterests(selectedIds);
            SharedPrefer.setLandingInterests(selectedIds);
        });
        interestLayout.setVisibility(View.VISIBLE);
        interestNameTextView.setText(interestItem.getName());
        return interestParentView;
    }

    /**
     * Supplies the ids shown at start; onCreate calls it once.
     */
    public abstract List<String> getSelectedIds();

    private View generateDoubleInterestView(InterestItem interestItem, InterestItem interestItem2) {
        View interestParentView = View.inflate(this, R.layout.i_interest, null);
        TextView interestNameTextView = interestParentView.findViewById(R.id.interest_name_left_text);
        View interestLayout = interestParentView.findViewById(R.id.interest_name_left);
        TextView interestNameSecondTextView = interestParentView.findViewById(R.id.interest_name_right_text);
        View interestSecondLayout = interestParentView.findViewById(R.id.interest_name_right);
        interestLayout.setVisibility(View.VISIBLE);
        interestNameTextView.setText(interestItem.getName());
        interestSecondLayout.setVisibility(View.VISIBLE);
        interestNameSecondTextView.setText(interestItem2.getName());

        View interestLeftDelete = interestParentView.findViewById(R.id.interest_name_left_delete);
        // Each side's delete control removes only the id of the item shown on that side.
        interestLeftDelete.setOnClickListener((view) -> {
            selectedIds.remove(interestItem.getId());
            presenter.loadSelectedInterests(selectedIds);
            SharedPrefer.setLandingInterests(selectedIds);
        });
        View interestRightDelete = interestParentView.findViewById(R.id.interest_name_right_delete);
        interestRightDelete.setOnClickListener((view) -> {
            selectedIds.remove(interestItem2.getId());
            presenter.loadSelectedInterests(selectedIds);
            SharedPrefer.setLandingInterests(selectedIds);
        });
        return interestParentView;
    }

    /**
     * Called from the continue button with the current selectedIds, including any additions and
     * deletions made on this screen.
     */
    public abstract void onInterestsSelected(List<String> selectedIds);
}
