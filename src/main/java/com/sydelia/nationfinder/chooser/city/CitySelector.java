/*
 * Contract for the city picker: the model returns cities for a query as a Single, the presenter
 * runs searches between bind and unbind, and the view receives each list.
 */
package com.sydelia.nationfinder.chooser.city;

import com.sydelia.nationfinder.model.item.CityItem;

import io.reactivex.Single;

import java.util.List;

public interface CitySelector {
    interface View {
        void onCitiesLoaded(List<CityItem> cityItems);
    }

    interface Presenter {
        void unbind();

        void onSearchCities(String query);

        void bind();
    }

    interface Model {
        Single<List<CityItem>> getCities(String query);
    }
}
