package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.impl;

import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json.AliasHolder;

/**
 * JSON key names of a VK friend item as friends.get returns it.
 */
public final class VkAliasHolder implements AliasHolder {

    public static final String ID_ALIAS = "id";
    public static final String FIRST_NAME_ALIAS = "first_name";
    public static final String LAST_NAME_ALIAS = "last_name";
    /**
     * The default picture field.
     */
    public static final String PHOTO_ALIAS = "photo_100";
    public static final String BDAY_ALIAS = "bdate";

    /**
     * The extra fields friends.get must be asked for; id and names always come. VkBirthdayResponse
     * prefers photo_200 when present.
     */
    public static final String[] REQUEST_FIELDS = new String[]{BDAY_ALIAS, PHOTO_ALIAS, "photo_200"};

    /**
     * VK answers a missing photo with a URL of its camera picture.
     */
    private static final String NO_PHOTO_MARK = "camera_";

    /**
     * This network has no title field.
     */
    @Override
    public String getTitleAlias() {
        return null;
    }

    @Override
    public String getFirstNameAlias() {
        return FIRST_NAME_ALIAS;
    }

    /**
     * This network has no additional-name field.
     */
    @Override
    public String getAdditionalNameAlias() {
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
        return ID_ALIAS;
    }

    @Override
    public String getBirthdayAlias() {
        return BDAY_ALIAS;
    }

    @Override
    public boolean isNoPhoto(String url) {
        // The url must not be null.
        return url.contains(NO_PHOTO_MARK);
    }

    /**
     * The answer's object with the friend items sits under this key.
     */
    @Override
    public String getJsonRootAlias() {
        return "response";
    }
}
