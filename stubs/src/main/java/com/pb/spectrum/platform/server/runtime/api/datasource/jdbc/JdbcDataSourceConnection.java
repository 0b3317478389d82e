// Stand-in for the hosting platform: a configured connection as the runtime API takes it.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConnection;

import java.util.Map;

public class JdbcDataSourceConnection extends DataSourceConnection
{
    public JdbcDataSourceConnection(String name, String driverName, String url, String user, String password,
            Map<String, String> options)
    {
        super(name, driverName, url, user, password, options);
    }
}
