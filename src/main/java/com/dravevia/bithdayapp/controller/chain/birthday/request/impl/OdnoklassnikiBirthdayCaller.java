package com.dravevia.bithdayapp.controller.chain.birthday.request.impl;

import android.os.Bundle;

import com.dravevia.bithdayapp.controller.chain.birthday.request.AbstractBirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.controller.chain.chain.impl.OdnoklassnikiChain;
import com.dravevia.bithdayapp.model.utils.BundleUtils;
import com.dravevia.bithdayapp.view.utils.Util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks friends.get for the friend uids; OdnoklassnikiBirthdayResponse then fetches their profiles
 * from the same REST endpoint.
 */
public class OdnoklassnikiBirthdayCaller extends AbstractBirthdayCaller {

    private static final long serialVersionUID = -5166017468470939557L;

    public static final String REST_URL = "https://api.odnoklassniki.ru/fb.do";

    public OdnoklassnikiBirthdayCaller(final Chain chain) {
        super(chain);
    }

    @Override
    protected JSONObject requestFriends() throws IOException, JSONException {
        // Signed over the parameters in name order, as the API wants.
        final Map<String, String> requestParams = new LinkedHashMap<String, String>();
        // LinkedHashMap keeps insertion order, so a new parameter must be put in its alphabetical
        // place.
        requestParams.put("application_key", OdnoklassnikiChain.PUBLIC_KEY);
        requestParams.put("method", "friends.get");

        final Chain chain = getChain();
        final String accessToken = chain.getAccessToken();
        final Bundle bundle = BundleUtils.mapToBundle(requestParams);
        // The token is left out of requestParams and passed to the signature on its own.
        bundle.putString("access_token", accessToken);
        bundle.putString("sig", BundleUtils.calculateOkSignature(requestParams, chain.getPrivateKey(), accessToken));

        // The bare uid array is put under the root alias the response reads.
        final JSONObject jsonObject = new JSONObject();
        // The answer must be a JSON array, otherwise the JSONArray constructor throws
        // JSONException.
        jsonObject.put(chain.getBirthdayResponse().getAliasHolder().getJsonRootAlias(), new JSONArray(Util.openUrl(REST_URL, "GET", bundle)));
        return jsonObject;
    }

    /**
     * users.getInfo is sent here too.
     */
    @Override
    public String getRequestUrl() {
        return REST_URL;
    }
}
