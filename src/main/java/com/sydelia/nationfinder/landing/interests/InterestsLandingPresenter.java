/*
 * Uploads the profile gathered over the landing steps as one chain: an optional avatar upload,
 * then main details, languages, interests and a refresh from the server, each subscribed after the
 * previous one completes. It runs on the io scheduler and reports on the main thread, where
 * success clears the landing data. The one disposable holds the running upload, so a new start or
 * unbind cancels it, and unbind also drops the view so no later result reaches it.
 */
package com.sydelia.nationfinder.landing.interests;

import com.crashlytics.android.Crashlytics;
import com.sydelia.nationfinder.repository.ProfileRepository;
import com.sydelia.nationfinder.utils.SharedPrefer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;

public class InterestsLandingPresenter implements InterestsLanding.Presenter {
    private InterestsLanding.View view;
    private Disposable disposable = Disposables.empty();

    public InterestsLandingPresenter(InterestsLanding.View view) {
        this.view = view;
    }

    @Override
    public void startUploadProfile() {
        disposable.dispose();
        // defer reads the avatar path when subscribed on the io thread, not when the chain is
        // built.
        disposable = Single.defer(() ->
        {
            // Check if profile photo need upload
            if (!"".equals(SharedPrefer.getAvatar())) {
                return ProfileRepository.getInstance().uploadPhoto(SharedPrefer.getAvatar());
            } else {
                // An empty avatar path skips the upload and sends empty avatar values.
                return Single.just(new ProfileRepository.AvatarPhoto("", ""));
            }
        }).flatMap(avatarPhoto -> {
            Calendar currentCalendar = Calendar.getInstance();
            // Subtracts the stored age from the current year and keeps today's month and day, so
            // age 30 yields today's date 30 years back.
            currentCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR) - SharedPrefer.getAge());
            Date birthDate = currentCalendar.getTime();

            return ProfileRepository.getInstance().updateMainInformation(SharedPrefer.getLandingName(),
                    SharedPrefer.getGender(),
                    birthDate, "",
                    SharedPrefer.getLandingCityStay(),
                    SharedPrefer.getLandingCityBirth(),
                    avatarPhoto.getAvatar(),
                    avatarPhoto.getAvatar_small()
            );
        }).ignoreElement()
                .andThen(ProfileRepository.getInstance().updateLanguages(SharedPrefer.getSelectedLanguages()))
                .andThen(ProfileRepository.getInstance().updateInterests(SharedPrefer.getLandingInterests()))
                .andThen(ProfileRepository.getInstance().updateProfileFromServer().ignoreElement())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                    // Cleared only after every step succeeds, so a failure keeps the entered data.
                    SharedPrefer.clearLanding();

                    if (view != null) {
                        view.onProfileSaved();
                    }

                }, throwable -> {
                    Crashlytics.logException(throwable);

                    if (view != null) {
                        view.onProfileFailed();
                    }

                });
    }

    @Override
    public void unbind() {
        disposable.dispose();
        view = null;
    }
}
