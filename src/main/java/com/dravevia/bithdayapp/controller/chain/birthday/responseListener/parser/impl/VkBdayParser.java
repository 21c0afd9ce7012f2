/*
 * Reads a VK birthday string through DateUtils.parseVKDate and judges the year known by length
 * alone.
 */
package com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.impl;

import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.parser.AbstractBirthdayParser;
import com.dravevia.bithdayapp.controller.chain.chain.Chain;
import com.dravevia.bithdayapp.model.utils.DateUtils;

import org.joda.time.LocalDate;

public class VkBdayParser extends AbstractBirthdayParser {

    public VkBdayParser(String birthdayString, Chain chain) {
        super(birthdayString, chain);
    }

    @Override
    public boolean isUnknownYear() {
        // Lengths 0 to 7 mean no year, so a 5-character string returns true and a 9-character one
        // false.
        return birthdayString.length() < 8;
    }

    @Override
    public LocalDate getBirthday() {
        return DateUtils.parseVKDate(birthdayString);
    }
}
