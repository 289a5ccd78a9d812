/*
 * Runs the currency queries the app needs: exact lookup by code, the common and favorite sets, a
 * text search over non-favorites that also matches country and capital names, and deletion by
 * code. Each query builds a where clause with the ORM's query builder and returns the matching
 * rows.
 */
package com.calmera.DataModel;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;

public class CurrencyDAO extends BaseDaoImpl<Currency, Integer> {
    protected CurrencyDAO(ConnectionSource connectionSource,
                          Class<Currency> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<Currency> getAllCurrencies() throws Exception {
        return queryForAll();
    }

    /**
     * Matches the code exactly; the column is not unique, so the list may hold several rows or
     * none.
     */
    public List<Currency> getCurrencyByName(String code) throws Exception {
        QueryBuilder<Currency, Integer> qb = queryBuilder();
        qb.where().eq(Currency.FIELD_CODE, code);
        PreparedQuery<Currency> preparedQuery = qb.prepare();
        return query(preparedQuery);

    }

    public List<Currency> getCommonCurrencies() throws Exception {
        QueryBuilder<Currency, Integer> qb = queryBuilder();
        qb.where().eq(Currency.FIELD_ISCOMMON, true);
        PreparedQuery<Currency> preparedQuery = qb.prepare();
        return query(preparedQuery);
    }

    public List<Currency> getFavoriteCurrencies() throws Exception {
        QueryBuilder<Currency, Integer> queryBuilder =
                DatabaseHelperFactory.getHelper().getCurrencyDAO().queryBuilder();

        Where<Currency, Integer> where = queryBuilder.where();
        where.eq(Currency.FIELD_ISFAVORITE, true);
        // Favorites come back in ascending index order.
        queryBuilder.orderBy(Currency.FIELD_INDEX, true);
        PreparedQuery<Currency> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * An empty search text returns every non-favorite currency. Otherwise a currency matches when
     * it is not a favorite and its code or description contains the text, or a country or capital
     * containing it points at it. Example: "ra" becomes the pattern "%ra%". A null text throws on
     * length().
     */
    public List<Currency> getUnfavoriteCurrencies(String eName) throws Exception {
        QueryBuilder<Currency, Integer> queryBuilder =
                DatabaseHelperFactory.getHelper().getCurrencyDAO().queryBuilder();

        Where<Currency, Integer> where = queryBuilder.where();
        QueryBuilder<Country, Integer> resultsFromCountries = null;
        Where<Country, Integer> whereCountry = null;
        if (eName.length() > 0) {
            resultsFromCountries =
                    DatabaseHelperFactory.getHelper().getCountryDAO().queryBuilder();

            whereCountry = resultsFromCountries.where();
            // The subquery yields only the currency ids of matching countries, feeding the in
            // clause below.
            resultsFromCountries.selectColumns(Country.FIELD_CURRENCY_ID);
            // search text is bound as arguments so quotes in it cannot alter the query
            whereCountry.or(
                    whereCountry.like(Country.FIELD_CAPITAL, new SelectArg('%' + eName + '%')),
                    whereCountry.like(Country.FIELD_COUNTRY, new SelectArg('%' + eName + '%'))
            );

            where.and(where.eq(Currency.FIELD_ISFAVORITE, false),
                    where.or(where.like(Currency.FIELD_CODE, new SelectArg('%' + eName + '%')),
                            where.like(Currency.FIELD_CODEDESCRIPTION, new SelectArg('%' + eName + '%')),
                            where.in(Currency.FIELD_ID, resultsFromCountries)));
        } else {
            where.eq(Currency.FIELD_ISFAVORITE, false);
        }

        PreparedQuery<Currency> preparedQuery = queryBuilder.prepare();

        return this.query(preparedQuery);
    }

    /**
     * Only the first row found for the code is deleted; no match does nothing.
     */
    public void deleteByCode(String eCode) throws Exception {
        List<Currency> itemsList = getCurrencyByName(eCode);
        if (itemsList != null && itemsList.size() > 0) {
            Currency item = itemsList.get(0);
            delete(item);
        }

    }
}
