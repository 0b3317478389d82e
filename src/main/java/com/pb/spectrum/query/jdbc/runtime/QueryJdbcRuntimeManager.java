package com.pb.spectrum.query.jdbc.runtime;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.query.jdbc.common.JdbcDataSourceItem;
import com.pb.spectrum.query.jdbc.common.QueryJdbcException;

import java.util.List;
import java.util.Set;

/**
 * Runtime remote api interface for browsing JDBC data source connections.
 */

@RemoteManager(beanName = "queryJdbcRuntimeManager", nodeType=NodeFilter.Runtime, destinationType=MessageType.PointToPoint, async=false)
public interface QueryJdbcRuntimeManager {

	/**
	 * Get the product name of the database via JDBC metadata
	 * @param connectionName The name of the connection
	 * @return The name of the database product
	 * @throws QueryJdbcException
	 */
	public String getDatabaseProduct(String connectionName) throws QueryJdbcException;
	
	/**
	 *  Query folders or table components, as specified by url.
	 *  
	 * @param connectionName  The name of the connection
	 * @param url   URL that is used in the query
	 * @param filter Filter that is used when querying folder.
     * @return All available items
	 * @throws QueryJdbcException
	 */
	public Set<JdbcDataSourceItem> browseForReadSchema(String connectionName, String url, String filter) throws QueryJdbcException;
	
	
	/**
	 * Load the entity metadata.
	 * 
	 * @param connectionName The name of the connection
	 * @param url URL that will be used to retrieve the entity metadata
	 * @return The list of fields used for the entity
	 * @throws QueryJdbcException if the entity does not exist or its metadata cannot be read
	 */
	public List<Field> loadEntityMetadata(String connectionName, String url)  throws QueryJdbcException;

}
