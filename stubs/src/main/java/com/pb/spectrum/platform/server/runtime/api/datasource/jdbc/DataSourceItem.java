// Stand-in for the hosting platform: one item of the platform's browse, named by its browse path
// and labelled by its plain name.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

public class DataSourceItem
{
    private String name;
    private String label;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
}
