/*
 * Names the JSON keys a parser reads for each contact field and for the root element, and decides
 * whether a photo URL means no photo.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.json;

public interface AliasHolder {

    public String getTitleAlias();

    public String getFirstNameAlias();

    public String getAdditionalNameAlias();

    public String getLastNameAlias();

    public String getPicUrlAlias();

    public String getIdAlias();

    public String getBirthdayAlias();

    public boolean isNoPhoto(String url);

    public String getJsonRootAlias();
}
