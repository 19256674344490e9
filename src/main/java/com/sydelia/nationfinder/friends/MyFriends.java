/*
 * Splits the friends screen into view, model and presenter: the presenter calls the model and
 * reports each outcome to the view's matching callback.
 */
package com.sydelia.nationfinder.friends;

import com.sydelia.nationfinder.model.item.AccountItem;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface MyFriends {

    interface View {

        /**
         * skip echoes the requested offset so the view knows where the page goes.
         */
        void onFriendsLoaded(int skip, List<AccountItem> friends);

        void onFriendsLoadError(Throwable error);

        void onFriendRemoved(String accountId);

        void onFriendRemoveError(Throwable error);
    }

    interface Model {

        Single<List<AccountItem>> getFriends(int skip, int limit);

        Completable removeFriend(String accountId);
    }

    interface Presenter {

        void loadFriends(int skip, int limit);

        void removeFriend(String accountId);

        void unbind();
    }
}
