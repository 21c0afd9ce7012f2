/*
 * Preference screen for notifications, language, display name and calendar sync, built from
 * R.xml.preferences. onCreate wires click actions for the changelog, store page and contact
 * entries and removes the import entry. onResume registers the activity as a shared-preference
 * listener and refreshes summaries, and onPause unregisters it, so changes are handled only while
 * the screen is in front. onSharedPreferenceChanged updates summaries, reschedules the reminder
 * alarm on date, time or language changes, and adds or removes the calendar sync account. When
 * calendar permissions are missing, the answer to the permission request arrives in
 * onRequestPermissionsResult, which finishes enabling sync.
 */
package com.dravevia.bithdayapp.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.calendar.CalendarSyncHelper;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.activity.controls.TimePickerDialogPreference;
import com.dravevia.bithdayapp.view.components.ChangeLogDialog;
import com.dravevia.bithdayapp.view.components.ContactUsDialog;
import com.dravevia.bithdayapp.view.task.ImportDialogListener;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.AnalyticsUtils;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preference keys; they must equal the keys in the loaded preferences XML, since
     * findPreference and the switch in onSharedPreferenceChanged match on them.
     */
    public static final String PREFERENCE_DISPLAY_NAME = "pref_display_name";
    public static final String PREFERENCE_APP_VERSION = "pref_app_version";
    public static final String PREFERENCE_LANGUAGE = "pref_language";
    public static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    public static final String NOTIFICATION_DEFAULT_TIME = "notification_default_time";
    public static final String NOTIFICATION_DEFAULT_DATE = "notification_default_date";
    public static final String NOTIFICATION_SOUND = "pref_notifications_sound";
    public static final String NOTIFICATION_SOUND_ENABLED = "notifications_sound_enabled";
    public static final String NOTIFICATION_VIBRATION_ENABLED = "notifications_vibrations_enabled";
    public static final String CALENDAR_SYNC_ENABLED = "calendar_sync_enabled";
    private static final String TAG = SettingsActivity.class.getName();
    /**
     * Ties onRequestPermissionsResult back to the permission request made when calendar sync is
     * switched on.
     */
    private static final int CALENDAR_PERMISSIONS_REQUEST = 1;
    private Context context;

    /**
     * Read in onCreate; LocaleUtils compares it with the current setting to decide whether the
     * activity restarts.
     */
    private String languageCode;

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.startAnalytics(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsUtils.stopAnalytics(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        languageCode = SettingsUtils.getDefaultLanguageCode(getBaseContext());
        // Kept so the click listeners below can open dialogs and start activities with this
        // activity as their context.
        context = this;
        Preference showChangeLogBtn = findPreference("showChangelog");
        if (showChangeLogBtn != null) {
            showChangeLogBtn.setOnPreferenceClickListener(preference -> {
                ChangeLogDialog dialog = new ChangeLogDialog(context);
                dialog.show(false);
                return true;
            });
        }

        PreferenceCategory category = (PreferenceCategory) findPreference("about_settings");
        Preference buyProVersionBtn = findPreference("buyProVersion");

        if (buyProVersionBtn != null) {
            buyProVersionBtn.setOnPreferenceClickListener(preference -> {
                // Opens the paid app's store listing. If no app can handle the market scheme,
                // startActivity throws ActivityNotFoundException and a toast is shown instead.
                Uri uriUrl = Uri.parse("market://details?id=com.dravevia.birthdayapp.pro");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                try {
                    context.startActivity(launchBrowser);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Couldn't launch the market", Toast.LENGTH_LONG).show();
                }
                return true;
            });
        }

        Preference contactUsBtn = findPreference("contactUsBtn");
        if (contactUsBtn != null) {
            contactUsBtn.setOnPreferenceClickListener(preference -> {
                ContactUsDialog contactUsDialog = new ContactUsDialog(context);
                contactUsDialog.show();
                return true;
            });
        }

        // The import entry is removed whenever the XML defines it, so it is never shown.
        Preference importBtn = findPreference("importFromFreeBtn");
        if (importBtn != null) {
            category.removePreference(importBtn);
        }
    }

    /**
     * Shows a yes/no prompt with one ImportDialogListener for both buttons. It returns true at
     * once, before the user answers, as a Preference click handler's return value is expected to.
     */
    private boolean confirmDelete(Preference preference) {
        AlertDialog.Builder confirm = new AlertDialog.Builder(context);
        ImportDialogListener dialogListener = new ImportDialogListener(context);

        confirm.setMessage(getString(R.string.msg_confirm_delete))
                .setPositiveButton(getString(R.string.Yes), dialogListener)
                .setNegativeButton(getString(R.string.No), dialogListener)
                .show();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume because the language may have changed while the screen was not in
        // front.
        LocaleUtils.restartActivityIfLanguageChanged(this, languageCode);
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Recomputed here because changes made while paused reached no listener.
        updateListPreferenceSummary(NOTIFICATION_DEFAULT_DATE);
        updateListPreferenceSummary(PREFERENCE_LANGUAGE);
        updateListPreferenceSummary(PREFERENCE_DISPLAY_NAME);
        updateEnabledSummary();

    }

    @Override
    protected void onPause() {
        super.onPause();
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void updateListPreferenceSummary(String key) {
        ListPreference listPreference = (ListPreference) findPreference(key);

        if (listPreference != null) {
            // findIndexOfValue gives -1 when the stored value, or the "" default for an unset key,
            // matches no entry value; the summary is then left as it is.
            int index = listPreference.findIndexOfValue(getSharedPreferences().getString(key, ""));
            CharSequence[] entries = listPreference.getEntries();
            if (index >= 0 && entries != null)
                listPreference.setSummary(entries[index]);
        }
    }


    private void updateEnabledSummary() {
        Preference preference = findPreference(NOTIFICATIONS_ENABLED);

        if (preference != null) {
            // An unset key counts as enabled.
            boolean enabled = getSharedPreferences().getBoolean(NOTIFICATIONS_ENABLED, true);

            if (enabled) {
                preference.setSummary(getResources().getString(R.string.pref_all_notifications_enabled));
            } else {
                preference.setSummary(getResources().getString(R.string.pref_all_notifications_disabled));
            }
        }
    }

    /**
     * Reads the store behind this preference screen, and is distinct from Context's
     * getSharedPreferences(String, int) overload. Returns null if no screen has been set.
     */
    private SharedPreferences getSharedPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        return screen != null ? screen.getSharedPreferences() : null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Context context = getApplicationContext();

        switch (key) {
            case NOTIFICATIONS_ENABLED:
                updateEnabledSummary();
                break;
            case NOTIFICATION_DEFAULT_DATE:
                // A blank value is ignored, so neither the summary nor the alarm changes.
                String newId = sharedPreferences.getString(key, "");
                if (StringUtils.isNotEmpty(newId)) {
                    updateListPreferenceSummary(key);
                    AlarmUtils.createRepeatableAlarm(context);
                }
                break;
            case NOTIFICATION_DEFAULT_TIME:
                TimePickerDialogPreference pref = (TimePickerDialogPreference) findPreference(key);
                if (pref != null) {
                    // Re-applies the preference's current summary text, then reschedules the alarm
                    // for the new time.
                    pref.setSummary(pref.getSummary());
                    AlarmUtils.createRepeatableAlarm(context);
                }
                break;
            case PREFERENCE_LANGUAGE:
                // Restarts the screen if the language differs from languageCode, then reschedules
                // the alarm.
                LocaleUtils.restartActivityIfLanguageChanged(this, languageCode);
                AlarmUtils.createRepeatableAlarm(context);
                break;
            case PREFERENCE_DISPLAY_NAME:
                updateListPreferenceSummary(key);
                break;
            case CALENDAR_SYNC_ENABLED:
                // A false value removes the sync account straight away, with no permission check.
                boolean syncEnabled = sharedPreferences.getBoolean(key, false);
                Log.d(TAG, "CALENDAR_SYNC_ENABLED changed: " + syncEnabled);
                CalendarSyncHelper helper = new CalendarSyncHelper(this);
                if (syncEnabled) {
                    // The account and the sync need the calendar permissions; once they are
                    // granted onRequestPermissionsResult carries on.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                        helper.addAccountAndSync();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, CALENDAR_PERMISSIONS_REQUEST);
                    }
                } else {
                    helper.removeAccount();
                }
                break;
            default:
                Log.d(TAG, String.format("Unknown setting [%s]", key));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Sync is added only when this is the calendar request and exactly two results came back,
        // both granted; on any other result nothing is done here.
        if (requestCode == CALENDAR_PERMISSIONS_REQUEST && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            new CalendarSyncHelper(this).addAccountAndSync();
        }
    }

}
