/*
 * Authorization listener that adds no behaviour of its own and uses AbstractAuthListener's
 * handling, bound to the given chain.
 */
package com.dravevia.bithdayapp.controller.chain.auth.responseListener.impl;

import com.dravevia.bithdayapp.controller.chain.auth.responseListener.AbstractAuthListener;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;

public class OdnoklassnikiAuthListener extends AbstractAuthListener {

	public OdnoklassnikiAuthListener(Chain chain) {
		super(chain);
	}

}
