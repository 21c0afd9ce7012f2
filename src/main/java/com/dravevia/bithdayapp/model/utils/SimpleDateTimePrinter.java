package com.dravevia.bithdayapp.model.utils;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimePrinter;

/**
 * Adapts a Joda DateTimePrinter so subclasses supply only getText; instants are converted to a
 * local date-time in the display zone before formatting.
 */
public abstract class SimpleDateTimePrinter implements DateTimePrinter {

    @Override
    public void printTo(StringBuffer buf, long instant, Chronology chrono,
                        int displayOffset, DateTimeZone displayZone, Locale locale) {
        // Applying displayZone to the chronology makes the text reflect the wall-clock time in
        // that zone, not UTC.
        DateTime dateTime = new DateTime(instant, chrono.withZone(displayZone));
        buf.append(getText(dateTime.toLocalDateTime(), locale));
    }

    @Override
    public void printTo(Writer out, long instant, Chronology chrono,
                        int displayOffset, DateTimeZone displayZone, Locale locale) throws IOException {
        DateTime dateTime = new DateTime(instant, chrono.withZone(displayZone));
        out.write(getText(dateTime.toLocalDateTime(), locale));
    }

    /**
     * Partials carry no zone, so they go to getText unchanged.
     */
    @Override
    public void printTo(StringBuffer buf, ReadablePartial partial, Locale locale) {
        buf.append(getText(partial, locale));
    }

    @Override
    public void printTo(Writer out, ReadablePartial partial, Locale locale) throws IOException {
        out.write(getText(partial, locale));
    }

    protected abstract String getText(ReadablePartial partial, Locale locale);
}
