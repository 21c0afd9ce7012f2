package com.dravevia.bithdayapp.view.utils;

public final class Constants {
    public static final int IMAGE_WIDTH = 200;

    /**
     * These keys name stored preferences and intent extras; changing a value loses saved data or
     * breaks extras passed between components.
     */
    public static final String SHARED_PREFERENCES = "com.dravevia.bithdayapp.similaritymap";
    public static final String VALUE_DELTA_ALIAS = "com.dravevia.bithdayapp.valuesDeltas";
    public static final String USER_ALIAS = "com.dravevia.bithdayapp.user";
    public static final String EVENT_ALIAS = "com.dravevia.bithdayapp.event";
    public static final String QUERY_ALIAS = "com.dravevia.bithdayapp.query";
    public static final String USER_ID_ALIAS = "com.dravevia.bithdayapp.user.id";
    /**
     * Pending alarms carry the event id under this key, so it must stay stable across updates.
     */
    public static final String EVENT_ID_ALIAS = "com.dravevia.bithdayapp.event.id";

    public static final String CONTENT_AUTHORITY = "com.android.calendar";

    public static final String DEFAULT_LANGUAGE_CODE = "en";
    public static final String ISSUE_TRACKER_URL = "https://tracker.example/birthdayapp/issues/new";
    public static final String SUPPORT_EMAIL = "support@birthdayapp.example";

    /**
     * The package of the paid edition, used as a package name, so it must match exactly.
     */
    public static final String PRO_PACKAGE_NAME = "com.dravevia.birthdayapp.pro";

    public static final String SUPPORT_FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    /**
     * SURNAME_NAME and NAME_SURNAME are the stored display-name order values compared in
     * LocaleUtils.getDisplayName.
     */
    public static final String SURNAME_NAME = "surname_name";
    public static final String NAME_SURNAME = "name_surname";
    public static final String ACTION_IMPORT_FROM_FREE = "ACTION_IMPORT_FROM_FREE";
}
