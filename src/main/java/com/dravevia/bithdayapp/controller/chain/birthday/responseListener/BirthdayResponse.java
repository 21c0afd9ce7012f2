package com.dravevia.bithdayapp.controller.chain.birthday.responseListener;

import com.dravevia.bithdayapp.controller.chain.GetChain;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.AliasHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one network's JSON answer into stored users and events.
 */
public interface BirthdayResponse extends GetChain {

    void parseJSONObject(JSONObject value) throws JSONException;

    AliasHolder getAliasHolder();
}
