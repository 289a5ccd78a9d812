/*
 * Maps one currency row with its exchange factor, display order and common or favorite flags, and
 * owns a list of the countries that use it. New currencies start with an in-memory list; once
 * loaded from the database the ORM supplies an eagerly filled collection of stored country rows
 * instead. The fill methods copy description, symbol and country entries from the CountryDefaults
 * JSON by matching the currency code, and the country methods keep the list and the country table
 * in step.
 */
package com.calmera.DataModel;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "currency")
public class Currency {
    public Currency() {
        countriesList = new ArrayList<Country>();
    }

    public final static String FIELD_ID = "ID";
    public final static String FIELD_CODESYMBOL = "codeSymbol";
    public final static String FIELD_CODE = "code";
    public final static String FIELD_CODEDESCRIPTION = "codeDescription";
    public final static String FIELD_FACTOR = "factor";
    public final static String FIELD_INDEX = "index";
    public final static String FIELD_ISCOMMON = "isCommon";
    public final static String FIELD_ISFAVORITE = "isFavorite";
    public final static String FIELD_PERCENTDIFFRENCE = "percentDiffrence";
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    public int ID;

    @DatabaseField(columnName = FIELD_CODESYMBOL, dataType = DataType.STRING)
    public String codeSymbol;
    /**
     * Required by the schema; it is also the key every JSON lookup and every DAO query by code
     * matches on.
     */
    @DatabaseField(columnName = FIELD_CODE, dataType = DataType.STRING, canBeNull = false)
    public String code;
    @DatabaseField(columnName = FIELD_CODEDESCRIPTION, dataType = DataType.STRING)
    public String codeDescription;
    @DatabaseField(columnName = FIELD_FACTOR, dataType = DataType.DOUBLE)
    public double factor;
    @DatabaseField(columnName = FIELD_INDEX, dataType = DataType.INTEGER)
    private int index;
    @DatabaseField(columnName = FIELD_ISCOMMON, dataType = DataType.BOOLEAN)
    private boolean isCommon;
    @DatabaseField(columnName = FIELD_ISFAVORITE, dataType = DataType.BOOLEAN)
    private boolean isFavorite;
    @DatabaseField(columnName = FIELD_PERCENTDIFFRENCE, dataType = DataType.DOUBLE)
    private double percentDiffrence;

    /**
     * The boxed setters unbox into primitive fields, so passing null throws a
     * NullPointerException.
     */
    public void setFactor(Double value) {
        this.factor = value;
    }

    public Double factor() {
        return this.factor;
    }

    public void setIndex(Integer value) {
        this.index = value;
    }

    public Integer index() {
        return this.index;
    }

    public void setIsCommon(Boolean value) {
        this.isCommon = value;
    }

    public Boolean isCommon() {
        return this.isCommon;
    }

    public void setIsFavorite(Boolean value) {
        this.isFavorite = value;
    }

    public Boolean isFavorite() {
        return this.isFavorite;
    }

    public void setPercentDiffrence(Double value) {
        this.percentDiffrence = value;
    }

    public Double percentDiffrence() {
        return this.percentDiffrence;
    }

    /**
     * Eager loading reads all of this currency's countries at the moment the currency itself is
     * read.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Country> countriesList;


    /**
     * The back-reference is set before create so the stored row carries this currency's id. The
     * row is inserted before it is added to the list, so a failed insert leaves the list
     * unchanged. A loaded currency's list is the stored collection, whose add inserts the row.
     */
    public void addCountry(Country value) throws Exception {
        value.setCurrency(this);
        if (!(this.countriesList instanceof ForeignCollection))
            DatabaseHelperFactory.getHelper().getCountryDAO().create(value);
        this.countriesList.add(value);
    }

    /**
     * Takes the country out of the in-memory list, then deletes its row from the country table by
     * its id.
     */
    public void removeCountry(Country value) throws Exception {
        this.countriesList.remove(value);
        DatabaseHelperFactory.getHelper().getCountryDAO().delete(value);
    }

    /**
     * Deletes every listed country in one batch before emptying the list, so the rows are still
     * known when the delete runs.
     */
    public void removeAllCountries() throws Exception {
        DatabaseHelperFactory.getHelper().getCountryDAO().delete(this.countriesList);
        this.countriesList.clear();
    }


    /**
     * Scans the whole description and symbol arrays without stopping, so with duplicate names the
     * last match wins. Each array sits in its own try, so a failure on descriptions still lets
     * symbols be filled; a null array from CountryDefaults fails on length() and is only printed.
     */
    public void fillDescriptionFields() {
        JSONArray jsonMainList;
        try {
            JSONObject jsonCountryObject;
            jsonMainList = CountryDefaults.sharedInstance().getDescriptionsList();
            for (int i = 0; i < jsonMainList.length(); i++) {//all Descriptions
                jsonCountryObject = jsonMainList.getJSONObject(i);
                if (jsonCountryObject.getString("name").equals(this.code)) {
                    codeDescription = jsonCountryObject.getString("text");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonCountryObject;
            jsonMainList = CountryDefaults.sharedInstance().getSimbolsList();
            for (int i = 0; i < jsonMainList.length(); i++) {//all Symbols
                jsonCountryObject = jsonMainList.getJSONObject(i);
                if (jsonCountryObject.getString("name").equals(this.code)) {
                    codeSymbol = jsonCountryObject.getString("text");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first entry whose name equals this code and adds each of its countries through
     * addCountry, which also stores them. If one item fails, countries added before it stay stored
     * and the rest are skipped. Example: a matching entry with three items creates three country
     * rows pointing at this currency.
     */
    public void fillCounriesList() {
        JSONArray jsonMainList = CountryDefaults.sharedInstance().getCountriesList();

        try {
            for (int i = 0; i < jsonMainList.length(); i++) {
                JSONObject jsonCountryObject = jsonMainList.getJSONObject(i);
                if (jsonCountryObject.getString("name").equals(this.code)) {

                    JSONArray jsonCountriesList = jsonCountryObject.getJSONArray("value");

                    for (int j = 0; j < jsonCountriesList.length(); j++) {
                        JSONObject item = jsonCountriesList.getJSONObject(j);
                        Country country = new Country();
                        country.country = item.getString("country");
                        country.capital = item.getString("capital");
                        addCountry(country);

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
