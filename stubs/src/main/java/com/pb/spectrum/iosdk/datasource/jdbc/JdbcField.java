// Stand-in for the hosting platform: a field of a JDBC entity, with the column's own name.
package com.pb.spectrum.iosdk.datasource.jdbc;

import com.pb.spectrum.iosdk.datasource.Field;

public class JdbcField extends Field
{
    private String jdbcName;

    public String getJdbcName()
    {
        return jdbcName;
    }

    public void setJdbcName(String jdbcName)
    {
        this.jdbcName = jdbcName;
    }
}
