/*
 * Supplies the app's service implementations, each built from the Context given at construction.
 * Context is the only binding tied to the module instance. The four service providers are static
 * and marked @Singleton, so a component caches one instance of each and feeds them all the same
 * Context.
 */
package com.dravevia.bithdayapp.controller.module;

import android.content.Context;

import com.dravevia.bithdayapp.controller.service.CalendarSyncService;
import com.dravevia.bithdayapp.controller.service.EventUpdateService;
import com.dravevia.bithdayapp.controller.service.NotificationService;
import com.dravevia.bithdayapp.controller.service.WidgetUpdateService;
import com.dravevia.bithdayapp.controller.service.impl.CalendarSyncServiceImpl;
import com.dravevia.bithdayapp.controller.service.impl.EventUpdateServiceImpl;
import com.dravevia.bithdayapp.controller.service.impl.NotificationServiceImpl;
import com.dravevia.bithdayapp.controller.service.impl.WidgetUpdateServiceImpl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class BirthdayAppModule {

    /**
     * Every provider below receives this same object through the context() binding.
     */
    private final Context context;

    public BirthdayAppModule(Context context) {
        this.context = context;
    }

    @Provides
    public Context context() {
        return context;
    }

    /**
     * Each static provider creates its implementation; returning null would be rejected by the
     * matching factory's checkNotNull.
     */
    @Provides
    @Singleton
    static EventUpdateService providesEventUpdateService(Context context) {
        return new EventUpdateServiceImpl(context);
    }

    @Provides
    @Singleton
    static CalendarSyncService providesCalendarSyncService(Context context) {
        return new CalendarSyncServiceImpl(context);
    }

    @Provides
    @Singleton
    static WidgetUpdateService providesWidgetUpdateService(Context context) {
        return new WidgetUpdateServiceImpl(context);
    }

    @Provides
    @Singleton
    static NotificationService providesNotificationService(Context context) {
        return new NotificationServiceImpl(context);
    }

}
