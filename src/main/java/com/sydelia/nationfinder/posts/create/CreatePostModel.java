/*
 * Model that hands post creation to the shared PostsRepository instance and returns its Single of
 * the created post unchanged.
 */
package com.sydelia.nationfinder.posts.create;

import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.repository.PostsRepository;

import io.reactivex.Single;

public class CreatePostModel implements CreatePost.Model {

    @Override
    public Single<PostItem> createPost(String text, String imgPath) {
        return PostsRepository.getInstance().createPost(text, imgPath);
    }
}
