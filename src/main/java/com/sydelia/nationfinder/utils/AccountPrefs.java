/*
 * Stores the signed-in user's credentials, server address and profile fields in the shared
 * preferences file held by BaseSharedPrefer, with one key per value, through static getters and
 * setters. Strings, booleans and longs are stored directly. The language, interest and photo lists
 * and the location are written as JSON with Gson and parsed again on every read. isFilledProfile
 * reads several of these keys to decide whether the profile is complete.
 */
package com.sydelia.nationfinder.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.item.LocationItem;

import java.lang.reflect.Type;
import java.util.List;

public class AccountPrefs extends BaseSharedPrefer {

    /**
     * Clears every key in the preferences file, not only the ones written here, because get()
     * always returns the same PrefHolder.
     */
    public static void clearAll() {
        get().clear();
    }

    public static String getToken() {
        return get().get("token", null);
    }

    /**
     * Passing null to SharedPreferences.Editor.putString removes the key, so a later getToken
     * returns its null default.
     */
    public static void setToken(String token) {
        get().put("token", token);
    }

    public static void setPassword(String password) {
        get().put("password", password);
    }

    public static String getPassword() {
        return get().get("password", null);
    }

    public static String getUrl() {
        return get().get("url", null);
    }

    public static void setUrl(String url) {
        get().put("url", url);
    }

    public static boolean getAllowLocationUpdate() {
        // Location updates count as allowed until false is stored; this key must only ever be
        // written as a boolean.
        return get().get("LocationUpdate", true);
    }

    public static void setAllowLocationUpdate(boolean allow) {
        get().put("LocationUpdate", allow);
    }

    public static String getEmail() {
        return get().get("email", null);
    }

    public static void setEmail(String email) {
        get().put("email", email);
    }

    public static String getProvider() {
        return get().get("provider", "email");
    }

    public static void setProvider(String provider) {
        get().put("provider", provider);
    }

    public static String getId() {
        return get().get("id", null);
    }

    public static void setId(String id) {
        get().put("id", id);
    }

    public static String getProfileId() {
        return get().get("profileid", null);
    }

    public static void setProfileId(String profileid) {
        get().put("profileid", profileid);
    }

    public static String getName() {
        return get().get("name", null);
    }

    public static void setName(String name) {
        get().put("name", name);
    }

    public static String getAvatar() {
        return get().get("avatar", null);
    }

    public static void setAvatar(String avatar) {
        get().put("avatar", avatar);
    }

    public static String getSex() {
        // Like getProvider, this returns a fixed default (here "male") instead of null when
        // nothing is stored.
        return get().get("sex", "male");
    }

    public static void setSex(String sex) {
        get().put("sex", sex);
    }

    public static List<LanguageItem> getLanguages() {
        // The anonymous TypeToken subclass keeps the full type List<LanguageItem> at runtime,
        // which Gson needs to build LanguageItem objects instead of generic maps.
        Type listType = new TypeToken<List<LanguageItem>>() {
        }.getType();
        // Gson returns null for a null string, so this is null until setLanguages has run.
        return new Gson().fromJson(get().get("language_items", null), listType);
    }

    public static void setLanguages(List<LanguageItem> items) {
        get().put("language_items", new Gson().toJson(items));
    }

    public static List<InterestItem> getInterests() {
        Type listType = new TypeToken<List<InterestItem>>() {
        }.getType();
        return new Gson().fromJson(get().get("interests", null), listType);
    }

    public static void setInterests(List<InterestItem> items) {
        get().put("interests", new Gson().toJson(items));
    }

    public static String getAboutMe() {
        return get().get("aboutme", null);
    }

    public static void setAboutMe(String aboutme) {
        get().put("aboutme", aboutme);
    }

    public static long getBirth() {
        // Read with the long overload to match setBirth; the literal is returned only when no
        // birth value is stored.
        return get().get("birth", 831240000000l);
    }

    public static void setBirth(long birth) {
        get().put("birth", birth);
    }

    public static String getCityBirth() {
        // An empty string, not null, means unset here, and isFilledProfile checks for it with
        // TextUtils.isEmpty.
        return get().get("city_birth", "");
    }

    public static void setCityBirth(String city) {
        get().put("city_birth", city);
    }


    public static String getCityStay() {
        return get().get("city_stay", "");
    }

    public static void setCityStay(String city) {
        get().put("city_stay", city);
    }

    public static void setPhotos(List<String> photos) {
        get().put("photos", new Gson().toJson(photos));
    }

    public static List<String> getPhotos() {
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        return new Gson().fromJson(get().get("photos", null), listType);
    }

    public static LocationItem getLocation() {
        LocationItem locationItem = new Gson().fromJson(get().get("location", null), LocationItem.class);
        // Unlike the list getters, a missing location never reaches callers as null: it becomes a
        // LocationItem at 0.0, 0.0.
        if (locationItem == null) {
            return new LocationItem(0.0, 0.0);
        }
        return locationItem;
    }

    public static void setLocation(LocationItem location) {
        get().put("location", new Gson().toJson(location));
    }

    public static boolean isFilledProfile() {
        // Filled means a name and an avatar, at least one language, at least three interests and
        // both cities non-empty. For example, two saved interests make this false. Each list
        // getter parses its JSON again, so both lists are parsed twice.
        return getName() != null
                && getAvatar() != null
                && getLanguages() != null
                && getLanguages().size() > 0
                && getInterests() != null
                && getInterests().size() > 2
                && !TextUtils.isEmpty(getCityBirth())
                && !TextUtils.isEmpty(getCityStay());
    }

}
