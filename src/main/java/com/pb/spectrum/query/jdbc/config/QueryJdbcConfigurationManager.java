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
    public String getQuoteIdentifier(String datasourceName) throws QueryJdbcException;
	/**
	 * @param datasourceId
	 * @param schema
	 * @param queryFolder
	 * @param itemType
	 * @return
	 */
	public abstract Set<DataSourceItem> findDataSourceItems(String datasourceId, String schema, String queryFolder, int itemType) throws QueryJdbcException;

	/**
	 * Get information about the nodes in the datasource with the input id
	 * @param datasourceId
	 * @param folderPath
	 * @param includeTables
	 * 
	 * @return
	 */
	public abstract Set<DataSourceItemNode> getDataSourceNodes(String datasourceId, String folderPath, int includeTables) throws QueryJdbcException;

	/**
	 * @param dataSourceId
	 * @param schema
	 * @param queryFolder
	 * @return
	 */
	public abstract Set<JdbcDataSourceItem> getDataSourceItems(String dataSourceId, String schema, String queryFolder) throws QueryJdbcException;

	
	/**
	 * Returns the fields for one entity path, the same Field list a DataSourceEntity holds.
	 */
	public List<Field> getEntityMetadata(String dataSourceId, String entityPath) throws QueryJdbcException;

	/**
	 * Results are keyed by String, with one FullyQualifiedTable per entry.
	 */
	public abstract Map<String,FullyQualifiedTable> getTablesInfo(String dataSourceId, String schema, List<String> entityList) throws QueryJdbcException ;
}
