/*
 * Starts a request by checking authorization first. If the chain is already authorized, it goes
 * straight to the birthday call. If not, it tries an account-manager token and opens authorization
 * only when that attempt did not start.
 */
package com.dravevia.bithdayapp.controller.chain.auth.request;

import android.content.Context;

import com.dravevia.bithdayapp.controller.chain.chain.Chain;

public abstract class AbstractRequestListener implements AuthRequest{
	
	private static final long serialVersionUID = 978170889004216136L;
	
	private final Chain chain;
	
	
	protected AbstractRequestListener(Chain chain){
		this.chain=chain;
	}
	
	@Override
	public void initialRequest() {
		Context context=getChain().getContext();
		// By default startedGetTokenFromAccountManager returns false, so an unauthorized chain
		// always falls through to doAuthorize.
		if (isAuthorized()){
			doCallBirthdays(context);
		} else if (!startedGetTokenFromAccountManager(context)){
			doAuthorize(context);
		}
		
	}
	
	@Override
	public boolean isAuthorized(){
		return chain.isAuthorized();
	}

	@Override
	public Chain getChain() {
		return chain;
	}
	
	@Override
	public String getOauthURL() {
		return null;
	}
	
	protected boolean startedGetTokenFromAccountManager(Context context){
		return false;
	}


}
