/*
 * Stores a time of day as a preference, kept as a long count of milliseconds since midnight. The
 * dialog builds a TimePicker, fills it from the current hourAndMinute, and only a positive close
 * reads the picker back and persists the new value. The initial value comes either from stored
 * preferences or from the default attribute string. When the preference is not persistent, the
 * time is saved and restored through SavedState during configuration changes.
 */
package com.dravevia.bithdayapp.view.activity.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.dravevia.R;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

/**
 * Time picker dialog preference.
 */
public class TimePickerDialogPreference extends DialogPreference {

    /**
     * 10:00 equals 36,000,000 milliseconds of the day, the value used when nothing is stored.
     */
    private static final LocalTime DEFAULT_VALUE = new LocalTime(10, 0);
    private TimePicker timePicker;
    private LocalTime hourAndMinute = DEFAULT_VALUE;

    public TimePickerDialogPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.time_picker_layout);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        setDialogIcon(null);
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        // Cancelling leaves both the field and the stored value unchanged.
        if (positiveResult) {
            Integer hour = timePicker.getCurrentHour();
            Integer minute = timePicker.getCurrentMinute();

            hourAndMinute = new LocalTime(hour, minute);
            // For example 14:30 is stored as 52,200,000.
            persistLong(hourAndMinute.getMillisOfDay());
        }
    }

    @Override
    public CharSequence getSummary() {

        final String pattern;
        // The pattern follows the system 24-hour setting, so 14:30 shows as 14:30 or as 02:30 with
        // an afternoon marker.
        if (is24HourFormat()) {
            pattern = "HH:mm";
        } else {
            pattern = "hh:mm a";
        }
        return hourAndMinute.toString(pattern);
    }

    @Override
    protected View onCreateDialogView() {
        final Context context = getContext();
        // A new picker is made each time the dialog opens, and onBindDialogView then loads it with
        // the current time.
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourFormat());
        return timePicker;
    }

    private boolean is24HourFormat() {
        final Context context = getContext();
        return DateFormat.is24HourFormat(context);
    }

    @Override
    protected void onBindDialogView(final View view) {

        super.onBindDialogView(view);
        timePicker.setCurrentHour(hourAndMinute.getHourOfDay());
        timePicker.setCurrentMinute(hourAndMinute.getMinuteOfHour());
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultLongAsString) {

        if (restoreValue) {
            long timeInMillis = getPersistedLong(DEFAULT_VALUE.getMillisOfDay());
            // The stored milliseconds are read in UTC so they map straight back to hour and
            // minute, with no time-zone shift; 36,000,000 gives 10:00.
            hourAndMinute = new LocalTime(timeInMillis, DateTimeZone.UTC);
        } else {
            // The default attribute must be a string of digits; anything else makes Long.valueOf
            // throw NumberFormatException.
            Long timeInMillis = Long.valueOf((String) defaultLongAsString);
            hourAndMinute = new LocalTime(timeInMillis, DateTimeZone.UTC);
            persistLong(timeInMillis);
        }
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray array, final int index) {
        return array.getString(index);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its value from storage, so only the superclass state is
        // kept.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = hourAndMinute;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable stateParam) {
        // Only an exact SavedState carries a time; any other state goes to the superclass as it
        // is.
        if (stateParam == null || !stateParam.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(stateParam);
            return;
        }

        final SavedState myState = (SavedState) stateParam;
        super.onRestoreInstanceState(myState.getSuperState());

        // The restored time is also pushed into the picker so it shows the saved hour and minute.
        hourAndMinute = myState.value;
        timePicker.setCurrentHour(hourAndMinute.getHourOfDay());
        timePicker.setCurrentMinute(hourAndMinute.getMinuteOfHour());
    }

    private static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        LocalTime value;

        public SavedState(final Parcelable inState) {
            super(inState);
        }

        /**
         * The superclass reads its part first, then the long written by writeToParcel, so both
         * methods must keep this order.
         */
        public SavedState(final Parcel source) {
            super(source);
            long millisOfDay = source.readLong();
            value = new LocalTime(millisOfDay, DateTimeZone.UTC);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(value.getMillisOfDay());
        }
    }

}
