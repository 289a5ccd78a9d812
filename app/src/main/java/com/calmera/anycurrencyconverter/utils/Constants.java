/*
 * Holds shared key strings for the user's currency code, value, factor, common percent difference
 * and last update time.
 */
package com.calmera.anycurrencyconverter.utils;

public class Constants {
    public static final String CURRENCY_COMMON_PERCENT_DIFFRENCE = "Currency_common_percentDiffrence";
    public static final String CURRENCY_USER_CODE = "userCode";
    public static final String CURRENCY_USER_VALUE = "userValue";
    public static final String CURRENCY_USER_FACTOR = "userFactor";
    public static final String UPDATE_TIME_KEY = "lastUpdateTime";
}
