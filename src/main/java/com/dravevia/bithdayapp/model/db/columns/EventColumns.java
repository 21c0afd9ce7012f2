package com.dravevia.bithdayapp.model.db.columns;

/**
 * Columns of the event table. It has no _id column: CursorHelper tells a joined user+event row by
 * the user's _id.
 */
public final class EventColumns {

    /**
     * Same names and order as CREATE_EVENT_TABLE in DbOpenHelper.
     */
    public static final String[] ALL_COLUMNS = {
            "event_id", "user_id", "event_type", "event_date", "next_event_date", "event_year_count",
            "event_year_unknown", "event_alarm_date", "alarm_days_offset", "alarm_exact_time"
    };

    private EventColumns() {
    }
}
