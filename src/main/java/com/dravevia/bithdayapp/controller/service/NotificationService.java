package com.dravevia.bithdayapp.controller.service;

import android.support.annotation.WorkerThread;

/**
 * Must be called off the main thread, as the annotation marks.
 */
public interface NotificationService {

    /**
     * Publish notification about a specific event.
     *
     * @param eventId event's id
     */
    @WorkerThread
    void publishNotification(Long eventId);

}
