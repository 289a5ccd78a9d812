/*
 * Maps one row of the country table, holding a country name, its capital, a generated integer key
 * and a link to its currency row. Because foreignAutoRefresh is set, ORMLite loads the whole
 * currency object when it reads a country, and Currency_DB_v1.addCountry sets that link before the
 * row is written.
 */
package com.calmera.DataModel.OldDatabase;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "country")
public class Country_DB_v1 {

    public static final String FIELD_CURRENCY_ID = "currency_id";

    public static final String FIELD_COUNTRY = "country";
    @DatabaseField(columnName = Country_DB_v1.FIELD_COUNTRY, dataType = DataType.STRING)
    public String country;

    public static final String FIELD_CAPITAL = "capital";
    @DatabaseField(columnName = Country_DB_v1.FIELD_CAPITAL, dataType = DataType.STRING)
    public String capital;

    @DatabaseField(generatedId = true)
    public int ID;

    /**
     * This is stored as the currency's generated ID column. Refreshing it on load runs one extra
     * query for each country read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Currency_DB_v1 currency;

    public void setCurrency(Currency_DB_v1 currency){
        this.currency = currency;
    }

    public Currency_DB_v1 getCurrency(){
        return this.currency;
    }

}
