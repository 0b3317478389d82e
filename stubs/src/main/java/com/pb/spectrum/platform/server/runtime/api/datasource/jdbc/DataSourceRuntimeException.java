// Stand-in for the hosting platform: the runtime API's unchecked failure to reach a data source.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

public class DataSourceRuntimeException extends RuntimeException
{
    public DataSourceRuntimeException(Throwable cause)
    {
        super(cause);
    }
}
