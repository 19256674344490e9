/*
 * Declares the contract for a profile screen: the View receives results, errors and empty-field
 * callbacks, the Presenter takes field values and user actions, and the Model supplies reactive
 * sources for profile data, posts, reactions and social links. Reactions return a Single of the
 * changed PostItem, while hide, delete, share, follow and friend actions are Completables with no
 * value, which is why their View callbacks get only an id, a throwable or nothing.
 */
package com.sydelia.nationfinder.profile;

import com.sydelia.nationfinder.model.item.PhotoItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.ProfileItem;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface Profile {
    interface View {
        void onProfileLoaded(ProfileItem profile);
        void onProfileSaved();
        void onProfileFailed();

        void onBornCityEmpty();
        void onCurrentCityEmpty();

        void onNameEmpty();
        void onBirthEmpty();
        void onGenderEmpty();
        void onLanguagesEmpty();
        void onInterestsEmpty();
        void onProfileSaveProgress();

        /**
         * Takes the offset the page was loaded from, so the view knows where the posts go.
         */
        void onPostsLoaded(int offset, List<PostItem> posts);

        void onError(Throwable error);
        void onPhotosLoaded(List<PhotoItem> photos);

        /**
         * Reaction errors take the post id so the view can tell which post failed.
         */
        void onPostLikedError(String postId);
        void onPostDislikedError(String postId);
        void onPostAppreciateError(String postId);
        void onPostDisappreciateError(String postId);
        /**
         * Receives the PostItem a reaction Single emits.
         */
        void onPostUpdated(PostItem post);
        void onPostHidden(String postId);
        void onFollowSuccess();
        void onFollowFailed(Throwable error);
        void onUnfollowSuccess();
        void onUnfollowFailed(Throwable error);
        void onPostDeleted(String postId);
        void onPostDeletedError(Throwable error);
        void onPostShared();
        void onPostShareError(Throwable error);
        void onFriendRequestSent();
        void onFriendRequestFailed(Throwable error);
        void onFriendDeleted();
        void onFriendDeleteFailed(Throwable error);
        void onRequestConfirmed();
        void onConfirmRequestError(Throwable error);
    }

    interface Presenter {
        void loadProfile(String accountId);
        void saveProfile();

        /**
         * Each setter takes one field and saveProfile takes no arguments, so the values given here
         * must be held by the presenter until save is called.
         */
        void setProfileName(String profileName);
        /**
         * Birth arrives as a long here while Model.updateProfile takes a Date, so a conversion
         * sits between them.
         */
        void setBirth(long birth);
        void setGender(String gender);
        void setComeCity(String comeCity);
        void setLanguages(ArrayList<String> languages);
        void setInterests(ArrayList<String> interests);
        void setTextAbout(String textAbout);
        void setLivesCity(String livesCity);
        /**
         * Pages are addressed by offset and limit, the same pair Model.getPosts takes.
         */
        void loadPosts(String accountId, int offset, int limit);
        void unbind();
        void likePost(String postId);
        void dislikePost(String postId);
        void appreciatePost(String postId);
        void disappreciatePost(String postId);
        void hide(String postId);
        void follow(String accountId);
        void unfollow(String accountId);
        void deletePost(String postId);
        void sharePost(String postId);
        void sendInvite(String accountId);
        void deleteFriend(String accountId);
        void confirmRequest(String accountId);
    }

    interface Model {
        /**
         * Takes every profile field in one call, including both avatar sizes, and emits the
         * resulting ProfileItem.
         */
        Single<ProfileItem> updateProfile(String name, String sex, Date birth, String aboutMe,
                                          String currentCityId, String bornCityId, String avatar, String avatarSmall,
                                          List<String> languages, List<String> selectedInterestIds);
        /**
         * Flowables, unlike the Single calls, can emit more than one profile over time.
         */
        Flowable<ProfileItem> profile();
        /**
         * Looks up another account by id, while profile() takes no id.
         */
        Flowable<ProfileItem> profileByAccountId(String accountId);
        Single<List<PostItem>> getPosts(String accountId, int offset, int limit);
        Single<PostItem> likePost(String postId);
        Single<PostItem> dislikePost(String postId);
        Single<PostItem> appreciatePost(String postId);
        Single<PostItem> disappreciatePost(String postId);
        Completable hidePost(String postId);
        Completable sendFollow(String accountId);
        Completable  sendUnfollow(String accountId);
        Completable deletePost(String postId);
        Completable sharePost(String postId);
        /**
         * Friend and follow calls take an account id, while post actions take a post id.
         */
        Completable sendFriendsRequest(String accountId);
        Completable deleteFriend(String accountId);
        Completable acceptInvite(String accountId);
    }
}
