/*
 * Contract for the interest picker: the model yields all interests as a Single, the presenter
 * loads them until unbind, and the view receives the list.
 */
package com.sydelia.nationfinder.chooser.interest;

import com.sydelia.nationfinder.model.item.InterestItem;

import io.reactivex.Single;

import java.util.List;

public interface InterestSelector {
    interface View {
        void onInterestsLoaded(List<InterestItem> interestItems);
    }

    interface Presenter {
        void unbind();

        void loadInterests();
    }

    interface Model {
        Single<List<InterestItem>> getInterests();
    }
}
