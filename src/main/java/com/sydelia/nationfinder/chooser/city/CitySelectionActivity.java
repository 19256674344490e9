/*
 * Lets the user pick one city from a searchable list and returns the choice to the caller as the
 * activity result. The caller's current city id and a title arrive as intent extras, and the
 * current id pre-checks its row. Binding the presenter in onCreate starts an unfiltered load while
 * the search field is disabled and a loading view is shown. After that, each text change runs a
 * new search whose results replace the adapter's list. Picking the current city again ends with
 * RESULT_CANCELED, and any other city ends with RESULT_OK and its id.
 */
package com.sydelia.nationfinder.chooser.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.model.item.CityItem;

import java.util.List;
import java.util.Objects;

public class CitySelectionActivity extends BaseActivity implements CitySelector.View {
    /**
     * Used only by the Activity overload of startMeForResult; the Fragment overload takes the
     * caller's code.
     */
    public static final int REQUEST_CODE = 5;
    public static final String TITLE_EXTRA = "TITLE_EXTRA";
    public static final String CITY_ID_EXTRA = "CITY_ID_EXTRA";
    /**
     * Created with the instance, before onCreate; the method reference calls back only after a row
     * is tapped.
     */
    private CityAdapter adapter = new CityAdapter(this::onCitySelected);
    private CitySelector.Presenter presenter;
    private EditText searchText;
    private String selectedCityId;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_selection);
        selectedCityId = getIntent().getStringExtra(CITY_ID_EXTRA);
        loadingView = findViewById(R.id.loading_layout);

        String title = getIntent().getStringExtra(TITLE_EXTRA);
        TextView titleView = findViewById(R.id.city_search_title);
        titleView.setText(title);

        // Pre-checks the caller's current city before any data has arrived.
        adapter.setSelectedId(selectedCityId);
        presenter = new CitySelectorPresenter(this, new CitySelectorModel());

        RecyclerView recyclerView = findViewById(R.id.search_result);
        searchText = findViewById(R.id.city_search_field);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        loadingView.setVisibility(View.VISIBLE);
        // Stays disabled until onCitiesLoaded, so nothing can be typed before the first list is
        // shown.
        searchText.setEnabled(false);

        presenter.bind();
        // Each keystroke starts a new search, and the presenter drops the previous request so
        // results for older text are not shown.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                presenter.onSearchCities(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(R.id.image_back).setOnClickListener((view) -> {
            finish();
        });
    }

    void onCitySelected(String cityId) {
        // Objects.equals also treats two null ids as equal, so reselecting with no current city
        // cancels too.
        if (Objects.equals(selectedCityId, cityId)) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra(CITY_ID_EXTRA, cityId);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onCitiesLoaded(List<CityItem> cityItems) {
        // Runs for every later search result as well; enabling the field and hiding the loading
        // view then change nothing.
        searchText.setEnabled(true);
        adapter.setCityItems(cityItems);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view and cancels any pending search, so no result reaches a destroyed
        // activity.
        presenter.unbind();
    }

    public static void startMeForResult(Activity activity, @Nullable String currentCity, String title) {
        Intent intent = new Intent(activity, CitySelectionActivity.class);
        intent.putExtra(CITY_ID_EXTRA, currentCity);
        intent.putExtra(TITLE_EXTRA, title);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The result goes to the fragment's onActivityResult with the requestCode given here.
     */
    public static void startMeForResult(Fragment fragment, @Nullable String currentCity, String title, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CitySelectionActivity.class);
        intent.putExtra(CITY_ID_EXTRA, currentCity);
        intent.putExtra(TITLE_EXTRA, title);
        fragment.startActivityForResult(intent, requestCode);
    }
}
