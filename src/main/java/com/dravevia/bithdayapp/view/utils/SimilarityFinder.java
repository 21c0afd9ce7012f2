/*
 * Finds stored users whose search-formatted names resemble a given name. The constructor takes a
 * snapshot of the id-to-name map from SharedPropertyProcessor. getSimilarityUsers scores the query
 * against each entry with the Monge-Elkan metric and keeps those at or above SIMILARITY_LEVEL. add
 * extends only the snapshot.
 */
package com.dravevia.bithdayapp.view.utils;

import android.content.Context;
import android.util.Log;

import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.utils.CollectionUtils;
import com.dravevia.bithdayapp.model.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import uk.ac.shef.wit.simmetrics.similaritymetrics.AbstractStringMetric;
import uk.ac.shef.wit.simmetrics.similaritymetrics.MongeElkan;

public class SimilarityFinder {

    private static final String TAG = SimilarityFinder.class.getName();
    /**
     * The comparison is inclusive: a score of 0.74 or 0.80 is kept, and 0.70 is dropped.
     */
    public static final float SIMILARITY_LEVEL = 0.74f;

    /**
     * Static, so every finder shares one metric instance.
     */
    private static final AbstractStringMetric similarityAlgorithm = new MongeElkan();

    private final Map<Long, String> allPreferences;

    public SimilarityFinder(Context context) {
        SharedPropertyProcessor sharedPropertyProcessor = SharedPropertyProcessor.getInstance(context);

        allPreferences = sharedPropertyProcessor.getAllPreferences();
    }

    /**
     * The query is formatted with prepareForSearch, like the stored names, so both sides are
     * compared in the same form. With no stored names or an empty name, the map stays null, and
     * that null is what reaches sortByValue.
     */
    public Map<Long, Float> getSimilarityUsers(String userName) {
        Map<Long, Float> similarUsers = null;
        if (allPreferences != null && allPreferences.size() > 0) {
            // Logged times count from before the loop, so each figure is the time elapsed up to
            // that match.
            long startTime = System.currentTimeMillis();
            if (StringUtils.isNotEmpty(userName)) {
                String formattedUserName = StringUtils.prepareForSearch(userName);

                similarUsers = new LinkedHashMap<Long, Float>();

                Set<Entry<Long, String>> allEntries = allPreferences.entrySet();
                for (Entry<Long, String> entry : allEntries) {
                    String currentFormattedUserName = entry.getValue();
                    Float similarity = similarityAlgorithm.getSimilarity(formattedUserName, currentFormattedUserName);

                    if (similarity >= SIMILARITY_LEVEL) {
                        similarUsers.put(entry.getKey(), similarity);
                        Log.d(TAG, "for username: "
                                + userName + " found match in "
                                + (System.currentTimeMillis() - startTime) + " ms: "
                                + entry.getValue()
                                + " score :"
                                + similarity);
                    }
                }
            }
        }
        return CollectionUtils.sortByValue(similarUsers);
    }

    /**
     * Changes only this finder's map; the preferences file is not written, and an existing id has
     * its name replaced.
     */
    public void add(Context context, User user) {
        String formattedName = LocaleUtils.getDisplayName(context, user);
        formattedName = StringUtils.prepareForSearch(formattedName);
        allPreferences.put(user.getId(), formattedName);
    }
}
