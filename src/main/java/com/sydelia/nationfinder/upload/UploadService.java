/*
 * Runs photo uploads in the background as a started Android service and reports progress through a
 * single status notification and app broadcasts. Callers use the static upload helpers, which pack
 * a path or photo list and a type code into an Intent. onStartCommand picks an Rx chain by type:
 * it uploads the file or files, then updates the profile, a message thread, a post or the user's
 * photo list. Each chain then posts a finished or error status, sends UPLOAD_FINISH or
 * UPLOAD_ERROR as broadcasts, and calls stopSelf with its own start id.
 */
package com.sydelia.nationfinder.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.AttachedItem;
import com.sydelia.nationfinder.model.item.PhotoItem;
import com.sydelia.nationfinder.model.requests.MessageRequest;
import com.sydelia.nationfinder.model.requests.PatchPostRequest;
import com.sydelia.nationfinder.model.responses.UploadItem;
import com.sydelia.nationfinder.repository.ProfileRepository;
import com.sydelia.nationfinder.utils.AccountPrefs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UploadService extends Service {
    public static final String UPLOAD_FINISH = "com.sydelia.nationfinder.UPLOAD_FINISH";
    public static final String UPLOAD_ERROR = "com.sydelia.nationfinder.UPLOAD_ERROR";
    public static final String MESSAGE_EXTRA = "com.sydelia.nationfinder.MESSAGE_EXTRA";

    /**
     * Holds a single file path string for the profile, message and feed types, but a parcelable
     * PhotoItem list for the user-info type.
     */
    private static final String PHOTO_EXTRA = "com.sydelia.nationfinder.PHOTO_EXTRA";
    private static final String ID_EXTRA = "com.sydelia.nationfinder.ID_EXTRA";
    private static final String TYPE_EXTRA = "com.sydelia.nationfinder.TYPE_EXTRA";

    /**
     * Type codes read back in onStartCommand to choose which upload chain runs.
     */
    private static final int TYPE_FEED = 2;
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_PROFILE = 0;
    private static final int TYPE_USER_INFO = 3;

    public static final String CHANNEL_ID = "com.sydelia.nationfinder.service.upload";
    public static final String CHANNEL_NAME = "Uploads";

    /**
     * Reassigned on every start command, so it holds the subscription of the most recent upload;
     * onDestroy disposes that one.
     */
    private Disposable disposable = Disposables.empty();

    @Override
    public void onCreate() {
        // Creating the channel here means it exists before onStartCommand posts the first status
        // on Android O and later.
        createNotificationChannel();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // An intent without TYPE_EXTRA is handled as a profile photo upload.
        int type = intent.getIntExtra(TYPE_EXTRA, TYPE_PROFILE);
        // Every status uses notification id 1, so "Upload photo...", "Upload finished" and "Upload
        // error" replace each other in one entry.
        buildNotification("Upload photo...");
        switch (type) {
            case TYPE_PROFILE:
                // The uploaded photo's avatar and small-avatar values are passed to updateAvatar;
                // both network calls run on the io scheduler and the result is handled on the main
                // thread.
                disposable = ProfileRepository.getInstance().uploadPhoto(intent.getStringExtra(PHOTO_EXTRA))
                        .flatMap(upload -> ProfileRepository.getInstance().updateAvatar(upload.getAvatar(), upload.getAvatar_small()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(profileItem -> {

                            buildNotification("Upload finished");
                            // stopSelf(startId) stops the service only if no later start command
                            // has arrived, so an upload started meanwhile keeps it running.
                            stopSelf(startId);
                            sendBroadcast(new Intent(UPLOAD_FINISH));

                        }, throwable -> {

                            Crashlytics.logException(throwable);
                            buildNotification("Upload error");
                            Log.e("Upload", "onStartCommand: ", throwable);
                            stopSelf(startId);
                        });
                break;
            case TYPE_MESSAGE:
                // Uploads the file, then sends the thread a message whose attachment is of type
                // "image" and points to the uploaded location.
                String id = intent.getStringExtra(ID_EXTRA);
                disposable = UploadUtils.uploadPhoto(intent.getStringExtra(PHOTO_EXTRA))
                        .flatMap(uploadItem -> EmigrantApplication.getEmigrantApi()
                                .sendMessage(id, AccountPrefs.getToken(), new MessageRequest(new AttachedItem("image", uploadItem.getLocation()))))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> {

                            buildNotification("Upload finished");
                            Intent uploadFinish = new Intent(UPLOAD_FINISH);
                            // Receivers of UPLOAD_FINISH read the sent message from MESSAGE_EXTRA;
                            // the other types' finish broadcasts carry no extra.
                            uploadFinish.putExtra(MESSAGE_EXTRA, item);
                            stopSelf(startId);
                            sendBroadcast(uploadFinish);

                        }, throwable -> {

                            Crashlytics.logException(throwable);
                            buildNotification("Upload error");
                            Log.e("Upload", "onStartCommand: ", throwable);
                            sendBroadcast(new Intent(UPLOAD_ERROR));
                            stopForeground(true);
                            stopSelf(startId);
                        });

                break;
            case TYPE_FEED:
                // Uploads the file, then attaches its location to the post as a one-element photo
                // array.
                String postId = intent.getStringExtra(ID_EXTRA);
                disposable = UploadUtils.uploadPhoto(intent.getStringExtra(PHOTO_EXTRA))
                        .flatMap(uploadItem -> {
                            PatchPostRequest request = new PatchPostRequest(new String[]{uploadItem.getLocation()});
                            return EmigrantApplication.getEmigrantApi().addPhotoToPost(postId, request, AccountPrefs.getToken());
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(postItem -> {
                            buildNotification("Upload finished");
                            Intent uploadFinish = new Intent(UPLOAD_FINISH);
                            stopSelf(startId);
                            sendBroadcast(uploadFinish);

                        }, throwable -> {
                            Crashlytics.logException(throwable);
                            buildNotification("Upload error");
                            Log.e("Upload", "onStartCommand: ", throwable);
                            sendBroadcast(new Intent(UPLOAD_ERROR));
                            stopForeground(true);
                            stopSelf(startId);
                        });
                break;
            case TYPE_USER_INFO:
                // concatMap keeps the list order: items without a local path keep their URL,
                // others are uploaded and replaced by their location. For [urlA, localB, urlC] the
                // request gets [urlA, locationB, urlC]; an empty list sends an empty photo list.
                List<PhotoItem> photos = intent.getParcelableArrayListExtra(PHOTO_EXTRA);
                disposable = Observable.fromIterable(photos)
                        .concatMap(photoItem -> {
                            if(photoItem.getPath() == null) {
                                return Observable.just(photoItem.getUrl());
                            } else {
                                return UploadUtils.uploadPhoto(photoItem.getPath())
                                        .map(UploadItem::getLocation)
                                        .toObservable();
                            }
                        })
                        .toList()
                        .flatMap(UploadUtils::updateProfilePhotos)
                        .doOnSuccess(profileItem -> ProfileRepository.getInstance().setProfile(profileItem))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(profileItem -> {
                            // Saves the photo list from the server's response to the account
                            // preferences.
                            AccountPrefs.setPhotos(profileItem.getPhotos());
                            buildNotification("Upload finished");
                            Intent uploadFinish = new Intent(UPLOAD_FINISH);
                            stopSelf(startId);
                            sendBroadcast(uploadFinish);
                        }, throwable -> {
                            Crashlytics.logException(throwable);
                            buildNotification("Upload error");
                            Log.e("Upload", "onStartCommand: ", throwable);
                            sendBroadcast(new Intent(UPLOAD_ERROR));
                            stopForeground(true);
                            stopSelf(startId);
                        });
        }

        // START_REDELIVER_INTENT asks the system to recreate the service if its process is killed
        // while started, and to deliver the start intent again, which holds the upload's data.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * From Android O, a notification must name a channel, hence the two builder forms; the text is
     * the only part that changes between statuses.
     */
    private void buildNotification(String text) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notify(1, new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(text)
                    .build());
        } else {
            notificationManager.notify(1, new Notification.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(text)
                    .build());

        }
    }

    @Override
    public void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Each helper packs the extras that the matching switch case in onStartCommand reads back.
     */
    public static void uploadToMessage(Context context, String file, String threadId) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(PHOTO_EXTRA, file);
        intent.putExtra(ID_EXTRA, threadId);
        intent.putExtra(TYPE_EXTRA, TYPE_MESSAGE);
        context.startService(intent);
    }

    public static void uploadToProfile(Context context, String file) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(PHOTO_EXTRA, file);
        intent.putExtra(TYPE_EXTRA, TYPE_PROFILE);
        context.startService(intent);
    }

    public static void uploadToFeed(Context context, String file, String postId) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(PHOTO_EXTRA, file);
        intent.putExtra(ID_EXTRA, postId);
        intent.putExtra(TYPE_EXTRA, TYPE_FEED);
        context.startService(intent);
    }

    public static void uploadToUserInfo(Context context, List<PhotoItem> items) {
        Intent intent = new Intent(context, UploadService.class);
        // The list is copied because putParcelableArrayListExtra takes an ArrayList.
        intent.putParcelableArrayListExtra(PHOTO_EXTRA, new ArrayList<>(items));
        intent.putExtra(TYPE_EXTRA, TYPE_USER_INFO);
        context.startService(intent);
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O; creating the same channel id again leaves the
        // existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.enableLights(false);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
