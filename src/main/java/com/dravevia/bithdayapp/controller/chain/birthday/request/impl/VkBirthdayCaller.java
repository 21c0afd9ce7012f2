/*
 * Fetches all VK friends, with their birthdays and photos, in a single friends.get call.
 * AbstractBirthdayCaller runs it in the background and passes the parsed answer to the chain's
 * birthday response.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.request.impl;

import android.os.Bundle;

import com.dravevia.bithdayapp.controller.chain.birthday.request.AbstractBirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.impl.VkAliasHolder;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.utils.Util;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks friends.get for all friends with their birthdays and photos in one call.
 */
public class VkBirthdayCaller extends AbstractBirthdayCaller {

    private static final long serialVersionUID = 2632339931398962440L;

    public static final String FRIENDS_URL = "https://api.vk.com/method/friends.get";
    /**
     * VkAuthRequest sends the same version in its sign-in URL.
     */
    public static final String API_VERSION = "5.131";

    public VkBirthdayCaller(final Chain chain) {
        super(chain);
    }

    @Override
    protected JSONObject requestFriends() throws IOException, JSONException {
        final Bundle bundle = new Bundle();
        // This gives "bdate,photo_100,photo_200" from VkAliasHolder.REQUEST_FIELDS.
        bundle.putString("fields", StringUtils.join(VkAliasHolder.REQUEST_FIELDS, ","));
        bundle.putString("v", API_VERSION);
        // This is the token AbstractAuthListener stored on the chain; without it the call cannot
        // be authorized.
        bundle.putString("access_token", getChain().getAccessToken());
        // The whole answer is parsed as one object. VkAliasHolder names "response" as the key
        // holding the friend items.
        return new JSONObject(Util.openUrl(getRequestUrl(), "GET", bundle));
    }

    @Override
    public String getRequestUrl() {
        return FRIENDS_URL;
    }
}
