/*
 * Loads one post and runs comment, reaction, hide, delete and share actions for it, moving model
 * work to the io scheduler and delivering each result or error to the view on the main thread.
 * Every action kind owns a Disposable that is disposed before the next request of that kind
 * starts. Successful reactions, comment creation and failed reactions all call updatePost, which
 * reloads by the id stored in bind rather than the id the action was given. unbind disposes every
 * handle so no callback reaches the view afterwards.
 */
package com.sydelia.nationfinder.posts.single;

import com.crashlytics.android.Crashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class PostPresenter implements Post.Presenter {
    private Post.View view;
    private Post.Model model;
    /**
     * Set by bind and read only by updatePost, so every reload after an action targets the bound
     * post even when the action was given a different id.
     */
    private String postId;

    /**
     * Starting each handle at Disposables.empty() lets each method dispose the previous request on
     * its first call without a null check.
     */
    private Disposable loadPostDisposable = Disposables.empty();
    private Disposable loadCommentsDisposable = Disposables.empty();
    private Disposable createCommentDisposable = Disposables.empty();
    /**
     * Shared by likePost and dislikePost, so starting one cancels a still-pending call of the
     * other and only the latest reaction reports back.
     */
    private Disposable likePostDisposable = Disposables.empty();
    /**
     * Shared by appreciatePost and disappreciatePost in the same way as the like handle.
     */
    private Disposable appreciateDisposable = Disposables.empty();
    private Disposable hidePostDisposable = Disposables.empty();
    private Disposable sharePostDisposable = Disposables.empty();
    private Disposable deletePostDisposable = Disposables.empty();

    public PostPresenter(Post.View view, Post.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void bind(String id) {
        // The id is stored before loading because updatePost reads the field, not a parameter.
        this.postId = id;
        updatePost();
    }

    private void updatePost() {
        // Disposing first drops any earlier load, so an older response arriving late cannot
        // overwrite a newer one in the view.
        loadPostDisposable.dispose();

        // Work is subscribed on the io scheduler and observed on the main thread, so these View
        // callbacks run on the UI thread.
        loadPostDisposable = model.getPostById(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        post -> {
                            if (view != null) {
                                view.onPostLoaded(post);
                            }
                        },
                        throwable -> {
                            if (view != null) {
                                view.onLoadPostError();
                            }
                        });
    }

    @Override
    public void loadComments(String id) {
        // Comments are loaded by the id passed in, independent of the id stored by bind.
        loadCommentsDisposable.dispose();

        loadCommentsDisposable = model.loadComments(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        comments -> {
                            if (view != null) {
                                view.onCommentsLoaded(comments);
                            }
                        },
                        throwable -> {
                            if (view != null) {
                                view.onCommentsLoadError();
                            }
                        });
    }

    @Override
    public void createComment(String id, String message) {
        createCommentDisposable.dispose();

        createCommentDisposable = model.createComment(id, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        comment -> {
                            if (view != null) {
                                view.onCommentCreated(comment);

                                // Reloads the bound post so the view receives the server's copy
                                // after the new comment.
                                updatePost();
                            }
                        },
                        throwable -> {
                            if (view != null) {
                                view.onCommentCreateError();
                            }
                        });
    }

    @Override
    public void unbind() {
        // Disposing every handle stops pending callbacks from reaching the view; each handle stays
        // disposed until a later action replaces it.
        loadPostDisposable.dispose();
        loadCommentsDisposable.dispose();
        createCommentDisposable.dispose();
        likePostDisposable.dispose();
        appreciateDisposable.dispose();
        hidePostDisposable.dispose();
        sharePostDisposable.dispose();
        deletePostDisposable.dispose();
    }

    @Override
    public void likePost(String id) {
        likePostDisposable.dispose();

        likePostDisposable = model.likePost(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        post -> {
                            if (view != null) {
                                view.onPostLiked(post);

                                // The view first gets the post the like returned, then a fresh
                                // load of the bound post replaces it.
                                updatePost();
                            }
                        },
                        throwable -> {
                            if (view != null) {
                                view.onPostLikedError();

                                // The cached post is unchanged, so the reload undoes the tap.
                                updatePost();
                            }

                            // Logged whether or not a view is attached.
                            Crashlytics.logException(throwable);
                        });
    }

    @Override
    public void dislikePost(String id) {
        likePostDisposable.dispose();

        likePostDisposable = model.dislikePost(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        post -> {
                            if (view != null) {
                                view.onPostDisliked(post);

                                updatePost();
                            }
                        },
                        throwable -> {
                            if (view != null) {
                                view.onPostDislikedError();

                                // The cached post is unchanged, so the reload undoes the tap.
                                updatePost();
                            }

                            Crashlytics.logException(throwable);
                        });
    }

    @Override
    public void appreciatePost(String id) {
        appreciateDisposable.dispose();

        appreciateDisposable = model.appreciatePost(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        post -> {
                            if (view != null) {
                                view.onPostAppreciated(post);

                                updatePost();
                            }
                        },
                        throwable -> {
                            if (view != null) {
                                view.onPostAppreciateError();

                                // The cached post is unchanged, so the reload undoes the tap.
                                updatePost();
                            }

                            Crashlytics.logException(throwable);
                        });
    }

    @Override
    public void disappreciatePost(String id) {
        appreciateDisposable.dispose();

        appreciateDisposable = model.disappreciatePost(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        post -> {
                            if (view != null) {
                                view.onPostDisappreciated(post);

                                updatePost();
                            }
                        },
                        throwable -> {
                            if (view != null) {
                                view.onPostDisappreciateError();

                                // The cached post is unchanged, so the reload undoes the tap.
                                updatePost();
                            }

                            Crashlytics.logException(throwable);
                        });
    }

    @Override
    public void hide(String postId) {
        hidePostDisposable.dispose();

        // Errors go to an empty consumer, so a failed hide reaches no view callback, and having an
        // error handler keeps RxJava from treating the error as unhandled.
        hidePostDisposable = model.hidePost(postId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) {
                        view.onPostHidden(postId);
                    }
                }, Functions.emptyConsumer());
    }

    @Override
    public void deletePost(String postId) {
        deletePostDisposable.dispose();

        // Unlike hide, a failure is passed to the view with its throwable, and no reload follows
        // either outcome.
        deletePostDisposable = model.deletePost(postId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    if (view != null) {
                        view.onPostDeleted(postId);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.onPostDeletedError(throwable);
                    }
                });
    }

    @Override
    public void sharePost(String postId) {
        sharePostDisposable.dispose();

        // The Completable carries no value, so the view gets no updated post and no reload is
        // started.
        sharePostDisposable = model.sharePost(postId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    if (view != null) {
                        view.onPostShared();
                    }
                }, throwable -> {
                    if (view != null) {
                        view.onPostShareError(throwable);
                    }
                });
    }
}
