/*
 * Sorts a thrown error into one of four categories by its type and, for HTTP errors, by its status
 * code.
 */
package com.sydelia.nationfinder.utils;

import java.net.UnknownHostException;

import retrofit2.HttpException;

public enum ErrorTypes {
    NO_CONNECTION,
    UNAUTH,
    SERVER,
    COMMON;

    public static ErrorTypes getErrorType(Throwable throwable) {
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).response().code();
            // Only 401 maps to UNAUTH, and only 500 or 502 map to SERVER; a 404 or 503 is COMMON.
            switch (code) {
                case 401:
                    return UNAUTH;
                case 500:
                    return SERVER;
                case 502:
                    return SERVER;
                default:
                    return COMMON;
            }
        } if (throwable instanceof UnknownHostException) {
            return NO_CONNECTION;
        } else {
            return COMMON;
        }
    }


}
