package com.sydelia.nationfinder.chat;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.MessageItem;
import com.sydelia.nationfinder.model.requests.MessageRequest;
import com.sydelia.nationfinder.utils.AccountPrefs;

import io.reactivex.Single;

import java.util.List;

public class ChatModel implements Chat.Model {

    @Override
    public Single<List<MessageItem>> getMessages(String id) {
        // Connection-created event items are dropped, so only messages reach the view. If every
        // item is an event, the list is empty.
        return EmigrantApplication.getEmigrantApi().getMessages(id, AccountPrefs.getToken()).toFlowable().flatMapIterable(list -> list).filter(item -> !"event_connection_created".equals(item.getType())).toList();
    }

    @Override
    public Single<MessageItem> sendMessage(String id, String text) {
        return EmigrantApplication.getEmigrantApi().sendMessage(id, AccountPrefs.getToken(), new MessageRequest(text));
    }

    @Override
    public Single<List<MessageItem>> requestMessages(String id, int offset) {
        // Page size is fixed at 20. The same event filter applies, so a page may hold fewer than
        // 20 items.
        return EmigrantApplication.getEmigrantApi().getMessagesHistory(id, offset, 20, AccountPrefs.getToken()).toFlowable().flatMapIterable(list -> list).filter(item -> !"event_connection_created".equals(item.getType())).toList();
    }
}
