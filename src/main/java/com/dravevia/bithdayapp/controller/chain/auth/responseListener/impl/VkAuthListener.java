/*
 * Listener that binds AbstractAuthListener's inherited authorization callbacks to the given chain
 * without overriding any.
 */
package com.dravevia.bithdayapp.controller.chain.auth.responseListener.impl;

import com.dravevia.bithdayapp.controller.chain.auth.responseListener.AbstractAuthListener;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;

public class VkAuthListener extends AbstractAuthListener {

	public VkAuthListener(Chain chain) {
		super(chain);
	}

}
