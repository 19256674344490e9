package com.sydelia.nationfinder;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.GsonBuilder;
import com.sydelia.nationfinder.api.ChatApi;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.api.UploadApi;
import com.sydelia.nationfinder.repository.CityRepository;
import com.sydelia.nationfinder.utils.Consts;
import com.sydelia.nationfinder.utils.GsonTimeAdapter;
import com.sydelia.nationfinder.utils.HelperFactory;

import java.util.Date;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class EmigrantApplication extends Application {

    private static final OkHttpClient client = new OkHttpClient();

    private static EmigrantApplication instance;
    private static EmigrantApi emigrantApi;
    private static ChatApi chatApi;
    private static UploadApi uploadApi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        emigrantApi = createApi(Consts.SITE_API, EmigrantApi.class);
        chatApi = createApi(Consts.CHAT_API, ChatApi.class);
        uploadApi = createApi(Consts.UPLOAD_API, UploadApi.class);
        HelperFactory.setHelper(this);
        FacebookSdk.sdkInitialize(this);
        // Firebase keeps its apps in static state, which outlives an Application object.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:123456789012:android:0123456789abcdef")
                    .setApiKey("AIzaSyA00000000000000000000000000000000")
                    .setProjectId("nationfinder-dev")
                    .setGcmSenderId("123456789012")
                    .build());
        }
        CityRepository.getInstance().start();
    }

    public static EmigrantApplication getInstance() {
        return instance;
    }

    public static EmigrantApi getEmigrantApi() {
        return emigrantApi;
    }

    public static ChatApi getChatApi() {
        return chatApi;
    }

    public static UploadApi getUploadApi() {
        return uploadApi;
    }

    /**
     * Retrofit service on baseUrl; dates are read and written by GsonTimeAdapter.
     */
    public static <T> T createApi(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(Date.class, new GsonTimeAdapter())
                        .create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
