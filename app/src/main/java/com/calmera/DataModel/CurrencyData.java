/*
 * Holds a currency code, a divisor for stored values and an optional symbol, used as entries in
 * the MigrationManager table.
 */
package com.calmera.DataModel;

class CurrencyData {
    public String code;
    public float factorDivisor;
    public String symbol;

    public CurrencyData(String code, float factorDivisor) {
        this.code = code;
        this.factorDivisor = factorDivisor;
    }
    public CurrencyData(String code, float factorDivisor, String symbol) {
        this.code = code;
        this.factorDivisor = factorDivisor;
        this.symbol = symbol;
    }

}
