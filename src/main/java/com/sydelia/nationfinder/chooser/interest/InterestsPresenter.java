/*
 * Loads interests for a list of ids on the io scheduler and hands them to the bound view on the
 * Android main thread, while unbind cancels the pending load and drops the view.
 */
package com.sydelia.nationfinder.chooser.interest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class InterestsPresenter implements Interests.Presenter {

    private Interests.View view;
    private Interests.Model model;
    private Disposable disposable = Disposables.empty();

    public InterestsPresenter(Interests.View view, Interests.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadSelectedInterests(List<String> ids) {
        // Cancels any earlier load so only the latest request can reach the view.
        disposable.dispose();
        disposable = model.getInterests(ids).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((interestItems) -> {
                    // The view is null after unbind, so a late result is dropped.
                    if (view != null) {
                        view.onInterestsLoaded(interestItems);
                    }
                }, Functions.emptyConsumer());
    }

    @Override
    public void unbind() {
        disposable.dispose();
        view = null;
    }
}
