/*
 * Base screen for picking languages, where subclasses supply the initially selected ids and
 * receive the selection when continue is pressed. Typing in the search field asks the presenter
 * for a filtered list, and each result replaces the adapter's rows while the selected ids carry
 * over between lists. The continue button's enabled state is recomputed from the adapter's ids
 * after each load and after taps made with an empty search field. The presenter is unbound in
 * onDestroy.
 */
package com.sydelia.nationfinder.chooser.language;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.utils.InputUtils;
import com.sydelia.nationfinder.utils.SharedPrefer;
import com.sydelia.nationfinder.utils.view.ContinueButtonView;

import java.util.List;

public abstract class LanguageSelectionActivity extends BaseActivity implements LanguageSelection.View {
    private LanguageSelection.Presenter presenter = new LanguageSelectionPresenter(this, new LanguageSelectionModel());

    private ContinueButtonView continueButton;

    private LanguageSelectionAdapter adapter;
    private EditText searchField;
    private View contentView, stepLayout;
    private TextView stepTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_landing);

        stepTitle = findViewById(R.id.step_title);
        stepLayout = findViewById(R.id.step_layout);
        continueButton = findViewById(R.id.continue_button);
        stepTitle.setVisibility(needStepTitle() ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.image_back).setOnClickListener((v) -> finish());
        RecyclerView languageList = findViewById(R.id.languageList);
        languageList.setVerticalScrollBarEnabled(false);
        languageList.setHorizontalScrollBarEnabled(false);
        searchField = findViewById(R.id.searchField);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LanguageSelectionAdapter((languageItem) -> {
            // Clearing the search text fires onTextChanged, which re-runs the filter with an empty
            // query; the button state is then refreshed in onLanguagesLoaded.
            if (searchField.getText().length() != 0) {
                searchField.setText("");
            } else {
                continueButton.setEnabled(adapter.collectSelectedIds().size() > 0);
            }
            InputUtils.closeKeyboard(this, searchField);
        });
        // The adapter keeps this exact list and adds or removes ids in it on taps, so the list a
        // subclass returns must be mutable.
        adapter.setSelectedIds(getSelectedLanguages());
        languageList.setAdapter(adapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new query; the presenter disposes the previous request,
                // which can also be the initial full load, so only the latest text's result
                // reaches the adapter.
                presenter.filterLanguages(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        continueButton.setOnClickListener((v) -> onLanguagesSelected(adapter.collectSelectedIds()));
        contentView = findViewById(R.id.content_view);
        // Hide the step indicator while the soft keyboard covers a large part of the screen
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            int screenHeight = contentView.getRootView().getHeight();
            int keypadHeight = screenHeight - r.bottom;
            // Example: with a 2000 px root view and a visible frame ending at 1200, the keypad
            // height is 800, which is above the 300 px threshold, so the step layout is hidden.
            if (keypadHeight > screenHeight * 0.15) {
                stepLayout.setVisibility(View.GONE);
            } else {
                stepLayout.setVisibility(View.VISIBLE);
            }
        });
        presenter.loadLanguages();
        // Enables the button before the load finishes when stored preferences already hold
        // selections; onLanguagesLoaded then recomputes it from the adapter.
        if (SharedPrefer.getSelectedLanguages().size() > 0) {
            continueButton.setEnabled(true);
        }
    }

    @Override
    public void onLanguagesLoaded(List<LanguageItem> list) {
        adapter.setLanguages(list);
        // Recomputed here because the ids come from getSelectedLanguages before any rows exist.
        continueButton.setEnabled(adapter.collectSelectedIds().size() > 0);
    }

    /**
     * Receives the adapter's live id list when continue is clicked.
     */
    public abstract void onLanguagesSelected(List<String> selectedLanguages);

    /**
     * Read once in onCreate to seed the adapter's selection.
     */
    public abstract List<String> getSelectedLanguages();

    /**
     * Subclasses override this to hide the step title, which stays INVISIBLE rather than GONE so
     * the layout keeps its space.
     */
    public boolean needStepTitle() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any pending query and detaches this view so late results are ignored.
        presenter.unbind();
    }
}
