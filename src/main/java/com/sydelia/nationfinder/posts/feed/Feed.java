/*
 * Contract between the feed screen's view, presenter and model, covering posts, search, people
 * suggestions, post reactions and the current city. Model calls return a Single when they produce
 * data and a Completable when they only perform an action. Presenter requests pair with View
 * callbacks, most of which carry the post or user id involved, so the view can update just the
 * affected row. The presenter has bind and unbind to attach and release the view.
 */
package com.sydelia.nationfinder.posts.feed;

import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.repository.SuggestionsRepository;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface Feed {

    interface View {

        /**
         * Signals that a load has begun, ahead of onPostsLoaded or onError.
         */
        void onStartLoading();

        /**
         * offset repeats the offset that was requested.
         */
        void onPostsLoaded(int offset, List<PostItem> items);

        void onError(Throwable t);

        void onPostDeleted(String postId);

        void onPostDeletedError(Throwable t);

        void onPostUpdated(PostItem postItem);

        /**
         * Search results carry their offset like feed pages, so offset 0 can replace the list
         * while later offsets append.
         */
        void onSearchResult(int offset, List<PostItem> items);

        void onSearchError(Throwable t);

        void onWritersGlobalSuggestionLoaded(List<SuggestionItem> suggestions);

        void onWritersLocalSuggestionLoaded(List<SuggestionItem> suggestions);

        void onFriendsSuggestionLoaded(List<SuggestionItem> suggestionItems);

        /**
         * Writer suggestions and friend suggestions have separate delete callbacks, matching
         * deleteWriterSuggestion and deleteSuggestion.
         */
        void onWriterSuggestionDeleted(String userId);

        void onSuggestionDeleted(String userId);

        void onFollowSent(String userId);

        void onFriendRequestSent(String userId);

        void onFollowFailed(String userId);

        void onFriendRequestFailed(String userId);

        void onSuggestionDeleteFailed(String userId);

        void onPostAppreciateError(String postId);

        void onPostDisappreciateError(String postId);

        void onPostLikedError(String postId);

        void onPostDislikedError(String postId);

        void onPostShared();

        void onPostShareError(Throwable t);

        void onCurrentCityLoaded(CityItem cityItem);

        /**
         * Delivers the single post fetched by loadCreatedPost, whose id can come from
         * CreatePostActivity's CREATED_ID result.
         */
        void onCreatedPostLoaded(PostItem postItem);

        void onCityChangeError(Throwable t);

        void onPostHidden(String postId);
    }

    interface Presenter {

        void bind();

        /**
         * suggestionType selects the suggestions loaded with the page, starting at suggestionOffset.
         */
        void loadPosts(int offset, int limit, SuggestionsRepository.SuggestionType suggestionType, int suggestionOffset);

        void deletePost(String postId);

        void search(String text, int offset, int limit);

        void deleteWriterSuggestion(String userId);

        void deleteSuggestion(String userId);

        void sendFollow(String userId);

        void sendFriendRequest(String userId);

        void appreciatePost(String postId);

        void disappreciatePost(String postId);

        void likePost(String postId);

        void dislikePost(String postId);

        void sharePost(String postId);

        /**
         * Outcome arrives through onCurrentCityLoaded or onCityChangeError.
         */
        void changeCurrentCity(String id);

        void loadCreatedPost(String id);

        void unbind();

        /**
         * Pairs with the model's hidePost and the view's onPostHidden, keyed by post id.
         */
        void hide(String postId);
    }

    interface Model {

        /**
         * Pages are addressed by offset and limit; for example, offset 20 with limit 10 asks for
         * the third page of ten.
         */
        Single<List<PostItem>> getPosts(int offset, int limit);

        Completable deletePost(String postId);

        Single<List<PostItem>> search(String text, int offset, int limit);

        Single<List<SuggestionItem>> getWritersGlobalSuggestion(int offset, int limit);

        Single<List<SuggestionItem>> getWritersLocalSuggestion(int offset, int limit);

        /**
         * Completable calls report only success or failure, so the view callbacks for them carry
         * the user or post id rather than data.
         */
        Completable removeBloggerSuggestion(String userId);

        Completable sendFollowRequest(String userId);

        Single<List<SuggestionItem>> getFriendsSuggestion(int offset, int limit);

        Completable sendFriendsRequest(String userId);

        Completable removeFriendSuggestion(String userId);

        /**
         * Reaction calls return a Single of PostItem, the same type onPostUpdated takes, while
         * their failures have per-post error callbacks.
         */
        Single<PostItem> likePost(String postId);

        Single<PostItem> appreciatePost(String postId);

        Single<PostItem> disappreciatePost(String postId);

        Single<PostItem> dislikePost(String postId);

        Completable sharePost(String postId);

        Completable changeCurrentCity(String id);

        /**
         * Backs loadCreatedPost, fetching one post by its id.
         */
        Single<PostItem> getPostById(String postId);

        Completable hidePost(String postId);
    }
}
