/*
 * Builds a lazy Single that, when subscribed, asks the shared database helper's interests DAO for
 * every row whose id is in the given list.
 */
package com.sydelia.nationfinder.chooser.interest;

import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Single;

import java.util.List;

public class InterestsModel implements Interests.Model {
    @Override
    public Single<List<InterestItem>> getInterests(List<String> ids) {
        return Single.fromCallable(() -> HelperFactory.getHelper().getInterestsDAO().queryBuilder().where().in("id", ids)
                .query());
    }
}
