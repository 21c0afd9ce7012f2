/*
 * Keeps a search index of user display names in a private named preferences file, keyed by the
 * user id as text. Names pass through StringUtils.prepareForSearch before they are stored.
 * getAllPreferences parses the keys back to Long for readers such as SimilarityFinder. Writes go
 * through an editor and are committed synchronously, and getInstance shares one instance across
 * callers.
 */
package com.dravevia.bithdayapp.view.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SharedPropertyProcessor {

    private static final String TAG = SharedPropertyProcessor.class.getName();

    private static SharedPropertyProcessor instance;
    private final Context context;
    private final SharedPreferences preferences;

    /**
     * The context is held for the object's lifetime and is used later to build display names.
     */
    public SharedPropertyProcessor(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void put(User user) {
        String displayName = LocaleUtils.getDisplayName(context, user);

        Long id = user.getId();

        put(id, displayName);
    }

    public void put(Long id, String displayName) {
        SharedPreferences.Editor editor = preferences.edit();

        put(editor, id, displayName);

        editor.commit();
    }

    /**
     * Writes without committing, so a caller can batch many ids into one editor and commit once.
     */
    public void put(SharedPreferences.Editor editor, Long id, String displayName) {
        String formattedName = StringUtils.prepareForSearch(displayName);

        editor.putString(String.valueOf(id), formattedName);
    }

    /**
     * Every value is cast to String and every key is parsed with Long.valueOf, which matches how
     * put stores them.
     */
    public Map<Long, String> getAllPreferences() {
        Map<String, ?> allPrefs = preferences.getAll();

        if (allPrefs != null) {
            Map<Long, String> allPreferences = new HashMap<Long, String>(allPrefs.size());

            Set<String> existingPrefs = allPrefs.keySet();

            for (String key : existingPrefs) {
                allPreferences.put(Long.valueOf(key), (String) allPrefs.get(key));
            }
            return allPreferences;
        }
        return null;
    }

    /**
     * Only the context from the first call is kept, and later calls get the same instance whatever
     * context they pass.
     */
    public synchronized static SharedPropertyProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPropertyProcessor(context);
        }
        return instance;
    }

    public void clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear().commit();
    }

    /**
     * All ids are removed in a single commit.
     */
    public void remove(Long[] ids) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Long id : ids) {
            editor.remove(String.valueOf(id));
        }
        editor.commit();
    }
}
