/*
 * Wires up the VK import source. The constructor builds the sign-in request, the sign-in listener,
 * the birthday request and the response parser, and passes each one this chain. Through the chain
 * they share its access token and task fragment. The getters only return these objects and the two
 * constants.
 */
package com.dravevia.bithdayapp.controller.chain.chain.impl;

import com.dravevia.bithdayapp.controller.chain.auth.request.AuthRequest;
import com.dravevia.bithdayapp.controller.chain.auth.request.impl.VkAuthRequest;
import com.dravevia.bithdayapp.controller.chain.auth.responseListener.AuthListener;
import com.dravevia.bithdayapp.controller.chain.auth.responseListener.impl.VkAuthListener;
import com.dravevia.bithdayapp.controller.chain.birthday.request.BirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.request.impl.VkBirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.BirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl.VkBirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.chain.AbstractChain;

public class VkChain extends AbstractChain {

    /**
     * Used as given in the sign-in URL; sign-in fails until it is replaced with a real app id.
     */
    public static final String APP_ID = "YOUR_VK_APP_ID";
    /**
     * The one permission asked for at VK sign-in.
     */
    private static final String[] PERMISSIONS = new String[]{"friends"};

    /**
     * Created once in the constructor; because ChainLocator keeps one chain per source, the same
     * parts serve every import from VK.
     */
    private final AuthRequest authRequest;
    private final AuthListener authListener;
    private final BirthdayCaller birthdayCaller;
    private final BirthdayResponse birthdayResponse;

    public VkChain() {
        authRequest = new VkAuthRequest(this);
        authListener = new VkAuthListener(this);
        birthdayCaller = new VkBirthdayCaller(this);
        birthdayResponse = new VkBirthdayResponse(this);
    }

    @Override
    public AuthRequest getAuthRequest() {
        return authRequest;
    }

    @Override
    public AuthListener getAuthListener() {
        return authListener;
    }

    @Override
    public BirthdayCaller getBirthdayCaller() {
        return birthdayCaller;
    }

    @Override
    public BirthdayResponse getBirthdayResponse() {
        return birthdayResponse;
    }

    @Override
    public String getAppId() {
        return APP_ID;
    }

    @Override
    public String[] getPermissions() {
        // Hands out the static array itself; a caller that changes it changes the permissions of
        // every later sign-in.
        return PERMISSIONS;
    }
}
