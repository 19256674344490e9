package com.sydelia.nationfinder.api;

import com.sydelia.nationfinder.model.responses.UploadItem;
import com.sydelia.nationfinder.model.responses.UploadResponse;

import io.reactivex.Single;
import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UploadApi {

    @Multipart
    @POST("api/upload")
    Single<UploadItem> uploadPhoto(@Query("access_token") String token, @Part MultipartBody.Part data);

    @Multipart
    @POST("api/upload")
    Single<UploadResponse> uploadPhotoWithThumbnail(@Query("access_token") String token, @Part MultipartBody.Part data, @Part MultipartBody.Part thumbnail);
}
