package com.pb.spectrum.query.jdbc.common;

import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceItem;

import java.util.Set;

/**
 * A node of the data source item tree: a platform data source item with its children.
 *
 */
public class DataSourceItemNode extends DataSourceItem
{
    /**
     * Stays null for a leaf.
     */
    private Set<DataSourceItemNode> children;

    /**
     * Constructor to create a node from a platform data source item, taking its name and label.
     */
    public DataSourceItemNode(DataSourceItem item)
    {
        super();
        this.setName(item.getName());
        this.setLabel(item.getLabel());
    }

    /**
     * @return the children
     */
    public Set<DataSourceItemNode> getChildren()
    {
        return this.children;
    }

    /**
     * @param children the children to set
     */
    public void setChildren(Set<DataSourceItemNode> children)
    {
        this.children = children;
    }
}
