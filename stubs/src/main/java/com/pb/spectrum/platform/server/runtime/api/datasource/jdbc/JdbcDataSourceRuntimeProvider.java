// Stand-in for the hosting platform: browses a connection with JDBC DatabaseMetaData. Items are
// named by browse path and labelled by plain name: "" or "/" gives the schemas (/public), or the
// table types of the unnamed schema (/*/TABLE) where the database reports no schema; /schema gives
// the table types (/public/TABLE); /schema/TYPE gives the entities of that type whose names match
// the filter as a getTables pattern (/public/TABLE/orders). "*" stands for no schema. This
// stand-in does not tell read from write access.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class JdbcDataSourceRuntimeProvider
{
    public String getQuoteIdentifier(JdbcDataSourceConnection connection)
    {
        try (Connection conn = open(connection))
        {
            return conn.getMetaData().getIdentifierQuoteString();
        }
        catch (SQLException e)
        {
            throw new DataSourceRuntimeException(e);
        }
    }

    public Set<DataSourceItem> findDataSourceItems(JdbcDataSourceConnection connection, String path, String filter,
            int access)
    {
        String[] parts = StringUtils.split(StringUtils.defaultString(path), '/');
        Set<DataSourceItem> items = new LinkedHashSet<>();
        try (Connection conn = open(connection))
        {
            DatabaseMetaData metaData = conn.getMetaData();
            if (parts.length == 0)
            {
                try (ResultSet rs = metaData.getSchemas())
                {
                    while (rs.next())
                    {
                        addItem(items, "", rs.getString("TABLE_SCHEM"));
                    }
                }
                if (!items.isEmpty())
                {
                    return items;
                }
                parts = new String[] {"*"};
            }
            String parent = "/" + parts[0];
            if (parts.length == 1)
            {
                try (ResultSet rs = metaData.getTableTypes())
                {
                    while (rs.next())
                    {
                        addItem(items, parent, rs.getString("TABLE_TYPE").trim());
                    }
                }
            }
            else
            {
                String schema = "*".equals(parts[0]) ? null : parts[0];
                String pattern = StringUtils.isEmpty(filter) ? "%" : filter;
                try (ResultSet rs = metaData.getTables(null, schema, pattern, new String[] {parts[1]}))
                {
                    while (rs.next())
                    {
                        addItem(items, parent + "/" + parts[1], rs.getString("TABLE_NAME"));
                    }
                }
            }
            return items;
        }
        catch (SQLException e)
        {
            throw new DataSourceRuntimeException(e);
        }
    }

    private static void addItem(Set<DataSourceItem> items, String parentPath, String label)
    {
        DataSourceItem item = new DataSourceItem();
        item.setName(parentPath + "/" + label);
        item.setLabel(label);
        items.add(item);
    }

    private static Connection open(JdbcDataSourceConnection connection) throws SQLException
    {
        return DriverManager.getConnection(connection.getUrl(), connection.getUser(), connection.getPassword());
    }
}
