/*
 * Loads the saved birth and stay cities and resolves newly picked ones, running each lookup off
 * the main thread and delivering the result on it. All requests share one disposable, so starting
 * any of them cancels whichever is still running, and unbind cancels the last. A picked city's id
 * is saved only after its lookup succeeds, and failures are dropped silently.
 */
package com.sydelia.nationfinder.landing.city;

import android.util.Pair;

import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.utils.SharedPrefer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class CityLandingPresenter implements CityLanding.Presenter {
    private CityLanding.View view;
    private CityLanding.Model model;
    /**
     * Starts as an empty placeholder so each method can dispose it without a null check.
     */
    private Disposable disposable = Disposables.empty();

    public CityLandingPresenter(CityLanding.View view, CityLanding.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadCities() {
        disposable.dispose();
        // Birth is the first zip source, so pair.first is birth. A lookup that errors, for example
        // for an id not stored or no longer in the table, yields a city without an id, which is
        // skipped, so the other city is still shown.
        disposable = Single.zip(model.getCityById(SharedPrefer.getLandingCityBirth()).onErrorReturnItem(new CityItem()),
                model.getCityById(SharedPrefer.getLandingCityStay()).onErrorReturnItem(new CityItem()), Pair::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // The view is null after unbind, so a result that slips past disposal is
                    // dropped here.
                    if (view != null) {
                        if (pair.first.getId() != null) {
                            view.onBirthCityLoaded(pair.first);
                        }
                        if (pair.second.getId() != null) {
                            view.onStayCityLoaded(pair.second);
                        }
                    }
                }, Functions.emptyConsumer());
    }

    @Override
    public void selectStayCity(String cityId) {
        disposable.dispose();
        disposable = model.getCityById(cityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cityItem -> {
                    // Saved only after the lookup succeeds, so an id whose lookup errors never
                    // replaces the stored stay city; the error handler below ignores the failure.
                    SharedPrefer.setLandingCityStay(cityId);
                    if (view != null) {
                        view.onStayCityLoaded(cityItem);
                    }
                }, Functions.emptyConsumer());
    }

    @Override
    public void selectBirthCity(String cityId) {
        disposable.dispose();
        disposable = model.getCityById(cityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cityItem -> {
                    SharedPrefer.setLandingCityBirth(cityId);
                    if (view != null) {
                        view.onBirthCityLoaded(cityItem);
                    }
                }, Functions.emptyConsumer());
    }

    @Override
    public void unbind() {
        // Nulled first so nothing is delivered to a destroyed screen, then the pending lookup is
        // cancelled.
        view = null;
        disposable.dispose();
    }
}
