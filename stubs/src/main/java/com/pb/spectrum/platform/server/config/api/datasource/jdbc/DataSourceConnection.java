// Stand-in for the hosting platform: a named database connection as the platform configures it.
package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

import java.util.Map;

public class DataSourceConnection
{
    private final String name;
    private final String driverName;
    private final String url;
    private final String user;
    private final String password;
    private final Map<String, String> options;

    /**
     * @param driverName the platform's name for the driver, e.g. Postgres
     */
    public DataSourceConnection(String name, String driverName, String url, String user, String password,
            Map<String, String> options)
    {
        this.name = name;
        this.driverName = driverName;
        this.url = url;
        this.user = user;
        this.password = password;
        this.options = options;
    }

    public String getName()
    {
        return name;
    }

    public String getDriverName()
    {
        return driverName;
    }

    public String getUrl()
    {
        return url;
    }

    public String getUser()
    {
        return user;
    }

    public String getPassword()
    {
        return password;
    }

    public Map<String, String> getOptions()
    {
        return options;
    }
}
