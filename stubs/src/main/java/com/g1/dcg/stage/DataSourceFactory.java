// Stand-in for the hosting platform: opens a named connection as a javax.sql.DataSource, one
// commons-dbcp2 pool per name, from the platform's configured connections.
package com.g1.dcg.stage;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConnection;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.JdbcDataSourceConfigurationProvider;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

public class DataSourceFactory
{
    private final JdbcDataSourceConfigurationProvider configurationProvider;

    private final Map<String, BasicDataSource> dataSources = new HashMap<>();

    public DataSourceFactory(JdbcDataSourceConfigurationProvider configurationProvider)
    {
        this.configurationProvider = configurationProvider;
    }

    /**
     * @param properties ignored by this stand-in
     * @throws SQLException if no connection has that name
     */
    public synchronized DataSource createDataSource(String connectionName, Properties properties) throws SQLException
    {
        BasicDataSource dataSource = dataSources.get(connectionName);
        if (dataSource == null)
        {
            DataSourceConnection connection;
            try
            {
                connection = configurationProvider.getConnectionByName(connectionName);
            }
            catch (DataSourceConfigurationException e)
            {
                throw new SQLException(e.getMessage(), e);
            }
            if (connection == null)
            {
                throw new SQLException("No connection found with name " + connectionName);
            }
            dataSource = new BasicDataSource();
            dataSource.setUrl(connection.getUrl());
            dataSource.setUsername(connection.getUser());
            dataSource.setPassword(connection.getPassword());
            dataSources.put(connectionName, dataSource);
        }
        return dataSource;
    }
}
