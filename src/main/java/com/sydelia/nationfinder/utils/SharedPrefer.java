/*
 * Keeps app state as static key-value accessors that read and write through get(); each getter
 * passes its own default and each setter writes the same key. Boolean flags track run state and
 * first-time events, a long holds the server clock offset that TimeUtils reads, and the landing
 * values hold a profile being filled in. The two string lists are stored as JSON text through
 * Gson. clearLanding writes each of the eight landing keys back to the value its getter uses as
 * the default.
 */
package com.sydelia.nationfinder.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPrefer extends BaseSharedPrefer {


    public static boolean isRunning() {
        return get().get("running", false);
    }

    public static void setRunning(boolean isRunning) {
        Log.d("ChatActivity", "setRunning" + isRunning);
        get().put("running", isRunning);
    }


    public static long getTimeOffset() {
        // TimeUtils.updateTimeOffset stores device millis minus server millis here. For example, a
        // device at 1,000,500 and a server at 1,000,000 store 500, which getCurrentTime subtracts.
        // The default is 0, so times stay uncorrected until a fetch succeeds.
        return get().get("offset", 0L);
    }

    public static void setTimeOffset(long offset) {
        get().put("offset", offset);
    }


    public static int getRunningCount() {
        return get().get("running_count", 0);
    }

    public static void setRunningCount(int runningCount) {
        get().put("running_count", runningCount);
    }


    public static boolean isFirstSearch() {
        // The first-time flags and isInvitedSMS default to true, so a fresh install reads true
        // until a setter stores another value.
        return get().get("isFirstSearch", true);
    }

    public static void setFirstSearch(boolean isFirstSearch) {
        get().put("isFirstSearch", isFirstSearch);
    }


    public static boolean isFirstFeed() {
        return get().get("isFirstFeed", true);
    }

    public static void setFirstFeed(boolean isFirstFeed) {
        get().put("isFirstFeed", isFirstFeed);
    }



    public static boolean isFirstStart() {
        return get().get("isFirstStart", true);
    }

    public static void setFirstStart(boolean isFirstStart) {
        get().put("isFirstStart", isFirstStart);
    }



    public static boolean isInvitedSMS() {
        return get().get("isInvitedSMS", true);
    }

    public static void setInvitedSMS(boolean isInvitedSMS) {
        get().put("isInvitedSMS", isInvitedSMS);
    }


    public static boolean isFirstConnection() {
        return get().get("isFirstConnection", true);
    }

    public static void setFirstConnection(boolean isFirstConnection) {
        get().put("isFirstConnection", isFirstConnection);
    }


    public static String getLandingName() {
        return get().get("land_name", "");
    }

    public static void setLandingName(String name) {
        get().put("land_name", name);
    }


    public static String getLandingCityStay() {
        return get().get("land_city_stay", "");
    }

    public static void setLandingCityStay(String cityStay) {
        get().put("land_city_stay", cityStay);
    }


    public static String getLandingCityBirth() {

        return get().get("land_city_birth", "");
    }

    public static void setLandingCityBirth(String cityBirth) {
        get().put("land_city_birth", cityBirth);
    }


    public static List<String> getLandingInterests() {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        // The stored value is JSON text, and the default is the JSON of an empty list, "[]", so an
        // absent key parses to an empty list. Storing a null list writes "null", which Gson parses
        // back to null, not to an empty list.
        return gson.fromJson(get().get("land_interests", new Gson().toJson(new ArrayList<String>())), listType);
    }

    public static void setLandingInterests(List<String> interests) {
        get().put("land_interests", new Gson().toJson(interests));
    }

    public static int getAge() {
        return get().get("land_age", 0);
    }

    public static void setAge(int age) {
        get().put("land_age", age);
    }


    public static List<String> getSelectedLanguages() {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        // Uses the same JSON scheme as the interests list, under its own key.
        return gson.fromJson(get().get("land_lang_ids", new Gson().toJson(new ArrayList<String>())), listType);
    }

    public static void setSelectedLanguages(List<String> languages) {
        get().put("land_lang_ids", new Gson().toJson(languages));
    }

    public static String getGender() {
        // Defaults to "male", the same value that clearLanding writes back.
        return get().get("land_gender", "male");
    }

    public static void setGender(String gender) {
        get().put("land_gender", gender);
    }

    public static String getAvatar() {
        return get().get("land_avatar", "");
    }

    public static void setAvatar(String landAvatar) {
        get().put("land_avatar", landAvatar);
    }

    /**
     * The lists are reset to empty lists, so afterwards their keys hold "[]" and the getters
     * return empty lists, not null.
     */
    public static void clearLanding() {
        setLandingName("");
        setAge(0);
        setGender("male");
        setAvatar("");
        setSelectedLanguages(new ArrayList<String>());
        setLandingCityBirth("");
        setLandingInterests(new ArrayList<String>());
        setLandingCityStay("");
    }

}
