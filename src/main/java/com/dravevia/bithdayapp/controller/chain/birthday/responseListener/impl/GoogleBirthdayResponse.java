package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl;

import android.util.Log;

import com.dravevia.bithdayapp.controller.chain.birthday.request.impl.GoogleBirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.AbstractBdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.AliasHolder;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.AbstractBirthdayParser;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.impl.GoogleBdayParser;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.BirthdayUtils;
import com.dravevia.bithdayapp.view.utils.Util;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the pages of the Google contacts feed (v3, JSON) and hands each contact with a birthday to
 * processNewUser. The next page is asked for while pages come back full.
 */
public class GoogleBirthdayResponse extends AbstractBdayResponse {
    private static final String TAG = GoogleBirthdayResponse.class.getName();

    private static final String PHOTO_REL = "http://schemas.google.com/contacts/2008/rel#photo";

    /**
     * The page of the feed being fetched, from 0; GoogleBirthdayCaller builds the page URL from it.
     */
    public static int GOOGLE_CONTACT_FETCH_ITERATION = 0;

    public GoogleBirthdayResponse(final Chain chain) {
        super(chain);
    }

    /**
     * The feed nests every value in an object of its own, so the flat aliases do not apply.
     */
    @Override
    public AliasHolder getAliasHolder() {
        // Anything that reads aliases from the chain's response fails with this network, e.g. the
        // root alias.
        throw new UnsupportedOperationException();
    }

    @Override
    protected AbstractBirthdayParser getAbstractBdayParser(String birthday) {
        return new GoogleBdayParser(birthday, getChain());
    }

    @Override
    protected void setUid(User user, String uid) {
        user.setGoogleId(uid);
    }

    @Override
    protected User findUserByUid(DataSource dataSource, String uid) {
        return dataSource.findByGoogleId(uid);
    }

    @Override
    protected String getUid(User user) {
        return user.getGoogleId();
    }

    @Override
    public void parseJSONObject(final JSONObject value) throws JSONException {
        JSONObject page = value;
        while (true) {
            // A page past the last contact has no entry array at all.
            final JSONArray entries = page.getJSONObject("feed").optJSONArray("entry");
            // The contacts of the earlier pages stay stored.
            if (entries == null) {
                return;
            }

            final int total = entries.length();
            for (int i = 0; i < total; i++) {
                // Positions run across pages: page 1, entry 5 gives 105.
                parseEntry(GOOGLE_CONTACT_FETCH_ITERATION * GoogleBirthdayCaller.PAGE_SIZE + i, entries.getJSONObject(i));
            }

            // Only a full page can have a successor. With 200 contacts, page 2 is fetched, comes
            // back without entries and ends the loop above.
            if (total < GoogleBirthdayCaller.PAGE_SIZE) {
                return;
            }

            // Must be raised before getRequestUrl, which builds start-index from it.
            GOOGLE_CONTACT_FETCH_ITERATION++;
            try {
                // Runs on the background thread. A JSONException here reaches processResponse, and
                // the users saved so far stay.
                page = new JSONObject(Util.openUrl(getChain().getBirthdayCaller().getRequestUrl(), "GET", null));
            } catch (IOException e) {
                // The contacts of the pages read so far are kept.
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
                return;
            }
        }
    }

    private void parseEntry(final int position, final JSONObject entry) throws JSONException {
        final JSONObject birthday = entry.optJSONObject("gContact$birthday");
        // Contacts without a birthday are skipped and publish no progress.
        if (birthday == null) {
            return;
        }

        final User user = new User();
        final Event event = BirthdayUtils.initializeEvent(CEventType.BIRTHDAY, getAbstractBdayParser(birthday.optString("when")));
        // A birthday the parser cannot read skips the contact.
        if (event == null) {
            return;
        }

        user.getEvents().add(event);
        event.setUser(user);

        // The uid is the text of the feed's id field.
        setUid(user, getText(entry, "id"));
        user.setTitle(getText(entry, "title"));

        final JSONObject name = entry.optJSONObject("gd$name");
        if (name != null) {
            user.setFirstName(getText(name, "gd$givenName"));
            user.setAdditionalName(getText(name, "gd$additionalName"));
            user.setLastName(getText(name, "gd$familyName"));
        }

        final JSONArray links = entry.optJSONArray("link");
        if (links != null) {
            for (int i = 0, total = links.length(); i < total; i++) {
                final JSONObject link = links.getJSONObject(i);
                // Only the first photo link is used.
                if (PHOTO_REL.equals(link.optString("rel"))) {
                    user.setPicUrl(link.getString("href"));
                    break;
                }
            }
        }

        Log.d(TAG, user.toString());
        processNewUser(position, user);
    }

    /**
     * The feed keeps a text value in the "$t" field of the named object; null when it is missing.
     */
    private static String getText(final JSONObject object, final String name) {
        final JSONObject field = object.optJSONObject(name);
        // With the null fallback, a missing "$t" yields null rather than an empty string.
        return field != null ? field.optString("$t", null) : null;
    }
}
