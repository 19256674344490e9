/*
 * Reads all stored interests through the DAO from HelperFactory. fromCallable defers the query
 * until subscription, so it runs on whatever scheduler the subscriber chooses.
 */
package com.sydelia.nationfinder.chooser.interest;

import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Single;

import java.util.List;

public class InterestSelectionModel implements InterestSelector.Model {

    @Override
    public Single<List<InterestItem>> getInterests() {
        return Single.fromCallable(() -> HelperFactory.getHelper().getInterestsDAO().getAllInterests());
    }
}
