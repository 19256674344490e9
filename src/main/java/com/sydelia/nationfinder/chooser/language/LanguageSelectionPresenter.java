/*
 * Fetches languages from the model on the io scheduler and delivers them to the view on the
 * Android main thread. Full loads and filters share one disposable, so starting either one cancels
 * whichever request is still pending, and unbind cancels it and drops the view.
 */
package com.sydelia.nationfinder.chooser.language;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LanguageSelectionPresenter implements LanguageSelection.Presenter {
    private LanguageSelection.View view;
    private LanguageSelection.Model model;
    /**
     * Starts as an empty disposable so the first dispose call needs no null check.
     */
    private Disposable disposable = Disposables.empty();

    public LanguageSelectionPresenter(LanguageSelection.View view, LanguageSelection.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadLanguages() {
        disposable.dispose();
        disposable = model.getAllLanguages().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((list) -> {
                    // The view is null after unbind, so late results are dropped.
                    if (view != null) {
                        view.onLanguagesLoaded(list);
                    }
                }, Functions.emptyConsumer());
    }

    @Override
    public void filterLanguages(String query) {
        disposable.dispose();
        disposable = model.filterLanguages(query).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((list) -> {
                    if (view != null) {
                        view.onLanguagesLoaded(list);
                    }
                }, Functions.emptyConsumer());
    }

    @Override
    public void unbind() {
        // Dispose comes first so a request still in flight cannot deliver to the view once it is
        // cleared.
        disposable.dispose();
        view = null;
    }
}
