/*
 * Supplies the language list, cached in a local table and downloaded from the API only when that
 * table is empty. A trigger relay feeds a pipeline that either downloads and upserts every
 * language or reads the stored ones. The result is published to languagesRelay, which languages()
 * exposes. searchLanguages() and getById() wait for the first list from languages() and then query
 * the table. A loading flag stops overlapping downloads.
 */
package com.sydelia.nationfinder.repository;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LanguagesRepository {

    private static LanguagesRepository instance;

    /**
     * Starts as an empty list, so an empty value means nothing has been loaded yet.
     */
    private BehaviorRelay<List<LanguageItem>> languagesRelay = BehaviorRelay.createDefault(new ArrayList<>());

    private PublishRelay<Long> refreshNowTrigger = PublishRelay.create();
    /**
     * Set while a download is running. Triggers that arrive meanwhile are dropped by the filter
     * below.
     */
    private boolean loading = false;

    public static LanguagesRepository getInstance() {
        if (instance == null) {
            instance = new LanguagesRepository();
        }
        return instance;
    }

    private LanguagesRepository() {
        // LATEST keeps only the newest pending trigger. The flatMapSingle results go to
        // languagesRelay, and an error consumer guards the chain.
        refreshNowTrigger
                .toFlowable(BackpressureStrategy.LATEST)
                .filter(aLong -> !loading)
                .flatMapSingle(aLong -> {
                    // The table size decides the source. With zero rows the API is called. Any
                    // other count, for example 80, reads the stored rows through
                    // getAllLanguages().
                    if (HelperFactory.getHelper().getLanguagesDAO().countOf() == 0) {
                        // Each language is upserted and then re-emitted, so toList collects
                        // exactly the stored items. loading is cleared on both success and error,
                        // so the next trigger is not filtered out; an error publishes an empty
                        // list, which keeps the chain alive and means "not loaded" again.
                        return EmigrantApplication.getEmigrantApi()
                                .getLanguages(AccountPrefs.getToken())
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .doOnSubscribe(disposable -> loading = true)
                                .toFlowable()
                                .flatMapIterable(languageItems -> languageItems)
                                .flatMapSingle(languageItem -> Completable.fromCallable(() -> HelperFactory
                                        .getHelper()
                                        .getLanguagesDAO()
                                        .createOrUpdate(languageItem))
                                        .andThen(Single.just(languageItem)))
                                .toList()
                                .doOnSuccess(languageItems -> loading = false)
                                .doOnError(throwable -> loading = false)
                                .onErrorReturnItem(new ArrayList<>());
                    } else {
                        return Single.fromCallable(() -> HelperFactory.getHelper().getLanguagesDAO().getAllLanguages());
                    }
                })
                .subscribe(languagesRelay, Functions.emptyConsumer());
    }

    public Flowable<List<LanguageItem>> languages() {
        // While nothing is loaded yet, skip the empty default list and wait for the loaded one,
        // or for the empty list of a failed download
        return languagesRelay.toFlowable(BackpressureStrategy.LATEST)
                .skip(languagesRelay.getValue().size() == 0 ? 1 : 0)
                .doOnSubscribe(subscription -> {
                    // Only an empty relay starts a load on subscribe. A list that is already
                    // cached is replayed without a new request.
                    if (languagesRelay.getValue().size() == 0) {
                        refreshNowTrigger.accept(0L);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void refresh() {
        // A refresh does nothing once a non-empty list is cached. It can start a new download only
        // after a failure left the list empty.
        if (languagesRelay.getValue().size() == 0) {
            refreshNowTrigger.accept(0L);
        }
    }

    public Single<List<LanguageItem>> searchLanguages(String name) {
        // The table is queried once the first list from languages() arrives. That list may be
        // empty after a failed download, and the table is still searched.
        return languages().firstOrError()
                .flatMap(languages -> {
                    // A null name returns every language. Otherwise "en" becomes "%en%" and
                    // matches any name that contains it.
                    if (name != null) {
                        return Single.fromCallable(() -> HelperFactory.getHelper().getLanguagesDAO()
                                .queryBuilder()
                                .where()
                                .like("name", "%" + name + "%")
                                .query());
                    } else {
                        return Single.fromCallable(() -> HelperFactory.getHelper().getLanguagesDAO().queryBuilder().query());
                    }
                });
    }

    public Single<LanguageItem> getById(String languageId) {
        return languages().firstOrError()
                .flatMap(languages -> Single.fromCallable(
                        () -> HelperFactory.getHelper().getLanguagesDAO().queryForId(languageId)));
    }

}
