/*
 * Provides the feed's data operations by delegating to the posts, profile and suggestions
 * repository singletons and to the application's API client. Each method only builds and returns
 * an RxJava Single or Completable for the presenter to subscribe to. Offsets, counts and ids pass
 * through unchanged.
 */
package com.sydelia.nationfinder.posts.feed;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.repository.PostsRepository;
import com.sydelia.nationfinder.repository.ProfileRepository;
import com.sydelia.nationfinder.repository.SuggestionsRepository;
import com.sydelia.nationfinder.utils.AccountPrefs;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class FeedModel implements Feed.Model {

  /**
   * Posts are paged by offset and count exactly as the fragment requests them, for example 0 and
   * 10 on a refresh.
   */
  @Override
  public Single<List<PostItem>> getPosts(int offset, int count) {
    return PostsRepository.getInstance().getPosts(offset, count);
  }

  @Override
  public Single<PostItem> getPostById(String id) {
    return PostsRepository.getInstance().getPostById(id);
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

  /**
   * ignoreElement drops the updated profile value, so callers learn only success or failure.
   */
  @Override
  public Completable changeCurrentCity(String cityId) {
    return ProfileRepository.getInstance().updateCurrentCity(cityId).ignoreElement();
  }

  @Override
  public Completable hidePost(String postId) {
    return PostsRepository.getInstance().hidePost(postId);
  }

  @Override
  public Completable deletePost(String postId) {
    return PostsRepository.getInstance().deletePost(postId);
  }

  @Override
  public Single<List<PostItem>> search(String text, int offset, int count) {
    return PostsRepository.getInstance().searchPostsByText(text, offset, count);
  }

  @Override
  public Single<List<SuggestionItem>> getFriendsSuggestion(int offset, int count) {
    return SuggestionsRepository.getInstance().getFriendsSuggestion(offset, count);
  }

  /**
   * The local and global writer suggestions map to the repository's blogger methods.
   */
  @Override
  public Single<List<SuggestionItem>> getWritersLocalSuggestion(int offset, int count) {
    return SuggestionsRepository.getInstance().getBloggersLocalSuggestion(offset, count);
  }

  @Override
  public Single<List<SuggestionItem>> getWritersGlobalSuggestion(int offset, int count) {
    return SuggestionsRepository.getInstance().getBloggersGlobalSuggestion(offset, count);
  }

  /**
   * These direct API calls read the account token from AccountPrefs on each call, so they use
   * whatever token is stored at that moment.
   */
  @Override
  public Completable sendFollowRequest(String id) {
    return EmigrantApplication.getEmigrantApi().sendFollow(id, AccountPrefs.getToken());
  }

  @Override
  public Completable removeBloggerSuggestion(String id) {
    return EmigrantApplication.getEmigrantApi().removeBloggerSuggestion(id, AccountPrefs.getToken());
  }

  @Override
  public Completable sharePost(String postId) {
    return EmigrantApplication.getEmigrantApi().sharePost(postId, AccountPrefs.getToken());
  }

  @Override
  public Completable sendFriendsRequest(String accountId) {
    return EmigrantApplication.getEmigrantApi().sendInvite(accountId, AccountPrefs.getToken());
  }

  @Override
  public Completable removeFriendSuggestion(String id) {
    return EmigrantApplication.getEmigrantApi().removeFriendSuggestion(id, AccountPrefs.getToken());
  }
}
