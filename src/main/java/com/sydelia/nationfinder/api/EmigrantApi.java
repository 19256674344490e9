package com.sydelia.nationfinder.api;

import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.CommentItem;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.item.MessageItem;
import com.sydelia.nationfinder.model.item.NotificationItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.model.requests.ChangeEmailRequest;
import com.sydelia.nationfinder.model.requests.CreateCommentRequest;
import com.sydelia.nationfinder.model.requests.CreatePostRequest;
import com.sydelia.nationfinder.model.requests.FCMTokenRequest;
import com.sydelia.nationfinder.model.requests.FacebookRequest;
import com.sydelia.nationfinder.model.requests.LoginRequest;
import com.sydelia.nationfinder.model.requests.MessageRequest;
import com.sydelia.nationfinder.model.requests.PasswordRequest;
import com.sydelia.nationfinder.model.requests.PatchPostRequest;
import com.sydelia.nationfinder.model.requests.PhotosRequest;
import com.sydelia.nationfinder.model.requests.ProfileRequest;
import com.sydelia.nationfinder.model.requests.ResetRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.model.responses.NotificationCount;
import com.sydelia.nationfinder.model.responses.TimeResponse;

import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EmigrantApi {

    @GET("api/posts")
    Single<List<PostItem>> getPosts(@Query("access_token") String token, @Query("filter") String filter);

    @GET("api/posts/mine")
    Single<List<PostItem>> getMyPosts(@Query("access_token") String token, @Query("filter") String filter);

    @GET("api/posts/{id}")
    Single<PostItem> getSinglePost(@Path("id") String postId, @Query("access_token") String token);

    @POST("api/posts")
    Single<PostItem> createPost(@Query("access_token") String token, @Body CreatePostRequest request);

    @PATCH("api/posts/{id}")
    Single<PostItem> addPhotoToPost(@Path("id") String postId, @Body PatchPostRequest request, @Query("access_token") String token);

    @POST("api/posts/{id}/{op}")
    Completable postOperation(@Path("id") String postId, @Path("op") String operation, @Query("access_token") String token);

    @DELETE("api/posts/{id}")
    Completable removePost(@Path("id") String postId, @Query("access_token") String token);

    @POST("api/posts/{id}/share")
    Completable sharePost(@Path("id") String postId, @Query("access_token") String token);

    @GET("api/posts/{id}/comments")
    Single<List<CommentItem>> getPostComments(@Path("id") String postId, @Query("access_token") String token);

    @POST("api/posts/{id}/comments")
    Single<CommentItem> createComment(@Path("id") String postId, @Query("access_token") String token, @Body CreateCommentRequest request);

    @GET("api/accounts/{id}/profile")
    Single<ProfileItem> getProfileByAccountId(@Path("id") String accountId, @Query("access_token") String token);

    @PATCH("api/accounts/me/profile")
    Single<ProfileItem> updateProfile(@Query("access_token") String token, @Body ProfileRequest request);

    @PUT("api/accounts/me/profile/languages")
    Completable updateLanguages(@Query("access_token") String token, @Body List<String> languages);

    @PUT("api/accounts/me/profile/habits")
    Completable updateInterests(@Query("access_token") String token, @Body List<String> interests);

    @PUT("api/accounts/me/profile/photos")
    Single<ProfileItem> updatePhotos(@Query("access_token") String token, @Body PhotosRequest request, @Header("hmac") String hmac);

    @GET("api/accounts/me/friends")
    Single<List<ProfileItem>> getFriends(@Query("access_token") String token, @Query("filter") String filter);

    @GET("api/accounts/me/follows")
    Single<List<AccountItem>> getFollows(@Query("access_token") String token, @Query("filter") String filter);

    @GET("api/suggestions/friends")
    Single<List<AccountItem>> getFriendsSuggestion(@Query("access_token") String token, @Query("filter") String filter);

    @GET("api/suggestions/bloggers/local")
    Single<List<AccountItem>> getBloggersLocal(@Query("access_token") String token, @Query("filter") String filter);

    @GET("api/suggestions/bloggers/global")
    Single<List<AccountItem>> getBloggersGlobal(@Query("access_token") String token, @Query("filter") String filter);

    @DELETE("api/suggestions/friends/{id}")
    Completable removeFriendSuggestion(@Path("id") String accountId, @Query("access_token") String token);

    @DELETE("api/suggestions/bloggers/{id}")
    Completable removeBloggerSuggestion(@Path("id") String accountId, @Query("access_token") String token);

    @POST("api/accounts/{id}/invite")
    Completable sendInvite(@Path("id") String accountId, @Query("access_token") String token);

    @POST("api/accounts/{id}/accept")
    Completable acceptInvite(@Path("id") String accountId, @Query("access_token") String token);

    @DELETE("api/accounts/{id}/connection")
    Completable deleteConnectionByAccountId(@Path("id") String accountId, @Query("access_token") String token);

    @DELETE("api/accounts/me/friends/{id}")
    Completable removeFriend(@Path("id") String accountId, @Query("access_token") String token);

    @POST("api/accounts/{id}/follow")
    Completable sendFollow(@Path("id") String accountId, @Query("access_token") String token);

    @DELETE("api/accounts/{id}/follow")
    Completable sendUnfollow(@Path("id") String accountId, @Query("access_token") String token);

    @GET("api/profiles/search")
    Single<List<ProfileItem>> searchProfiles(@Query("access_token") String token, @Query("filter") String filter);

    @GET("api/notifications")
    Single<List<NotificationItem>> getNotification(@Query("access_token") String token, @Query("filter") String filter);

    @GET("api/notifications/count")
    Single<NotificationCount> getNotificationCount(@Query("access_token") String token, @Query("where") String where);

    @DELETE("api/notifications/{id}")
    Completable deleteNotification(@Path("id") String id, @Query("access_token") String token);

    @GET("api/messages/count")
    Single<NotificationCount> getMessagesCount(@Query("access_token") String token);

    @GET("api/messages/{id}")
    Single<List<MessageItem>> getMessages(@Path("id") String threadId, @Query("access_token") String token);

    @GET("api/messages/{id}")
    Single<List<MessageItem>> getMessagesHistory(@Path("id") String threadId, @Query("skip") int skip, @Query("limit") int limit, @Query("access_token") String token);

    @POST("api/messages/{id}")
    Single<MessageItem> sendMessage(@Path("id") String threadId, @Query("access_token") String token, @Body MessageRequest request);

    @GET("api/languages")
    Single<List<LanguageItem>> getLanguages(@Query("access_token") String token);

    @GET("api/interests")
    Single<List<InterestItem>> getInterests(@Query("access_token") String token);

    @GET("api/time")
    Single<TimeResponse> getSystemTime(@Query("access_token") String token);

    @POST("api/accounts/me/fcm")
    Single<ResponseBody> setFCMToken(@Query("access_token") String token, @Body FCMTokenRequest request);

    @POST("api/accounts")
    Single<LoginResponse> registerEmail(@Body LoginRequest request);

    @POST("api/accounts/login")
    Single<LoginResponse> loginEmail(@Body LoginRequest request, @Header("hmac") String hmac);

    @POST("api/accounts/facebook")
    Single<LoginResponse> loginFacebook(@Body FacebookRequest request);

    @POST("api/accounts/me/password")
    Single<LoginResponse> changePassword(@Query("access_token") String token, @Body PasswordRequest request);

    @POST("api/accounts/me/email")
    Single<LoginResponse> changeEmail(@Query("access_token") String token, @Body ChangeEmailRequest request);

    @POST("api/accounts/reset")
    Single<ResponseBody> resetByEmail(@Body ResetRequest request);

    @POST("api/accounts/reset/code")
    Single<String> resetCode(@Body Map<String, String> request, @Header("hmac") String hmac);

    @POST("api/accounts/reset/{code}")
    Single<ResponseBody> setNewPassword(@Path("code") String code, @Body Map<String, String> request, @Header("hmac") String hmac);

    @POST("api/accounts/logout")
    Single<ResponseBody> signOut(@Query("access_token") String token, @Header("hmac") String hmac);

    @DELETE("api/accounts/me")
    Single<ResponseBody> deleteUser(@Query("access_token") String token);
}
