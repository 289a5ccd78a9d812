/*
 * Checks PolishNotation.calculateExpression on expressions typed with the calculator keyboard,
 * each case pairing an expression with its expected value.
 */
package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertEquals;

import com.calmera.anycurrencyconverter.utils.PolishNotation;

import java.math.BigDecimal;

import org.junit.Test;

/** The keyboard's expressions: precedence, decimals, a trailing operator, an empty expression. */
public class PolishNotationTest {

    @Test
    public void evaluatesKeyboardExpressions() {
        String[][] cases = {
            {"2+3*4", "14"}, {"10-4/2-3", "5"}, {"8/2*3", "12"},
            {"1.5*2.25", "3.375"}, {"2/3", "0.6666666666666667"},
            {"12+", "12"}, {"", "0"},
        };
        for (String[] c : cases) {
            // compareTo ignores scale, so a result such as 14.0 still matches the expected 14; the
            // expression itself is the failure message.
            assertEquals(c[0], 0, new BigDecimal(c[1]).compareTo(PolishNotation.calculateExpression(c[0])));
        }
    }
}
