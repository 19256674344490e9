/*
 * Wraps language reads from the shared database helper in lazy Singles: one returns the DAO's full
 * language list, the other returns the languages whose name contains the query text.
 */
package com.sydelia.nationfinder.chooser.language;

import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Single;

import java.util.List;

public class LanguageSelectionModel implements LanguageSelection.Model {
    @Override
    public Single<List<LanguageItem>> getAllLanguages() {
        return Single.fromCallable(() -> HelperFactory.getHelper().getLanguagesDAO().getAllLanguages());
    }

    @Override
    public Single<List<LanguageItem>> filterLanguages(String query) {
        // A null query returns all rows unfiltered; an empty query builds the pattern %% and so
        // matches any non-null name.
        if (query != null) {
            return Single.fromCallable(() -> HelperFactory.getHelper().getLanguagesDAO().
                    queryBuilder().where().like("name", "%" + query + "%").query());
        } else {
            return Single.fromCallable(() -> HelperFactory.getHelper().getLanguagesDAO().queryBuilder().query());
        }
    }
}
