/*
 * Runs city searches on the io scheduler and delivers results to the view on the main thread. Only
 * one search is kept at a time: each call disposes the previous subscription before subscribing,
 * so an older query's result cannot replace a newer one. bind starts with a null query, and unbind
 * clears the view and disposes the search. Errors go to an empty consumer, so on failure the view
 * gets no call.
 */
package com.sydelia.nationfinder.chooser.city;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class CitySelectorPresenter implements CitySelector.Presenter {
    private Disposable disposable = Disposables.empty();
    private CitySelector.View view;
    private CitySelector.Model model;

    public CitySelectorPresenter(CitySelector.View view, CitySelector.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void unbind() {
        view = null;
        disposable.dispose();
    }

    @Override
    public void onSearchCities(String query) {
        disposable.dispose();
        disposable = model.getCities(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((cityItems -> {
                    if (view != null) {
                        view.onCitiesLoaded(cityItems);
                    }
                }), Functions.emptyConsumer());

    }

    @Override
    public void bind() {
        onSearchCities(null);
    }
}
