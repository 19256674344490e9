package com.sydelia.nationfinder.chat;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.MessageItem;
import com.sydelia.nationfinder.model.requests.MessageRequest;
import com.sydelia.nationfinder.utils.AccountPrefs;

import io.reactivex.Single;

import java.util.List;

public class ChatModel implements Chat.Model {

    /**
     * Connection-created events dropped so far: the server's offsets count them, the shown list
     * does not.
     */
    private int droppedEvents;

    @Override
    public Single<List<MessageItem>> getMessages(String id) {
        // Connection-created event items are dropped and counted, so only messages reach the view.
        // If every item is an event, the list is empty.
        return EmigrantApplication.getEmigrantApi().getMessages(id, AccountPrefs.getToken()).toFlowable().flatMapIterable(list -> list).filter(this::isMessage).toList();
    }

    @Override
    public Single<MessageItem> sendMessage(String id, String text) {
        return EmigrantApplication.getEmigrantApi().sendMessage(id, AccountPrefs.getToken(), new MessageRequest(text));
    }

    @Override
    public Single<List<MessageItem>> requestMessages(String id, int offset) {
        // Page size is fixed at 20. The same event filter applies, so a page may hold fewer than
        // 20 items; the offset of shown messages is moved past the events dropped before.
        return EmigrantApplication.getEmigrantApi().getMessagesHistory(id, offset + droppedEvents, 20, AccountPrefs.getToken()).toFlowable().flatMapIterable(list -> list).filter(this::isMessage).toList();
    }

    private boolean isMessage(MessageItem item) {
        if ("event_connection_created".equals(item.getType())) {
            droppedEvents++;
            return false;
        }
        return true;
    }
}
