/*
 * Passes each query unchanged, null included, to the shared CityRepository instance and returns
 * its Single of cities.
 */
package com.sydelia.nationfinder.chooser.city;

import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.repository.CityRepository;

import io.reactivex.Single;

import java.util.List;

public class CitySelectorModel implements CitySelector.Model {

    @Override
    public Single<List<CityItem>> getCities(String query) {
        return CityRepository.getInstance().searchCities(query);
    }
}
