/*
 * Loads the chat list on the IO scheduler and hands the result or error to the view on the main
 * thread, but only while a view is bound. Between bindSocket and unbindSocket, every new-message
 * or read event from the socket reloads the whole list. unbind releases the socket, cancels
 * pending work and drops the view.
 */
package com.sydelia.nationfinder.chat.list;

import com.sydelia.nationfinder.utils.SocketIOUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nullable;

public class DialogsPresenter implements Dialogs.Presenter {
    /**
     * Set to null by unbind; every callback checks it first.
     */
    @Nullable
    private Dialogs.View view;
    private Dialogs.Model model;
    private Disposable chatsDisposable = Disposables.empty();
    private Disposable deleteDisposable = Disposables.empty();
    private SocketIOUtil socketIOUtil = new SocketIOUtil();
    private Disposable socketIODisposable = Disposables.empty();

    public DialogsPresenter(Dialogs.View view, Dialogs.Model model) {
        this.view = view;
        this.model = model;

    }

    public void bindSocket() {
        // Drops any earlier subscription so repeated resumes do not stack reloads.
        socketIODisposable.dispose();
        try {
            socketIOUtil.initMessageListener();
        } catch (NoSuchAlgorithmException | KeyManagementException | URISyntaxException e) {
            // Setup errors are only printed; the subscription below is still made.
            e.printStackTrace();
        }
        // Either subject firing reloads the full list; errors from the merged stream are ignored.
        socketIODisposable = Observable.merge(socketIOUtil.getMessageItemPublishSubject(), socketIOUtil.getReadPublishSubject())
                .subscribeOn(Schedulers.io())
                .subscribe(serializable -> {
                    loadChats();
                }, Functions.emptyConsumer());
    }

    public void unbindSocket() {
        socketIODisposable.dispose();
    }

    @Override
    public void loadChats() {
        // Cancels a load still running, so an older list cannot arrive after a newer one.
        chatsDisposable.dispose();
        chatsDisposable = model.getChats()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatItems -> {
                    if (view != null) {
                        view.onChatsLoaded(chatItems);
                    }
                }, e -> {
                    if (view != null) {
                        view.onChatsLoadError(e);
                    }
                });

    }

    @Override
    public void unbind() {
        // Closes the socket helper; bindSocket later calls initMessageListener on the same helper
        // again.
        socketIOUtil.onDestroy();
        chatsDisposable.dispose();
        deleteDisposable.dispose();
        // After this, results from loads still running are dropped.
        this.view = null;
    }
}
