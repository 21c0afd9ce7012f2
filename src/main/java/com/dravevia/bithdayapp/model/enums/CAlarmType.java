/*
 * Names three kinds of alarm: a single event alarm and two repeatable updates.
 */
package com.dravevia.bithdayapp.model.enums;

public enum  CAlarmType {
    EVENT_ALARM,
    REPEATABLE_UPDATE_STATE_EVENT,
    REPEATABLE_UPDATE_CALENDAR,
}
