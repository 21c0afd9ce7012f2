/*
 * Turns a VKontakte friends response into users for processNewUser, keyed by the VKontakte id.
 * parseJSONObject reads the friend objects from the items array under the root object. It keeps
 * only friends whose birthday is known and yields an event, and builds a User with that single
 * birthday event, names, optional extra fields and a picture. JSON errors are not caught here and
 * propagate to the caller of parseJSONObject.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl;

import android.util.Log;

import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.AbstractBdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.impl.VkAliasHolder;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.AbstractBirthdayParser;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.impl.VkBdayParser;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.BirthdayUtils;
import com.dravevia.bithdayapp.model.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkBirthdayResponse extends AbstractBdayResponse {
    private static final String TAG = VkBirthdayResponse.class.getName();

    @Override
    public VkAliasHolder getAliasHolder() {
        // A new alias holder is returned on every call; parseJSONObject fetches one once and
        // reuses it through the loop.
        return new VkAliasHolder();
    }

    public VkBirthdayResponse(Chain chain) {
        super(chain);
    }

    @Override
    protected AbstractBirthdayParser getAbstractBdayParser(String birthday) {
        return new VkBdayParser(birthday, getChain());
    }

    /**
     * The VKontakte id is the uid for this source, used both to store and to look up users.
     */
    @Override
    protected void setUid(User user, String uid) {
        user.setVkontakteId(uid);
    }

    @Override
    protected User findUserByUid(DataSource dataSource, String uid) {
        return dataSource.findByVkUid(uid);
    }

    @Override
    protected String getUid(User user) {
        return user.getVkontakteId();
    }

    @Override
    public void parseJSONObject(final JSONObject value) throws JSONException {
        final VkAliasHolder aliasHolder = getAliasHolder();

        // Unlike the Odnoklassniki response, the root alias here names an object whose friends sit
        // in its items array.
        final JSONArray jsonArray = value.getJSONObject(aliasHolder.getJsonRootAlias()).getJSONArray("items");
        Log.d(TAG, jsonArray.toString());

        for (int i = 0, total = jsonArray.length(); i < total; i++) {
            // Each element must be a JSON object; any other element type fails this cast.
            final JSONObject friend = (JSONObject) jsonArray.get(i);

            // Friends with no birthday field, or one isKnown rejects, are skipped before any user
            // is built.
            if (!friend.has(aliasHolder.getBirthdayAlias())) {
                continue;
            }

            final String bday = friend.getString(aliasHolder.getBirthdayAlias());
            if (!StringUtils.isKnown(bday)) {
                continue;
            }

            final User newUser = new User();
            final Event event = BirthdayUtils.initializeEvent(CEventType.BIRTHDAY, getAbstractBdayParser(bday));
            // A null event means the birthday could not be turned into an event, so the friend is
            // skipped.
            if (event == null) {
                continue;
            }

            newUser.getEvents().add(event);
            event.setUser(newUser);

            // getString throws JSONException when the id or name is missing, which ends the loop
            // and leaves the later friends unprocessed.
            setUid(newUser, friend.getString(aliasHolder.getIdAlias()));
            newUser.setFirstName(friend.getString(aliasHolder.getFirstNameAlias()));
            newUser.setLastName(friend.getString(aliasHolder.getLastNameAlias()));

            final String additionalNameAlias = aliasHolder.getAdditionalNameAlias();
            // Additional name and title are read only when the alias holder defines a non-empty
            // alias for them.
            if (StringUtils.isNotEmpty(additionalNameAlias)) {
                newUser.setAdditionalName(friend.getString(additionalNameAlias));
            }

            final String titleAlias = aliasHolder.getTitleAlias();
            if (StringUtils.isNotEmpty(titleAlias)) {
                newUser.setTitle(friend.getString(titleAlias));
            }

            final String picUrlAlias = aliasHolder.getPicUrlAlias();
            // photo_200 is considered only when the regular picture field is present and not the
            // no-photo value; otherwise no picture is set at all.
            if (friend.has(picUrlAlias)) {
                final String pic = friend.getString(picUrlAlias);
                if (!aliasHolder.isNoPhoto(pic)) {
                    // prefer photo_200 when the response has it
                    if (friend.has("photo_200")) {
                        newUser.setPicUrl(friend.getString("photo_200"));
                    } else {
                        newUser.setPicUrl(pic);
                    }
                }
            }

            // The index passed is the friend's position in the items array, including the
            // positions of skipped friends.
            processNewUser(i, newUser);
        }
    }
}
