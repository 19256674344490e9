/*
 * Holds one Socket.IO connection to the messaging server and turns its events into RxJava streams.
 * initMessageListener replaces any earlier socket, sets up a websocket-only transport on the
 * "/pubsub" path, registers the listeners and connects. On each connect event the account token is
 * sent as "auth". Incoming "message" payloads become MessageItem objects, and "typing" and
 * "read_messages" payloads are passed on as room strings, each through its own PublishSubject.
 * emit sends a command only while connected, and onDestroy tears the connection down.
 */
package com.sydelia.nationfinder.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.sydelia.nationfinder.model.item.MessageItem;

import io.reactivex.subjects.PublishSubject;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class SocketIOUtil {

    private static final String TAG = "SocketIOUtil";
    public static final String COMMAND_TYPING = "typing";
    public static final String COMMAND_READ = "read_messages";


    private Socket socket;
    /**
     * A PublishSubject passes on only items that arrive after a subscriber joins, so earlier
     * events are lost. Items are emitted on whatever thread calls the listener.
     */
    private PublishSubject<MessageItem> messageItemPublishSubject = PublishSubject.create();
    private PublishSubject<String> typingPublishSubject = PublishSubject.create();
    private PublishSubject<String> readPublishSubject = PublishSubject.create();

    private Emitter.Listener onConnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            // Runs on every connect event, so the token is sent again after each reconnect. The
            // auth_success and auth_failed listeners only log.
            socket.emit("auth", AccountPrefs.getToken());
            Log.d(TAG, "onConnect");
        }
    };

    private Emitter.Listener onAuthSuccess = objects -> {
        Log.d(TAG, "onAuthSuccess");
    };

    private Emitter.Listener onAuthFailed = objects -> {
        Log.d(TAG, "onAuthFailed");

    };

    private Emitter.Listener onDisconnect = objects -> {
        Log.d(TAG, "onDisconnect");
    };

    private Emitter.Listener onConnectError = objects -> {
        Log.d(TAG, "onConnectError");
    };

    private Emitter.Listener onMessageReceive = args -> {
        Log.d(TAG, "message: " + args[0]);
        // The payload must be a JSONObject; it is turned back into a string and mapped to
        // MessageItem by Gson. Any other payload type makes the cast throw inside the listener.
        JSONObject data = (JSONObject) args[0];
        MessageItem message = new Gson().fromJson(data.toString(), MessageItem.class);
        messageItemPublishSubject.onNext(message);
    };

    private Emitter.Listener onTypingReceived = args -> {
        // The first argument is taken as the room number string; read events below are handled the
        // same way.
        String roomNumber = (String) args[0];
        typingPublishSubject.onNext(roomNumber);
    };

    private Emitter.Listener onReadReceive = args -> {
        String roomNumber = (String) args[0];
        readPublishSubject.onNext(roomNumber);
    };

    public PublishSubject<MessageItem> getMessageItemPublishSubject() {
        return messageItemPublishSubject;
    }

    public void initMessageListener() throws NoSuchAlgorithmException, KeyManagementException, URISyntaxException {
        // A socket of an earlier call is disconnected before it is replaced.
        if (socket != null) {
            socket.disconnect();
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        IO.Options options = new IO.Options();
        options.callFactory = client;
        options.webSocketFactory = client;
        options.path = "/pubsub";
        // Only the websocket transport is allowed, so no HTTP long-polling is tried.
        options.transports = new String[]{"websocket"};

        socket = IO.socket(Consts.server("https://api.messaging.example"), options);
        socket.on("connect", onConnect);
        socket.on("disconnect", onDisconnect);
        socket.on("connect_error", onConnectError);
        // A timeout is handled by the same listener as a connection error.
        socket.on("connect_timeout", onConnectError);
        socket.on("auth_success", onAuthSuccess);
        socket.on("auth_failed", onAuthFailed);
        socket.on("message", onMessageReceive);
        socket.on("typing", onTypingReceived);
        socket.on("read_messages", onReadReceive);
        socket.connect();
    }

    /**
     * Disconnects the socket and removes its listeners. Only the message stream is completed;
     * subscribers to the typing and read streams receive no completion.
     */
    public void onDestroy() {
        // A completed PublishSubject passes on no further items, so this instance's message stream
        // stays finished even if initMessageListener is called again.
        messageItemPublishSubject.onComplete();
        if (socket != null) {
            socket.disconnect();
            // off() with no arguments removes all listeners registered on this socket.
            socket.off();
        }
    }

    public void emit(String command, String jsonObjectString) {
        // A command sent while there is no socket, or while it is not connected, is dropped, not
        // queued.
        if (socket != null && socket.connected()) {
            socket.emit(command, jsonObjectString);
        }
    }

    public PublishSubject<String> getTypingPublishSubject() {
        return typingPublishSubject;
    }

    public PublishSubject<String> getReadPublishSubject() {
        return readPublishSubject;
    }
}
