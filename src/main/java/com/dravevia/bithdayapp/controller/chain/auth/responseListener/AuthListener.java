/*
 * Callbacks for how an authorization attempt ends: completed with a result Bundle, failed, or
 * cancelled.
 */
package com.dravevia.bithdayapp.controller.chain.auth.responseListener;

import android.os.Bundle;

import com.dravevia.bithdayapp.controller.chain.GetChain;

public interface AuthListener extends GetChain {
	
	void onComplete(Bundle values);
	
	void onError(Throwable e);
	
	void onCancel();

}
