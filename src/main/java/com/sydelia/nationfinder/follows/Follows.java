/*
 * Model-view-presenter contract for the follows screen. The view asks the presenter to load pages
 * or remove a follow, the presenter runs the model's Rx calls, and each outcome comes back through
 * the View callbacks until unbind.
 */
package com.sydelia.nationfinder.follows;

import com.sydelia.nationfinder.model.item.AccountItem;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface Follows {

    interface Model {
        Single<List<AccountItem>> getFollows(int skip, int limit);

        Completable removeFollow(String accountId);
    }

    interface Presenter {
        void loadFollows(int skip, int limit);

        void unbind();

        void removeFollow(String accountId);
    }

    interface View {
        /**
         * skip is the requested offset, passed back so the view can tell a first page (0) from
         * later pages.
         */
        void onFollowsLoaded(int skip, List<AccountItem> items);

        void onFollowsLoadError(Throwable throwable);

        void onFollowRemoved(String accountId);

        void onFollowRemoveError(Throwable throwable);
    }
}
