/*
 * Checks MatchEditText's input rules at their edges: each length rule is tried at its limits and
 * one character past them.
 */
package com.dalmelia.learn.loginmodule.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchEditTextTest {

    private final MatchEditText match = new MatchEditText();

    @Test
    public void passwordsAre6To16LettersOrDigits() {
        assertTrue(match.checkPassword("abc123"));
        assertTrue(match.checkPassword("ABCdef1234567890"));
        // Five and seventeen characters fail while six and sixteen pass. A space fails even at a
        // valid length.
        assertFalse(match.checkPassword("abc12"));
        assertFalse(match.checkPassword("ABCdef12345678901"));
        assertFalse(match.checkPassword("abc 123"));
    }

    @Test
    public void mainlandNumbersAre11DigitsFrom1() {
        assertTrue(match.checkMobile("13800000000"));
        // A leading 2 fails, as do ten and twelve digits.
        assertFalse(match.checkMobile("23800000000"));
        assertFalse(match.checkMobile("1380000000"));
        assertFalse(match.checkMobile("138000000001"));
    }

    @Test
    public void emailsAndForeignNumbers() {
        assertTrue(match.checkEmail("mia.li@example.com"));
        assertFalse(match.checkEmail("mia@example"));
        assertFalse(match.checkEmail("example.com"));
        // Foreign numbers take 5 to 15 digits only, and a leading + is rejected.
        assertTrue(match.checkMobile_En("12345"));
        assertTrue(match.checkMobile_En("123456789012345"));
        assertFalse(match.checkMobile_En("1234"));
        assertFalse(match.checkMobile_En("1234567890123456"));
        assertFalse(match.checkMobile_En("+4915112345"));
    }
}
