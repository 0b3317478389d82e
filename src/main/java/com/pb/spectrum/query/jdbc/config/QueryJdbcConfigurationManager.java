package com.pb.spectrum.query.jdbc.config;

import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceItem;
import com.pb.spectrum.query.jdbc.common.DataSourceItemNode;
import com.pb.spectrum.query.jdbc.common.FullyQualifiedTable;
import com.pb.spectrum.query.jdbc.common.JdbcDataSourceItem;
import com.pb.spectrum.query.jdbc.common.QueryJdbcException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface for the JDBC datasources DAO
 *
 */
public interface QueryJdbcConfigurationManager 
{
    /**
     * Every method reports failure through QueryJdbcException, whose ErrorCode carries the HTTP
     * status.
     */
    public String getQuoteIdentifier(String connectionName) throws QueryJdbcException;
	/**
	 * @param connectionName
	 * @param path
	 * @param filter
	 * @param access
	 * @return
	 */
	public abstract Set<DataSourceItem> findDataSourceItems(String connectionName, String path, String filter, int access) throws QueryJdbcException;

	/**
	 * Get information about the nodes in the datasource with the input name
	 * @param connectionName
	 * @param filter
	 * @param access
	 * 
	 * @return
	 */
	public abstract Set<DataSourceItemNode> getDataSourceNodes(String connectionName, String filter, int access) throws QueryJdbcException;

	/**
	 * @param connectionName
	 * @param entityName
	 * @param filter
	 * @return
	 */
	public abstract Set<JdbcDataSourceItem> getDataSourceItems(String connectionName, String entityName, String filter) throws QueryJdbcException;

	
	/**
	 * Returns the fields for one entity path, the same Field list a DataSourceEntity holds.
	 */
	public List<Field> getEntityMetadata(String connectionName, String entityPath) throws QueryJdbcException;

	/**
	 * Results are keyed by String, with one FullyQualifiedTable per entry.
	 */
	public abstract Map<String,FullyQualifiedTable> getTablesInfo(String connectionName, String identifierQuote, List<String> tableNames) throws QueryJdbcException ;
}
