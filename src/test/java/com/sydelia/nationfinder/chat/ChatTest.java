/*
 * Drives the chat screens end to end against the shared server: the conversation list, one
 * ChatActivity and UploadService, each built with Robolectric over accounts made through the app's
 * own EmigrantApi. Other people act either through direct API calls made with their token or
 * through otherPhone, a socket.io client that records what reaches it. Tests poll with waitFor,
 * which pumps the main looper, because results arrive from background Rx work and from socket
 * threads. Every socket a test opens goes into phones, so hangUp can close it.
 */
package com.sydelia.nationfinder.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.chat.list.Dialogs;
import com.sydelia.nationfinder.chat.list.DialogsAdapter;
import com.sydelia.nationfinder.chat.list.DialogsModel;
import com.sydelia.nationfinder.chat.list.DialogsPresenter;
import com.sydelia.nationfinder.main.SearchMainActivity;
import com.sydelia.nationfinder.model.item.AttachedItem;
import com.sydelia.nationfinder.model.item.ChatItem;
import com.sydelia.nationfinder.model.item.MessageItem;
import com.sydelia.nationfinder.model.requests.MessageRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.ui.activity.ImageActivity;
import com.sydelia.nationfinder.upload.UploadService;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.socket.client.IO;
import io.socket.client.Socket;

public class ChatTest extends AppTestBase {

    /**
     * Read when JUnit creates the instance for each test, which happens before dropSingletons
     * runs.
     */
    private final EmigrantApi api = EmigrantApplication.getEmigrantApi();
    /**
     * Sockets opened by otherPhone during the current test.
     */
    private final List<Socket> phones = new ArrayList<>();

    @After
    public void hangUp() {
        // The server serves every test of the run, so without this the other phones would stay
        // connected and keep their accounts online.
        for (Socket socket : phones) socket.close();
    }

    /** The other person's phone: a socket signed in with their token; "event payload" of what reaches it. */
    private Socket otherPhone(LoginResponse other, List<String> got) throws Exception {
        IO.Options options = new IO.Options();
        // The socket.io path of the server's push endpoint, not the library default.
        options.path = "/pubsub";
        // WebSocket only, with no long-polling fallback.
        options.transports = new String[]{"websocket"};
        Socket socket = IO.socket(SERVER.url(), options);
        // Sign-in is an "auth" event carrying the token, sent on every connect, so a reconnect
        // signs in again.
        socket.on("connect", a -> socket.emit("auth", other.getId()));
        // Each entry is the event name, a space and the first argument's string form, such as
        // "read_messages <accountId>". Callers pass a CopyOnWriteArrayList because the socket
        // thread writes to it while the test thread reads.
        for (String event : new String[]{"message", "read_messages", "typing"}) socket.on(event, a -> got.add(event + " " + a[0]));
        socket.connect();
        phones.add(socket);
        // Returns only once the server counts the account online, so events emitted next are not
        // sent before auth completes.
        waitFor(() -> SERVER.online(other.getAccountItem().getId()));
        return socket;
    }

    /** The chat with other, opened with the extra DialogsFragment and the profile screen pass. */
    private ChatActivity openChat(String token, LoginResponse other) {
        ChatItem item = new ChatItem();
        // The chat is keyed by the other person's account id.
        item.set_id(other.getAccountItem().getId());
        // The profile is fetched with the caller's token, as the caller sees it.
        item.setProfileItem(api.getProfileByAccountId(item.get_id(), token).blockingGet());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.CHAT_EXTRA, item);
        // setup() runs create, start, resume and visible, so the activity is on screen when
        // returned.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** A text whose attachments array is present but empty, as another client may send it. */
    private static MessageRequest textWithNoAttachments(String text) throws Exception {
        MessageRequest request = new MessageRequest(text);
        // Looked up by name, so renaming the field in MessageRequest makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field attachments = MessageRequest.class.getDeclaredField("attachments");
        attachments.setAccessible(true);
        attachments.set(request, new AttachedItem[0]);
        return request;
    }

    private static RecyclerView list(Activity activity, int id) {
        // null when the activity has no view with that id.
        return activity.findViewById(id);
    }

    /** The list row that shows text. */
    private static View row(View root, String text) {
        // The text must be shown under root, or find returns null and the climb fails. From the
        // matching TextView the loop climbs to the ancestor whose parent is a RecyclerView, which
        // is the row's item view.
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        // Depth-first in child order, matching the text exactly, so with two equal texts the one
        // earlier in the tree is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // null when nothing under view matches.
        return null;
    }

    private static void pull(View layout) {
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and meta state. These three
        // events are a 390-pixel downward drag at x 50 over 20 ms, which the test relies on to
        // start the layout's refresh.
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 50, 400, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void conversationsShowPartnersLiveUpdatesRefreshAndOpenChat() throws Exception {
        // Every account gets a fresh random email, so tests never share server users.
        LoginResponse me = signIn("Olena");
        String myId = me.getAccountItem().getId();
        LoginResponse taras = otherAccount("Taras"), ivan = otherAccount("Ivan"), petro = otherAccount("Petro");
        // Olena's token sends to Taras, so the list shows the message as her own; the empty
        // attachments array checks that such rows still render.
        api.sendMessage(taras.getAccountItem().getId(), me.getId(), textWithNoAttachments("Hello Taras")).blockingGet();
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        // Switching to the conversations tab loads the list and opens Olena's socket.
        main.findViewById(R.id.menu_chat).performClick();
        waitFor(() -> shownTexts(main).contains("Taras"));
        View tarasRow = row(main.getWindow().getDecorView(), "Taras");
        // Her own last message is prefixed with last_message_owner and a space.
        assertTrue(shownTexts(main).contains(main.getString(R.string.last_message_owner) + " Hello Taras"));
        // When the last message is hers, the read icon shows and the time text is filled in.
        assertEquals(View.VISIBLE, tarasRow.findViewById(R.id.read_icon).getVisibility());
        assertTrue(((TextView) tarasRow.findViewById(R.id.last_invite_time)).getText().length() > 0);
        // Ivan writes: the list hears it over the socket and shows it unread
        waitFor(() -> SERVER.online(myId));
        // Ivan writes only after Olena's socket is online, so the server can push the message
        // live; an incoming last message shows as name, colon and text.
        api.sendMessage(myId, ivan.getId(), new MessageRequest("Hi Olena")).blockingGet();
        waitFor(() -> shownTexts(main).contains("Ivan: Hi Olena"));
        View ivanRow = row(main.getWindow().getDecorView(), "Ivan");
        // INVISIBLE rather than GONE, so an unread row keeps the icon's space.
        assertEquals(View.INVISIBLE, ivanRow.findViewById(R.id.read_icon).getVisibility());
        // sent from elsewhere (no socket event here): shown after pulling
        api.sendMessage(petro.getAccountItem().getId(), me.getId(), new MessageRequest("Hey Petro")).blockingGet();
        // The drag goes to the refresh layout around the list, since that layout reads the
        // gesture.
        pull(main.findViewById(R.id.refresh_connections));
        waitFor(() -> shownTexts(main).contains("Petro"));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The earlier started intents were drained just above, so the next check sees only this
        // click's intent; a row opens the chat with startActivityForResult.
        row(main.getWindow().getDecorView(), "Ivan").performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The recorded intent is replayed into a real ChatActivity.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitFor(() -> shownTexts(chat).contains("Hi Olena"));
        // The partner's name shows in the chat too.
        assertTrue(shownTexts(chat).contains("Ivan"));
        // Taras's row shows a chat without a last message: no time, no read mark
        ChatItem bare = new ChatItem();
        // A ChatItem that has only an id and a profile has no last message.
        bare.set_id(taras.getAccountItem().getId());
        bare.setProfileItem(api.getProfileByAccountId(bare.get_id(), me.getId()).blockingGet());
        ((DialogsAdapter) list(main, R.id.connections_list).getAdapter()).setChatItems(new ArrayList<>(Collections.singletonList(bare)));
        // Setting the adapter's items directly bypasses the server; a row like this shows the
        // chat_list_created text in place of a message.
        waitFor(() -> shownTexts(main).contains(main.getString(R.string.chat_list_created)));
        tarasRow = row(main.getWindow().getDecorView(), "Taras");
        // With no last message the time text is empty, and the view is still present.
        assertEquals("", ((TextView) tarasRow.findViewById(R.id.last_invite_time)).getText().toString());
        assertEquals(View.INVISIBLE, tarasRow.findViewById(R.id.read_icon).getVisibility());
    }

    @Test
    public void anOlderListOfConversationsArrivingLastIsDropped() {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras");
        List<Runnable> answers = new ArrayList<>();
        List<Integer> shown = new ArrayList<>();
        // Work scheduled on Schedulers.io() runs in place on the calling thread, so each load's
        // request finishes inside loadChats.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Whatever is posted to the main-thread scheduler is stored as a Runnable in answers and
        // not run, so the test controls the delivery order.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.from(answers::add));
        try {
            DialogsPresenter presenter = new DialogsPresenter(new Dialogs.View() {
                public void onChatsLoaded(List<ChatItem> chatItems) {
                    shown.add(chatItems.size());
                }

                public void onChatsLoadError(Throwable e) {
                }
            }, new DialogsModel());
            // First load, before any message exists, so its answer holds 0 chats.
            presenter.loadChats();
            api.sendMessage(me.getAccountItem().getId(), taras.getId(), new MessageRequest("Hi")).blockingGet();
            // Second load, after Taras wrote, so its answer holds 1 chat.
            presenter.loadChats();
            // the newer answer reaches the main thread first
            answers.get(1).run();
            // The older answer runs last and must be ignored, so shown stays [1] and never becomes
            // [1, 0].
            answers.get(0).run();
            assertEquals(Arrays.asList(1), shown);
        } finally {
            // Reset in finally so later tests get the real schedulers even when an assertion
            // fails.
            RxJavaPlugins.setIoSchedulerHandler(null);
            RxAndroidPlugins.setMainThreadSchedulerHandler(null);
        }
    }

    @Test
    public void socketsCloseWhenTheirScreensGo() {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras");
        String myId = me.getAccountItem().getId();
        // Kept as a controller so the test can drive pause, resume and destroy.
        ActivityController<SearchMainActivity> main = Robolectric.buildActivity(SearchMainActivity.class).setup();
        main.get().findViewById(R.id.menu_chat).performClick();
        // Opening the chat tab brings Olena's account online on the server.
        waitFor(() -> SERVER.online(myId));
        // resumed, the list listens on a new socket; leaving the tab closes every one
        main.pause().resume();
        main.get().findViewById(R.id.menu_feed).performClick();
        // Olena is offline again only when every socket the tab opened, including the one from the
        // resume, is closed.
        waitFor(() -> !SERVER.online(myId));
        ChatItem item = new ChatItem();
        item.set_id(taras.getAccountItem().getId());
        // No profile attached here; the chat opens with the id alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.CHAT_EXTRA, item);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        waitFor(() -> SERVER.online(myId));
        // Destroying the chat must close its socket and take the account offline.
        chat.pause().stop().destroy();
        waitFor(() -> !SERVER.online(myId));
    }

    @Test
    public void historyLoadsAndOlderPagesLoadWhenScrollingBack() {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras");
        // Taras sends 25 messages, from m0, the oldest, to m24, the newest.
        for (int i = 0; i < 25; i++) api.sendMessage(me.getAccountItem().getId(), taras.getId(), new MessageRequest("m" + i)).blockingGet();
        ChatActivity chat = openChat(me.getId(), taras);
        RecyclerView list = list(chat, R.id.listMessages);
        // The first page holds 20 messages, the newest ones, since m24 is shown.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertTrue(shownTexts(chat).contains("m24"));
        // Reaching position 19, the last one loaded, fetches the remaining 5 older messages: 20 +
        // 5 = 25.
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        // Position 24 then holds the oldest, m0, so positions count back from the newest.
        waitFor(() -> shownTexts(chat).contains("m0"));
    }

    @Test
    public void olderPagesFollowOnWhileTheyType_aTextWithNoAttachmentsShows() throws Exception {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras");
        String myId = me.getAccountItem().getId();
        for (int i = 0; i < 24; i++) api.sendMessage(myId, taras.getId(), new MessageRequest("m" + i)).blockingGet();
        // The newest message, m24, carries an empty attachments array.
        api.sendMessage(myId, taras.getId(), textWithNoAttachments("m24")).blockingGet();
        // Taras's phone is connected so it can send typing; what it receives is not checked here.
        Socket phone = otherPhone(taras, new CopyOnWriteArrayList<>());
        ChatActivity chat = openChat(me.getId(), taras);
        RecyclerView list = list(chat, R.id.listMessages);
        waitFor(() -> shownTexts(chat).contains("m24"));
        waitFor(() -> SERVER.online(myId));
        // Taras types to Olena, and the typing row takes a list position, so 20 messages become 21
        // items.
        phone.emit("typing", myId);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Position 20 is now the last loaded message, and reaching it still loads the 5 older
        // ones: 25 messages plus the typing row make 26 items.
        list.scrollToPosition(20);
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(21);
        // With one extra row ahead of the messages, position p holds m(25 − p), so position 21
        // shows m4 where m3 would be without that row.
        waitFor(() -> shownTexts(chat).contains("m4"));
    }

    @Test
    public void aFailedSendLeavesTheSendButtonUsable() {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras");
        ChatActivity chat = openChat(me.getId(), taras);
        // Deleting Taras's account makes the next send fail on the server.
        api.deleteUser(taras.getId()).blockingGet();
        ((EditText) chat.findViewById(R.id.editText)).setText("Privit");
        chat.findViewById(R.id.sendIcon).performClick();
        // The failure shows the load_retry text.
        waitFor(() -> shownTexts(chat).contains(chat.getString(R.string.load_retry)));
        assertTrue(chat.findViewById(R.id.sendIcon).isClickable());
        // Full opacity, so the button is not left dimmed after the failure.
        assertEquals(1.0f, chat.findViewById(R.id.sendIcon).getAlpha(), 0);
    }

    @Test
    public void sentTextShowsIsStoredAndReachesTheOtherPhone_emptyTextIsNotSent() throws Exception {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras");
        List<String> got = new CopyOnWriteArrayList<>();
        otherPhone(taras, got);
        ChatActivity chat = openChat(me.getId(), taras);
        EditText text = chat.findViewById(R.id.editText);
        // A tap with empty text must send nothing.
        chat.findViewById(R.id.sendIcon).performClick();
        text.setText("Privit");
        chat.findViewById(R.id.sendIcon).performClick();
        // The field clears as soon as send is tapped, before the server answers.
        assertEquals("", text.getText().toString());
        // The payload's string form contains the text, so the other phone got the message live.
        waitFor(() -> got.stream().anyMatch(s -> s.startsWith("message") && s.contains("Privit")));
        waitFor(() -> shownTexts(chat).contains("Privit"));
        // Exactly one row, so the empty tap added none.
        assertEquals(1, list(chat, R.id.listMessages).getAdapter().getItemCount());
        List<MessageItem> stored = api.getMessages(me.getAccountItem().getId(), taras.getId()).blockingGet();
        // The server stored one message too, so the empty tap sent nothing.
        assertEquals(1, stored.size());
        assertEquals("Privit", stored.get(0).getBody().getText());
    }

    @Test
    public void photoIsPickedCroppedUploadedAndSent() throws Exception {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras");
        // Granted so the attach flow does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = openChat(me.getId(), taras);
        chat.findViewById(R.id.clipIcon).performClick();
        // The clip icon shows a MaterialDialog of attach options.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        // Measured and laid out by hand so the list has child views to click.
        items.measure(0, 0);
        items.layout(0, 0, 500, 500);
        // The first option starts an ACTION_PICK for a result.
        items.getChildAt(0).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40×30 PNG in the cache directory serves as the picked image and is returned as a file
        // Uri.
        File photo = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The pick result starts the crop screen for a result.
        Intent cropIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The crop screen's button is found by its text "Crop".
        find(crop.getWindow().getDecorView(), "Crop").performClick();
        // The crop screen's result code and intent are passed back to the chat as its activity
        // result.
        shadowOf(chat).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The loading view shows while the upload runs.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.loading_view).getVisibility());
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service start was only recorded; building the service and delivering start id 1 runs
        // the upload.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        RecyclerView list = list(chat, R.id.listMessages);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The loading view is INVISIBLE once the photo message is listed.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.loading_view).getVisibility());
        MessageItem sent = api.getMessages(me.getAccountItem().getId(), taras.getId()).blockingGet().get(0);
        // The attachment's src points under the server's /rest/uploads/ path, so the uploaded
        // file's location was sent.
        assertTrue(sent.getBody().getAttachments()[0].getSrc().startsWith(SERVER.url() + "/rest/uploads/"));
    }

    @Test
    public void secondPhotoStillUploadsWhenTheFirstFinishesBeforeIt() throws Exception {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Two uploads of the same file to Taras; each call records one service start.
        for (int i = 0; i < 2; i++) UploadService.uploadToMessage(RuntimeEnvironment.getApplication(), photo.getPath(), taras.getAccountItem().getId());
        // The first recorded start is delivered with start id 1.
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Polls up to 500 × 20 ms = 10 s until the first photo's message is stored, so the first
        // upload finishes before the second start arrives.
        for (int i = 0; i < 500 && api.getMessages(me.getAccountItem().getId(), taras.getId()).blockingGet().isEmpty(); i++) Thread.sleep(20);
        // The same service instance gets the second start, with id 2.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        // Robolectric marks the service stopped on any stopSelf call, whatever its id.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // as Android does: stopSelf() or stopSelf(2) ends the service, stopSelf(1) not after start 2
        if (shadowOf(service.get()).getStopSelfId() != 1) service.destroy();
        // Both uploads must broadcast UPLOAD_FINISH, so a stop after the first did not lose the
        // second.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> UploadService.UPLOAD_FINISH.equals(intent.getAction())).count() == 2);
        // Both messages also reach the server.
        assertEquals(2, api.getMessages(me.getAccountItem().getId(), taras.getId()).blockingGet().size());
    }

    @Test
    public void theirMessageArrivesAndIsRead_typingShowsAndHides_readReceiptsShow() throws Exception {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras");
        String myId = me.getAccountItem().getId();
        List<String> got = new CopyOnWriteArrayList<>();
        Socket phone = otherPhone(taras, got);
        ChatActivity chat = openChat(me.getId(), taras);
        RecyclerView list = list(chat, R.id.listMessages);
        waitFor(() -> SERVER.online(myId));
        // typing into an empty chat
        phone.emit("typing", myId);
        // Typing shows the "typing…" text.
        waitFor(() -> shownTexts(chat).contains("typing…"));
        // Advances the main looper's clock by 3 s; by then the typing row is expected to be gone,
        // leaving the list empty.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, list.getAdapter().getItemCount());
        // Taras writes to Olena while her chat is open.
        api.sendMessage(myId, taras.getId(), new MessageRequest("Are you there?")).blockingGet();
        waitFor(() -> shownTexts(chat).contains("Are you there?"));
        assertEquals(View.VISIBLE, row(list, "Are you there?").findViewById(R.id.read_icon).getVisibility());
        // Showing his message makes the chat report it read, which reaches Taras's phone as
        // read_messages with Olena's id.
        waitFor(() -> got.contains("read_messages " + myId));
        ((EditText) chat.findViewById(R.id.editText)).setText("Yes");
        chat.findViewById(R.id.sendIcon).performClick();
        waitFor(() -> shownTexts(chat).contains("Yes"));
        // Taras has not read her new message yet, so its read icon is GONE.
        assertEquals(View.GONE, row(list, "Yes").findViewById(R.id.read_icon).getVisibility());
        phone.emit("read_messages", myId);
        // Taras's read_messages event makes the icon visible without a reload.
        waitFor(() -> row(list, "Yes").findViewById(R.id.read_icon).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tappingARecycledImageRowShowingTextOpensNothing() {
        LoginResponse me = signIn("Olena"), taras = otherAccount("Taras");
        String myId = me.getAccountItem().getId();
        // The oldest message is an image attachment and 15 texts follow, giving 16 items with the
        // image at position 15.
        api.sendMessage(myId, taras.getId(), new MessageRequest(new AttachedItem("image", SERVER.url() + "/rest/photo.png"))).blockingGet();
        for (int i = 0; i < 15; i++) api.sendMessage(myId, taras.getId(), new MessageRequest("t" + i)).blockingGet();
        ChatActivity chat = openChat(me.getId(), taras);
        RecyclerView list = list(chat, R.id.listMessages);
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        list.scrollToPosition(15);
        // Waits until that row is bound, so there is a holder to click.
        waitFor(() -> list.findViewHolderForAdapterPosition(15) != null);
        list.findViewHolderForAdapterPosition(15).itemView.performClick();
        // This check consumes the ImageActivity start, so the final null check sees only later
        // starts.
        assertEquals(ImageActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // scrolling down hands the image row's view to text rows: tapping those opens nothing
        for (int step = 0; step < 200 && list.canScrollVertically(1); step++) {
            // Up to 200 steps of 20 px while the list can still scroll down; holders of rows
            // scrolled off are reused for text rows.
            list.scrollBy(0, 20);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Every row on screen except the image row is tapped.
                if (list.getChildAdapterPosition(list.getChildAt(i)) != 15) list.getChildAt(i).performClick();
            }
        }
        // No activity started, so a reused row keeps no image click.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}
