/*
 * Wraps the posts API and keeps a local post cache in step with it. The feed and profile queries
 * build JSON filter strings that page with skip and limit, exclude the ids hidden locally, and
 * upsert every returned post. Likes, appreciations and comments first call the server and only
 * then change the cached post. hidePost() works only on the local tables; it feeds the id_nin
 * filters of later queries.
 */
package com.sydelia.nationfinder.repository;

import com.google.gson.Gson;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.CommentItem;
import com.sydelia.nationfinder.model.item.HidePostItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.requests.CreateCommentRequest;
import com.sydelia.nationfinder.model.requests.CreatePostRequest;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class PostsRepository {

    private static PostsRepository instance;

    /**
     * A single instance is created on the first call and shared after that.
     */
    public static PostsRepository getInstance() {
        if (instance == null) {
            instance = new PostsRepository();
        }
        return instance;
    }

    public Single<List<PostItem>> getPosts(int skip, int limit) {
        // defer reads the hidden ids when the Single is subscribed, not when it is built, so a
        // post hidden in between is still excluded.
        return Single.defer(() -> {
            List<HidePostItem> hiddenPosts = HelperFactory.getHelper().getHidePostDAO().queryForAll();
            List<String> hiddenIds = new ArrayList<>();
            for (HidePostItem item : hiddenPosts) {
                hiddenIds.add(item.getId());
            }
            // For skip 20, limit 10 and hidden ids a and b, the filter is {"skip":20, "limit":10,
            // "id_nin":["a","b"]}, which is the third page of ten. Gson writes the id list as a
            // JSON array.
            String where = "{\"skip\":" + skip + ", \"limit\":" + limit + ", \"id_nin\":" + new Gson().toJson(hiddenIds) + "}";
            return EmigrantApplication.getEmigrantApi().getPosts(AccountPrefs.getToken(), where)
                    .toFlowable()
                    .flatMapIterable(postItems -> postItems)
                    .doOnNext(postItem -> {
                        // The author account is saved alongside each post, so later reads can
                        // attach it from the local table.
                        HelperFactory.getHelper().getAccountDAO().createOrUpdate(postItem.getAccount());
                        HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem);
                    })
                    .toList();
        });
    }

    public Single<List<PostItem>> getPostsForAccountId(String accountId, int skip, int limit) {
        // The id "me" is routed to the own-posts endpoint instead of a per-account filter.
        if ("me".equals(accountId)) {
            return getMyPosts(skip, limit);
        }
        return Single.defer(() -> {
            List<HidePostItem> hiddenPosts = HelperFactory.getHelper().getHidePostDAO().queryForAll();
            List<String> hiddenIds = new ArrayList<>();
            for (HidePostItem item : hiddenPosts) {
                hiddenIds.add(item.getId());
            }
            // Same filter as the feed, with an accountId field added to limit the results to one
            // author.
            String where = "{\"accountId\":\"" + accountId + "\", \"skip\":" + skip + ", \"limit\":" + limit + ", \"id_nin\":" + new Gson().toJson(hiddenIds) + "}";
            return EmigrantApplication.getEmigrantApi().getPosts(AccountPrefs.getToken(), where)
                    .toFlowable()
                    .flatMapIterable(postItems -> postItems)
                    .doOnNext(postItem -> {
                        // The author is taken from the local account table rather than from the
                        // response.
                        postItem.setAccount(HelperFactory.getHelper().getAccountDAO().queryForId(accountId));
                        HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem);
                    })
                    .toList();
        });

    }

    public Single<List<PostItem>> searchPostsByText(String text, int skip, int limit) {
        // The text is wrapped in ".*" and escaped by Gson. For example, "visa" becomes ".*visa.*".
        // Newest posts come first. No hidden ids are excluded here, and the filter is built when
        // the method is called.
        String where = "{\"order\":\"created DESC\", \"skip\":" + skip + ", \"limit\":" + limit + ", \"where\": {\"text\":{\"like\":" + new Gson().toJson(".*" + text + ".*") + "}}}";
        return EmigrantApplication.getEmigrantApi().getPosts(AccountPrefs.getToken(), where)
                .toFlowable()
                .flatMapIterable(postItems -> postItems)
                .doOnNext(postItem -> {
                    HelperFactory.getHelper().getAccountDAO().createOrUpdate(postItem.getAccount());
                    HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem);
                })
                .toList();
    }

    public Single<List<PostItem>> getMyPosts(int skip, int limit) {
        return Single.defer(() -> {
            List<HidePostItem> hiddenPosts = HelperFactory.getHelper().getHidePostDAO().queryForAll();
            List<String> hiddenIds = new ArrayList<>();
            for (HidePostItem item : hiddenPosts) {
                hiddenIds.add(item.getId());
            }
            // This endpoint uses a nested where with nin for the hidden ids, unlike the flat
            // id_nin used in the feed query.
            String where = "{\"order\":\"created DESC\", \"skip\":" + skip + ", \"limit\":" + limit + ", \"where\": {\"id\":{\"nin\":" + new Gson().toJson(hiddenIds) + "}}}";
            return EmigrantApplication.getEmigrantApi().getMyPosts(AccountPrefs.getToken(), where)
                    .toFlowable()
                    .flatMapIterable(postItems -> postItems)
                    .doOnNext(postItem -> {
                        // Only the post is upserted here, because its author is the current user.
                        HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem);
                    })
                    .toList();
        });
    }

    public Single<PostItem> createPost(String newPostText, String imagePath) {
        return EmigrantApplication.getEmigrantApi()
                .createPost(AccountPrefs.getToken(), new CreatePostRequest(newPostText, AccountPrefs.getLocation()))
                .map(postItem -> {
                    // A local image path replaces the image array of the returned post, so the new
                    // post shows the picked file.
                    if (imagePath != null) {
                        postItem.setImage(new String[]{imagePath});
                    }
                    // The author is the current user's account, read from the local table by the
                    // id stored in AccountPrefs.
                    postItem.setAccount(HelperFactory.getHelper().getAccountDAO().queryForId(AccountPrefs.getId()));
                    HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem);
                    return postItem;
                });
    }

    /**
     * The local copy is preferred; the API is called only if the local lookup throws or finds no
     * row, and the fetched post is cached so that likes and comments can update it. The remote
     * Single is built now but subscribed only on that error.
     */
    public Single<PostItem> getPostById(String postId) {
        return Single
                .fromCallable(() -> HelperFactory.getHelper().getPostDAO().queryForId(postId))
                .onErrorResumeNext(EmigrantApplication.getEmigrantApi().getSinglePost(postId, AccountPrefs.getToken())
                        .doOnSuccess(postItem -> HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem)));
    }

    /**
     * The cache is updated only after the server call completes, so a failed call leaves the local
     * post untouched. A post not cached is fetched from the server, which counts the change.
     */
    public Single<PostItem> likePost(String postId) {
        return EmigrantApplication.getEmigrantApi().postOperation(postId, "like", AccountPrefs.getToken())
                .andThen(Single.defer(() -> {
                    PostItem postItem = HelperFactory.getHelper().getPostDAO().queryForId(postId);
                    // A post missing from the cache is fetched through getPostById(), which also
                    // stores it.
                    if (postItem == null) return getPostById(postId);
                    postItem.setLiked(true);
                    // The step is +1 when isLiked() reads true after the flag is set, otherwise
                    // -1. For example, 7 likes become 8.
                    postItem.setLikes__count(postItem.getLikes__count() + (postItem.isLiked() ? 1 : -1));
                    HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem);
                    return Single.just(postItem);
                }));
    }

    public Single<PostItem> dislikePost(String postId) {
        return EmigrantApplication.getEmigrantApi().postOperation(postId, "unlike", AccountPrefs.getToken())
                .andThen(Single.defer(() -> {
                    PostItem postItem = HelperFactory.getHelper().getPostDAO().queryForId(postId);
                    // As in likePost, a post that is not cached is fetched from the server.
                    if (postItem == null) return getPostById(postId);
                    postItem.setLiked(false);
                    // After setLiked(false) the step is -1 when isLiked() reads false. For
                    // example, 8 likes become 7.
                    postItem.setLikes__count(postItem.getLikes__count() + (postItem.isLiked() ? 1 : -1));
                    HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem);
                    return Single.just(postItem);
                }));
    }

    public Single<PostItem> appreciatePost(String postId) {
        return EmigrantApplication.getEmigrantApi().postOperation(postId, "appreciate", AccountPrefs.getToken())
                .andThen(Single.defer(() -> {
                    PostItem postItem = HelperFactory.getHelper().getPostDAO().queryForId(postId);
                    if (postItem == null) return getPostById(postId);
                    postItem.setAppreciated(true);
                    // The appreciation count changes the same way as the like count, with +1 when
                    // isAppreciated() reads true.
                    postItem.setAppreciates_count(postItem.getAppreciates_count() + (postItem.isAppreciated() ? 1 : -1));
                    HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem);
                    return Single.just(postItem);
                }));
    }

    public Single<PostItem> disappreciatePost(String postId) {
        return EmigrantApplication.getEmigrantApi().postOperation(postId, "unappreciate", AccountPrefs.getToken())
                .andThen(Single.defer(() -> {
                    PostItem postItem = HelperFactory.getHelper().getPostDAO().queryForId(postId);
                    if (postItem == null) return getPostById(postId);
                    postItem.setAppreciated(false);
                    // The step is -1 when isAppreciated() reads false after the flag is cleared.
                    postItem.setAppreciates_count(postItem.getAppreciates_count() + (postItem.isAppreciated() ? 1 : -1));
                    HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem);
                    return Single.just(postItem);
                }));
    }

    public Completable hidePost(String postId) {
        // Hiding never calls the server. The id is saved to the hidden table, so paged queries
        // send it in their exclusion list, and the cached post is deleted. The callable's return
        // value is ignored by Completable.
        return Completable.fromCallable(() -> {
            HidePostItem hidePostItem = new HidePostItem(postId);
            HelperFactory.getHelper().getHidePostDAO().createOrUpdate(hidePostItem);
            return HelperFactory.getHelper().getPostDAO().deleteById(hidePostItem.getId());
        });
    }

    public Completable deletePost(String postId) {
        // The cached post is deleted only after the server confirms the removal. A failed call
        // leaves it in place.
        return EmigrantApplication.getEmigrantApi()
                .removePost(postId, AccountPrefs.getToken())
                .doOnComplete(() -> HelperFactory.getHelper().getPostDAO().deleteById(postId));
    }

    public Single<CommentItem> createComment(String postId, String text) {
        return EmigrantApplication
                .getEmigrantApi()
                .createComment(
                        postId,
                        AccountPrefs.getToken(),
                        new CreateCommentRequest(text))
                .doOnSuccess(commentItem -> {
                    // After the server accepts the comment, the cached comment count goes up by
                    // one. For example, 4 becomes 5. A post not cached has no count to update.
                    PostItem postItem = HelperFactory.getHelper().getPostDAO().queryForId(postId);
                    if (postItem == null) return;
                    postItem.setComments__count(postItem.getComments__count() + 1);
                    HelperFactory.getHelper().getPostDAO().createOrUpdate(postItem);
                })
                .map(commentItem -> {
                    // The comment's author is set from the local account of the current user.
                    commentItem.setAccount(HelperFactory.getHelper().getAccountDAO().queryForId(AccountPrefs.getId()));
                    return commentItem;
                });
    }
}
