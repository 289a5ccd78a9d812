/*
 * Maps one currency row and the countries that belong to it. Numbers and flags are kept as strings
 * in their columns; typed setters convert them with toString and getters parse them back. The
 * country list starts as an in-memory ArrayList, and ORMLite replaces it with an eager
 * ForeignCollection when the currency is loaded from the database. fillDescriptionFields and
 * fillCounriesList look up this currency's code in the JSON lists from CountryDefaults, copy in
 * its description and symbol, and create country rows.
 */
package com.calmera.DataModel.OldDatabase;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.calmera.DataModel.CountryDefaults;
import com.calmera.DataModel.DatabaseHelperFactory;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "currency")
public class Currency_DB_v1 {

    public static final String FIELD_ID = "ID";
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    public int ID;

    public static final String FIELD_CODE = "code";
    @DatabaseField(columnName = FIELD_CODE, dataType = DataType.STRING, canBeNull = false)
    public String code;

    public static final String FIELD_CODEDESCRIPTION = "codeDescription";
    @DatabaseField(columnName = FIELD_CODEDESCRIPTION, dataType = DataType.STRING)
    public String codeDescription;

    public static final String FIELD_CODESYMBOL = "codeSymbol";
    @DatabaseField(columnName = FIELD_CODESYMBOL, dataType = DataType.STRING)
    public String codeSymbol;

    public static final String FIELD_FACTOR = "factor";
    @DatabaseField(columnName = FIELD_FACTOR, dataType = DataType.STRING)
    public String factor;

    public static final String FIELD_INDEX = "index";
    /**
     * Stored as text, so index() throws a NumberFormatException while it is still null.
     */
    @DatabaseField(columnName = FIELD_INDEX, dataType = DataType.STRING)
    private String index;

    public static final String FIELD_ISCOMMON = "isCommon";
    @DatabaseField(columnName = FIELD_ISCOMMON, dataType = DataType.STRING)
    private String isCommon;

    public static final String FIELD_ISFAVORITE = "isFavorite";
    @DatabaseField(columnName = FIELD_ISFAVORITE, dataType = DataType.STRING)
    private String isFavorite;

    public static final String FIELD_PERCENTDIFFRENCE = "percentDiffrence";
    @DatabaseField(columnName = FIELD_PERCENTDIFFRENCE, dataType = DataType.STRING)
    private String percentDiffrence;

    /**
     * Eager loading reads all countries with the currency in one step. A new currency keeps the
     * ArrayList from the constructor until it is reloaded.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Country_DB_v1> countriesList;

    public Currency_DB_v1(){
        this.countriesList = new ArrayList<Country_DB_v1>();
    }

    /**
     * Passing null throws a NullPointerException. Double.toString gives text that parses back to
     * the same value.
     */
    public void setFactor(Double factor) {
        this.factor = factor.toString();
    }

    /**
     * When the column is null, Double.parseDouble throws a NullPointerException.
     */
    public Double factor() {
        return Double.parseDouble(this.factor);
    }

    public void setIndex(Integer index) {
        this.index = index.toString();
    }

    public Integer index() {
        return Integer.parseInt(this.index);
    }

    public void setIsCommon(Boolean isCommon) {
        this.isCommon = isCommon.toString();
    }

    /**
     * Boolean.parseBoolean gives false for null or for any text other than "true" in any case, so
     * an unset flag reads as false.
     */
    public Boolean isCommon() {
        return Boolean.parseBoolean(this.isCommon);
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite.toString();
    }

    public Boolean isFavorite() {
        return Boolean.parseBoolean(this.isFavorite);
    }

    public void setPercentDiffrence(Double percentDiffrence) {
        this.percentDiffrence = percentDiffrence.toString();
    }

    public Double percentDiffrence() {
        return Double.parseDouble(this.percentDiffrence);
    }

    // Countries
    public void addCountry(Country_DB_v1 country) throws Exception {
        // The currency must be set before create so the foreign key column gets written. The
        // country joins the list only after its row exists. A loaded currency's list creates the
        // row itself when it is added to.
        country.setCurrency(this);
        if (!(this.countriesList instanceof ForeignCollection))
            DatabaseHelperFactory.getHelper().getCountryDbV1DAO().create(country);
        this.countriesList.add(country);
    }

    /**
     * This removes the country from the in-memory list, then deletes its row through the country
     * DAO.
     */
    public void removeCountry(Country_DB_v1 country) throws Exception {
        this.countriesList.remove(country);
        DatabaseHelperFactory.getHelper().getCountryDbV1DAO().delete(country);
    }

    /**
     * The rows must be deleted before clear(), because clearing first would hand the DAO an empty
     * collection and leave the rows in the table.
     */
    public void removeAllCountries() throws Exception {
        DatabaseHelperFactory.getHelper().getCountryDbV1DAO().delete(this.countriesList);
        this.countriesList.clear();
    }

    public void fillDescriptionFields() {
        JSONArray jsonMainList;
        // Descriptions and symbols each have their own try block, so a bad descriptions list still
        // lets the symbols be filled.
        try {
            jsonMainList = CountryDefaults.sharedInstance().getDescriptionsList();
            for (int i = 0; i < jsonMainList.length(); i++) {
                JSONObject jsonCountryObject = jsonMainList.getJSONObject(i);
                // The loop does not stop at a match, so if two entries share this code the last
                // one wins. With no match the field keeps its old value, and a null code matches
                // nothing.
                if (jsonCountryObject.getString("name").equals(this.code)) {
                    this.codeDescription = jsonCountryObject.getString("text");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            jsonMainList = CountryDefaults.sharedInstance().getSimbolsList();
            for (int i = 0; i < jsonMainList.length(); i++) {
                JSONObject jsonCountryObject = jsonMainList.getJSONObject(i);
                if (jsonCountryObject.getString("name").equals(this.code)) {
                    this.codeSymbol = jsonCountryObject.getString("text");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This needs code to be set first. The countries are persisted through addCountry, so on a
     * currency that has not been loaded the country rows are written at once.
     */
    public void fillCounriesList() {
        JSONArray jsonMainList = CountryDefaults.sharedInstance().getCountriesList();

        try {
            for (int i = 0; i < jsonMainList.length(); i++) {
                JSONObject jsonCountryObject = jsonMainList.getJSONObject(i);
                if (jsonCountryObject.getString("name").equals(this.code)) {
                    // For example, an entry whose name equals this code and whose "value" holds
                    // three objects creates three Country_DB_v1 rows linked to this currency.
                    JSONArray jsonCountriesList = jsonCountryObject.getJSONArray("value");
                    for (int j=0; j< jsonCountriesList.length(); j++){
                        JSONObject countryItem = jsonCountriesList.getJSONObject(j);
                        Country_DB_v1 country = new Country_DB_v1();
                        country.country = countryItem.getString("country");
                        country.capital = countryItem.getString("capital");

                        this.addCountry(country);
                    }
                    // Only the first matching entry is used.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
