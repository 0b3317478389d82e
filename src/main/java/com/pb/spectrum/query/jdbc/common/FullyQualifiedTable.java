/*
 * Holds a table's schema, name, optional alias, full path and identifier quote string, and builds
 * dotted or quoted SQL references from them. The quote string wraps each part separately, so with
 * quote `, schema app and table users the quoted name is `app`.`users`. The fields are marked
 * @Property, and the no-argument constructor leaves all of them null.
 */
package com.pb.spectrum.query.jdbc.common;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

@JsonTypeName
public class FullyQualifiedTable implements Serializable 
{
    @Property
    private String tableName;
    
    @Property
    private String schemaName;

    @Property
    private String tableAlias;
    
    @Property
    private String fullTablePath;
    
    @Property
    private String quoteString;
    
    public FullyQualifiedTable() 
    {
	}
    
    
    
    public FullyQualifiedTable(String schemaName, String tableName, String fullTablePath) 
    {
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.fullTablePath = fullTablePath;
	}
    
    /**
     * The argument order differs from the three-argument constructor: the table name comes first
     * here, but the schema comes first there.
     */
    public FullyQualifiedTable(String tableName,String schemaName, String fullTablePath, String quoteString) 
    {
		this.tableName = tableName;
		this.schemaName = schemaName;
		this.fullTablePath = fullTablePath;
		this.quoteString = quoteString;
	}

    public String getQuotedTableAlias() 
    {
    	// Returns null when no alias is set; otherwise returns the alias with the quote string on
    	// both sides.
    	String quotedTableAlias = null;
    	if(tableAlias != null)
    		quotedTableAlias = this.quoteString+tableAlias+this.quoteString;
    	return quotedTableAlias;
	}
    
	public String getFullyQualifiedQuotedTableName()
    {
    	// Each part is quoted on its own, and the dot stays outside the quotes, so a dot inside a
    	// name cannot be taken as a separator.
    	return this.quoteString+schemaName+quoteString+"."+this.quoteString+tableName+this.quoteString;
    }
    
    public String getFullyQualifiedTableName()
    {
    	// This is the unquoted form, for example app.users, and neither the alias nor the full
    	// path is used.
    	return this.schemaName+"."+tableName;
    }

	public String getTableName() 
	{
		return tableName;
	}



	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}



	public String getSchemaName()
	{
		return schemaName;
	}



	public void setSchemaName(String schemaName)
	{
		this.schemaName = schemaName;
	}



	public String getFullTablePath() 
	{
		return fullTablePath;
	}



	public void setFullTablePath(String fullTablePath) 
	{
		this.fullTablePath = fullTablePath;
	}



	public String getTableAlias() 
	{
		return tableAlias;
	}



	public void setTableAlias(String tableAlias) 
	{
		this.tableAlias = tableAlias;
	}

	public String getQuoteString() {
		return quoteString;
	}

	public void setQuoteString(String quoteString) {
		this.quoteString = quoteString;
	}
    
}
