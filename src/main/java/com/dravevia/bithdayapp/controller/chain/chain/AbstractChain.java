/*
 * Holds the state shared by every import-source chain: the access token that marks it as
 * authorized, and the task fragment whose activity serves as its context. Subclasses supply the
 * source-specific parts, and the private key defaults to null.
 */
package com.dravevia.bithdayapp.controller.chain.chain;

import android.content.Context;

import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;

public abstract class AbstractChain implements Chain {

    private static final long serialVersionUID = -2216493617716170482L;

    /**
     * Handed in by ChainLocator on every lookup, so it always belongs to the current screen.
     */
    private transient TaskFragment taskFragment;

    private String accessToken;

    @Override
    public Context getContext() {
        // Needs setTaskFragment to have been called first; the field is transient, so a
        // deserialized chain has no fragment until one is set again.
        return taskFragment.getActivity();
    }

    @Override
    public boolean isAuthorized() {
        return StringUtils.isNotEmpty(accessToken);
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public TaskFragment getTaskFragment() {
        return taskFragment;
    }

    @Override
    public void setTaskFragment(TaskFragment taskFragment) {
        this.taskFragment = taskFragment;
    }

    @Override
    public String getPrivateKey() {
        return null;
    }
}
