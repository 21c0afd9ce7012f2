/*
 * Reads app settings from the default shared preferences of the given context, and writes the
 * stored app version. The typed getters supply fixed fallbacks (false, empty string, 0), so a
 * missing key never yields null from them. The named getters wrap those getters with the keys they
 * read. Two getters turn stored text or a long into a day offset and a Joda time of day.
 */
package com.dravevia.bithdayapp.view.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravevia.bithdayapp.model.utils.StringUtils;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

public final class SettingsUtils {
    private SettingsUtils() {
    }
    /**
     * Each typed getter fetches the default preferences on every call, and a missing key returns
     * the fallback shown rather than an error.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }
    public static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }
    public static long getLong(Context context, String key){
        return getSharedPreferences(context).getLong(key,0);
    }
    public static int getInt(Context context, String key) {
        return getSharedPreferences(context).getInt(key, 0);
    }
    public static boolean getNotificationEnabled(Context context) {
        return getBoolean(context, "notifications_enabled");
    }
    public static boolean getNotificationVibrationEnabled(Context context) {
        return getBoolean(context, "notifications_vibrations_enabled");
    }
    public static boolean getNotificationSoundEnabled(Context context) {
        return getBoolean(context, "notifications_sound_enabled");
    }
    public static boolean isCalendarSyncEnabled(Context context) {
        return getBoolean(context, "calendar_sync_enabled");
    }
    /**
     * Unlike getString, this falls back to a fixed label instead of an empty string when the key
     * is unset.
     */
    public static String getNotificationSound(Context context) {
        return getSharedPreferences(context).getString("pref_notifications_sound", "default notification");
    }
    public static String getPreferenceLanguageCode(Context context) {
        return  getString(context, "pref_language");
    }
    public static String getDisplayNameSetting(Context context) {
        return getString(context, "pref_display_name");
    }
    public static String getAppVersion(Context context) {
        return getString(context, "pref_app_version");
    }

    /**
     * Comes from the device configuration, not from preferences, so it can differ from
     * getPreferenceLanguageCode.
     */
    public static String getDefaultLanguageCode(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The offset is stored as text: "3" gives 3, while a missing or empty value gives 0.
     */
    public static int getDaysOffset(Context context){
        String daysOffset = SettingsUtils.getString(context,"notification_default_date");
        return StringUtils.isNotEmpty(daysOffset)? Integer.valueOf(daysOffset):0;
    }

    /**
     * The stored long is read as milliseconds and turned into a time of day in UTC, so 3600000
     * gives 01:00 and a missing key gives midnight.
     */
    public static LocalTime getDefaultTime(Context context){
        long defaultTime = SettingsUtils.getLong(context, "notification_default_time");
        return new LocalTime (defaultTime, DateTimeZone.UTC);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit writes synchronously before returning.
     */
    public static void setAppVersion(Context context, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("pref_app_version", value);
        editor.commit();
    }
}
