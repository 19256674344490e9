/*
 * Provides a common base for screens: it shows in-app banners for chat messages and invites,
 * reports load errors as top snackbars, and routes runtime permission requests through
 * PermissionHelper. Two broadcast receivers are registered in onStart and removed in onStop, so
 * banners arrive only while the screen is visible. Each receiver passes its serialized extra to a
 * handler, which draws a lazily created NotificationView when canShowNotification allows it.
 * Subclasses opt in by overriding canShowNotification and getErrorLayoutId, and both are off by
 * default here. Every resume also clears the app's status-bar notifications.
 */
package com.sydelia.nationfinder.main;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.androidadvance.topsnackbar.TSnackbar;
import com.firetrap.permissionhelper.action.OnGrantAction;
import com.firetrap.permissionhelper.helper.PermissionHelper;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.chat.ChatActivity;
import com.sydelia.nationfinder.model.item.NotificationItem;
import com.sydelia.nationfinder.model.item.NotificationMessageItem;
import com.sydelia.nationfinder.notifications.NotificationsActivity;
import com.sydelia.nationfinder.utils.ViewUtils;
import com.sydelia.nationfinder.utils.view.NotificationView;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class BaseActivity extends AppCompatActivity {
    private NotificationView notificationView;
    /**
     * Holds the most recent permission request so onRequestPermissionsResult can forward results
     * to it; each new request replaces the previous one.
     */
    private PermissionHelper.PermissionBuilder permissionRequest;
    private Disposable notificationsDisposable = Disposables.empty();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both receivers are registered as not exported, so they only get broadcasts from within
        // the app, and they must stay paired with the unregister calls in onStop.
        ContextCompat.registerReceiver(this, inviteReceiver,
                new IntentFilter("com.sydelia.nationfinder.invite"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, messageReceiver,
                new IntentFilter("com.sydelia.nationfinder.message"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Clears every status-bar notification the app has posted each time any subclass comes to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these calls depend on the matching registration in onStart.
        unregisterReceiver(inviteReceiver);
        unregisterReceiver(messageReceiver);
    }

    public void requestPermissions(OnGrantAction action, String... permissions) {
        // Always uses request code 20; the stored builder later checks incoming results against
        // its own request.
        permissionRequest = PermissionHelper.with(this)
                .build(permissions)
                .onPermissionsGranted(action)
                .request(20);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stays null until requestPermissions is first called; the result is still passed to super
        // either way.
        if (permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only checks and never prompts; it returns true only when both the read and the write
     * external storage permissions are granted.
     */
    public boolean checkMediaPermissions() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED
                || hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * With the default false, both receivers still fire but their handlers draw nothing;
     * SearchMainActivity overrides this to true.
     */
    public boolean canShowNotification() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notificationsDisposable.dispose();
    }

    public boolean isLocationNeeded() {
        return false;
    }

    private BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Casts the "INVITE_CONTENT" extra to NotificationItem and hands it to the invite
            // handler.
            BaseActivity.this.onNotificationReceive(((NotificationItem) intent.getSerializableExtra("INVITE_CONTENT")));
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.onMessageReceive(((NotificationMessageItem) intent.getSerializableExtra("MESSAGE_CONTENT")));
        }
    };

    /**
     * Shows the sender's avatar and name with the message text, and a tap opens ChatActivity for
     * that sender's account id and profile.
     */
    private void onMessageReceive(NotificationMessageItem item) {
        if (canShowNotification()) {
            if (notificationView == null) {
                createNotificationView();
            }
            notificationView.showNotification(item.getAccountItem().getProfile().getAvatar(),
                                              item.getAccountItem().getProfile().getName(),
                                              item.getMessageItem().getBody().getText(),
                    () -> ChatActivity.startMe(this,
                                               item.getAccountItem().getId(),
                                               item.getAccountItem().getProfile()));
        }
    }

    /**
     * Uses the sender's avatar with the invite's own title and body, and a tap opens the
     * notifications list instead of a chat.
     */
    private void onNotificationReceive(NotificationItem item) {
        if (canShowNotification()) {
            if (notificationView == null) {
                createNotificationView();
            }
            notificationView.showNotification(item.getAccountFrom().getProfile().getAvatar(),
                                              item.getTitle(),
                                              item.getBody(),
                                              () -> NotificationsActivity.startMe(this));
        }
    }

    /**
     * Created on the first banner and reused afterwards; it is added to the activity's root
     * content frame at full size with an 80dp top margin so banners sit below the top bar.
     */
    private void createNotificationView() {
        FrameLayout layout = findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        notificationView = new NotificationView(this);
        params.topMargin = (int) ViewUtils.fromDp(getResources(), 80);
        notificationView.setLayoutParams(params);
        layout.addView(notificationView);
    }

    /**
     * Subclasses return the id of the view that snackbars attach to; with the default 0 the lookup
     * in onError is expected to find nothing.
     */
    public int getErrorLayoutId() {
        return 0;
    }

    //All errors displayed here
    public void onError(Throwable e) {
        // When the error container is not in the current layout, the error is dropped without any
        // message.
        if (findViewById(getErrorLayoutId()) == null) {
            return;
        }
        // HTTP 401, 500 and 502 and unknown-host failures show the server-error text, and
        // everything else shows the retry text; for example, an HTTP 404 or a timeout shows
        // load_retry.
        if (e instanceof HttpException) {
            int code = ((HttpException) e).response().code();
            if (code == 401 ||
                code == 500 ||
                code == 502) {
                TSnackbar.error(findViewById(getErrorLayoutId()), R.string.server_error,
                                Toast.LENGTH_SHORT).show();
            } else {
                TSnackbar.error(findViewById(getErrorLayoutId()), R.string.load_retry,
                                Toast.LENGTH_SHORT).show();
            }
        } else if (e instanceof UnknownHostException) {
            TSnackbar.error(findViewById(getErrorLayoutId()), R.string.server_error,
                            Toast.LENGTH_SHORT).show();
        } else {
            TSnackbar.error(findViewById(getErrorLayoutId()), R.string.load_retry,
                            Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the given text as-is in the same error container, with the same missing-container
     * check.
     */
    public void onError(String message) {
        if (findViewById(getErrorLayoutId()) == null) {
            return;
        }
        TSnackbar.error(findViewById(getErrorLayoutId()), message, Toast.LENGTH_SHORT).show();
    }
}
