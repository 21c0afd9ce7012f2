/*
 * Steps of an authorization-gated request: initialRequest, birthday call, authorization, status
 * check and the token endpoint URL.
 */
package com.dravevia.bithdayapp.controller.chain.auth.request;

import android.content.Context;

import com.dravevia.bithdayapp.controller.chain.GetChain;

public interface AuthRequest extends GetChain {

	
	void initialRequest();
	
	void doCallBirthdays(Context context);
	
	void doAuthorize(Context context);
	
	boolean isAuthorized();
	
	String getOauthURL();
	
}
