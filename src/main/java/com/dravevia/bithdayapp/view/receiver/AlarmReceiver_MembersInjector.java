/*
 * Dagger members injector that fills AlarmReceiver's three service fields from providers.
 * injectMembers pulls one instance from each provider and writes it through the static per-field
 * methods, which can also be called on their own. create is a static factory that does the same as
 * the constructor.
 */
package com.dravevia.bithdayapp.view.receiver;

import com.dravevia.bithdayapp.controller.service.CalendarSyncService;
import com.dravevia.bithdayapp.controller.service.EventUpdateService;
import com.dravevia.bithdayapp.controller.service.NotificationService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlarmReceiver_MembersInjector implements MembersInjector<AlarmReceiver> {
    /**
     * The providers are asked again on every injectMembers call, so whether a receiver gets a
     * shared or a new instance depends on how each service is bound.
     */
    private final Provider<EventUpdateService> eventUpdateServiceProvider;
    private final Provider<CalendarSyncService> calendarSyncServiceProvider;
    private final Provider<NotificationService> notificationServiceProvider;

    public AlarmReceiver_MembersInjector(
            Provider<EventUpdateService> eventUpdateServiceProvider,
            Provider<CalendarSyncService> calendarSyncServiceProvider,
            Provider<NotificationService> notificationServiceProvider) {
        this.eventUpdateServiceProvider = eventUpdateServiceProvider;
        this.calendarSyncServiceProvider = calendarSyncServiceProvider;
        this.notificationServiceProvider = notificationServiceProvider;
    }

    public static MembersInjector<AlarmReceiver> create(
            Provider<EventUpdateService> eventUpdateServiceProvider,
            Provider<CalendarSyncService> calendarSyncServiceProvider,
            Provider<NotificationService> notificationServiceProvider) {
        return new AlarmReceiver_MembersInjector(
                eventUpdateServiceProvider, calendarSyncServiceProvider, notificationServiceProvider);
    }

    @Override
    public void injectMembers(AlarmReceiver instance) {
        // Fields are set in declaration order: event update, then calendar sync, then
        // notification.
        injectEventUpdateService(instance, this.eventUpdateServiceProvider.get());
        injectCalendarSyncService(instance, this.calendarSyncServiceProvider.get());
        injectNotificationService(instance, this.notificationServiceProvider.get());
    }

    /**
     * This writes the receiver's package-private field directly, which is why this class has to
     * share the receiver's package.
     */
    public static void injectEventUpdateService(
            AlarmReceiver instance, EventUpdateService eventUpdateService) {
        instance.eventUpdateService = eventUpdateService;
    }

    public static void injectCalendarSyncService(
            AlarmReceiver instance, CalendarSyncService calendarSyncService) {
        instance.calendarSyncService = calendarSyncService;
    }

    public static void injectNotificationService(
            AlarmReceiver instance, NotificationService notificationService) {
        instance.notificationService = notificationService;
    }
}
