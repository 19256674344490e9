/*
 * Looks up a city by id in the local DAO lazily, so the query runs on whatever scheduler the
 * subscriber chooses.
 */
package com.sydelia.nationfinder.landing.city;

import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Single;

public class CityLandingModel implements CityLanding.Model {
    @Override
    public Single<CityItem> getCityById(String cityId) {
        return Single.fromCallable(() -> HelperFactory.getHelper().getCityDAO().queryForId(cityId));
    }
}
