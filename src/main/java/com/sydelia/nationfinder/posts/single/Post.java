/*
 * Declares the contract for the single-post screen in three parts. The Presenter takes a post id
 * for each user action, and the Model turns it into an RxJava Single for calls that return a post
 * or comments, or a Completable for calls that only succeed or fail. The View receives the
 * results, and most actions have a success callback and a matching error callback on it.
 */
package com.sydelia.nationfinder.posts.single;

import com.sydelia.nationfinder.model.item.CommentItem;
import com.sydelia.nationfinder.model.item.PostItem;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface Post {

    /**
     * onPostHidden has no error counterpart, unlike the other post actions.
     */
    interface View{

        void onPostLoaded(PostItem postItem);
        void onPostLoadError();

        void onLoadPostError();

        void onCommentsLoaded(List<CommentItem> commentItems);
        void onCommentsLoadError();

        void onPostLiked(PostItem postItem);
        void onPostLikedError();

        void onPostDisliked(PostItem postItem);
        void onPostDislikedError();

        void onPostAppreciated(PostItem postItem);
        void onPostAppreciateError();

        void onPostDisappreciated(PostItem postItem);
        void onPostDisappreciateError();

        void onPostDeleted(String postId);
        void onPostDeletedError(Throwable e);

        void onPostHidden(String postId);

        void onPostShared();
        void onPostShareError(Throwable e);

        void onCommentCreated(CommentItem commentItem);
        void onCommentCreateFail();
        void onCommentCreateError();
        void onCommentLoadFail();
    }

    interface Presenter{

        /**
         * bind receives the id of the post the screen shows and pairs with unbind.
         */
        void bind(String postId);
        void unbind();

        void loadComments(String postId);

        void likePost(String postId);
        void dislikePost(String postId);

        void appreciatePost(String postId);
        void disappreciatePost(String postId);

        void deletePost(String postId);
        void hide(String postId);

        void sharePost(String postId);

        void createComment(String postId, String text);


    }

    /**
     * Like, dislike, appreciate and disappreciate each yield a PostItem, matching the PostItem
     * parameter of the View callbacks for those actions.
     */
    interface Model {

        Single<PostItem> getPostById(String postId);
        Single<List<CommentItem>> loadComments(String postId);

        Single<PostItem> likePost(String postId);
        Single<PostItem> dislikePost(String postId);

        Single<PostItem> appreciatePost(String postId);
        Single<PostItem> disappreciatePost(String postId);

        Completable deletePost(String postId);
        Completable hidePost(String postId);

        Completable sharePost(String postId);

        Single<CommentItem> createComment(String postId, String text);

    }

}
