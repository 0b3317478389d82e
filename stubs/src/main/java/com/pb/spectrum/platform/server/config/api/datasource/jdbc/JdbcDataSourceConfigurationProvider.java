// Stand-in for the hosting platform: the named database connections, read here from a settings
// file with the keys NAME.driver, NAME.url, NAME.user, NAME.password and NAME.option.KEY.
package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class JdbcDataSourceConfigurationProvider
{
    private final Properties settings;

    public JdbcDataSourceConfigurationProvider(Properties settings)
    {
        this.settings = settings;
    }

    /**
     * @return the connection with that name, or null if the settings have no NAME.url
     */
    public DataSourceConnection getConnectionByName(String name) throws DataSourceConfigurationException
    {
        String url = settings.getProperty(name + ".url");
        if (url == null)
        {
            return null;
        }
        String optionPrefix = name + ".option.";
        Map<String, String> options = new HashMap<>();
        for (String key : settings.stringPropertyNames())
        {
            if (key.startsWith(optionPrefix))
            {
                options.put(key.substring(optionPrefix.length()), settings.getProperty(key));
            }
        }
        return new DataSourceConnection(name, settings.getProperty(name + ".driver"), url,
                settings.getProperty(name + ".user"), settings.getProperty(name + ".password", ""), options);
    }
}
