/*
 * Contract for objects that expose the shared Chain they belong to, and that are Serializable.
 */
package com.dravevia.bithdayapp.controller.chain;

import com.dravevia.bithdayapp.controller.chain.chain.Chain;

import java.io.Serializable;

public interface GetChain extends Serializable {

	Chain getChain();
}
