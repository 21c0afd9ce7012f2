package com.dravevia.bithdayapp.view.utils;

import android.content.Context;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.utils.SimpleDateTimePrinter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeFieldType;
import org.joda.time.ReadablePartial;

/**
 * Prints month names in the nominative form from resources instead of the locale's formatter
 * output.
 */
public class NominativeMonthPrinter extends SimpleDateTimePrinter {
    /**
     * Static fields, so every new instance overwrites the names used by all instances.
     */
    private static List<String> monthNames;
    static private int maxMonthLength;
    private static NominativeMonthPrinter printer;

    /**
     * Lazily builds one shared instance from the context's resources; reset() must be called after
     * a language change to reload the names.
     */
    public static synchronized NominativeMonthPrinter getInstance(Context context) {
        if (printer == null) {
            printer = new NominativeMonthPrinter(context);
        }
        return printer;
    }

    public static synchronized void reset() {
        printer = null;
    }

    private NominativeMonthPrinter(Context context) {
        monthNames = Arrays.asList(context.getResources().getStringArray(R.array.month_names_in_nominative));

        int maxLength = 0;
        for (String monthName : monthNames) {
            if (monthName.length() > maxLength) {
                maxLength = monthName.length();
            }
        }
        maxMonthLength = maxLength;
    }

    @Override
    public int estimatePrintedLength() {
        // Reports the longest month name so formatter buffers can be sized.
        return maxMonthLength;
    }

    @Override
    protected String getText(ReadablePartial partial, Locale locale) {
        int month = partial.get(DateTimeFieldType.monthOfYear());
        // Joda months run 1-12, so subtract one for the list index.
        return monthNames.get(month - 1);
    }
}
