/*
 * Contract for showing chosen interests: the presenter loads the items for a list of ids through
 * the model's Single, and the view receives them until the presenter is unbound.
 */
package com.sydelia.nationfinder.chooser.interest;

import com.sydelia.nationfinder.model.item.InterestItem;

import io.reactivex.Single;

import java.util.List;

public interface Interests {
    interface View {
        void onInterestsLoaded(List<InterestItem> interestItems);
    }

    interface Presenter {
        void unbind();

        void loadSelectedInterests(List<String> selectedIds);
    }

    interface Model {
        Single<List<InterestItem>> getInterests(List<String> ids);
    }
}
