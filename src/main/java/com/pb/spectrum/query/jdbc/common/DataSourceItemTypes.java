/*
 * Integer codes for data source item kinds and for access modes.
 */
package com.pb.spectrum.query.jdbc.common;

public interface DataSourceItemTypes
{
    public static final int TYPE_TABLE = 0;
    public static final int TYPE_VIEW = 1;
    public static final int TYPE_PROCEDURE = 2;
    public static final int TYPE_SCHEMA = 3;
    public static final int TYPE_FOLDER = 4;

    /**
     * Access codes reuse the values 0 and 1 from the item kinds, so a code only makes sense within
     * its own group.
     */
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;
}
