/*
 * Declares the view, model and presenter contracts for the language picker: the presenter asks the
 * model for all or name-filtered languages and pushes each result list to the view.
 */
package com.sydelia.nationfinder.chooser.language;

import com.sydelia.nationfinder.model.item.LanguageItem;

import io.reactivex.Single;

import java.util.List;

public interface LanguageSelection {
    interface View {
        void onLanguagesLoaded(List<LanguageItem> list);
    }

    interface Model {
        Single<List<LanguageItem>> getAllLanguages();

        Single<List<LanguageItem>> filterLanguages(String query);
    }

    interface Presenter {
        void loadLanguages();

        void filterLanguages(String query);

        void unbind();
    }
}
