/*
 * Seeds a local city table from a bundled cities.json asset and answers city lookups from that
 * table. start() counts the stored rows and runs fillCities() only when the table is empty, then
 * sets loadRelay to true. searchCities() and getById() wait on that flag through citiesLoaded(),
 * so start() must run before their results can arrive. Parsing and inserting run on the io
 * scheduler.
 */
package com.sydelia.nationfinder.repository;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class CityRepository {

    private static CityRepository instance;

    /**
     * The flag is false until seeding finishes or is skipped, and start() resets it to false each
     * time it is subscribed. Lookups wait for it to become true.
     */
    private BehaviorRelay<Boolean> loadRelay = BehaviorRelay.createDefault(false);

    public static CityRepository getInstance() {
        if (instance == null) {
            instance = new CityRepository();
        }
        return instance;
    }

    private CityRepository() {

    }

    /**
     * The row count is read on the thread that calls start(); only the fillCities() work is moved
     * to io.
     */
    public void start() {
        Single.fromCallable(() -> HelperFactory.getHelper().getCityDAO().countOf())
                .doOnSubscribe(disposable -> loadRelay.accept(false))
                .flatMapCompletable(aLong -> {
                    // A count of zero means the table was never seeded. With 1200 rows already
                    // stored, the seeding is skipped and the flag turns true at once.
                    if (aLong == 0) {
                        return fillCities();
                    } else {
                        return Completable.complete();
                    }
                })
                .subscribe(() -> loadRelay.accept(true), e -> Log.d("CityRepository", "CityRepository: ", e));
    }

    private Flowable<Boolean> citiesLoaded() {
        // LATEST keeps only the newest flag for slow subscribers. Results are delivered on the
        // Android main thread.
        return loadRelay.toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<CityItem>> searchCities(String name) {
        // Waits until the relay holds true, so a search made while seeding runs sees every city.
        return citiesLoaded().filter(loaded -> loaded).firstOrError()
                .flatMap(loaded -> {
                    // A null name returns every city. Otherwise "par" becomes the pattern "%par%",
                    // which matches any name_country containing it.
                    if (name != null) {
                        return Single.fromCallable(() -> HelperFactory.getHelper().getCityDAO()
                                .queryBuilder()
                                .where()
                                .like("name_country", "%" + name + "%")
                                .query());
                    } else {
                        return Single.fromCallable(() -> HelperFactory.getHelper().getCityDAO().queryBuilder().query());
                    }
                });
    }

    public Single<CityItem> getById(String cityId) {
        return citiesLoaded().filter(loaded -> loaded).firstOrError()
                .flatMap(loaded -> Single.fromCallable(() -> HelperFactory.getHelper().getCityDAO().queryForId(cityId)));
    }

    private Completable fillCities() {
        Gson gson = new Gson();
        // If loadCitiesFromJson() returns null, the Maybe completes empty, nothing is inserted,
        // and start() still marks the cities as loaded.
        return Maybe.fromCallable(this::loadCitiesFromJson)
                .map(s -> gson.<List<CityItem>>fromJson(s, new TypeToken<List<CityItem>>() {
                }.getType()))
                .toFlowable()
                .flatMapIterable(cityItems -> cityItems)
                .flatMapCompletable(cityItem -> Completable.fromCallable(() -> HelperFactory.getHelper().getCityDAO().createOrUpdate(cityItem)))
                .doOnComplete(() -> Log.d("CityRepository", "fillCities: complete"))
                .subscribeOn(Schedulers.io());
    }

    private String loadCitiesFromJson() {
        Log.d("CityRepository", "loadCitiesFromJson: start");
        String json;
        try {
            InputStream is = EmigrantApplication.getInstance().getAssets().open("cities.json");
            // The buffer is sized from available() and filled by one read() call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the stack trace is printed and null is returned, which
            // fillCities() treats as no cities.
            return null;
        }
        Log.d("CityRepository", "loadCitiesFromJson: complete");
        return json;
    }
}
