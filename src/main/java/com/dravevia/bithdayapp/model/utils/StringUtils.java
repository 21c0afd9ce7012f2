/*
 * Static string helpers for blank checks, joining, capitalizing and search preparation. A lookup
 * table indexed by char value, filled once in the static block, drives transliteration.
 * transliteration replaces each mapped char with its Latin string. prepareForSearch trims and
 * lowercases the input, and transliterates it only when the Cyrillic pattern matches.
 */
package com.dravevia.bithdayapp.model.utils;

import java.util.regex.Pattern;

public final class StringUtils {

    /**
     * Matches any string with a character in the Cyrillic range of the class.
     */
    private static final String RUSSIAN_REG_EXP = "^.*[А-я].*$";

    /**
     * One slot per possible char value, so any char can index it directly; a null slot means the
     * char is copied unchanged.
     */
    private static final String[] charTable = new String[Character.MAX_VALUE + 1];

    /**
     * Compiled once; each containsRussianSymbol call creates its own Matcher from it.
     */
    private static final Pattern pattern = Pattern.compile(RUSSIAN_REG_EXP, Pattern.CASE_INSENSITIVE);

    static {
        charTable[1040] = "A";
        charTable[1041] = "B";
        charTable[1042] = "V";
        charTable[1043] = "G";
        charTable[1044] = "D";
        charTable[1045] = "E";
        charTable[1025] = "E";
        charTable[1046] = "ZH";
        charTable[1047] = "Z";
        charTable[1048] = "I";
        charTable[1049] = "I";
        charTable[1050] = "K";
        charTable[1051] = "L";
        charTable[1052] = "M";
        charTable[1053] = "N";
        charTable[1054] = "O";
        charTable[1055] = "P";
        charTable[1056] = "R";
        charTable[1057] = "S";
        charTable[1058] = "T";
        charTable[1059] = "U";
        charTable[1060] = "F";
        charTable[1061] = "H";
        charTable[1062] = "TS";
        charTable[1063] = "CH";
        charTable[1064] = "SH";
        charTable[1065] = "SH";
        charTable[1066] = "'";
        charTable[1067] = "Y";
        charTable[1068] = "'";
        charTable[1069] = "E";
        charTable[1070] = "U";
        charTable[1071] = "YA";

        // Runs after the uppercase entries above are set. For each mapped index it stores the
        // lowercased replacement at the index of that char's lowercase form, so lowercased input
        // such as prepareForSearch produces is transliterated too. A char that is already its own
        // lowercase just has its entry rewritten in lowercase.
        for (int i = 0; i < charTable.length; i++) {     // Create lowercase
            char c = (char) (i);
            String s = new String(new char[] {c});
            c = s.toLowerCase().charAt(0);

            if (charTable[i] != null) {
                charTable[(c)] = charTable[i].toLowerCase();
            }
        }
    }

    private StringUtils() {
    }

    public static boolean isNotEmpty(String... strings) {
        return !isEmpty(strings);
    }

    /**
     * The literal strings "null" and "0" also count as unknown, so get("0", "x") returns "x".
     */
    public static boolean isKnown(String str) {
        return isNotEmpty(str) && !"null".equals(str) && !"0".equals(str);
    }

    public static String get(final String str, final String def) {
        return isKnown(str) ? str : def;
    }

    /**
     * True as soon as one argument is null or only whitespace, so isEmpty("a", " ") is true. With
     * no arguments the loop never runs and the result is false, which makes isNotEmpty() true.
     */
    public static boolean isEmpty(String... strings) {
        boolean res = false;
        for (String str : strings) {
            res = str == null || str.trim().length() == 0;
            if (res) {
                break;
            }
        }
        return res;
    }

    public static boolean containsRussianSymbol(String text) {
        return pattern.matcher(text).matches();
    }

    public static String transliteration(String value) {
        char[] chars = value.toCharArray();

        StringBuilder builder = new StringBuilder(value.length());
        for (char c : chars) {
            String replacement = charTable[c];
            if (replacement == null) { // Char isn't change.
                builder.append(c);
            } else {
                builder.append(replacement);
            }
        }
        return builder.toString();
    }


    public static String prepareForSearch(String search) {
        String preparedSearch = search.trim().toLowerCase();
        // The check runs on the original text, but the trimmed, lowercased copy is what gets
        // transliterated; lowercase chars have their own table entries from the static block.
        if (containsRussianSymbol(search)) {
            return transliteration(preparedSearch);
        } else {
            return preparedSearch;
        }
    }

    /**
     * Returns null when CollectionUtils reports the array empty; otherwise it joins the elements
     * with glue and skips no blanks. Elements go through StringBuilder.append(Object), so a null
     * element appears as "null". A String[] argument binds at compile time to the more specific
     * String[] overload below.
     */
    public static <T> String join(T[] strs, String glue) {
        StringBuilder s = new StringBuilder();

        String resString = null;
        if (CollectionUtils.isNotEmpty(strs)) {
            s.append(strs[0]);

            for (int i = 1; i < strs.length; i++) {
                s.append(glue);
                s.append(strs[i]);
            }

            resString = s.toString();
        }

        return resString;
    }

    /**
     * Blank elements are skipped along with their glue. For example, ["", "a", "b"] with "," gives
     * "a,b".
     */
    public static String join(String[] strs, String glue) {
        StringBuilder s = new StringBuilder();

        String resString = null;
        if (CollectionUtils.isNotEmpty(strs)) {
            String str = strs[0];

            if (isNotEmpty(str)) {
                s.append(str);
            }

            for (int i = 1; i < strs.length; i++) {
                str = strs[i];
                if (isNotEmpty(str)) {
                    if (s.length() > 0) {
                        s.append(glue);
                    }
                    s.append(str);
                }
            }

            // If every element is blank this is the empty string, not null.
            resString = s.toString();
        }

        return resString;
    }

    /**
     * Blank input, including whitespace only, yields null rather than an empty string.
     */
    public static String trimIfNotEmpty(String s) {
        return isNotEmpty(s) ? s.trim() : null;
    }

    /**
     * Splits on each single whitespace char; the empty words between adjacent whitespace chars are
     * kept empty. Any whitespace in the input comes back as one space.
     */
    public static String capitalizeFirstLetter(String s) {
        StringBuilder builder = new StringBuilder(s.length());

        // String.split drops trailing empty strings, so trailing whitespace is lost: "ab  cd "
        // splits to ["ab", "", "cd"] and gives "Ab  Cd".
        String[] splitString = s.split("\\s");
        int length = splitString.length;
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append(" ");
            }
            if (splitString[i].isEmpty()) {
                continue;
            }

            builder.append(Character.toUpperCase(splitString[i].charAt(0)));
            builder.append(splitString[i].substring(1));
        }

        return builder.toString();
    }
}
