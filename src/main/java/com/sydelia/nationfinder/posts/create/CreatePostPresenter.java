package com.sydelia.nationfinder.posts.create;

import com.sydelia.nationfinder.model.item.PostItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

public class CreatePostPresenter implements CreatePost.Presenter {

    private CreatePost.View view;
    private CreatePost.Model model;
    private Disposable disposable;

    public CreatePostPresenter(CreatePost.View view, CreatePost.Model model) {
        // Starts as an empty disposable so unbind can dispose it even if no post was ever
        // requested.
        disposable = Disposables.empty();
        this.view = view;
        this.model = model;
    }

    @Override
    public void createPost(String text, String imgPath) {
        // The request runs on the io scheduler, and view callbacks arrive on the main thread.
        disposable = model.createPost(text, imgPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    // view is null after unbind, so results that arrive late are dropped.
                    if (view != null)
                        view.onPostCreated(item);
                }, error -> {
                    if (view != null)
                        view.onError();
                });
    }

    @Override
    public void unbind() {
        view = null;
        disposable.dispose();
    }
}
