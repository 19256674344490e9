/*
 * Contract for post creation. The view gets the created post or an error, the presenter starts and
 * cancels requests, and the model returns a Single.
 */
package com.sydelia.nationfinder.posts.create;

import com.sydelia.nationfinder.model.item.PostItem;

import io.reactivex.Single;

public interface CreatePost {

    interface View {

        void onPostCreated(PostItem item);

        void onError();
    }

    interface Presenter {

        void createPost(String text, String imgPath);

        void unbind();
    }

    interface Model {

        Single<PostItem> createPost(String text, String imgPath);
    }
}
