/*
 * Defines the chat list contract: the model yields all chats as one asynchronous Single, the
 * presenter loads and unbinds, and the view receives either the list or the error.
 */
package com.sydelia.nationfinder.chat.list;

import com.sydelia.nationfinder.model.item.ChatItem;

import io.reactivex.Single;

import java.util.List;

public interface Dialogs {

    interface Model {
        Single<List<ChatItem>> getChats();
    }

    interface Presenter {
        void loadChats();

        void unbind();
    }

    interface View {
        void onChatsLoaded(List<ChatItem> chatItems);

        void onChatsLoadError(Throwable e);
    }
}
