/*
 * Reads a birthday string from this source through DateUtils.parseOdnoklassnikiDate and counts the
 * year as known only for full-length strings.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.impl;

import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.AbstractBirthdayParser;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.utils.DateUtils;

import org.joda.time.LocalDate;

public class OdnoklassnikiBdayParser extends AbstractBirthdayParser {

    public OdnoklassnikiBdayParser(String birthdayString, Chain chain) {
        super(birthdayString, chain);
    }

    @Override
    public boolean isUnknownYear() {
        // Any length but ten means no year: a 5-character string returns true, a 10-character one
        // false.
        return birthdayString.length() != 10;
    }

    @Override
    public LocalDate getBirthday() {
        return DateUtils.parseOdnoklassnikiDate(birthdayString);
    }
}
