/*
 * Maps one country and its capital to a row that points at the currency it uses.
 */
package com.calmera.DataModel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "country")
public class Country {

    public final static String FIELD_COUNTRY = "country";
    public final static String FIELD_CAPITAL = "capital";
    public final static String FIELD_CURRENCY_ID = "currency_id";

    public Country() {

    }
    @DatabaseField(generatedId = true)
    public int ID;
    @DatabaseField(columnName = FIELD_CAPITAL, dataType = DataType.STRING)
    public String capital;
    @DatabaseField(columnName = FIELD_COUNTRY, dataType = DataType.STRING)
    public String country;

    /**
     * Stored as the currency's id in a column the ORM names "currency_id", matching
     * FIELD_CURRENCY_ID; reading a country also loads that currency.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Currency currency;

    public void setCurrency(Currency value) {
        this.currency = value;
    }


    public Currency getCurrency() {
        return currency;
    }
}
