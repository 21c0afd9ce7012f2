/*
 * Lists the alarm lead-time choices, each pairing a string resource for its menu title with the
 * number of days before the event that the alarm fires.
 */
package com.dravevia.bithdayapp.model.enums;

import com.dravevia.R;

public enum CAlarmDateType {
    BDAY(R.string.menu_alarm_in_bday, 0),
    BEFORE_1_DAY(R.string.menu_alarm_1_day, 1),
    BEFORE_2_DAYS(R.string.menu_alarm_2_day, 2),
    BEFORE_1_WEEK(R.string.menu_alarm_1_week, 7),
    BEFORE_2_WEEK(R.string.menu_alarm_2_week, 14),
    /**
     * CUSTOM has no fixed shift, so getDateShift returns null for it and callers must handle that.
     */
    CUSTOM(R.string.menu_alarm_specific_date, null);

    private final int titleIdentifier;
    private final Integer dateShift;

    CAlarmDateType(int titleIdentifier, Integer dateShift) {
        this.titleIdentifier = titleIdentifier;
        this.dateShift = dateShift;
    }

    public int getTitleIdentifier() {
        return titleIdentifier;
    }

    public Integer getDateShift() {
        return dateShift;
    }
}
