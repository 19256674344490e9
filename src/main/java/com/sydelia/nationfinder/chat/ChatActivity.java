/*
 * Shows one chat conversation. It reads the chat passed in the launch intent, binds the presenter
 * to its id for live socket events, loads the first messages and sends typed text. The presenter
 * reports back through the Chat.View callbacks, which feed the MessageAdapter. Photos go from the
 * gallery or the camera through a square crop to UploadService. The finished upload comes back as
 * a broadcast whose receiver is registered in onResume and unregistered in onStop. The send button
 * stays disabled from a tap until its result or error arrives.
 */
package com.sydelia.nationfinder.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidadvance.topsnackbar.TSnackbar;
import com.firetrap.permissionhelper.action.OnGrantAction;
import com.firetrap.permissionhelper.helper.PermissionHelper;
import com.sydelia.nationfinder.Manifest;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.model.item.ChatItem;
import com.sydelia.nationfinder.model.item.MessageItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.profile.ProfileViewActivity;
import com.sydelia.nationfinder.upload.UploadService;
import com.sydelia.nationfinder.upload.UploadUtils;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.PhotoUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements Chat.View {

    /**
     * Key of the serialized ChatItem extra: startMe and startMeForResult put it, and onCreate
     * reads it.
     */
    public static final String CHAT_EXTRA = "com.sydelia.nationfinder.chat.CHAT_EXTRA";

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell gallery and
     * camera results apart; crop results return under CropImage's own request code.
     */
    private final int ACTION_TAKE_PHOTO = 0;
    private final int ACTION_PICK_PHOTO = 1;
    private static final String TAG = "ChatActivity";
    /**
     * Assigned in the instance initializer at the end of the class, so it exists before onResume
     * registers it.
     */
    private BroadcastReceiver uploadReceiver;
    /**
     * Created with the activity instance, before onCreate runs, so the presenter always has this
     * view.
     */
    private Chat.Presenter presenter = new ChatPresenter(this, new ChatModel());
    private MessageAdapter adapter;
    private PermissionHelper.PermissionBuilder permissionRequest;
    private ChatItem chat;
    private ImageView chat_image;
    private View loading_view;
    private Uri cameraUri;
    /**
     * Posted on h by showTyping with a 3000 ms delay, and cancelled there when another typing
     * event arrives.
     */
    private Runnable hideTypingRunnable = () -> runOnUiThread(this::hideTyping);
    private Handler h;
    private ImageView clipIcon;
    private View sendButton;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // chat stays null when the extra is absent; bind and initList are then skipped.
            chat = (ChatItem) bundle.getSerializable(CHAT_EXTRA);
        }
        if (chat != null) {
            // The presenter delivers socket events through the main thread, so they are handled
            // only after onCreate returns and the adapter exists.
            presenter.bind(chat.get_id());
        }
        // A no-argument Handler uses the looper of the calling thread, here the main thread, so
        // the typing timeout runs on the UI thread.
        h = new Handler();
        RecyclerView recyclerView = findViewById(R.id.listMessages);
        editText = findViewById(R.id.editText);
        clipIcon = findViewById(R.id.clipIcon);
        loading_view = findViewById(R.id.loading_view);
        sendButton = findViewById(R.id.sendIcon);
        chat_image = findViewById(R.id.chat_image);
        chat_image.setOnClickListener((v) -> chat_image());
        clipIcon.setOnClickListener((v) -> clipIcon());
        adapter = new MessageAdapter(new ArrayList<>(), this);
        // reverseLayout is true: position 0 is drawn at the bottom next to the input field, and
        // later positions stack upward.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        recyclerView.setAdapter(adapter);
        // Both the toolbar and the first load are skipped when the chat carries no profile.
        if (chat != null && chat.getProfileItem() != null) {
            initToolbar(chat.getProfileItem().getName(), chat.getProfileItem().getAvatar());
            presenter.initList(chat.get_id());
        }
        sendButton.setOnClickListener((v) -> {
            // Only empty input is ignored; text made only of spaces has a length above zero and is
            // still sent.
            if (editText.getText().length() > 0) {
                // Dimmed and unclickable until onMessageSend or onMessageSendError restores the
                // button, so one tap sends one message.
                sendButton.setAlpha(0.4f);
                sendButton.setClickable(false);
                presenter.sendMessage(chat.get_id(), editText.getText().toString());
                // The text was already copied into a String for the send. Clearing the field also
                // fires onTextChanged, which emits one more typing event.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (chat != null) {
                    presenter.emitTyping(chat.get_id());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Asks the presenter for older messages starting at offset; they arrive in onMessagesRequested
     * and are added at the back of the adapter.
     */
    public void requestMessages(int offset) {
        presenter.requestMessages(chat.get_id(), offset);
    }

    private void chat_image() {
        // Opens the profile screen with the chat id; both the avatar and the title text use this
        // handler.
        ProfileViewActivity.startMe(ChatActivity.this, chat.get_id());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission argument limits delivery to broadcasts from senders that hold
        // C2D_MESSAGE.
        registerReceiver(uploadReceiver, new IntentFilter("com.sydelia.nationfinder.UPLOAD_FINISH"),
                Manifest.permission.C2D_MESSAGE, null);
    }

    @Override
    public void markAllRead() {
        // Called when the socket reports that this chat's messages were read.
        adapter.markAllRead();
    }

    @Override
    public void onMessagesLoadError(Throwable e) {
        // A failed first load only shows a snackbar; no retry is started here.
        TSnackbar.error(findViewById(R.id.chat_content), R.string.load_retry, TSnackbar.LENGTH_LONG).show();
    }

    @Override
    public void onMessageSendError(Throwable e) {
        TSnackbar.error(findViewById(R.id.chat_content), R.string.load_retry, TSnackbar.LENGTH_LONG).show();
        // Re-enables the button that the send click dimmed, so the user can try again.
        sendButton.setAlpha(1.0f);
        sendButton.setClickable(true);
    }

    @Override
    public void onMessagesRequestedError(Throwable e) {
        TSnackbar.error(findViewById(R.id.chat_content), R.string.load_retry, TSnackbar.LENGTH_LONG).show();
    }

    @Override
    public void showTyping() {
        // Each typing event restarts the timer, so the indicator hides 3000 ms after the last
        // event. For example, events at 0 s and 2 s hide it at 5 s.
        adapter.showTyping();
        h.removeCallbacks(hideTypingRunnable);
        h.postDelayed(hideTypingRunnable, 3000);
    }

    private void hideTyping() {
        adapter.hideTyping();
    }

    @Override
    protected void onDestroy() {
        // Closes the socket and disposes every subscription before the activity is torn down.
        presenter.unbind();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume.
        unregisterReceiver(uploadReceiver);
    }

    @Override
    public void onMessagesLoaded(List<MessageItem> items) {
        // A null or empty result leaves the current list as it is.
        if (items != null && items.size() > 0) {
            adapter.setMessages(items);
        }
    }

    @Override
    public void onMessageSend(MessageItem messageItem) {
        // A null item still re-enables the send button and hides the upload spinner, because both
        // text sends and upload broadcasts end here.
        if (messageItem != null) {
            adapter.addMessage(messageItem);
        }
        sendButton.setAlpha(1.0f);
        sendButton.setClickable(true);
        stopLoadImage();
    }

    @Override
    public void onMessageIncome(MessageItem messageItem) {
        // An incoming message hides the typing indicator at once instead of waiting for the
        // timeout.
        hideTyping();
        if (messageItem != null) {
            adapter.addMessage(messageItem);
        }
    }

    @Override
    public void onMessagesRequested(List<MessageItem> items) {
        // Pages with no messages add nothing.
        if (items != null && items.size() > 0) {
            adapter.addMessagesToBack(items);
        }
    }

    public void clipIcon() {
        // Without media permissions, a permission request is made instead, and onGrantAction calls
        // clipIcon again once they are granted.
        if (checkMediaPermissions()) {
            new MaterialDialog.Builder(this).title(R.string.pick_image_title)
                    .typeface(Typeface.create("branding_bold", Typeface.BOLD), Typeface.create("branding_normal", Typeface.NORMAL))
                    .items(R.array.gallery_or_camera).itemsCallback((dialog, itemView, which, text) -> {
                switch (which) {
                    case 0:
                        // from gallery
                        mediaStart();
                        break;
                    case 1:
                        // take a photo
                        cameraStart();
                        break;
                }
            }).show();
            return;
        }
        // Both storage permissions are requested together; the picker dialog is not shown in this
        // call.
        requestPermissions(onGrantAction, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    private void loadImage() {
        // INVISIBLE keeps the icon's layout space, so the spinner takes its place without moving
        // the input row.
        clipIcon.setVisibility(View.INVISIBLE);
        loading_view.setVisibility(View.VISIBLE);
    }

    void stopLoadImage() {
        clipIcon.setVisibility(View.VISIBLE);
        loading_view.setVisibility(View.INVISIBLE);
    }

    private void cameraStart() {
        // Kept in a field because the capture intent writes to this uri, and onActivityResult
        // starts the crop from it rather than from the returned data.
        cameraUri = PhotoUtil.generateFileUri(this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, ACTION_TAKE_PHOTO);
    }

    private void mediaStart() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ACTION_PICK_PHOTO);
    }

    private void initToolbar(String name, String avatar) {
        TextView title_text = findViewById(R.id.title_text);
        title_text.setText(name);
        title_text.setOnClickListener((v) -> chat_image());
        // The avatar is decoded at 200 by 200 pixels and cut to a circle.
        GlideApp.with(this).load(avatar).override(200, 200).circleCrop().into(chat_image);
        findViewById(R.id.back_button).setOnClickListener((v) -> finish());
    }

    /**
     * The request code is ignored; any grant reopens the image source dialog.
     */
    private OnGrantAction onGrantAction = new OnGrantAction() {
        @Override
        public void call(int requestCode) {
            clipIcon();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs a three-stage flow. A gallery or camera result starts the crop, and the crop
        // result, returned under CropImage's request code, starts the upload. Results that are not
        // OK end the flow silently.
        switch (requestCode) {
            case ACTION_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // A fixed 1:1 ratio lets the user select only a square region.
                    CropImage.activity(data.getData()).setAspectRatio(1, 1)
                            .setFixAspectRatio(true)
                            .start(this);

                }
                break;
            case ACTION_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    CropImage.activity(cameraUri).setAspectRatio(1, 1)
                            .setFixAspectRatio(true)
                            .start(this);
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Read before checking resultCode, because the error case needs it too.
                CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    // The spinner stays visible until onMessageSend runs, reached through the
                    // upload broadcast.
                    loadImage();
                    Uri uri = cropResult.getUri();
                    // The cropped uri is turned into a file path, and it is uploaded to this chat.
                    runOnUiThread(() -> UploadService.uploadToMessage(this, UploadUtils.getRealPathFromUri(uri), chat.get_id()));
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // A crop error is only logged; the spinner was never shown, so nothing needs
                    // resetting.
                    Log.e(TAG, "onActivityResult: ", cropResult.getError());
                }
                break;
        }
        // super receives every result, including ones with other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The ChatItem carries only the id and the profile; onCreate needs the profile to fill the
     * toolbar and load the first messages.
     */
    public static void startMe(Context context, String id, ProfileItem profile) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        ChatItem chatItem = new ChatItem();
        chatItem.set_id(id);
        chatItem.setProfileItem(profile);
        bundle.putSerializable(ChatActivity.CHAT_EXTRA, chatItem);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same extra as startMe, but the result returns to the fragment under requestCode.
     */
    public static void startMeForResult(Fragment fragment, String id, ProfileItem profile, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ChatActivity.class);
        Bundle bundle = new Bundle();
        ChatItem chatItem = new ChatItem();
        chatItem.set_id(id);
        chatItem.setProfileItem(profile);
        bundle.putSerializable(ChatActivity.CHAT_EXTRA, chatItem);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    {
        // Forwards the uploaded message to onMessageSend; broadcasts without a message extra are
        // ignored.
        uploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MessageItem messageItem = (MessageItem) intent.getSerializableExtra("com.sydelia.nationfinder.MESSAGE_EXTRA");
                if(messageItem != null) {
                    onMessageSend(messageItem);
                }
            }
        };
    }
}
