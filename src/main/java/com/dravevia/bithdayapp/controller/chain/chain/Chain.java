package com.dravevia.bithdayapp.controller.chain.chain;

import android.content.Context;

import com.dravevia.bithdayapp.controller.chain.auth.request.AuthRequest;
import com.dravevia.bithdayapp.controller.chain.auth.responseListener.AuthListener;
import com.dravevia.bithdayapp.controller.chain.birthday.request.BirthdayCaller;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.BirthdayResponse;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;

import java.io.Serializable;

/**
 * Ties together the parts of one import source: sign-in, the birthday request, the response
 * parser, the credentials and the fragment that runs the background work.
 */
public interface Chain extends Serializable {

    AuthRequest getAuthRequest();

    AuthListener getAuthListener();

    BirthdayCaller getBirthdayCaller();

    BirthdayResponse getBirthdayResponse();

    /**
     * The arrays returned by the chains shown are shared constants, so callers must not change
     * them.
     */
    String[] getPermissions();

    String getAppId();

    String getPrivateKey();

    Context getContext();

    boolean isAuthorized();

    String getAccessToken();

    void setAccessToken(String accessToken);

    TaskFragment getTaskFragment();

    /**
     * ChainLocator sets this on every lookup, so it always refers to the latest screen's fragment.
     */
    void setTaskFragment(TaskFragment taskFragment);
}
