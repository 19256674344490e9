/*
 * Supplies the single-post screen's data as RxJava streams. Most operations pass the post id
 * straight to the PostsRepository singleton. loadComments and sharePost call the API directly with
 * the stored account token. loadComments also writes each comment's author to the local account
 * DAO before handing back the list.
 */
package com.sydelia.nationfinder.posts.single;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.CommentItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.repository.PostsRepository;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.HelperFactory;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class PostModel implements Post.Model {

    @Override
    public Single<PostItem> getPostById(String postId) {
        return PostsRepository.getInstance().getPostById(postId);
    }

    @Override
    public Single<PostItem> likePost(String postId) {
        return PostsRepository.getInstance().likePost(postId);
    }

    @Override
    public Single<PostItem> dislikePost(String postId) {
        return PostsRepository.getInstance().dislikePost(postId);
    }

    @Override
    public Single<PostItem> appreciatePost(String postId) {
        return PostsRepository.getInstance().appreciatePost(postId);
    }

    @Override
    public Single<PostItem> disappreciatePost(String postId) {
        return PostsRepository.getInstance().disappreciatePost(postId);
    }

    @Override
    public Completable hidePost(String postId) {
        return PostsRepository.getInstance().hidePost(postId);
    }

    @Override
    public Completable deletePost(String postId) {
        return PostsRepository.getInstance().deletePost(postId);
    }

    /**
     * The fetched list is flattened to single comments so each author can be written with
     * createOrUpdate, then gathered back with toList in the same order; an empty response gives an
     * empty list. The writes happen in doOnNext, so they run only while the returned Single is
     * subscribed.
     */
    @Override
    public Single<List<CommentItem>> loadComments(String postId) {
        return EmigrantApplication.getEmigrantApi().getPostComments(
                postId,
                AccountPrefs.getToken())
                .toFlowable()
                .flatMapIterable(commentItems -> commentItems)
                .doOnNext(commentItem -> HelperFactory.getHelper().getAccountDAO()
                        .createOrUpdate(commentItem.getAccount()))
                .toList();
    }

    @Override
    public Single<CommentItem> createComment(String postId, String message) {
        return PostsRepository.getInstance().createComment(postId, message);
    }

    @Override
    public Completable sharePost(String postId) {
        return EmigrantApplication.getEmigrantApi().sharePost(postId, AccountPrefs.getToken());
    }
}
