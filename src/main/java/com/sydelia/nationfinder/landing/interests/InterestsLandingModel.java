/*
 * Loads the interest items whose id is in the given list from the local database, lazily on
 * subscription, so the query runs on whatever scheduler the caller picks.
 */
package com.sydelia.nationfinder.landing.interests;

import com.sydelia.nationfinder.chooser.interest.Interests;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Single;

import java.util.List;

public class InterestsLandingModel implements Interests.Model {
    @Override
    public Single<List<InterestItem>> getInterests(List<String> ids) {
        return Single.fromCallable(() -> HelperFactory.getHelper().getInterestsDAO()
                .queryBuilder().where().in("id", ids).query());
    }
}
