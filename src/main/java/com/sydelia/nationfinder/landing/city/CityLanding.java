/*
 * Contract for the city screen: the presenter fetches cities by id through the model and hands
 * each one back to the view as the birth city or the stay city.
 */
package com.sydelia.nationfinder.landing.city;

import com.sydelia.nationfinder.model.item.CityItem;

import io.reactivex.Single;

public interface CityLanding {

    interface View {

        void onBirthCityLoaded(CityItem cityItem);

        void onStayCityLoaded(CityItem cityItem);
    }

    interface Presenter {

        void loadCities();

        void selectStayCity(String cityId);

        void selectBirthCity(String cityId);

        void unbind();
    }

    interface Model {

        Single<CityItem> getCityById(String cityId);
    }
}
