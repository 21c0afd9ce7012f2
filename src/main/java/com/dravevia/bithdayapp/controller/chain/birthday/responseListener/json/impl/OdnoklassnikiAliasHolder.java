/*
 * Gives fixed key names for one source: each getter returns a constant, the additional-name key is
 * null, the root key is a literal, and no photo URL is ever treated as missing.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.impl;

import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.AliasHolder;

public final class OdnoklassnikiAliasHolder implements AliasHolder {

    public static final String UID_ALIAS = "uid";
    public static final String FIRST_NAME_ALIAS = "first_name";
    public static final String LAST_NAME_ALIAS = "last_name";
    public static final String PHOTO_ALIAS = "pic_3";
    public static final String BDAY_ALIAS = "birthday";
    public static final String NAME_ALIAS = "name";

    /**
     * Holds every non-null field key the getters return (id, first, last, title, photo, birthday),
     * but not the root key.
     */
    public static final String[] REQUEST_FIELDS = new String[]{UID_ALIAS, FIRST_NAME_ALIAS, LAST_NAME_ALIAS, NAME_ALIAS,
            PHOTO_ALIAS, BDAY_ALIAS};


    @Override
    public String getTitleAlias() {
        return NAME_ALIAS;
    }

    @Override
    public String getFirstNameAlias() {
        return FIRST_NAME_ALIAS;
    }

    @Override
    public String getAdditionalNameAlias() {
        // Null because this source has no additional-name key, so any caller must handle a null
        // alias.
        return null;
    }

    @Override
    public String getLastNameAlias() {
        return LAST_NAME_ALIAS;
    }

    @Override
    public String getPicUrlAlias() {
        return PHOTO_ALIAS;
    }

    @Override
    public String getIdAlias() {
        return UID_ALIAS;
    }

    @Override
    public String getBirthdayAlias() {
        return BDAY_ALIAS;
    }

    @Override
    public String getJsonRootAlias() {
        return "data";
    }
    
    @Override
    public boolean isNoPhoto(String url) {
        // Every URL found under PHOTO_ALIAS counts as a real photo.
        return false;
    }
}
