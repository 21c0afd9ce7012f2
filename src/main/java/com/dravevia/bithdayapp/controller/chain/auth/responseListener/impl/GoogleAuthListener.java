/*
 * Authorization listener that clears the shared static Google contact fetch counter when
 * authorization completes.
 */
package com.dravevia.bithdayapp.controller.chain.auth.responseListener.impl;

import android.os.Bundle;

import com.dravevia.bithdayapp.controller.chain.auth.responseListener.AbstractAuthListener;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl.GoogleBirthdayResponse;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;

public class GoogleAuthListener extends AbstractAuthListener {

	public GoogleAuthListener(Chain chain) {
		super(chain);
	}
	
	@Override
	public void onComplete(Bundle values) {
		// This is reset before delegating, so any work the superclass completion starts sees the
		// counter at zero.
		GoogleBirthdayResponse.GOOGLE_CONTACT_FETCH_ITERATION=0;
		super.onComplete(values);
	}

}
