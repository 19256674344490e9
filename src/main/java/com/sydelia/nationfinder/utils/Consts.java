package com.sydelia.nationfinder.utils;

public class Consts {

    public static final int NOTIFY_ID = 1004;

    /**
     * These roots end with '/' so relative paths resolve beneath them; IMAGE_ENDPOINT does not.
     */
    public static final String SITE_API = "https://api.app-backend.example/";
    public static final String UPLOAD_API = "https://api.app-backend.example/";
    public static final String CHAT_API = "https://api.app-backend.example/";



    public static final String CONTACTS_API = "http://api.contacts-service.example/";

    public static final String IMAGE_ENDPOINT = "https://api.app-backend.example/rest";

}
