package com.pb.spectrum.query.jdbc.runtime;

import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.iosdk.datasource.jdbc.JdbcField;
import com.pb.spectrum.query.jdbc.common.DataSourceEntity;
import com.pb.spectrum.query.jdbc.common.DataSourceItemTypes;
import com.pb.spectrum.query.jdbc.common.ErrorCode;
import com.pb.spectrum.query.jdbc.common.JdbcDataSourceItem;
import com.pb.spectrum.query.jdbc.common.JdbcTypeMap;
import com.pb.spectrum.query.jdbc.common.QueryJdbcException;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data source browser that collates a url/filter query and returns JDBC metadata in a specific format.
 * URL can be root, "/*", "/SCHEMA", "/*&#47;FOLDER" or "SCHEMA&#47;FOLDER"
 * Filter is a table name pattern as used in DatabaseMetaData.getTables
 */
public class QueryJdbcDataSourceBrowser
{
    private Log log = LogFactory.getLog(getClass());
    
    /**
     * Entity type that represents a view
     */
    static public final String TYPE_VIEW = "VIEW";
    
    /**
     * Entity type that represents a table
     */
    static public final String TYPE_TABLE = "TABLE";

    /**
     * Entity type that represents any other type
     */
    static public final String TYPE_ALL = "ALL";
    
    /**
     * Metadata column returned from JDBC standard
     */
    static public final String COLUMN_TABLENAME="TABLE_NAME";

    /**
     * Metadata column returned from JDBC standard
     */
    static public final String COLUMN_COLUMNNAME="COLUMN_NAME";

    /**
     * Metadata column returned from JDBC standard
     */
    static public final String COLUMN_COLUMNSIZE="COLUMN_SIZE";

    /**
     * Metadata column returned from JDBC proprietary
     */
    static public final String COLUMN_COLUMNTYPE="COLUMN_TYPE";

    /**
     * Metadata column returned from JDBC standard
     */
    static public final String COLUMN_NULLABLE="NULLABLE";

    /**
     * Metadata column returned from JDBC standard
     */
    static public final String COLUMN_DATATYPE="DATA_TYPE";
    
    /**
     * Metadata column returned from JDBC proprietary
     */
    static public final String COLUMN_COLUMNLENGTH="LENGTH";

    /**
     * Metadata column returned from JDBC standard
     */
    static public final String COLUMN_DECIMAL_DIGITS="DECIMAL_DIGITS";

    /**
     * Metadata column returned from JDBC standard for schema
     */
    static public final String TABLE_SCHEMA="TABLE_SCHEM";

    /**
     * Metadata column returned from JDBC standard for table type
     */
    static public final String TABLE_TYPE="TABLE_TYPE";

    /**
     * Maximum number of items that can be returned in query
     */
    static public final int MAX_ITEMS = 2000;

    
    /**
     * Maps JDBC table type names to display labels; types not listed are shown by their own name.
     */
    private static Map<String,String> folderLabels = new HashMap<String,String>();
    static {
        folderLabels.put(QueryJdbcDataSourceBrowser.TYPE_TABLE, "Tables");
        folderLabels.put(QueryJdbcDataSourceBrowser.TYPE_VIEW,  "Views");
        folderLabels.put("SYSTEM TABLE",  "System Tables");
        folderLabels.put("GLOBAL TEMPORARY", "Global Temporary Tables");
        folderLabels.put("LOCAL TEMPORARY", "Local Temporary Tables");
        folderLabels.put("ALIAS", "Aliases");
        folderLabels.put("SYNONYM", "Synonyms");
    }
    
   
    /**
     * Query folders or table/view components, as specified by url and filter.
     *
     * @param conn     Connection that can be used to query any RDBMS tables
     * @param url      URL that will be used to get metadata
     * @param filter   Filter used when querying metadata
     * @return         Set of JdbcDataSourceItem objects that match url and filter
     * @throws QueryJdbcException
     */
    public Set<JdbcDataSourceItem> browseForRead(Connection conn, String url, String filter) throws QueryJdbcException
    {

        try 
        {
            DatabaseMetaData metaData = conn.getMetaData();
            JdbcDataSourceItemUrlParser parser = new JdbcDataSourceItemUrlParser(
                    url, metaData.supportsSchemasInDataManipulation(), metaData.supportsSchemasInProcedureCalls(), metaData.getIdentifierQuoteString());

            Set<JdbcDataSourceItem> items = null;
            // Root lists schemas, a schema lists its table types as folders, and a folder lists
            // its entities matching filter. filter is used only at folder level. A URL without a
            // leading "/" has level 0 and is browsed as the root. An entity-level URL raises an
            // unchecked IllegalArgumentException, which is not mapped to QueryJdbcException.
            switch (parser.getLevel())
            {
                case JdbcDataSourceItemUrlParser.LEVEL_ROOT:
                    items = loadSchemas(conn, JdbcDataSourceItemUrlParser.LEVEL_ROOT);
                    break;
                case JdbcDataSourceItemUrlParser.LEVEL_SCHEMA:
                    items = loadFolders(conn,parser.getSchema(), JdbcDataSourceItemUrlParser.LEVEL_ROOT);
                    break;
                case JdbcDataSourceItemUrlParser.LEVEL_FOLDER:
                    items = loadFolder(conn, parser.getSchema(), parser.getFolder(),filter);
                    break;
                default:
                    throw new IllegalArgumentException("Unable to load connection [" + conn.toString() + " " + url + " " + filter);

            }
            return items;

        } 
        catch (MalformedURLException e) 
        {
            if (log.isTraceEnabled())
                log.trace(e.getMessage(), e);
            
            // Parse and metadata failures both surface as CONFLICT with the original message; the
            // cause is kept only in the trace log.
            throw new QueryJdbcException(ErrorCode.CONFLICT, e.getMessage());
        } catch (SQLException e) 
        {
            if (log.isTraceEnabled())
                log.trace(e.getMessage(), e);
            
            throw new QueryJdbcException(ErrorCode.CONFLICT, e.getMessage());
        } finally
        {
            // The connection passed in is always closed here, on success too, so callers must not
            // reuse it.
            DbUtils.closeQuietly(conn);
        }
        
        
    }

    /**
     *
     * @param conn Connection to datasource
     * @param url Fully qualified datasource url
     * @return DataSourceEntity object representing the url in the datasource
     * @throws QueryJdbcException if the table does not exist or the metadata cannot be read
     */
    public DataSourceEntity loadEntityMetadata(Connection conn, String url) throws QueryJdbcException
    {
        assert(url != null);

        try 
        {
            DatabaseMetaData metaData = conn.getMetaData();
            JdbcDataSourceItemUrlParser parser = new JdbcDataSourceItemUrlParser(
                    url, metaData.supportsSchemasInDataManipulation(), metaData.supportsSchemasInProcedureCalls(), metaData.getIdentifierQuoteString());
            // Folder and entity are both required, so the URL needs all three levels, e.g.
            // "/HR/TABLE/EMP".
            String folder = parser.getFolder();
            if (folder == null)
                throw new IllegalArgumentException("Invalid entity path. There must be a folder included: " + url);
            String entity = parser.getEntity();
            if (entity == null)
                throw new IllegalArgumentException("Invalid entity path. There must be an entity included: " + url);
            return loadTableMetadata(conn, parser);

        } 
        catch (MalformedURLException e) 
        {
            if (log.isTraceEnabled())
                log.trace(e.getMessage(), e);
            
            throw new QueryJdbcException(ErrorCode.CONFLICT, e.getMessage());
        } catch (SQLException e) 
        {
            if (log.isTraceEnabled())
                log.trace(e.getMessage(), e);
            
            throw new QueryJdbcException(ErrorCode.CONFLICT, e.getMessage());
        } finally
        {
            // Always closes the caller's connection, as browseForRead does.
            DbUtils.closeQuietly(conn);
        }
    }
    
    private Set<JdbcDataSourceItem> loadSchemas(Connection conn, int folderLevel) throws SQLException {
        DatabaseMetaData metaData = conn.getMetaData();

        Set<JdbcDataSourceItem> items = new LinkedHashSet<JdbcDataSourceItem>();
        // Get all schemas for a connection
        ResultSet rs = metaData.getSchemas();

        boolean schemaFound = false;
        while (rs.next())
        {
            String schemaName = rs.getString(QueryJdbcDataSourceBrowser.TABLE_SCHEMA);
            String url = JdbcDataSourceItemUrlParser.buildUrl(schemaName,null, null);
            items.add(new JdbcDataSourceItem(url, schemaName, DataSourceItemTypes.TYPE_SCHEMA));
            schemaFound = true;
        }
        DbUtils.closeQuietly(rs);
        
        // Without schemas, list the folders of the unnamed schema
        if (!schemaFound)
            return loadFolders(conn, JdbcDataSourceItemUrlParser.EMPTY_DELIMITER, folderLevel);
        
        return items;

    }


    private Set<JdbcDataSourceItem> loadFolders(Connection conn, String schema, int folderLevel) throws SQLException {
        DatabaseMetaData metaData = conn.getMetaData();

        Set<JdbcDataSourceItem> items = new LinkedHashSet<JdbcDataSourceItem>();
        // Get the table types supported by the database
        ResultSet rs = metaData.getTableTypes();
        
        while (rs.next())
        {
            String folder = rs.getString(QueryJdbcDataSourceBrowser.TABLE_TYPE);
            String folderLabel = folderLabels.get(folder);
            if (folderLabel == null)
                folderLabel = folder;
            items.add(new JdbcDataSourceItem(
                    JdbcDataSourceItemUrlParser.buildUrl(schema, folder, null), folderLabel, DataSourceItemTypes.TYPE_FOLDER));
        }
        DbUtils.closeQuietly(rs);


        return items;
    }

	/**
	 * Only the VIEW folder marks its entries as views (1). Every other folder, including system
	 * tables or synonyms, uses the table code 0 unless it is ALL.
	 */
	private Set<JdbcDataSourceItem> loadFolder(Connection conn, String schema, String folder, String filter) throws SQLException, QueryJdbcException
    {
	    Set<JdbcDataSourceItem> items =null;
	    if (folder.equals(TYPE_VIEW))
	        items = loadFolderTables(conn, schema, folder, filter, DataSourceItemTypes.TYPE_VIEW);
	    else 
	        items = loadFolderTables(conn, schema, folder, filter, DataSourceItemTypes.TYPE_TABLE);
	    
	    return items;	    
    }
	
    /**
     * Returns an unordered HashSet. type is the item code for every row, except under the ALL
     * folder, where each row's TABLE_TYPE replaces it.
     */
    private Set<JdbcDataSourceItem> loadFolderTables(Connection conn, String schema, String folder, String filter, int type) throws SQLException, QueryJdbcException
    {

        DatabaseMetaData metaData = conn.getMetaData();

        // Query table for filter name
        if (filter == null || filter.equals(""))
                filter="%";
        
        // search for entities of the folder type, or of any type
        Set<JdbcDataSourceItem> items = new HashSet<>();
        ResultSet rs = null;

        // ALL passes null types, which JDBC treats as every table type; other folders restrict to
        // their own type name. A null schema does not narrow the search.
        if (folder.equals(QueryJdbcDataSourceBrowser.TYPE_ALL))
            rs = metaData.getTables(null, schema, filter, null);
        else
            rs = metaData.getTables(null, schema, filter, new String[] {folder});

        try {
            int count = 0;
            while (rs.next())
            {
                String tableName = rs.getString(QueryJdbcDataSourceBrowser.COLUMN_TABLENAME);
                String url = JdbcDataSourceItemUrlParser.buildUrl(schema,folder, tableName);
                
                // If we want to see all, then use the folder type returned by JDBC
                if (folder.equals(QueryJdbcDataSourceBrowser.TYPE_ALL)) {
                    type = getEntityType(rs);
                    url = url.replaceFirst("/" + QueryJdbcDataSourceBrowser.TYPE_ALL    + "/", type == DataSourceItemTypes.TYPE_VIEW ? "/" + QueryJdbcDataSourceBrowser.TYPE_VIEW + "/" : "/" + QueryJdbcDataSourceBrowser.TYPE_TABLE + "/");
                }

                // Only tables and views are returned
                if (type == DataSourceItemTypes.TYPE_TABLE || type == DataSourceItemTypes.TYPE_VIEW) {
                    items.add(new JdbcDataSourceItem(url, tableName, type));
                }

                // Check maximum size of items
                if (++count > MAX_ITEMS)
                {
                    // The counter tracks rows read, skipped ones included, so the exception comes
                    // on row 2001.
                    throw new QueryJdbcException(ErrorCode.CONFLICT, "Item count exceeds maximum [" + MAX_ITEMS + "]");
                }
            }

            return items;
        } finally
        {
            DbUtils.closeQuietly(rs);
        }
    }

    /**
     * Maps TABLE_TYPE to 0 for TABLE, 1 for VIEW and 5 for anything else. The string switch throws
     * NullPointerException if the driver returns a null type.
     */
    private int getEntityType(ResultSet rs) throws SQLException {

        String tableTypeColumn = rs.getString(QueryJdbcDataSourceBrowser.TABLE_TYPE);
        int type = 5;
        
        switch (tableTypeColumn) 
        {
            case TYPE_TABLE:
                type = DataSourceItemTypes.TYPE_TABLE;
                break;
            case TYPE_VIEW:
                type = DataSourceItemTypes.TYPE_VIEW;
                break;
        }
        
        return type;
    }

    /**
     * The folder segment is passed as the types filter, so it must be a table type name the driver
     * reports.
     */
    private DataSourceEntity loadTableMetadata(Connection conn, JdbcDataSourceItemUrlParser parser) throws SQLException, QueryJdbcException {
        DatabaseMetaData metaData = conn.getMetaData();

        ResultSet rs_field = null;
        
        try {
            // Any folder other than VIEW is reported as a table (0).
            boolean table = !parser.getFolder().equals(QueryJdbcDataSourceBrowser.TYPE_VIEW);
            String entity = parser.getEntity();
            String entityName;
            rs_field = metaData.getTables(null, parser.getSchema(), entity, new String[] {parser.getFolder()});
            // Retries with the name upper-cased for databases that store unquoted identifiers in
            // upper case. From then on the upper-cased name is also used for keys and columns.
            if (!rs_field.next()) {
                DbUtils.closeQuietly(rs_field);
                entity = entity.toUpperCase();
                rs_field = metaData.getTables(null, parser.getSchema(), entity, new String[] {parser.getFolder()});
                if (!rs_field.next()) 
                    throw new QueryJdbcException(ErrorCode.CONFLICT, "Unable to load metadata for table [" + parser.toString() + "]");
            }
            
            // The name comes from metadata, so the entity carries the stored case rather than the
            // case given in the URL.
            entityName = rs_field.getString(QueryJdbcDataSourceBrowser.COLUMN_TABLENAME);
            DbUtils.closeQuietly(rs_field);

            // Primary key column names are collected first so each column below can be flagged by
            // membership.
            rs_field = metaData.getPrimaryKeys(null, parser.getSchema(), entity);
            
            Set<String> columns = new HashSet<>();
            while (rs_field.next())
            {
                String columnName = rs_field.getString(QueryJdbcDataSourceBrowser.COLUMN_COLUMNNAME);
                columns.add(columnName);

            }
            List<Field> fields = new ArrayList<>();
            // Get Columns
            
            
            DbUtils.closeQuietly(rs_field);

            // For each column, add a field
            rs_field = metaData.getColumns(null, parser.getSchema(), entity, "%");

            // The "%" pattern returns every column, in ordinal position order.
            while (rs_field.next())
            {
                JdbcField field = new JdbcField();

                String columnType = null;

                // Retrieve column name, data type, and column size
                String columnName = rs_field.getString(QueryJdbcDataSourceBrowser.COLUMN_COLUMNNAME); 
                int columnDataType = rs_field.getInt(QueryJdbcDataSourceBrowser.COLUMN_DATATYPE);

                columnType = JdbcTypeMap.getInstance().getType(columnDataType);

                field.setType(columnType);
                field.setName(columnName);
                field.setJdbcName(columnName);
                // getInt turns a SQL NULL size into 0.
                field.setWidth(rs_field.getInt(QueryJdbcDataSourceBrowser.COLUMN_COLUMNSIZE));

                field.setPrimaryKey(columns.contains(columnName));

                try 
                {
                    // NULLABLE is an int in standard metadata, and getBoolean is tried first. The
                    // int is read only when the driver throws ClassCastException, or SQLException
                    // for a value other than 0 or 1. On that path only columnNullable makes a field
                    // optional, so unknown nullability marks it required.
                    boolean nullable = rs_field.getBoolean(QueryJdbcDataSourceBrowser.COLUMN_NULLABLE);
                    field.setRequired(!nullable);
                } 
                catch (ClassCastException | SQLException ex)
                {
                    int nullable = rs_field.getInt(QueryJdbcDataSourceBrowser.COLUMN_NULLABLE);
                    field.setRequired(nullable != ResultSetMetaData.columnNullable);
                    
                }
                // Unsupported columns stay in the list but are flagged.
                field.setSupported(!columnType.equals(JdbcTypeMap.TYPE_UNSUPPORTED));
                fields.add(field);
            }

            return new DataSourceEntity(entityName, table ? DataSourceItemTypes.TYPE_TABLE : DataSourceItemTypes.TYPE_VIEW, fields);
        }  finally
        {
            DbUtils.closeQuietly(rs_field);
        }
    }
}
