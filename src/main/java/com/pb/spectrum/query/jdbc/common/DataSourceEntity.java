package com.pb.spectrum.query.jdbc.common;

import com.pb.spectrum.iosdk.datasource.Field;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * Describes table, view or stored procedure entity meta data
 * 
 */
@XmlType(name="DataSourceEntity")
public class DataSourceEntity extends DataSourceEntityRef 
{
	/**
	 * Stays null after the no-argument constructor; toString treats null and empty the same way.
	 */
	private List<Field> fields;
	
    /**
     * Default constructor needed for JAXB.
     */
    public DataSourceEntity() 
    {
    	super();
    }

    /**
     * Constructor to create a datasource entity
     */
    public DataSourceEntity(String name, int type, List<Field> fields)
    {
        super(name, type);
        // Stores the caller's list reference itself, so later changes to that list show up in this
        // entity.
        this.fields = fields;
    }

    /**
     * @return the fields
     */
    public List<Field> getFields()
    {
        return this.fields;
    }

    /**
     * @param fields the fields to set
     */
    public void setFields(List<Field> fields)
    {
        this.fields = fields;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "DataSourceEntity [" + this.getName() + " " + this.getType() + "\n" + this.fieldsToString() + "]";
    }

    private String fieldsToString()
    {
        // Null or empty fields add nothing, so the output ends right after the type.
        if (this.fields == null || this.fields.size() == 0)
        {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        for(Field field : this.fields)
        {
            // Each field goes on its own indented line, and a final newline comes before the
            // closing bracket.
            buffer.append("\n  ");
            buffer.append(field);
        }
        buffer.append("\n");
        return buffer.toString();
    }
}
