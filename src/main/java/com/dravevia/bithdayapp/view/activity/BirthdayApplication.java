/*
 * Sets up process-wide services once in onCreate: Mobile Ads, Crashlytics through Fabric, the
 * notification channel, Joda-Time's Android zone data, the Dagger component and a repeating alarm.
 * Other code reaches the component through getBirthdayAppComponent, which returns null until
 * onCreate has run. Analytics trackers come from getTracker, which creates one per TrackerName on
 * first request and caches it.
 */
package com.dravevia.bithdayapp.view.activity;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.component.BirthdayAppComponent;
import com.dravevia.bithdayapp.controller.component.DaggerBirthdayAppComponent;
import com.dravevia.bithdayapp.controller.module.BirthdayAppModule;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

public class BirthdayApplication extends Application {

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Channel id registered in createNotificationChannel; on Android 8.0 and later a notification
     * must name a registered channel to be shown.
     */
    public static final String CHANNEL_ID = "notify_channel_1";
    /**
     * Filled lazily by getTracker, which guards it by synchronizing on the application object.
     */
    Map<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private BirthdayAppComponent birthdayAppComponent;

    public BirthdayApplication() {
    }

    /**
     * Each key gets its own Tracker, but all are built from the same app_analytics config with
     * advertising-id collection on. The synchronized check-then-put stops concurrent callers from
     * creating two trackers for one key.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            Tracker t;

            t = analytics.newTracker(R.xml.app_analytics);
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Joda-Time is initialized before the component is built and the alarm scheduled, and the
        // channel exists before the alarm is set.
        initAds();

        loadCrashlytics();

        createNotificationChannel();

        initJodaTime();

        birthdayAppComponent = createComponent();

        AlarmUtils.createRepeatableAlarm(this);
    }

    public BirthdayAppComponent getBirthdayAppComponent() {
        return birthdayAppComponent;
    }

    private BirthdayAppComponent createComponent() {
        return DaggerBirthdayAppComponent.builder()
                .birthdayAppModule(new BirthdayAppModule(this))
                .build();
    }

    private void initJodaTime() {
        JodaTimeAndroid.init(this);
    }

    private void loadCrashlytics() {
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().disabled(false).build();
        Crashlytics crashlytics = new Crashlytics.Builder().core(crashlyticsCore).build();
        Fabric.with(new Fabric.Builder(this).kits(crashlytics).build());
    }

    private void initAds() {
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26, so on older versions this does nothing. Creating a
        // channel whose id already exists does not reset its importance, so repeating this on
        // every start keeps the user's changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
