/*
 * Landing step where the user picks a city of birth and a current city of stay, each shown by name
 * and flag. On start the presenter loads both ids saved in preferences. Tapping a slot records
 * which slot is being edited and opens the city picker, and the picker's result is routed to the
 * presenter for that slot. The presenter saves the id and calls back here to fill the slot.
 * Continue opens the language step only once both slots show text.
 */
package com.sydelia.nationfinder.landing.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.chooser.city.CitySelectionActivity;
import com.sydelia.nationfinder.landing.language.LanguageLandingActivity;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.utils.Consts;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.SharedPrefer;
import com.sydelia.nationfinder.utils.view.ContinueButtonView;

public class CityLandingActivity extends BaseActivity implements CityLanding.View {
    /**
     * Prefix joined to each city's flag path to form the image address.
     */
    private static final String API_URL = Consts.IMAGE_ENDPOINT;

    private TextView staySearchText;
    private TextView birthSearchText;
    private ImageView cityOfStayImage;
    private ImageView cityOfBirthImage;

    private CityLanding.Presenter presenter;
    private ContinueButtonView continueButton;
    /**
     * Which slot the next picker result belongs to; it defaults to stay and is set by each slot's
     * click before the picker opens.
     */
    private CityType cityType = CityType.STAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_landing);
        presenter = new CityLandingPresenter(this, new CityLandingModel());
        View stayCityView = findViewById(R.id.city_of_stay_layout);
        View birthCityView = findViewById(R.id.city_of_birth_layout);
        cityOfStayImage = findViewById(R.id.city_of_stay_image);
        cityOfBirthImage = findViewById(R.id.city_of_birth_image);
        staySearchText = findViewById(R.id.city_of_stay_search_field);
        birthSearchText = findViewById(R.id.city_of_birth_search_field);
        continueButton = findViewById(R.id.continue_button);
        // A recreated screen keeps the slot a pending selection is for.
        if (savedInstanceState != null) {
            cityType = (CityType) savedInstanceState.getSerializable("cityType");
        }

        birthCityView.setOnClickListener(v -> {
            // Set before launching, because the result arrives later in onActivityResult and
            // carries no slot of its own.
            cityType = CityType.BIRTH;
            CitySelectionActivity.startMeForResult(this, SharedPrefer.getLandingCityBirth(), getString(R.string.landing_city_of_birth));
        });

        stayCityView.setOnClickListener(v -> {
            cityType = CityType.STAY;
            CitySelectionActivity.startMeForResult(this, SharedPrefer.getLandingCityStay(), getString(R.string.landing_current_city_to_stay));
        });

        findViewById(R.id.image_back).setOnClickListener(v -> finish());

        presenter.loadCities();

        continueButton.setOnClickListener(v -> startActivity(new Intent(this, LanguageLandingActivity.class)));

        // Runs before the asynchronous load answers, so continue starts from the fields as they
        // are now and is rechecked by each load callback.
        updateContinueButton();
    }

    private void updateContinueButton() {
        // Both name fields must have text, and only the two load callbacks below write them, so
        // continue waits until both cities have resolved.
        continueButton.setEnabled(staySearchText.getText().length() > 0 && birthSearchText.getText().length() > 0);
    }

    @Override
    public void onBirthCityLoaded(CityItem cityItem) {
        // Fills the birth slot with the city's name_country text and its flag, then rechecks
        // continue, since this slot may complete the pair.
        birthSearchText.setText(cityItem.getName_country());
        GlideApp.with(this).load(API_URL + cityItem.getFlagUrl()).fitCenter().into(cityOfBirthImage);
        updateContinueButton();
    }

    @Override
    public void onStayCityLoaded(CityItem cityItem) {
        staySearchText.setText(cityItem.getName_country());
        GlideApp.with(this).load(API_URL + cityItem.getFlagUrl()).fitCenter().into(cityOfStayImage);
        updateContinueButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only the city picker's request code is handled; a result without the city id extra
                // is ignored.
                case CitySelectionActivity.REQUEST_CODE:
                    String cityId = data.getStringExtra(CitySelectionActivity.CITY_ID_EXTRA);
                    if (cityId != null) {
                        // Any slot other than birth, including the default, is treated as stay.
                        if (cityType == CityType.BIRTH) {
                            presenter.selectBirthCity(cityId);
                        } else {
                            presenter.selectStayCity(cityId);
                        }
                    }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cityType", cityType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view and cancels any running lookup, so no callback reaches this destroyed
        // screen.
        presenter.unbind();
    }

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, CityLandingActivity.class));
    }

    private enum CityType {
        STAY,
        BIRTH
    }
}
