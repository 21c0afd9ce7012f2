/*
 * Null-tolerant helpers: emptiness checks that treat null as empty, and a sort of a map's entries
 * by value into a new map that keeps the sorted order.
 */
package com.dravevia.bithdayapp.model.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return array != null && array.length > 0;
    }

    /**
     * Returns the entries ordered by value, highest first; null for null.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        if (map == null) {
            return null;
        }
        final List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> first, Map.Entry<K, V> second) {
                // The arguments are swapped to sort in descending order, so values 3, 7, 5 come
                // out as 7, 5, 3; a null value throws NullPointerException.
                return second.getValue().compareTo(first.getValue());
            }
        });
        // LinkedHashMap keeps the sorted order on iteration; equal values keep their original
        // relative order because Collections.sort is stable.
        final Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
