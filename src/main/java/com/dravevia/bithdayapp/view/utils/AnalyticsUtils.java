package com.dravevia.bithdayapp.view.utils;

import android.app.Activity;

import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.activity.BirthdayApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsUtils {

    /**
     * Reports the activity start and also sends one screen view without a screen name of its own.
     */
    public static void startAnalytics(Activity activity) {
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        initAnalytics(activity, null);
    }

    public static void stopAnalytics(Activity activity) {
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

    /**
     * With a null or empty screenName the tracker keeps whatever screen name it already had, so
     * the hit is sent under that name.
     */
    public static void initAnalytics(Activity activity, String screenName) {
        // Get tracker.
        Tracker t = ((BirthdayApplication) activity.getApplication()).getTracker(
                BirthdayApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        if (StringUtils.isNotEmpty(screenName)) {
            t.setScreenName(screenName);
        }
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
