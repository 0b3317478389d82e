// Stand-in for the hosting platform: a named connection's configuration can't be had.
package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

public class DataSourceConfigurationException extends Exception
{
    public DataSourceConfigurationException(String message)
    {
        super(message);
    }
}
