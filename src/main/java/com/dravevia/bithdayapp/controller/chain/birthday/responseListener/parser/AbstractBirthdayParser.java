/*
 * Holds one raw birthday string and its owning Chain; subclasses read the string's format to give
 * a LocalDate and say whether the year is known.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser;

import android.support.annotation.Nullable;

import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.utils.StringUtils;

import org.joda.time.LocalDate;

public abstract class AbstractBirthdayParser {

    protected String birthdayString;
    private final Chain chain;

    public AbstractBirthdayParser(String birthdayString, Chain chain) {
        this.birthdayString = birthdayString;
        this.chain = chain;
    }

    public Chain getChain() {
        return chain;
    }

    /**
     * True only if the string passes StringUtils.isNotEmpty and is not the text "null"; subclass
     * methods use birthdayString unchecked, so test this first.
     */
    public boolean notNull() {
        return StringUtils.isNotEmpty(birthdayString) && !"null".equals(birthdayString);
    }

    public abstract boolean isUnknownYear();

    @Nullable
    public abstract LocalDate getBirthday();
}
