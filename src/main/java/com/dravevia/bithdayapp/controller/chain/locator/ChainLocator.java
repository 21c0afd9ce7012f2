package com.dravevia.bithdayapp.controller.chain.locator;

import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.controller.chain.chain.impl.ContactsChain;
import com.dravevia.bithdayapp.controller.chain.chain.impl.GoogleChain;
import com.dravevia.bithdayapp.controller.chain.chain.impl.OdnoklassnikiChain;
import com.dravevia.bithdayapp.controller.chain.chain.impl.VkChain;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one chain per import source for the life of the process, so a received access token is
 * reused by the next import.
 */
public final class ChainLocator {

    public static final String PHONE_CHAIN_ALIAS = "PHONE_CHAIN_ALIAS";
    public static final String ODNOKLASSNIKI_CHAIN_ALIAS = "ODNOKLASSNIKI_CHAIN_ALIAS";
    public static final String VK_CHAIN_ALIAS = "VK_CHAIN_ALIAS";
    public static final String GOOGLE_CHAIN_ALIAS = "GOOGLE_CHAIN_ALIAS";

    /**
     * Only touched from the synchronized getChain, so the plain HashMap needs no further locking.
     */
    private static final Map<String, Chain> chains = new HashMap<String, Chain>();

    private ChainLocator() {
    }

    /**
     * The chain gets the given fragment every time, since the one it held may belong to a screen
     * that is gone.
     */
    public static synchronized Chain getChain(String alias, TaskFragment taskFragment) {
        Chain chain = chains.get(alias);
        // The first lookup of an alias builds its chain; later lookups return the same object,
        // token included.
        if (chain == null) {
            chain = createChain(alias);
            chains.put(alias, chain);
        }
        // Done for new and existing chains alike.
        chain.setTaskFragment(taskFragment);
        return chain;
    }

    private static Chain createChain(String alias) {
        if (PHONE_CHAIN_ALIAS.equals(alias)) {
            return new ContactsChain();
        } else if (ODNOKLASSNIKI_CHAIN_ALIAS.equals(alias)) {
            return new OdnoklassnikiChain();
        } else if (VK_CHAIN_ALIAS.equals(alias)) {
            return new VkChain();
        } else if (GOOGLE_CHAIN_ALIAS.equals(alias)) {
            return new GoogleChain();
        }
        // An unknown alias throws here, before anything is put into the map.
        throw new IllegalArgumentException("Unknown chain alias: " + alias);
    }
}
