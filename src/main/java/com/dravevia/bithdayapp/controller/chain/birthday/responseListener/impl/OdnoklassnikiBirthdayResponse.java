/*
 * Fetches birthdays of Odnoklassniki friends. parseJSONObject reads the friend uid list and groups
 * the uids into batches of up to 100. For each batch, requestBirthdays builds a signed
 * users.getInfo request, calls it and hands the returned array to parseJSONObjectInternally. That
 * method turns every friend with a known, parseable birthday into a User with one birthday event
 * and passes it to processNewUser, keyed by the Odnoklassniki id. Network and JSON failures are
 * caught per batch, so a failed batch does not stop the next one.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl;

import android.os.Bundle;
import android.util.Log;

import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.AbstractBdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.AliasHolder;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.impl.OdnoklassnikiAliasHolder;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.AbstractBirthdayParser;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.impl.OdnoklassnikiBdayParser;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.BirthdayUtils;
import com.dravevia.bithdayapp.model.utils.BundleUtils;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.utils.Util;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OdnoklassnikiBirthdayResponse extends AbstractBdayResponse {
    private static final String TAG = OdnoklassnikiBirthdayResponse.class.getName();

    /**
     * Upper bound on uids sent in one users.getInfo call; it is also the initial capacity of the
     * batch list.
     */
    private static final int MAX_FRIENDS_IN_REQUEST = 100;

    public OdnoklassnikiBirthdayResponse(final Chain chain) {
        super(chain);
    }

    @Override
    public AliasHolder getAliasHolder() {
        return new OdnoklassnikiAliasHolder();
    }

    @Override
    protected AbstractBirthdayParser getAbstractBdayParser(String birthday) {
        return new OdnoklassnikiBdayParser(birthday, getChain());
    }

    @Override
    public void parseJSONObject(final JSONObject value) throws JSONException {
        // Here the root alias maps to a plain array of uid strings, not to friend objects.
        final JSONArray jsonArray = value.getJSONArray(getAliasHolder().getJsonRootAlias());
        final List<String> friendList = new ArrayList<String>(MAX_FRIENDS_IN_REQUEST);

        for (int i = 0, total = jsonArray.length(); i < total; i++) {
            final String uid = jsonArray.getString(i);

            Log.d(TAG, uid);

            friendList.add(uid);
            // A full batch is sent at once and the list is cleared for reuse. For 250 uids this
            // gives requests of 100, 100 and then 50 from the check after the loop.
            if (friendList.size() == MAX_FRIENDS_IN_REQUEST) {
                requestBirthdays(friendList);
                friendList.clear();
            }
        }

        // Sends the remainder; an exact multiple of 100 leaves the list empty, so no extra empty
        // request is made.
        if (!friendList.isEmpty()) {
            requestBirthdays(friendList);
        }
    }

    private void requestBirthdays(final List<String> friendList) {
        // LinkedHashMap keeps insertion order, so the parameters reach the signature calculation
        // and the bundle in the order they are put.
        final Map<String, String> params = new LinkedHashMap<String, String>();

        params.put("application_key", "YOUR_APPLICATION_KEY");
        params.put("emptyPictures", "true");
        params.put("fields", StringUtils.join(OdnoklassnikiAliasHolder.REQUEST_FIELDS, ","));
        params.put("method", "users.getInfo");
        // The uids are copied into an array and joined before the caller clears the list.
        params.put("uids", StringUtils.join(friendList.toArray(new String[friendList.size()]), ","));

        final Chain chain = getChain();
        final String accessToken = chain.getAccessToken();
        // The signature covers only the parameters in the map; access_token and sig are added to
        // the bundle afterwards and so are not part of the signed set.
        final String signature = BundleUtils.calculateOkSignature(params, chain.getPrivateKey(), accessToken);

        final Bundle bundle = BundleUtils.mapToBundle(params);
        bundle.putString("access_token", accessToken);
        bundle.putString("sig", signature);

        Log.d(TAG, bundle.toString());

        try {
            // openUrl returns the response body as a string, so the whole batch is parsed before
            // control goes back to parseJSONObject.
            final String response = Util.openUrl(chain.getBirthdayCaller().getRequestUrl(), "GET", bundle);

            final JSONArray jsonArray = new JSONArray(response);
            // The response is a bare array; wrapping it under the root alias lets
            // parseJSONObjectInternally read it with the same root lookup.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(getAliasHolder().getJsonRootAlias(), jsonArray);
            parseJSONObjectInternally(jsonObject);
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void parseJSONObjectInternally(final JSONObject value) throws JSONException {
        final AliasHolder aliasHolder = getAliasHolder();

        final JSONArray jsonArray = value.getJSONArray(aliasHolder.getJsonRootAlias());
        Log.d(TAG, jsonArray.toString());

        for (int i = 0, total = jsonArray.length(); i < total; i++) {
            // Each element must be a JSON object; any other element type fails this cast.
            final JSONObject friend = (JSONObject) jsonArray.get(i);

            // A friend without a birthday field, or with a value isKnown rejects, is skipped
            // without creating anything.
            if (!friend.has(aliasHolder.getBirthdayAlias())) {
                continue;
            }

            final String bday = friend.getString(aliasHolder.getBirthdayAlias());
            if (!StringUtils.isKnown(bday)) {
                continue;
            }

            final User user = new User();
            final Event event = BirthdayUtils.initializeEvent(CEventType.BIRTHDAY, getAbstractBdayParser(bday));
            // A null event means the birthday could not be turned into an event, and the friend is
            // skipped.
            if (event == null) {
                continue;
            }

            // The event and user are linked both ways before the user reaches processNewUser.
            user.getEvents().add(event);
            event.setUser(user);

            // getString throws if the id or name fields are absent, ending processing of this
            // batch.
            setUid(user, friend.getString(aliasHolder.getIdAlias()));
            user.setFirstName(friend.getString(aliasHolder.getFirstNameAlias()));
            user.setLastName(friend.getString(aliasHolder.getLastNameAlias()));

            final String additionalNameAlias = aliasHolder.getAdditionalNameAlias();
            // Additional name and title are read only when the alias holder defines a non-empty
            // alias for them.
            if (StringUtils.isNotEmpty(additionalNameAlias)) {
                user.setAdditionalName(friend.getString(additionalNameAlias));
            }

            final String titleAlias = aliasHolder.getTitleAlias();
            if (StringUtils.isNotEmpty(titleAlias)) {
                user.setTitle(friend.getString(titleAlias));
            }

            final String picUrlAlias = aliasHolder.getPicUrlAlias();
            if (friend.has(picUrlAlias)) {
                final String pic = friend.getString(picUrlAlias);
                // A picture is kept only when present and not the holder's no-photo value;
                // otherwise picUrl stays unset.
                if (!aliasHolder.isNoPhoto(pic)) {
                    user.setPicUrl(pic);
                }
            }

            // The index restarts at 0 for every batch, so it is the friend's position within the
            // current response, not in the full friend list.
            processNewUser(i, user);
        }
    }

    /**
     * The Odnoklassniki id is the uid for this source, used both to store and to look up users.
     */
    @Override
    protected void setUid(User user, String uid) {
        user.setOkId(uid);
    }

    @Override
    protected User findUserByUid(DataSource dataSource, String uid) {
        return dataSource.findByOkId(uid);
    }

    @Override
    protected String getUid(User user) {
        return user.getOkId();
    }
}
