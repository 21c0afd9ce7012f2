package com.dravevia.bithdayapp.controller.chain.birthday.request.impl;

import android.net.Uri;

import com.dravevia.bithdayapp.controller.chain.birthday.request.AbstractBirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl.GoogleBirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.view.utils.Util;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the contacts feed for its first page; GoogleBirthdayResponse asks for the next ones.
 */
public class GoogleBirthdayCaller extends AbstractBirthdayCaller {

    private static final long serialVersionUID = -4207718790384906316L;

    public static final String FEED_URL = "https://www.google.com/m8/feeds/contacts/default/full";

    /**
     * Contacts per page; a page with fewer is the last one.
     */
    public static final int PAGE_SIZE = 100;

    public GoogleBirthdayCaller(final Chain chain) {
        super(chain);
    }

    @Override
    protected JSONObject requestFriends() throws IOException, JSONException {
        // Every import starts from the first page.
        GoogleBirthdayResponse.GOOGLE_CONTACT_FETCH_ITERATION = 0;
        // The token travels in the URL, so no parameters are passed.
        return new JSONObject(Util.openUrl(getRequestUrl(), "GET", null));
    }

    /**
     * The URL of the page GOOGLE_CONTACT_FETCH_ITERATION, token included.
     */
    @Override
    public String getRequestUrl() {
        // start-index counts from 1: page 0 starts at 1 and page 2 at 201.
        return Uri.parse(FEED_URL).buildUpon()
                .appendQueryParameter("alt", "json")
                .appendQueryParameter("v", "3.0")
                .appendQueryParameter("max-results", String.valueOf(PAGE_SIZE))
                .appendQueryParameter("start-index", String.valueOf(GoogleBirthdayResponse.GOOGLE_CONTACT_FETCH_ITERATION * PAGE_SIZE + 1))
                .appendQueryParameter("access_token", getChain().getAccessToken())
                .build().toString();
    }
}
