/*
 * Signs in to VK only through AuthDialog, using the implicit grant, and reports the outcome to the
 * chain's auth listener. After a token is stored, doCallBirthdays starts the chain's birthday
 * caller.
 */
package com.dravevia.bithdayapp.controller.chain.auth.request.impl;

import android.content.Context;

import com.dravevia.bithdayapp.controller.chain.auth.request.AbstractRequestListener;
import com.dravevia.bithdayapp.controller.chain.birthday.request.impl.VkBirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.auth.AuthDialog;

public class VkAuthRequest extends AbstractRequestListener {

    private static final long serialVersionUID = 6040806380683409431L;

    /**
     * response_type=token: the token comes back in the fragment of the redirect, so there is
     * nothing to exchange.
     */
    public static final String AUTH_URL = "https://oauth.vk.com/authorize";
    /**
     * Sent as redirect_uri in the sign-in URL.
     */
    public static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";

    public VkAuthRequest(Chain chain) {
        super(chain);
    }

    @Override
    public void doCallBirthdays(Context context) {
        getChain().getBirthdayCaller().requestBirthday();
    }

    @Override
    public void doAuthorize(Context context) {
        final Chain chain = getChain();
        // Scopes are joined with commas here, not spaces. The v parameter uses the same API
        // version that VkBirthdayCaller sends with friends.get, and display=mobile asks for the
        // mobile sign-in page.
        final String url = AUTH_URL + "?client_id=" + chain.getAppId() + "&display=mobile&redirect_uri=" + REDIRECT_URL
                + "&scope=" + StringUtils.join(chain.getPermissions(), ",") + "&response_type=token&v=" + VkBirthdayCaller.API_VERSION;
        new AuthDialog(context, url, chain.getAuthListener()).show();
    }
}
