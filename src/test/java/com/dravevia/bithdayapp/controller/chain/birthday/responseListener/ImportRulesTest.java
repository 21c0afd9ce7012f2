/*
 * Pins the import rules down with Robolectric tests: the birthday parser of each network, the
 * contacts date parser, and the merge of two people and their events. It also checks the
 * similarity test that decides whether two imported people are the same, and the request
 * signature. People and events come from the person and event helpers at the end. Parsed dates are
 * compared as text through assertDate, so a year-less result reads "--MM-dd".
 */
package com.dravevia.bithdayapp.controller.chain.birthday.responseListener;

import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl.ContactsParser;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl.VkBirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.AbstractBirthdayParser;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.impl.GoogleBdayParser;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.impl.OdnoklassnikiBdayParser;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.impl.VkBdayParser;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.BundleUtils;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.model.utils.MergeUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the imports rest on: the networks' and the contacts' date formats, merging people and
 * the Odnoklassniki request signature.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportRulesTest {

    @Test
    public void odnoklassnikiDates() {
        assertDate("1985-05-17", new OdnoklassnikiBdayParser("1985-05-17", null));
        // A month and day without a year parse to a year-unknown date.
        assertDate("--05-17", new OdnoklassnikiBdayParser("05-17", null));
        // A month or day without its leading zero gives null here, unlike the VK parser.
        assertNull(new OdnoklassnikiBdayParser("1985-5-7", null).getBirthday());
        // The literal text "null" counts as no date.
        assertFalse(new OdnoklassnikiBdayParser("null", null).notNull());
    }

    @Test
    public void vkDates() {
        // Day comes first, separated by dots, and single-digit parts are accepted: "17.5.1985"
        // becomes 1985-05-17.
        assertDate("1985-05-17", new VkBdayParser("17.5.1985", null));
        assertDate("1994-02-03", new VkBdayParser("3.02.1994", null));
        // Day and month alone yield a year-unknown date.
        assertDate("--05-17", new VkBdayParser("17.5", null));
        // Month 13 gives null rather than an exception.
        assertNull(new VkBdayParser("17.13.1985", null).getBirthday());
    }

    @Test
    public void googleDates() {
        assertDate("1985-05-17", new GoogleBdayParser("1985-05-17", null));
        assertDate("--05-17", new GoogleBdayParser("--05-17", null));
        // Only the ISO form and the year-less "--MM-dd" form are read; a date with slashes gives
        // null.
        assertNull(new GoogleBdayParser("17/05/1985", null).getBirthday());
    }

    @Test
    public void contactDates() {
        assertEquals(new LocalDate(1985, 5, 17), DateUtils.parseEventDateString("1985-05-17"));
        // year 1604 stands for an unknown year
        assertEquals(new LocalDate(1604, 5, 17), DateUtils.parseEventDateString("--05-17"));
        // Besides ISO, the compact yyyyMMdd form and dotted dates in both day-first and year-first
        // order give the same date.
        assertEquals(new LocalDate(1985, 5, 17), DateUtils.parseEventDateString("19850517"));
        assertEquals(new LocalDate(1985, 5, 17), DateUtils.parseEventDateString("17.05.1985"));
        assertEquals(new LocalDate(1985, 5, 17), DateUtils.parseEventDateString("1985.05.17"));
        // Unreadable and empty text both give null, not an exception.
        assertNull(DateUtils.parseEventDateString("someday"));
        assertNull(DateUtils.parseEventDateString(""));
    }

    @Test
    public void mergeKeepsTheFirstPersonsFieldsAndFillsTheGaps() {
        final User first = person(event(CEventType.BIRTHDAY, "1990-05-17", null));
        first.setFirstName("Anna");
        first.setNote("friend");
        first.setPicUrl("12345");
        first.setGoogleId("g1");
        final User second = person(event(CEventType.BIRTHDAY, "1990-05-17", null));
        second.setFirstName("Anne");
        second.setLastName("Smith");
        second.setNote("colleague");
        second.setPicUrl("https://example.com/anna.jpg");
        second.setGoogleId("g2");
        second.setOkId("ok2");

        // mergeUsers changes and returns the first argument itself.
        assertSame(first, MergeUtils.mergeUsers(first, second));
        // Fields the first person has win, such as the first name and note. Fields it lacks, such
        // as the last name and the other network id, are filled from the second.
        assertEquals("Anna", first.getFirstName());
        assertEquals("Smith", first.getLastName());
        assertEquals("friend", first.getNote());
        assertEquals("ok2", first.getOkId());
        // the newer Google id and a real photo win over a numeric picture value
        assertEquals("g2", first.getGoogleId());
        assertEquals("https://example.com/anna.jpg", first.getPicUrl());
    }

    @Test
    public void mergeAddsOnlyEventsThePersonLacks() {
        // The first person has a year-less birthday, one anniversary and a labelled custom event.
        // The other repeats them with a year, adds a second anniversary, repeats the label with
        // other case and spacing, and adds a new custom event.
        final User user = person(event(CEventType.BIRTHDAY, "--05-17", null), event(CEventType.ANNIVERSARY, "2015-06-20", null),
                event(CEventType.CUSTOM, "2000-01-07", "Name day"));
        final User other = person(event(CEventType.BIRTHDAY, "1990-05-17", null), event(CEventType.ANNIVERSARY, "2015-06-20", null),
                event(CEventType.ANNIVERSARY, "2016-07-01", null), event(CEventType.CUSTOM, "2000-01-07", " name DAY "),
                event(CEventType.CUSTOM, "2000-02-01", "Graduation"));

        final List<Event> events = MergeUtils.mergeUsers(user, other).getEvents();
        // Traced: three own events plus the 2016 anniversary and the new custom event make five.
        // The relabelled custom event matches despite case and spaces, so it is not added twice.
        assertEquals(5, events.size());
        // the birthday gains the year it lacked
        assertEquals(new LocalDate(1990, 5, 17), events.get(0).getEventDate());
        assertFalse(events.get(0).getYearUnknown());
        // A changed event is flagged updated, while the identical anniversary at index 1 is not.
        assertTrue(events.get(0).isUpdated());
        assertFalse(events.get(1).isUpdated());
        assertEquals(new LocalDate(2016, 7, 1), events.get(3).getEventDate());
        // An added event is flagged updated as well.
        assertTrue(events.get(3).isUpdated());
        assertEquals("Graduation", events.get(4).getEventLabel());
        // a labelled custom event is no match for one without a label on the same day, so it is added
        final User unlabelled = person(event(CEventType.CUSTOM, "2000-01-07", null));
        assertEquals(2, MergeUtils.mergeUsers(unlabelled, person(event(CEventType.CUSTOM, "2000-01-07", "Name day"))).getEvents().size());
    }

    @Test
    public void similarPeopleHaveSimilarNamesAndBirthdays() {
        final AbstractBdayResponse network = new VkBirthdayResponse(null);
        final AbstractBdayResponse contacts = new ContactsParser(null);
        final User anna = person(event(CEventType.BIRTHDAY, "1990-05-17", null));
        final User twoDaysLater = person(event(CEventType.BIRTHDAY, "1990-05-19", null));

        // Two people with no names and birthdays two days apart are merged by the network check at
        // 0.74 but not at 0.73.
        assertTrue(network.isUsersNeedMerge(anna, twoDaysLater, 0.74f));
        assertFalse(network.isUsersNeedMerge(anna, twoDaysLater, 0.73f));
        // Three days apart is not merged even at threshold 1.
        assertFalse(network.isUsersNeedMerge(anna, person(event(CEventType.BIRTHDAY, "1990-05-20", null)), 1f));
        // without a year only the same day and month count
        assertTrue(network.isUsersNeedMerge(anna, person(event(CEventType.BIRTHDAY, "--05-17", null)), 1f));
        assertFalse(network.isUsersNeedMerge(anna, person(event(CEventType.BIRTHDAY, "--05-18", null)), 1f));
        // A person without a birthday, or no person at all, is not merged.
        assertFalse(network.isUsersNeedMerge(anna, person(), 1f));
        assertFalse(network.isUsersNeedMerge(anna, null, 1f));
        // phone contacts need closer names
        assertFalse(contacts.isUsersNeedMerge(anna, twoDaysLater, 0.89f));
        // For contacts the same pair needs a threshold of 0.9 or more, against 0.74 for the
        // network.
        assertTrue(contacts.isUsersNeedMerge(anna, twoDaysLater, 0.9f));
    }

    @Test
    public void odnoklassnikiSignatureIsMd5OfSortedParamsAndSecret() throws Exception {
        final Map<String, String> params = new TreeMap<String, String>();
        params.put("method", "friends.get");
        params.put("application_key", "PUBLIC");
        // Built by hand: the key-sorted key=value pairs are joined without separators, followed by
        // the md5 of token plus secret, and the whole is hashed again.
        final String expected = md5("application_key=PUBLICmethod=friends.get" + md5("token" + "secret"));
        assertEquals(expected, BundleUtils.calculateOkSignature(params, "secret", "token"));
    }

    private static String md5(final String text) throws Exception {
        final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x pads to 32 hex digits, so a digest with leading zero bytes keeps its full length.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * The parsed date as "1990-05-17", or "--05-17" when the parser finds no year.
     */
    private static void assertDate(final String expected, final AbstractBirthdayParser parser) {
        final LocalDate date = parser.getBirthday();
        // A year-unknown result prints only month and day, so the year it holds is not compared.
        assertEquals(expected, parser.isUnknownYear() ? date.toString("--MM-dd") : date.toString());
    }

    private static User person(final Event... events) {
        final User user = new User();
        for (final Event event : events) {
            // Events go into the user's own list in argument order, which the merge test's indices
            // rely on.
            user.getEvents().add(event);
        }
        return user;
    }

    /**
     * An event on "1990-05-17", or on "--05-17" with an unknown year.
     */
    private static Event event(final CEventType type, final String date, final String label) {
        // A year-less date gets year 2000 so LocalDate can parse it, as "--05-17" becomes
        // "2000-05-17"; the flag keeps the year unknown, and leap year 2000 also admits "--02-29".
        final boolean yearUnknown = date.startsWith("--");
        return new Event.Builder().setEventType(type).setEventLabel(label).setYearUnknown(yearUnknown)
                .setEventDate(LocalDate.parse(yearUnknown ? "2000" + date.substring(1) : date))
                .build(RuntimeEnvironment.getApplication());
    }
}
