/*
 * Robolectric tests of text rules: search normalising with Cyrillic transliteration, similarity
 * search over names kept in shared preferences, display name order and its fallbacks, capitalised
 * custom labels, and Russian plural forms for counts. Each test calls the utility directly,
 * without an activity.
 */
package com.dravevia.bithdayapp.view.utils;

import android.content.Context;

import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.StringUtils;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.dravevia.bithdayapp.view.utils.LocaleUtils.ResourceType.DEFAULT;
import static com.dravevia.bithdayapp.view.utils.LocaleUtils.ResourceType.ONE;
import static com.dravevia.bithdayapp.view.utils.LocaleUtils.ResourceType.TWO_FOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchAndNamesRulesTest {

    @Test
    public void namesArePreparedForSearchWithCyrillicTransliterated() {
        // Leading and trailing spaces go, letters are lowercased, and each Cyrillic letter becomes
        // its Latin spelling, sometimes as two letters, as Щ gives sh.
        assertEquals("shukin ezhikov", StringUtils.prepareForSearch("  Щукин Ёжиков "));
        assertEquals("yana tsvetaeva", StringUtils.prepareForSearch("Яна Цветаева"));
        assertEquals("anna smith", StringUtils.prepareForSearch("Anna Smith "));
        // Latin names with a Cyrillic letter inside are transliterated too
        assertEquals("mariya", StringUtils.prepareForSearch("Mariя"));
        // the first keystroke of a search alone
        assertEquals("b", StringUtils.prepareForSearch("Б"));
        // containsRussianSymbol tells a Cyrillic name from a Latin one.
        assertTrue(StringUtils.containsRussianSymbol("Олег"));
        assertFalse(StringUtils.containsRussianSymbol("Oleg"));
    }

    @Test
    public void similarNamesAreFoundBestFirst() {
        final Context context = RuntimeEnvironment.getApplication();
        final SharedPropertyProcessor names = SharedPropertyProcessor.getInstance(context);
        // Cleared first, so only the four names put below are searched; put stores a name under a
        // user id.
        names.clearPreferences();
        names.put(1L, "Олег Иванов");
        names.put(2L, "Anna Smith");
        names.put(3L, "Ann Smyth");
        names.put(4L, "Ivan Petrov");
        // The finder is given only the context, so the names it searches are the ones just stored
        // in the preferences.
        final SimilarityFinder finder = new SimilarityFinder(context);

        // A Latin query matches the Cyrillic name after transliteration, and only that user is
        // returned.
        assertEquals(List.of(1L), new ArrayList<>(finder.getSimilarityUsers("oleg ivanov").keySet()));
        final Map<Long, Float> anna = finder.getSimilarityUsers("Anna Smyth");
        // Key order is the ranking: the exact match 3 comes before the near match 2, and its score
        // is higher.
        assertEquals(List.of(3L, 2L), new ArrayList<>(anna.keySet()));
        assertTrue(anna.get(3L) > anna.get(2L));
        // The first name alone finds the person
        assertEquals(Set.of(2L, 3L), finder.getSimilarityUsers("anna").keySet());
        // No match gives an empty map, but a blank query gives null, so callers must check for
        // both.
        assertTrue(finder.getSimilarityUsers("Boris Johnson").isEmpty());
        assertNull(finder.getSimilarityUsers(" "));
    }

    @Test
    public void displayNameFollowsNameOrder() {
        // The arguments are title, surname, first name and order; the order constant decides which
        // name comes first.
        assertEquals("Anna Smith", LocaleUtils.getDisplayName("t", "Smith", "Anna", Constants.NAME_SURNAME));
        assertEquals("Smith Anna", LocaleUtils.getDisplayName("t", "Smith", "Anna", Constants.SURNAME_NAME));
        // With a single name the order makes no difference, and the title is not used.
        assertEquals("Anna", LocaleUtils.getDisplayName(null, null, "Anna", Constants.SURNAME_NAME));
        // Without names the title is shown, without any "No name"
        assertEquals("Ann S.", LocaleUtils.getDisplayName("Ann S.", null, null, Constants.NAME_SURNAME));
        // A surname of only a space counts as missing, so the fallback text is used.
        assertEquals("No name", LocaleUtils.getDisplayName(null, " ", null, Constants.NAME_SURNAME));
    }

    @Test
    public void customLabelsAreShownCapitalized() {
        final Context context = RuntimeEnvironment.getApplication();
        // The label holds a double space; the space survives while each word gains a capital
        // letter.
        final Event event = new Event.Builder().setEventType(CEventType.CUSTOM).setEventLabel("name  day").setYearUnknown(false)
                .setEventDate(LocalDate.now(DateTimeZone.UTC).plusDays(3).minusYears(10)).build(context);
        // The date is three days ahead in UTC, which gives the "in 3 days" ending.
        assertEquals("Name  Day in 3 days", LocaleUtils.getOtherEventText(context, event, false));
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianCountsTakeTheirPluralForm() {
        // Pairs each number with its form: ONE for endings in 1 except 11, TWO_FOUR for endings 2
        // to 4 except 12 to 14, and DEFAULT for the rest. For example, 111 and 112 take DEFAULT
        // because of their last two digits.
        final int[] numbers = {1, 21, 101, 2, 3, 4, 22, 104, 0, 5, 11, 12, 14, 19, 25, 111, 112};
        final LocaleUtils.ResourceType[] forms = {ONE, ONE, ONE, TWO_FOUR, TWO_FOUR, TWO_FOUR, TWO_FOUR, TWO_FOUR,
                DEFAULT, DEFAULT, DEFAULT, DEFAULT, DEFAULT, DEFAULT, DEFAULT, DEFAULT, DEFAULT};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals("ru " + numbers[i], forms[i], LocaleUtils.getCountableResourceType("ru", numbers[i]));
            // English has no such forms here: every number maps to DEFAULT.
            assertEquals("en " + numbers[i], DEFAULT, LocaleUtils.getCountableResourceType("en", numbers[i]));
        }

        final Context context = RuntimeEnvironment.getApplication();
        // Built without the builder, so the age is set directly through setYearCount.
        final Event event = new Event();
        event.setEventType(CEventType.BIRTHDAY);
        event.setYearUnknown(false);
        // Ages 21, 33 and 11 fall under ONE, TWO_FOUR and DEFAULT, so each sentence ends in a
        // different noun form.
        final String[] expected = {"Исполнится 21 год", "Исполнится 33 года", "Исполнится 11 лет"};
        final int[] ages = {21, 33, 11};
        for (int i = 0; i < ages.length; i++) {
            event.setYearCount(ages[i]);
            assertEquals(expected[i], LocaleUtils.getDescriptionShort("ru", context, event));
        }
    }
}
