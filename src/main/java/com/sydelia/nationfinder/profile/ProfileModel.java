/*
 * Implements the profile Model by forwarding each call: profile reads, post reactions, deletion,
 * hiding and paging go to the repository singletons, while friend, follow, share and invite calls
 * go straight to the application's API client with the stored account token. updateProfile is the
 * one method that combines calls, running three repository updates one after another.
 */
package com.sydelia.nationfinder.profile;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.repository.PostsRepository;
import com.sydelia.nationfinder.repository.ProfileRepository;
import com.sydelia.nationfinder.utils.AccountPrefs;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Date;
import java.util.List;

public class ProfileModel implements Profile.Model {
    @Override
    public Single<ProfileItem> updateProfile(String name, String sex, Date birth, String aboutMe,
                                             String currentCityId, String bornCityId, String avatar,
                                             String avatarSmall, List<String> languages, List<String> selectedInterestIds) {
        // andThen subscribes each step only after the previous completes: languages, then
        // interests, then main information, whose ProfileItem is the result. A failure at any step
        // ends the chain with that error and skips the later steps. All three repository methods
        // are called here while the chain is built, before anything subscribes.
        return ProfileRepository.getInstance().updateLanguages(languages)
                .andThen(ProfileRepository.getInstance().updateInterests(selectedInterestIds))
                .andThen(ProfileRepository.getInstance().updateMainInformation(name, sex, birth,
                        aboutMe, currentCityId, bornCityId, avatar, avatarSmall));
    }

    @Override
    public Flowable<ProfileItem> profile() {
        return ProfileRepository.getInstance().profile();
    }

    @Override
    public Flowable<ProfileItem> profileByAccountId(String accountId) {
        return ProfileRepository.getInstance().profileByAccountId(accountId);
    }

    @Override
    public Single<PostItem> likePost(String id) {
        return PostsRepository.getInstance().likePost(id);
    }

    @Override
    public Single<PostItem> dislikePost(String id) {
        return PostsRepository.getInstance().dislikePost(id);
    }

    @Override
    public Single<PostItem> appreciatePost(String id) {
        return PostsRepository.getInstance().appreciatePost(id);
    }

    @Override
    public Single<PostItem> disappreciatePost(String id) {
        return PostsRepository.getInstance().disappreciatePost(id);
    }

    @Override
    public Completable deletePost(String id) {
        return PostsRepository.getInstance().deletePost(id);
    }

    @Override
    public Single<List<PostItem>> getPosts(String accountId, int offset, int limit) {
        // Offset and limit are forwarded unchanged.
        return PostsRepository.getInstance().getPostsForAccountId(accountId, offset, limit);
    }

    @Override
    public Completable hidePost(String postId) {
        return PostsRepository.getInstance().hidePost(postId);
    }

    @Override
    public Completable sendFriendsRequest(String accountId) {
        // The token is read when this method runs, not when the Completable is subscribed, so a
        // Completable kept and subscribed later still sends the token read at creation.
        return EmigrantApplication.getEmigrantApi().sendInvite(accountId, AccountPrefs.getToken());
    }

    @Override
    public Completable deleteFriend(String accountId) {
        // The token follows the same rule: it is read when the method is called.
        return EmigrantApplication.getEmigrantApi().deleteConnectionByAccountId(accountId, AccountPrefs.getToken());
    }

    @Override
    public Completable sendFollow(String accountId) {
        return EmigrantApplication.getEmigrantApi().sendFollow(accountId, AccountPrefs.getToken());
    }

    @Override
    public Completable sendUnfollow(String accountId) {
        return EmigrantApplication.getEmigrantApi().sendUnfollow(accountId, AccountPrefs.getToken());
    }

    @Override
    public Completable sharePost(String postId) {
        return EmigrantApplication.getEmigrantApi().sharePost(postId, AccountPrefs.getToken());
    }

    @Override
    public Completable acceptInvite(String accountId) {
        return EmigrantApplication.getEmigrantApi().acceptInvite(accountId, AccountPrefs.getToken());
    }
}
