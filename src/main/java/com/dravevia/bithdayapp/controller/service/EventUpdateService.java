package com.dravevia.bithdayapp.controller.service;

import android.support.annotation.WorkerThread;

/**
 * Reschedules alarms for events that are coming up soon.
 */
public interface EventUpdateService {

    /**
     * Process all events that are for future week and initialize them (recreate) in alarm service.
     *
     * @return count of processed events
     */
    @WorkerThread
    int processEventsForFutureWeek();

}
