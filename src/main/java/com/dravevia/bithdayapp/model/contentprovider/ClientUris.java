package com.dravevia.bithdayapp.model.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;

public class ClientUris {

    /**
     * Queries built from these URIs only reach a provider registered under exactly this authority
     * string.
     */
    private static final String AUTHORITY = "com.dravevia.birthdayapp.pro.READ_DATABASE";

    private static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);


    public static final Uri CONTENT_URI_USERS = Uri.withAppendedPath(CONTENT_URI, "user");

    public static final Uri CONTENT_URI_EVENTS = Uri.withAppendedPath(CONTENT_URI, "event");

}
