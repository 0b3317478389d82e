// Stand-in for the hosting platform: turns a configured connection into the runtime API's form.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConnection;

import java.util.HashMap;

public class JdbcConverterUtils
{
    private JdbcConverterUtils()
    {
    }

    public static JdbcDataSourceConnection convertToRuntime(DataSourceConnection connection)
    {
        return new JdbcDataSourceConnection(connection.getName(), connection.getDriverName(), connection.getUrl(),
                connection.getUser(), connection.getPassword(), new HashMap<>(connection.getOptions()));
    }
}
