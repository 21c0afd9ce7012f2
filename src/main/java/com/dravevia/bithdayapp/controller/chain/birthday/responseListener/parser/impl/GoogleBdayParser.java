/*
 * Reads a Google birthday string through DateUtils.parseGoogleDate, where a leading "--" marks a
 * missing year.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.impl;

import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.AbstractBirthdayParser;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.utils.DateUtils;

import org.joda.time.LocalDate;

public class GoogleBdayParser extends AbstractBirthdayParser {

    public GoogleBdayParser(String birthdayString, Chain chain) {
        super(birthdayString, chain);
    }

    @Override
    public boolean isUnknownYear() {
        // Only the prefix is checked; a null string throws here, so call notNull first.
        return birthdayString.startsWith("--");
    }

    @Override
    public LocalDate getBirthday() {
        return DateUtils.parseGoogleDate(birthdayString);
    }
}
