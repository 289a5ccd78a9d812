/*
 * Data-access object for country rows, created by DatabaseHelper; getAllCountries returns every
 * stored country, each with its currency loaded through auto-refresh.
 */
package com.calmera.DataModel;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CountryDAO extends BaseDaoImpl<Country, Integer> {

    protected CountryDAO(ConnectionSource connectionSource,
                          Class<Country> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Country> getAllCountries() throws SQLException {
        return queryForAll();
    }
}
