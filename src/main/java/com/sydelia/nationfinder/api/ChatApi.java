package com.sydelia.nationfinder.api;

import com.sydelia.nationfinder.model.item.ChatItem;

import java.util.List;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ChatApi {

    @GET("api/dialogs")
    Single<List<ChatItem>> getDialogs(@Query("access_token") String token);
}
