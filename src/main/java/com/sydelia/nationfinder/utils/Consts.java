/*
 * Holds the notification id and the backend base URLs. Each URL passes through server() once when
 * the class loads, so the override property must be set before Consts is first used.
 */
package com.sydelia.nationfinder.utils;

public class Consts {

    public static final int NOTIFY_ID = 1004;

    public static final String SITE_API = server("https://api.app-backend.example/");
    public static final String UPLOAD_API = server("https://api.app-backend.example/");
    public static final String CHAT_API = server("https://api.app-backend.example/");



    public static final String CONTACTS_API = server("http://api.contacts-service.example/");

    public static final String IMAGE_ENDPOINT = server("https://api.app-backend.example/rest");

    /**
     * Replaces scheme and host of url with the system property nationfinder.server when it is set.
     */
    public static String server(String url) {
        String server = System.getProperty("nationfinder.server");
        // The regex covers the scheme and host up to the first slash, so for IMAGE_ENDPOINT only
        // the path /rest survives the override.
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }

}
