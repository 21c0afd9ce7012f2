/*
 * Request for one service. It asks the chain's birthday caller for birthdays, or opens an
 * AuthDialog that reports to the chain's AuthListener.
 */
package com.dravevia.bithdayapp.controller.chain.auth.request.impl;

import android.content.Context;

import com.dravevia.bithdayapp.controller.chain.auth.request.AbstractRequestListener;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.view.auth.AuthDialog;

public class OdnoklassnikiAuthRequest extends AbstractRequestListener{

	/**
	 * The authorization page loaded in the AuthDialog, with its redirect target set to localhost.
	 */
	public static final String AUTH_URL= "https://www.odnoklassniki.ru/oauth/authorize?client_id=YOUR_CLIENT_ID&scope=VALUABLE_ACCESS&response_type=code&redirect_uri=http://localhost&layout=m";

	/**
	 * The token endpoint that getOauthURL returns in place of the base class's null.
	 */
	public static final String OAUTH2_URL="https://api.odnoklassniki.ru/oauth/token.do";
	
	
	
	public OdnoklassnikiAuthRequest(Chain chain) {
		super(chain);
	}

	@Override
	public void doCallBirthdays(Context context) {
		getChain().getBirthdayCaller().requestBirthday();
	}

	@Override
	public void doAuthorize(Context context) {
		new AuthDialog(context, AUTH_URL, getChain().getAuthListener()).show();
	}
	
	@Override
	public String getOauthURL() {
		return OAUTH2_URL;
	}



}
