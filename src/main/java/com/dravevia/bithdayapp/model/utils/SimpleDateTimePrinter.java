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
 * Adapts a Joda DateTimePrinter so subclasses supply only getText; instants come as local
 * date-times in the display zone.
 */
public abstract class SimpleDateTimePrinter implements DateTimePrinter {

    @Override
    public void printTo(StringBuffer buf, long instant, Chronology chrono,
                        int displayOffset, DateTimeZone displayZone, Locale locale) {
        // The formatter hands over the instant already moved to displayZone's wall-clock time, with
        // a UTC chronology, so it is read as it is.
        DateTime dateTime = new DateTime(instant, chrono);
        buf.append(getText(dateTime.toLocalDateTime(), locale));
    }

    @Override
    public void printTo(Writer out, long instant, Chronology chrono,
                        int displayOffset, DateTimeZone displayZone, Locale locale) throws IOException {
        DateTime dateTime = new DateTime(instant, chrono);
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
