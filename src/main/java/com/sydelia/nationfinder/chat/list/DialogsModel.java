/*
 * Fetches the user's chats from the chat API, gives each one a profile and stores both in the
 * local database before returning the list. A profile comes from the stored account with the
 * chat's id, or from the profile API when none is stored. Each chat is saved with createOrUpdate,
 * but an account is saved only when none exists for its id.
 */
package com.sydelia.nationfinder.chat.list;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.ChatItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

public class DialogsModel implements Dialogs.Model {

    @Override
    public Single<List<ChatItem>> getChats() {
        return EmigrantApplication.getChatApi().getDialogs(AccountPrefs.getToken())
                .toObservable()
                .flatMapIterable(list -> list)
                .flatMapSingle(chatItem -> getProfileForChat(chatItem).map(profileItem -> {
                    chatItem.setProfileItem(profileItem);
                    return chatItem;
                }))
                .doOnNext(chatItem -> {
                    String id;
                    // The stored account is keyed by the profile's account id, or by the chat id
                    // when there is no profile.
                    if (chatItem.getProfileItem() != null) {
                        id = chatItem.getProfileItem().getAccountId();
                    } else {
                        id = chatItem.get_id();
                    }
                    // An account already stored is left as it is; only a new one is written.
                    if (HelperFactory.getHelper().getAccountDAO().queryForId(id) == null) {//if doesnt exist in db we add
                        AccountItem accountItem = new AccountItem();
                        accountItem.setId(id);
                        accountItem.setProfile(chatItem.getProfileItem());
                        HelperFactory.getHelper().getAccountDAO().createOrUpdate(accountItem);
                    }
                    HelperFactory.getHelper().getChatDAO().createOrUpdate(chatItem);
                }).toList();
    }

    private Single<ProfileItem> getProfileForChat(ChatItem item) {
        // Maybe.fromCallable completes empty when the lookup returns null, which switches to the
        // remote profile request.
        return Maybe.fromCallable(() -> HelperFactory.getHelper().getAccountDAO().queryForId(item.get_id()))
                .map(AccountItem::getProfile)
                .switchIfEmpty(EmigrantApplication.getEmigrantApi()
                        .getProfileByAccountId(item.get_id(), AccountPrefs.getToken()));
    }
}
