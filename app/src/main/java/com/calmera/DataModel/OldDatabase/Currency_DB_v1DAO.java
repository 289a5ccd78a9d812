/*
 * Gives the currency table its DAO on ORMLite's BaseDaoImpl, with integer keys, and adds lookups
 * by currency code. deleteByCode builds on getCurrencyByName, so both match the code column the
 * same way, by exact equality.
 */
package com.calmera.DataModel.OldDatabase;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;

public class Currency_DB_v1DAO extends BaseDaoImpl<Currency_DB_v1, Integer> {

    public Currency_DB_v1DAO(ConnectionSource connectionSource, Class<Currency_DB_v1> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<Currency_DB_v1> getAllCurrencies() throws Exception {
        return queryForAll();
    }

    /**
     * This builds a WHERE code = name query. It returns every matching row, or an empty list when
     * there is none.
     */
    public List<Currency_DB_v1> getCurrencyByName (String name) throws Exception {
        QueryBuilder<Currency_DB_v1, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq(Currency_DB_v1.FIELD_CODE, name);
        PreparedQuery<Currency_DB_v1> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Only the first row with this code is deleted, and any duplicates stay in the table. An
     * unknown code deletes nothing.
     */
    public void deleteByCode (String code) throws Exception {
        List <Currency_DB_v1> itemsList = getCurrencyByName(code);
        if (itemsList != null && itemsList.size() > 0){
            Currency_DB_v1 item = itemsList.get(0);
            delete(item);
        }

    }


}
