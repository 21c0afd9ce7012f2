package com.dravevia.bithdayapp.view.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.model.utils.StringUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {
    private static final String RU_LOCALE_CODE = "ru";

    public static String getDescription(Context context, Event event) {
        String descriptionText;
        // Birthdays have four wordings: year known or unknown, and today or in some days; other
        // event types share one format.
        if (event.getEventType() == CEventType.BIRTHDAY) {
            Boolean yearUnknown = event.getYearUnknown();
            Integer dayCount = event.getDayCount();
            String plurals = context.getString(getDaysResourceId(SettingsUtils.getPreferenceLanguageCode(context), dayCount));
            // yearUnknown and dayCount unbox here, so a null value throws NullPointerException.
            descriptionText = yearUnknown ? (dayCount == 0 ? context.getString(R.string.user_celebrate_birthday_today) : MessageFormat.format(context.getString(R.string.user_celebrate_birthday_in_days), dayCount, plurals))
                    : (dayCount == 0 ? MessageFormat.format(context.getString(R.string.user_celebrate_year_birthday_today), event.getYearCount())
                    : MessageFormat.format(context.getString(R.string.user_celebrate_year_birthday_in_days), event.getYearCount(), dayCount, plurals));
        } else {
            descriptionText = getOtherEventText(context, event, false);
        }
        return descriptionText;
    }

    public static String getDescriptionShort(String languageCode, Context context, Event event) {
        Boolean yearUnknown = event.getYearUnknown();
        CEventType eventType = event.getEventType();
        String eventLabel = eventType == CEventType.CUSTOM ? event.getEventLabel() :
                context.getString(eventType.getResourceId());
        String descriptionText;
        // Unboxes yearUnknown, so a null throws; with an unknown year no age can be shown, so only
        // the label is used.
        if (yearUnknown) {
            descriptionText = StringUtils.capitalizeFirstLetter(eventLabel);
        } else {
            Integer yearCount = event.getYearCount();
            int yearsResourceId = getYearsResourceId(languageCode, yearCount);
            descriptionText = eventType == CEventType.BIRTHDAY ? (MessageFormat.format(context.getString(R.string.user_celebrate_year_birthday_in_days_short), yearCount) + " " + context.getString(yearsResourceId)) :
                    (yearCount + " " + context.getString(yearsResourceId) + " " + eventLabel.toLowerCase());
        }
        return descriptionText;
    }

    public static void updateLanguage(Context context, String lang) {
        Locale locale = new Locale(lang);
        // Sets the JVM default locale as well, so date and number formatting follow the chosen
        // language, not just resources.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static void restartActivity(Activity activity) {
        Intent intent = activity.getIntent();
        // Reusing the original intent reopens the same screen with the same extras, now built with
        // the new locale.
        activity.finish();
        activity.startActivity(intent);
    }

    public static void restartActivityIfLanguageChanged(Activity activity, String updateLangCode) {
        String lang = SettingsUtils.getPreferenceLanguageCode(activity);
        if (StringUtils.isNotEmpty(lang)) {
            // An empty updateLangCode never counts as a change.
            boolean langChanged = !lang.equals(updateLangCode) && StringUtils.isNotEmpty(updateLangCode);
            if (langChanged) {
                // The cached printer holds month names from the old locale and must be dropped
                // before the language changes.
                NominativeMonthPrinter.reset();
                updateLanguage(activity, lang);
                restartActivity(activity);
            }
        } else {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            final List<String> preferencesValues = Arrays.asList(activity.getResources().getStringArray(R.array.pref_language_values));
            // On first run stores the given code only if it is one of the offered languages;
            // otherwise "en".
            editor.putString("pref_language", (!StringUtils.isNotEmpty(updateLangCode) || !preferencesValues.contains(updateLangCode)) ? Constants.DEFAULT_LANGUAGE_CODE : updateLangCode);
            editor.commit();
        }
    }

    public static String getDisplayName(Context context, User user) {
        return getDisplayName(user.getTitle(), user.getLastName(), user.getFirstName(), SettingsUtils.getDisplayNameSetting(context));
    }

    /**
     * An unknown setting, or empty first and last names, falls back to the title, then to "No
     * name".
     */
    public static String getDisplayName(String title, String lastName, String firstName, String setting) {
        String displayName = "";
        if (Constants.NAME_SURNAME.equals(setting)) {
            displayName = StringUtils.join(new String[]{firstName, lastName}, " ");
        } else if (Constants.SURNAME_NAME.equals(setting)) {
            displayName = StringUtils.join(new String[]{lastName, firstName}, " ");
        }
        if (StringUtils.isEmpty(displayName) && StringUtils.isNotEmpty(title)) {
            displayName = title;
        }
        return StringUtils.isNotEmpty(displayName) ? displayName.trim() : "No name";
    }

    public static void restartWidgetIfLanguageChanged(Context context, String updateLangCode) {
        String lang = SettingsUtils.getPreferenceLanguageCode(context);
        if (StringUtils.isNotEmpty(lang)) {
            boolean langChanged = !lang.equals(updateLangCode) && StringUtils.isNotEmpty(updateLangCode);
            if (langChanged) {
                NominativeMonthPrinter.reset();
                updateLanguage(context, lang);
                // Re-arming the maintenance alarms also refreshes the widget in the new language.
                AlarmUtils.createRepeatableAlarm(context);
            }
        }
    }


    public static String getOtherEventText(Context context, Event event, boolean withDate) {
        CEventType eventType = event.getEventType();
        String eventLabel = eventType == CEventType.CUSTOM ? event.getEventLabel() :
                context.getString(eventType.getResourceId());
        String dateAsText = DateUtils.dateToString(context, event.getEventDate(), event.getYearUnknown());
        Integer dayCount = event.getDayCount();
        Resources resources = context.getResources();
        // A dayCount of 0 (or below) reads as "today".
        String dayCounter = dayCount > 0 ? resources.getQuantityString(R.plurals.abbrev_in_num_days, dayCount, dayCount) :
                resources.getString(R.string.today).toLowerCase();
        String dateText = withDate ? dateAsText + " " : "";
        return StringUtils.capitalizeFirstLetter(eventLabel) + " " + dateText + dayCounter;
    }

    public static int getYearsResourceId(String languageCode, Integer number) {
        ResourceType countableResourceType = getCountableResourceType(languageCode, number);
        return countableResourceType == ResourceType.ONE ? R.string.year
                : countableResourceType == ResourceType.TWO_FOUR ? R.string.two_four_years : R.string.years;
    }

    public static int getDaysResourceId(String languageCode, Integer number) {
        ResourceType countableResourceType = getCountableResourceType(languageCode, number);
        return countableResourceType == ResourceType.ONE ? R.string.one_day
                : countableResourceType == ResourceType.TWO_FOUR ? R.string.two_four_days : R.string.days;
    }

    /**
     * Russian plural forms: 1, 21, 101 give ONE; 2-4, 22-24 give TWO_FOUR; 11-14 and all other
     * numbers give DEFAULT. Other languages always give DEFAULT.
     */
    public static ResourceType getCountableResourceType(String languageCode, Integer number) {
        ResourceType resourceType = ResourceType.DEFAULT;
        if (RU_LOCALE_CODE.equals(languageCode)) {
            number %= 100;
            // Integer division, so this tests whether the tens digit is 1, covering 10-19.
            if (number / 10 != 1) {
                number %= 10;
                if (number == 1) {
                    resourceType = ResourceType.ONE;
                } else if (number >= 2 && number <= 4) {
                    resourceType = ResourceType.TWO_FOUR;
                }
            }
        }
        return resourceType;
    }

    enum ResourceType {ONE, TWO_FOUR, DEFAULT}
}
