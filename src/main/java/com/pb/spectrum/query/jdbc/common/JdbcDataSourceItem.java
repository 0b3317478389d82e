package com.pb.spectrum.query.jdbc.common;

/**
 * One item of the JDBC browse: a schema, a folder, a table or a view.
 *
 */
public class JdbcDataSourceItem
{
    /**
     * The browse path, e.g. /HR, /HR/TABLE or /HR/TABLE/EMP.
     */
    private String name;

    /**
     * The display name.
     */
    private String label;

    /**
     * A DataSourceItemTypes code.
     */
    private int type;

    /**
     * Default constructor.
     */
    public JdbcDataSourceItem()
    {
        super();
    }

    /**
     * Constructor to create a datasource item
     */
    public JdbcDataSourceItem(String name, String label, int type)
    {
        this.name = name;
        this.label = label;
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
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the label
     */
    public String getLabel()
    {
        return this.label;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * @return the type
     */
    public int getType()
    {
        return this.type;
    }
}
