/*
 * Connects the chat view to the REST model and to the socket. One-shot loads and sends run on the
 * io scheduler and report on the main thread. bind subscribes to socket streams of incoming
 * messages, typing and read events, each filtered to one chat. Every callback checks view for null
 * before using it. unbind disposes all subscriptions together with the socket. A disposed
 * CompositeDisposable disposes anything added later, so loads or sends started after unbind never
 * report back.
 */
package com.sydelia.nationfinder.chat;

import com.sydelia.nationfinder.repository.ChatNotificationsRepository;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.SocketIOUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class ChatPresenter implements Chat.Presenter {

    private Chat.View view;
    private Chat.Model model;
    private SocketIOUtil socketIOUtil = new SocketIOUtil();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Empty placeholders let requestMessages and unbind call dispose before any real subscription
     * exists.
     */
    private Disposable requestDisposable = Disposables.empty();
    private Disposable incomeDisposable = Disposables.empty();
    private Disposable typeDisposable = Disposables.empty();
    private Disposable readDisposable = Disposables.empty();

    public ChatPresenter(Chat.View view, Chat.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void initList(String id) {
        compositeDisposable.add(model.getMessages(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((items) -> {
                    if (view != null) {
                        view.onMessagesLoaded(items);
                        // The chat notifications repository is refreshed once the first messages
                        // reach the view.
                        ChatNotificationsRepository.getInstance().refresh();
                    }
                },(e) -> {
                    if(view != null) {
                        view.onMessagesLoadError(e);
                    }
                }));
    }

    @Override
    public void sendMessage(String id, String text) {
        compositeDisposable.add(model.sendMessage(id, text).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((item) -> {
            if(view != null) {
                view.onMessageSend(item);
            }
        }, (e -> {
            if(view != null) {
                view.onMessageSendError(e);
            }
        })));
    }

    @Override
    public void requestMessages(String id, int offset) {
        // Cancels the previous page request, so only the latest offset's result reaches the view.
        requestDisposable.dispose();
        requestDisposable = model.requestMessages(id, offset).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((items) -> {
                    if(view != null) {
                        view.onMessagesRequested(items);
                    }
                }, (e) -> {
                    if(view != null) {
                        view.onMessagesRequestedError(e);
                    }
                });
    }

    @Override
    public void bind(String id) {
        try {
            // If this throws one of the caught exceptions, none of the three subscriptions is
            // made, and the empty placeholders remain for unbind.
            socketIOUtil.initMessageListener();
            incomeDisposable = socketIOUtil.getMessageItemPublishSubject().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((item)-> {
                        // Accepts only messages addressed to the current account and sent from the
                        // bound id. Each one is marked read locally, and read_messages is emitted
                        // for the chat.
                        if(item.getTo().equals(AccountPrefs.getId())) {
                            if(item.getFrom().equals(id)) {
                                item.setRead(true);
                                if(view != null) {
                                    view.onMessageIncome(item);
                                }
                                socketIOUtil.emit("read_messages", id);
                                ChatNotificationsRepository.getInstance().refresh();
                            }
                        }
                    }, (e) -> {
                    });
            typeDisposable = socketIOUtil.getTypingPublishSubject().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((s) -> {
                        // The typing stream emits ids; only events for the bound id show the
                        // indicator.
                        if(s.equals(id)) {
                            if (view != null)
                                view.showTyping();
                        }
                    }, (e) -> {});
            readDisposable = socketIOUtil.getReadPublishSubject().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((s) -> {
                        // Only read events for the bound id mark the adapter's messages read.
                        if (s.equals(id)) {
                            if (view != null) {
                                view.markAllRead();
                            }
                        }
                    }, (e) -> {});
        } catch (NoSuchAlgorithmException | KeyManagementException | URISyntaxException ignored) {
        }
    }

    @Override
    public void unbind() {
        // The socket is shut down first, then every subscription is disposed.
        socketIOUtil.onDestroy();
        compositeDisposable.dispose();
        requestDisposable.dispose();
        incomeDisposable.dispose();
        typeDisposable.dispose();
        readDisposable.dispose();
    }

    @Override
    public void emitTyping(String chatId) {
        // Emitted on every call; the activity calls this on each text change.
        socketIOUtil.emit("typing", chatId);
    }
}
