/*
 * Shows a time picker dialog using the listener and default hour and minute given to init, which
 * must be called before the dialog is created. Whether it uses a 24-hour clock follows the
 * device's system setting.
 */
package com.dravevia.bithdayapp.view.activity.controls;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

/**
 * Time picker fragment
 */
public class TimePickerFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private int defaultHour;
    private int defaultMinute;

    public void init(final TimePickerDialog.OnTimeSetListener timeSetListener, final int defaultHour, final int defaultMinute) {
        this.timeSetListener = timeSetListener;
        this.defaultHour = defaultHour;
        this.defaultMinute = defaultMinute;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), timeSetListener, defaultHour, defaultMinute, DateFormat.is24HourFormat(getActivity()));
    }

}
