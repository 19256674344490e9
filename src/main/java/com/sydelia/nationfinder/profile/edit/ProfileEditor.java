/*
 * Holds the profile being edited and streams every change to observers. setProfile seeds a
 * BehaviorRelay with a copy of the given profile. Each setter then changes one field on the
 * relay's current value and emits it again, and profile() exposes the relay as a Flowable that
 * keeps only the latest value and delivers it on the main thread. setProfile must be called before
 * any setter, because until then getCurrentProfile returns null.
 */
package com.sydelia.nationfinder.profile.edit;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.item.ProfileItem;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

public class ProfileEditor {

    public ProfileEditor() {
        // BehaviorRelay replays its last value to each new subscriber, so a screen that subscribes
        // late still gets the current profile.
        profileRelay = BehaviorRelay.create();
    }

    private BehaviorRelay<ProfileItem> profileRelay;

    public void setProfile(ProfileItem profile) {
        // A new ProfileItem is built so the setters change this copy, not the caller's instance.
        // Any field not copied here keeps whatever new ProfileItem() gives it.
        ProfileItem profileCopy = new ProfileItem();
        profileCopy.setTotal__followers(profile.getTotal__followers());
        profileCopy.setName(profile.getName());
        profileCopy.setAvatar(profile.getAvatar());
        profileCopy.setPhoto_small(profile.getPhoto_small());
        profileCopy.setSex(profile.getSex());
        profileCopy.setBirth(profile.getBirth());
        profileCopy.setLanguages(profile.getLanguages());
        profileCopy.setHabits(profile.getHabits());
        profileCopy.setPhotos(profile.getPhotos());
        profileCopy.setLocation(profile.getLocation());
        profileCopy.setAboutme(profile.getAboutme());
        profileCopy.setId(profile.getId());
        profileCopy.setCurrentCityId(profile.getCurrentCityId());
        profileCopy.setBornCityId(profile.getBornCityId());
        profileCopy.setCurrentCity(profile.getCurrentCity());
        profileCopy.setBornCity(profile.getBornCity());
        profileRelay.accept(profileCopy);
    }

    public Flowable<ProfileItem> profile() {
        // LATEST drops intermediate profiles when the subscriber falls behind and keeps only the
        // newest.
        return profileRelay.toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void setTextAbout(String about) {
        // The same object is changed in place and emitted again, so objects that subscribers
        // received earlier reflect the change too.
        ProfileItem profile = getCurrentProfile();
        profile.setAboutme(about);
        profileRelay.accept(profile);
    }

    public void setName(String name) {
        ProfileItem profile = getCurrentProfile();
        profile.setName(name);
        profileRelay.accept(profile);
    }

    public void setBirth(long birth) {
        ProfileItem profile = getCurrentProfile();
        // The argument is epoch milliseconds, wrapped in a Date.
        profile.setBirth(new Date(birth));
        profileRelay.accept(profile);
    }

    public void setGender(String gender) {
        ProfileItem profile = getCurrentProfile();
        profile.setSex(gender);
        profileRelay.accept(profile);
    }

    public void setInterests(List<InterestItem> interests) {
        ProfileItem profile = getCurrentProfile();
        profile.setHabits(interests);
        profileRelay.accept(profile);
    }

    public void setLanguages(List<LanguageItem> languages) {
        ProfileItem profile = getCurrentProfile();
        profile.setLanguages(languages);
        profileRelay.accept(profile);
    }

    public void setComeCity(String comeId) {
        ProfileItem profile = getCurrentProfile();
        profile.setBornCityId(comeId);
        profileRelay.accept(profile);
    }

    public void setLivesCity(String livesId) {
        ProfileItem profile = getCurrentProfile();
        profile.setCurrentCityId(livesId);
        profileRelay.accept(profile);
    }

    public ProfileItem getCurrentProfile() {
        return profileRelay.getValue();
    }

}
