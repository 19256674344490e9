/*
 * Shows a banner with a title, a text and a circular profile image loaded through Glide. The
 * banner fades in only once the image is ready, and that same callback starts a 5000 ms auto-close
 * timer and installs the tap handler. The close button, a tap on the banner and the timer all lead
 * to closeNotification, which fades the banner out and sets it GONE when the fade ends. The
 * disposable field is shared between calls, so each new ready image cancels the previous
 * countdown.
 */
package com.sydelia.nationfinder.utils.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.utils.GlideApp;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class NotificationView extends LinearLayout {
    private TextView titleText;
    private TextView contentText;
    private ImageView imageView;
    private View contentInvite;
    /**
     * Holds the pending auto-close timer. It starts as an empty disposable so that the first
     * dispose() in onResourceReady has nothing to cancel.
     */
    private Disposable disposable = Disposables.empty();

    public NotificationView(Context context) {
        this(context, null);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.v_notification, this, true);

        titleText = findViewById(R.id.invite_title);
        contentText = findViewById(R.id.invite_text);
        imageView = findViewById(R.id.inviteImage);
        contentInvite = findViewById(R.id.content_invite);
        // Only hides the banner and does not dispose the running timer; when that timer fires
        // later it just calls closeNotification again.
        findViewById(R.id.close_invite_button).setOnClickListener(view -> closeNotification());
    }

    public void showNotification(final String profilePicture,
                                 final String title,
                                 final String text,
                                 final NotificationListener listener) {
        // The text changes right away, but a banner that is hidden only appears once the image
        // callback below runs.
        titleText.setText(title);
        contentText.setText(text);
        // Clearing cancels any earlier load still pending on imageView, so an older request cannot
        // fire onResourceReady and restart the timer with its stale listener.
        GlideApp.with(this).clear(imageView);
        GlideApp.with(this)
                .load(profilePicture)
                .circleCrop()
                .override(200, 200)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e,
                                                Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself. Since nothing here
                        // shows the banner, a hidden banner stays hidden and no timer or tap
                        // handler is set.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Fades in from GONE or from a fade-out still running; if the banner is
                        // fully showing, only the timer and click listener are refreshed.
                        if (contentInvite.getVisibility() == GONE || contentInvite.getAlpha() < 1f) {
                            // A view has one shared animator with a single listener, so
                            // setListener here replaces a fade-out's listener and a cancelled
                            // fade-out no longer sets the view GONE.
                            contentInvite.animate().alpha(1f).setDuration(500)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            super.onAnimationStart(animation);
                                            // Visibility is set when the fade starts so the view
                                            // is drawn while its alpha rises from its current
                                            // value.
                                            contentInvite.setVisibility(VISIBLE);
                                        }
                                    }).start();
                        }
                        // Cancelling the old timer resets the countdown, so every newly shown
                        // image gets the full 5000 ms.
                        disposable.dispose();
                        // The timer runs on the io scheduler, but its result is observed on the
                        // main thread because closeNotification touches views. Errors go to an
                        // empty consumer and are ignored.
                        disposable = Single.timer(5000L, TimeUnit.MILLISECONDS, Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(ignore -> closeNotification(), Functions.emptyConsumer());
                        // The handler is replaced on each show, so a tap always uses the latest
                        // listener; the banner starts closing before the listener is called.
                        contentInvite.setOnClickListener(view -> {
                            closeNotification();
                            listener.onClick();
                        });
                        // Returning false lets Glide put the drawable into imageView.
                        return false;
                    }
                }).into(imageView);
    }

    public void closeNotification() {
        // Fade-out leaves alpha at 0 after setting the view GONE, which is why the show path also
        // checks for alpha below 1. A banner that is already GONE makes this a no-op.
        if (contentInvite.getVisibility() == VISIBLE) {
            contentInvite.animate().alpha(0f).setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            contentInvite.setVisibility(GONE);
                        }
                    }).start();
        }
    }

    /**
     * Called when the banner itself is tapped, after its fade-out has been started.
     */
    public interface NotificationListener {
        void onClick();
    }
}
