// Stand-in for the hosting platform: the unchecked failure of a data source at run time.
package com.pb.spectrum.iosdk.datasource;

public class DataSourceRuntimeException extends RuntimeException
{
    public DataSourceRuntimeException(Throwable cause)
    {
        super(cause);
    }
}
