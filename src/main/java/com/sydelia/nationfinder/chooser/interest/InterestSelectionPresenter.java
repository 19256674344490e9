/*
 * Loads the interest list off the main thread and hands it to the bound view. One subscription is
 * held at a time: a new load disposes the old one, and unbind clears the view and disposes, so
 * results that arrive later are dropped. Errors go to an empty consumer, so on failure the view
 * gets no call.
 */
package com.sydelia.nationfinder.chooser.interest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class InterestSelectionPresenter implements InterestSelector.Presenter {
    private Disposable disposable = Disposables.empty();
    private InterestSelector.View view;
    private InterestSelector.Model model;

    public InterestSelectionPresenter(InterestSelector.View view, InterestSelector.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void unbind() {
        view = null;
        disposable.dispose();
    }

    @Override
    public void loadInterests() {
        disposable.dispose();
        disposable = model.getInterests()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((interestItems -> {
                    if (view != null) {
                        view.onInterestsLoaded(interestItems);
                    }
                }), Functions.emptyConsumer());
    }
}
