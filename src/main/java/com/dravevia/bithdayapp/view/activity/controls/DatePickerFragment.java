/*
 * Shows a date picker dialog built from the listener and default date given to init, which must be
 * called before the dialog is created. It then tries to hide the dialog's year control by reaching
 * private fields of the dialog and its DatePicker through reflection, so only day and month stay
 * visible. If that lookup fails, the dialog is still shown with the year visible.
 */
package com.dravevia.bithdayapp.view.activity.controls;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;

/**
 * Date picker dialog fragment
 */
public class DatePickerFragment extends DialogFragment {
    private static final String TAG = DatePickerFragment.class.getName();

    private DatePickerDialog.OnDateSetListener listener;
    private int defaultYear;
    private int defaultMonth;
    /**
     * Year, month and day are passed unchanged to DatePickerDialog, whose month argument counts
     * from 0.
     */
    private int defaultDay;

    public void init(final DatePickerDialog.OnDateSetListener listener, final int defaultYear, final int defaultMonth, final int defaultDay) {
        this.listener = listener;
        this.defaultYear = defaultYear;
        this.defaultMonth = defaultMonth;
        this.defaultDay = defaultDay;
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, defaultYear, defaultMonth, defaultDay);

        try {
            // hide the year picker via reflection
            for (Field datePickerDialogField : dialog.getClass().getDeclaredFields()) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    final DatePicker datePicker = (DatePicker) datePickerDialogField.get(dialog);
                    for (Field datePickerField : datePicker.getClass().getDeclaredFields()) {
                        // The year control may be stored under either name, so both are checked.
                        if ("mYearPicker".equals(datePickerField.getName())
                                || "mYearSpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            try {
                                Object yearPicker = datePickerField.get(datePicker);
                                ((View) yearPicker).setVisibility(View.GONE);
                            } catch (IllegalAccessException e) {
                                Crashlytics.logException(e);
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage(), ex);
        }
        return dialog;
    }

}
