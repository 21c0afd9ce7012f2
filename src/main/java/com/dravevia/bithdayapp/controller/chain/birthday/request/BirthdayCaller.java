package com.dravevia.bithdayapp.controller.chain.birthday.request;

import com.dravevia.bithdayapp.controller.chain.GetChain;

/**
 * Fetches the friends of the signed-in account and hands them to the chain's birthday response.
 */
public interface BirthdayCaller extends GetChain {

    /**
     * Starts the fetch in the background; needs the chain's access token.
     */
    void requestBirthday();

    /**
     * The URL of the network's request. GoogleBirthdayResponse calls it again to fetch each later
     * page.
     */
    String getRequestUrl();
}
