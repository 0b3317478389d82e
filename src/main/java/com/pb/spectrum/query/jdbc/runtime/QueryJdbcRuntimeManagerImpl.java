/*
 * Serves the remote browsing API by turning a connection name into a live JDBC connection through
 * the injected factory. It then hands the connection to the shared browser or reads the product
 * name from its metadata. Each call closes the connection in a finally block; the browser methods
 * close it too, and a second close of a JDBC connection is a no-op. Both setters must run before
 * any call, since the fields start as null.
 */
package com.pb.spectrum.query.jdbc.runtime;

import com.g1.dcg.stage.DataSourceFactory;
import com.pb.spectrum.iosdk.datasource.DataSourceRuntimeException;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.query.jdbc.common.DataSourceEntity;
import com.pb.spectrum.query.jdbc.common.ErrorCode;
import com.pb.spectrum.query.jdbc.common.JdbcDataSourceItem;
import com.pb.spectrum.query.jdbc.common.QueryJdbcException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Default Query JDBC Management API implementation.
 * 
 *
 */
public class QueryJdbcRuntimeManagerImpl implements QueryJdbcRuntimeManager {

	final private static Logger logger = LoggerFactory.getLogger(QueryJdbcRuntimeManagerImpl.class);
	private static final int MAX_PARSE_RECORDS = 50;

	/**
	 * Injected through setDataSourceFactory; used to open a fresh connection on every call.
	 */
	private DataSourceFactory dataSourceFactory = null;
	/**
	 * Injected through setDataSourceBrowser; it holds no per-call state, so one instance serves
	 * every request.
	 */
	private QueryJdbcDataSourceBrowser dataSourceBrowser = null;
	
	/* (non-Javadoc)
	 * @see com.pb.spectrum.query.jdbc.runtime.QueryJdbcRuntimeManager#browseForReadSchema(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Set<JdbcDataSourceItem> browseForReadSchema(String connectionName, String url, String filter)
	        throws QueryJdbcException 
	{
	    Connection conn = null;
	    
	    try 
	    {
	        conn = dataSourceFactory.createDataSource(connectionName, null).getConnection();
	        return dataSourceBrowser.browseForRead(conn, url, filter);
	        
	    } catch (SQLException e) 
	    {
	        // Only failures from opening the connection reach here, because the browser already
	        // wraps its own SQL errors as QueryJdbcException, which passes through unchanged.
	        throw new QueryJdbcException(ErrorCode.CONFLICT, e.getMessage());
        } finally
	    {
	        DbUtils.closeQuietly(conn);
	    }
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.query.jdbc.runtime.QueryJdbcRuntimeManager#loadEntityMetadata(java.lang.String, java.lang.String)
	 */
	@Override
	public List<Field> loadEntityMetadata(String connectionName, String url) throws QueryJdbcException {

	    Connection conn = null;
	    List<Field> fields;
	    try 
	    {
	        conn = dataSourceFactory.createDataSource(connectionName, null).getConnection();
	        DataSourceEntity dataSourceEntity = dataSourceBrowser.loadEntityMetadata(conn, url);
	        // Only the field list is kept; the entity name and table or view type from the browser
	        // are dropped.
	        fields = dataSourceEntity.getFields();
	        
	    } catch (SQLException e) 
	    {
	        throw new QueryJdbcException(ErrorCode.CONFLICT, e.getMessage());
        } finally
	    {
	        DbUtils.closeQuietly(conn);
	    }

	    return fields;
	}


	 /**
     * Database product name according to metadata
     */
    @Override
    public String getDatabaseProduct(String connectionName) 
    {
        String dbname = ""; 
    	Connection conn = null;
    	
	    try 
	    {
	        conn = dataSourceFactory.createDataSource(connectionName, null).getConnection();
	        dbname = conn.getMetaData().getDatabaseProductName();

	    }
	    //SQL Exception
	    catch (SQLException e) 
	    {
	          // Unlike the other methods, SQL failures here surface as an unchecked
	          // DataSourceRuntimeException rather than QueryJdbcException.
	          throw new DataSourceRuntimeException(e);
	    } 
	    finally
	    {
	    	DbUtils.closeQuietly(conn);
	    }
	    
	    // Any failure throws before this line, so the empty default for dbname is never what
	    // callers receive.
	    return dbname;
    }

    
    
    /**
     * Set the data source factory
     * @param dsFactory data source factory
     */
    public void setDataSourceFactory(DataSourceFactory dsFactory) 
    {
        this.dataSourceFactory = dsFactory;
    }
    
    /**
     * Set data source browser.
     * 
     * @param dataSourceBrowser JDBC data source browser
     */
    public void setDataSourceBrowser(QueryJdbcDataSourceBrowser dataSourceBrowser) 
    {
        this.dataSourceBrowser = dataSourceBrowser;
    }

}
