package com.pb.spectrum.query.jdbc.common;

/**
 * Reference to a table, view or stored procedure entity: its name and its
 * DataSourceItemTypes code.
 *
 */
public class DataSourceEntityRef
{
    private String name;

    private int type;

    /**
     * Default constructor needed for JAXB.
     */
    public DataSourceEntityRef()
    {
        super();
    }

    /**
     * Constructor to create a datasource entity reference
     */
    public DataSourceEntityRef(String name, int type)
    {
        this.name = name;
        this.type = type;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @return the type
     */
    public int getType()
    {
        return this.type;
    }
}
