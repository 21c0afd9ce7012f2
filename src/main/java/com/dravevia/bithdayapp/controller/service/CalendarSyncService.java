package com.dravevia.bithdayapp.controller.service;

import android.support.annotation.WorkerThread;

/**
 * Service for synchronizing contact events with calendar events.
 */
public interface CalendarSyncService {

    /**
     * Synchronize events from contacts with calendar.
     */
    @WorkerThread
    void doCalendarSynchronization();

}
