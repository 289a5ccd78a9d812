/*
 * Gives the country table its DAO on top of ORMLite's BaseDaoImpl, with integer keys. It adds only
 * a read of every row, and Currency_DB_v1 uses it to create and delete country rows.
 */
package com.calmera.DataModel.OldDatabase;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class Country_DB_v1DAO extends BaseDaoImpl<Country_DB_v1, Integer> {

    public Country_DB_v1DAO(ConnectionSource connectionSource, Class<Country_DB_v1> dataClass) throws SQLException {
        super(connectionSource,dataClass);
    }

    /**
     * Returns every row, with each one's currency already refreshed, or an empty list when the
     * table is empty.
     */
    public List<Country_DB_v1> getAllCountries() throws SQLException {
        return queryForAll();
    }

}
