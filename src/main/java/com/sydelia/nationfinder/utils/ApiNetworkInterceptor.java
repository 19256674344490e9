/*
 * OkHttp interceptor that passes requests through unchanged, except that responses from
 * lookaside.facebook.com with status 200 or 429 get an added content-disposition: inline header.
 */
package com.sydelia.nationfinder.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiNetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (request.url().host().equals("lookaside.facebook.com")) {
            // mark successful or rate-limited avatar responses as inline content
            Response response = chain.proceed(request);
            // Other statuses, such as 404, come back untouched; addHeader appends and does not
            // replace, so any existing header stays.
            if (response.code() == 200 || response.code() == 429) {
                return response.newBuilder().addHeader("content-disposition", "inline").build();
            }
            return response;
        }

        return chain.proceed(request);
    }
}
