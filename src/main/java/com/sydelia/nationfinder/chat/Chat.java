/*
 * Groups the contracts of the chat screen. The view calls the presenter. The presenter subscribes
 * to the model's single-result requests and reports back through the view callbacks, each success
 * paired with an error callback. Older messages are paged by offset. bind and unbind bracket the
 * live socket subscriptions for one chat id.
 */
package com.sydelia.nationfinder.chat;

import com.sydelia.nationfinder.model.item.MessageItem;

import io.reactivex.Single;

import java.util.List;

public interface Chat {

    interface Presenter {

        void requestMessages(String id, int offset);

        void initList(String id);

        void sendMessage(String id, String text);

        void bind(String chatId);

        void unbind();

        void emitTyping(String chatId);
    }

    interface Model {

        Single<List<MessageItem>> getMessages(String id);

        Single<List<MessageItem>> requestMessages(String id, int offset);

        Single<MessageItem> sendMessage(String id, String text);
    }

    interface View {

        void onMessagesLoaded(List<MessageItem> items);

        void onMessagesRequestedError(Throwable e);

        void onMessagesLoadError(Throwable e);

        void onMessagesRequested(List<MessageItem> items);

        void onMessageSendError(Throwable e);

        void onMessageSend(MessageItem messageItem);

        void onMessageIncome(MessageItem messageItem);

        void showTyping();

        void markAllRead();
    }
}
