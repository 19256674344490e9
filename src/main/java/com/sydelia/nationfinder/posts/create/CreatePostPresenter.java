package com.sydelia.nationfinder.posts.create;

import com.sydelia.nationfinder.model.item.PostItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class CreatePostPresenter implements CreatePost.Presenter {

    private CreatePost.View view;
    private CreatePost.Model model;
    private CompositeDisposable disposable;

    public CreatePostPresenter(CreatePost.View view, CreatePost.Model model) {
        // Holds every request, so unbind disposes each one even if no post was ever requested or
        // a second one was started before the first had finished.
        disposable = new CompositeDisposable();
        this.view = view;
        this.model = model;
    }

    @Override
    public void createPost(String text, String imgPath) {
        // The request runs on the io scheduler, and view callbacks arrive on the main thread.
        disposable.add(model.createPost(text, imgPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    // view is null after unbind, so results that arrive late are dropped.
                    if (view != null)
                        view.onPostCreated(item);
                }, error -> {
                    if (view != null)
                        view.onError();
                }));
    }

    @Override
    public void unbind() {
        view = null;
        disposable.dispose();
    }
}
