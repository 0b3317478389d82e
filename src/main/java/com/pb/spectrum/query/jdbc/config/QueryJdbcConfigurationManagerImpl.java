/*
 * Resolves named JDBC connections from the platform configuration provider, converts them to
 * runtime connections, and browses their metadata through the platform runtime provider and the
 * query runtime manager. Browsing builds a three-level tree of schema, entity-type and entity
 * nodes, dropping per-driver system schemas and entities and any branch left empty. getTablesInfo
 * parses user-given table names and matches them against that tree to produce fully qualified
 * tables. Most failures are rethrown as QueryJdbcException, with a dedicated message when the
 * direct cause is a refused connection. The three collaborators are injected through setters and
 * used without null checks, so they must be set before any method runs.
 */
package com.pb.spectrum.query.jdbc.config;

import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConnection;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.JdbcDataSourceConfigurationProvider;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceItem;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceRuntimeException;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcConverterUtils;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceRuntimeProvider;
import com.pb.spectrum.query.jdbc.common.DataSourceItemNode;
import com.pb.spectrum.query.jdbc.common.DataSourceItemTypes;
import com.pb.spectrum.query.jdbc.common.ErrorCode;
import com.pb.spectrum.query.jdbc.common.FullyQualifiedTable;
import com.pb.spectrum.query.jdbc.common.JdbcDataSourceItem;
import com.pb.spectrum.query.jdbc.common.QueryJdbcConstants;
import com.pb.spectrum.query.jdbc.common.QueryJdbcException;
import com.pb.spectrum.query.jdbc.runtime.QueryJdbcRuntimeManager;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC Query Configuration Manager implementation
 */
public class QueryJdbcConfigurationManagerImpl implements QueryJdbcConfigurationManager {

    private static final Logger log = LoggerFactory.getLogger(QueryJdbcConfigurationManagerImpl.class);

    /**
     * Used to detect the database product, to browse schemas for getDataSourceItems and to load
     * entity metadata.
     */
    private QueryJdbcRuntimeManager queryJdbcRuntimeManager;

    /**
     * Maps a connection name to its stored configuration; a null result means no connection has
     * that name.
     */
    private JdbcDataSourceConfigurationProvider platformJdbcDataSourceConfigurationProvider;

    /**
     * Runs item lookups and the quote-identifier query against a converted runtime connection.
     */
    private JdbcDataSourceRuntimeProvider platformJdbcDataSourceRuntimeProvider;

    @Override
    public String getQuoteIdentifier(String connectionName) throws QueryJdbcException {
        // The NOT_FOUND exception thrown inside this try is not one of the caught types, so it
        // reaches the caller unchanged.
        try {
            DataSourceConnection dataSourceConnection = this.platformJdbcDataSourceConfigurationProvider
                    .getConnectionByName(connectionName);
            if (dataSourceConnection == null) {
                throw new QueryJdbcException(ErrorCode.NOT_FOUND, "No connection found with name " + connectionName);
            }
            JdbcDataSourceConnection jdbcDataSourceConnection = JdbcConverterUtils.convertToRuntime(dataSourceConnection);
            return this.platformJdbcDataSourceRuntimeProvider.getQuoteIdentifier(jdbcDataSourceConnection);

        } catch (DataSourceRuntimeException | DataSourceConfigurationException e) {
            // Only the direct cause is checked: a ConnectException wrapped one level deeper falls
            // through to the generic CONFLICT with the original message.
            if (e.getCause() != null && e.getCause() instanceof ConnectException) {
                throw new QueryJdbcException(ErrorCode.CONFLICT, String.format(
                        "Error connecting to datasource - %s. Please test this datasource connection.", connectionName));
            }
            throw new QueryJdbcException(ErrorCode.CONFLICT, e.getMessage());
        }
    }

    @Override
    public Set<DataSourceItem> findDataSourceItems(String connectionName, String path, String filter, int access)
            throws QueryJdbcException {
        // The catch takes every exception, so a missing configuration also surfaces as CONFLICT
        // carrying the "No configuration found" message.
        try {
            JdbcDataSourceConnection jdbcConnection = getJdbcDataSourceConnection(connectionName);
            return platformJdbcDataSourceRuntimeProvider.findDataSourceItems(jdbcConnection, path, filter, access);
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause() instanceof ConnectException) {
                throw new QueryJdbcException(ErrorCode.CONFLICT, String.format(
                        "Error connecting to datasource - %s. Please test this datasource connection.", connectionName));
            }
            throw new QueryJdbcException(ErrorCode.CONFLICT, e.getMessage());
        }
    }

    @Override
    public Set<DataSourceItemNode> getDataSourceNodes(String connectionName, String filter, int access)
            throws QueryJdbcException {
        try {
            Set<DataSourceItemNode> dataSourceItemNodes = new HashSet<>();
            boolean noCatalog = false;
            // A failed product lookup yields null, which simply selects the normal
            // catalog-browsing path below.
            String databaseProductName = getDatabaseProductName(connectionName);
            if (QueryJdbcConstants.DATABASE_PRODUCT_NAME_MYSQL.equals(databaseProductName)) {
                noCatalog = true;
            }
            JdbcDataSourceConnection jdbcConnection = getJdbcDataSourceConnection(connectionName);
            Set<DataSourceItem> schemaItems = null;
            // With no catalog level, a single synthetic root "/" labelled with the connection's
            // "instance" option replaces the schema list, so the loop below then lists entity
            // types directly under "/".
            if (noCatalog) {
                DataSourceItem dataSourceItem = new DataSourceItem();
                dataSourceItem.setName("/");
                String instanceName = jdbcConnection.getOptions().get("instance");
                dataSourceItem.setLabel(instanceName);
                schemaItems = new HashSet<DataSourceItem>();
                schemaItems.add(dataSourceItem);
            } else {
                schemaItems = platformJdbcDataSourceRuntimeProvider.findDataSourceItems(jdbcConnection, "", filter,
                        access);
            }

            for (DataSourceItem schemaItem : schemaItems) {
                // System schemas are matched by label against the list for this connection's
                // driver.
                if (!isSystemSchema(jdbcConnection, schemaItem)) {
                    DataSourceItemNode schemaItemNode = new DataSourceItemNode(schemaItem);
                    Set<DataSourceItemNode> schemaItemChildren = new HashSet<DataSourceItemNode>();
                    schemaItemNode.setChildren(schemaItemChildren);
                    // Each level is listed by passing the parent node's name as the path, so names
                    // act as full paths for the next lookup.
                    Set<DataSourceItem> entityTypeItems = platformJdbcDataSourceRuntimeProvider.findDataSourceItems(
                            jdbcConnection, schemaItemNode.getName(), filter, access);
                    for (DataSourceItem entityTypeItem : entityTypeItems) {
                        DataSourceItemNode entityTypeItemNode = new DataSourceItemNode(entityTypeItem);
                        Set<DataSourceItemNode> entityItemChildren = new HashSet<DataSourceItemNode>();
                        // A failure listing one entity type is logged and skipped, keeping the
                        // rest of the tree; a failure listing a schema's entity types escapes to
                        // the outer catch and aborts the whole call.
                        try {
                            if (!isSystemEntity(jdbcConnection, entityTypeItem)) {
                                Set<DataSourceItem> entityItems = platformJdbcDataSourceRuntimeProvider
                                        .findDataSourceItems(jdbcConnection, entityTypeItemNode.getName(), filter,
                                                access);
                                for (DataSourceItem entityItem : entityItems) {
                                    entityItemChildren.add(new DataSourceItemNode(entityItem));
                                }
                                // Entity types with no entities are left out of the tree.
                                if (!CollectionUtils.isEmpty(entityItemChildren)) {
                                    entityTypeItemNode.setChildren(entityItemChildren);
                                    schemaItemChildren.add(entityTypeItemNode);
                                }
                            }
                        } catch (Exception e) {
                            log.error("Error in getting entities for path: " + entityTypeItemNode.getName()
                                    + ". Exception: " + e.getMessage());
                        }
                    }
                    // Schemas with no remaining entity types are left out, so the result holds
                    // only branches that reach at least one entity.
                    if (!CollectionUtils.isEmpty(schemaItemChildren)) {
                        schemaItemNode.setChildren(schemaItemChildren);
                        dataSourceItemNodes.add(schemaItemNode);
                    }
                }
            }

            return dataSourceItemNodes;
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause() instanceof ConnectException) {
                throw new QueryJdbcException(ErrorCode.CONFLICT, String.format(
                        "Error connecting to datasource - %s. Please test this datasource connection.", connectionName));
            }
            throw new QueryJdbcException(ErrorCode.CONFLICT, e.getMessage());
        }
    }

    @Override
    public Set<JdbcDataSourceItem> getDataSourceItems(String connectionName, String entityName, String filter)
            throws QueryJdbcException {
        try {
            Set<JdbcDataSourceItem> items = null;
            JdbcDataSourceConnection jdbcConnection = getJdbcDataSourceConnection(connectionName);

            boolean noCatalog = false;
            String databaseProductName = null;
            // The product name is looked up only for a top-level listing; with an entity name
            // given it stays null and the branch below always browses.
            if(StringUtils.isEmpty(entityName)) {
                databaseProductName = getDatabaseProductName(connectionName);
            }
            if (QueryJdbcConstants.DATABASE_PRODUCT_NAME_MYSQL.equals(databaseProductName)) {
                noCatalog = true;
            }
            if (noCatalog) {
                JdbcDataSourceItem dataSourceItem = new JdbcDataSourceItem();
                dataSourceItem.setName("/");
                String instanceName = jdbcConnection.getOptions().get("instance");
                dataSourceItem.setLabel(instanceName);
                items = new HashSet<JdbcDataSourceItem>();
                items.add(dataSourceItem);
            } else {
                items = queryJdbcRuntimeManager.browseForReadSchema(connectionName, entityName, filter);
                // isBlank, unlike isEmpty above, also treats whitespace as top level: an
                // entityName of " " skips the product check but still gets system schemas
                // filtered.
                if(StringUtils.isBlank(entityName)) {
                    items = items.stream()
                            .filter(item -> !isSystemSchema(jdbcConnection, item))
                            .collect(Collectors.toSet());
                }
            }

            return items;
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause() instanceof ConnectException) {
                throw new QueryJdbcException(ErrorCode.CONFLICT, String.format(
                        "Error connecting to datasource - %s. Please test this datasource connection.", connectionName));
            }
            throw new QueryJdbcException(ErrorCode.CONFLICT, e.getMessage());
        }
    }

    @Override
    public List<Field> getEntityMetadata(String connectionName, String path) throws QueryJdbcException {
        // Exceptions from the runtime manager pass through without being rewrapped.
        return queryJdbcRuntimeManager.loadEntityMetadata(connectionName, path);
    }

    @Override
    public Map<String, FullyQualifiedTable> getTablesInfo(String connectionName, String identifierQuote, List<String> tableNames)
            throws QueryJdbcException {
        try {
            Map<String, FullyQualifiedTable> tableInfoMap = new HashMap<>();
            // Duplicate names are resolved once; the map key is the name as given, so each
            // distinct input yields at most one entry.
            Set<String> uniqueTableNames =  new HashSet<>(tableNames);
            for(String givenTableName : uniqueTableNames) {
                String tableNamePart = null, schemaNamePart = null;
                if(identifierQuote != null && givenTableName.contains(identifierQuote)) {
                    // A part is quoted, and may then hold dots, or runs to the next dot, so with
                    // quote " the input "sales"."orders" gives ["sales", "orders"], "sales".orders
                    // the same, "test"."sales"."orders" gives ["test", "sales", "orders"], and
                    // "orders" alone gives ["orders"]. The last two parts are schema and table.
                    Matcher partMatcher = Pattern.compile(Pattern.quote(identifierQuote) + "(.*?)"
                            + Pattern.quote(identifierQuote) + "|[^.]+").matcher(givenTableName);
                    List<String> givenTableNameParts = new ArrayList<>();
                    while (partMatcher.find()) {
                        givenTableNameParts.add(partMatcher.group(1) != null ? partMatcher.group(1) : partMatcher.group());
                    }
                    if (givenTableNameParts.size() >= 2) {
                        schemaNamePart = givenTableNameParts.get(givenTableNameParts.size() - 2);
                        tableNamePart = givenTableNameParts.get(givenTableNameParts.size() - 1);
                    } else {
                        tableNamePart = givenTableNameParts.get(0);
                    }
                } else if(givenTableName.contains(".")) {
                    // test.sales.orders gives schema sales and table orders.
                    schemaNamePart = StringUtils.substringAfterLast("." + StringUtils.substringBeforeLast(givenTableName, "."), ".");
                    tableNamePart = StringUtils.substringAfterLast(givenTableName, ".");
                } else {
                    tableNamePart = givenTableName;
                }
                // The table part is used as the lookup filter with read access, so each surviving
                // schema node holds matching entities grouped by entity type.
                List<DataSourceItemNode> dataSourceItemNodes = new ArrayList<>(getDataSourceNodes(connectionName, tableNamePart, DataSourceItemTypes.ACCESS_READ));
                // The filter is a pattern in which "_" matches any character, so it can match other
                // entities too: only an entity labelled with the table part itself counts, and
                // schemas without one are dropped.
                String tableName = tableNamePart;
                Function<DataSourceItemNode, Optional<DataSourceItemNode>> findTableNode = node -> node.getChildren().stream()
                        .flatMap(entityTypeNode -> entityTypeNode.getChildren().stream())
                        .filter(entityNode -> entityNode.getLabel().equals(tableName)).findFirst();
                // After this, every remaining schema contains an entity whose label equals the
                // table part exactly.
                dataSourceItemNodes.removeIf(node -> !findTableNode.apply(node).isPresent());
                if(!dataSourceItemNodes.isEmpty()) {
                    // Sorting by label makes the default schema deterministic: if hr and sales
                    // both hold orders and no schema was given, hr is chosen.
                    dataSourceItemNodes.sort((node1, node2) -> node1.getLabel().compareTo(node2.getLabel()));
                    DataSourceItemNode schemaNode = null;
                    // The chosen schema's label is written back so the resulting
                    // FullyQualifiedTable always carries a schema name.
                    if(StringUtils.isEmpty(schemaNamePart)) {
                        schemaNode = dataSourceItemNodes.stream().findFirst().get();
                        schemaNamePart = schemaNode.getLabel();
                    } else {
                        String schemaName = schemaNamePart;
                        // A given schema must equal a node label exactly; if none matches,
                        // schemaNode stays null and the name is left out of the map rather than
                        // reported as an error.
                        Optional<DataSourceItemNode> schemaNodeOpt = dataSourceItemNodes.stream()
                                .filter(dataSourceItemNode -> dataSourceItemNode.getLabel().equals(schemaName)).findFirst();
                        if(schemaNodeOpt.isPresent()) {
                            schemaNode = schemaNodeOpt.get();
                        }
                    }
                    if(schemaNode != null) {
                        // Schemas without the table were dropped above, so get() has an element
                        // here.
                        String fullTablePath = findTableNode.apply(schemaNode).get().getName();
                        tableInfoMap.put(givenTableName, new FullyQualifiedTable(tableNamePart, schemaNamePart, fullTablePath, identifierQuote));
                    }
                }
            }
            return tableInfoMap;
        } catch(Exception e) {
            // Every failure, including a QueryJdbcException from getDataSourceNodes, is rethrown
            // as INTERNAL_SERVER_ERROR, replacing its original code.
            throw new QueryJdbcException(ErrorCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
   }

    /**
     * Callers catch Exception, so this configuration exception becomes their CONFLICT error.
     */
    private JdbcDataSourceConnection getJdbcDataSourceConnection(String connectionName) throws Exception {
        DataSourceConnection connection = getConnectionByName(connectionName);
        if (connection == null) {
            throw new DataSourceConfigurationException("No configuration found with name " + connectionName);
        }
        return JdbcConverterUtils.convertToRuntime(connection);
    }

    private DataSourceConnection getConnectionByName(String name) throws Exception {
        return platformJdbcDataSourceConfigurationProvider.getConnectionByName(name);
    }

    /**
     * Errors are logged at info level and turned into null, so callers treat the connection as
     * having a catalog level instead of failing.
     */
    private String getDatabaseProductName(final String connectionName) {
        String databaseProductName = null;
        try {
            databaseProductName = queryJdbcRuntimeManager.getDatabaseProduct(connectionName);
        } catch (Exception e) {
            log.info("Error in retrieving database product name for connection: " + connectionName);
        }
        return databaseProductName;
    }

    /**
     * Returns false whenever the driver has no system-schema list, so all schemas are kept for
     * unlisted drivers.
     */
    private boolean isSystemSchema(JdbcDataSourceConnection jdbcConnection, DataSourceItem schemaItem) {
        boolean skip = false;
        String driverName = jdbcConnection.getDriverName();
        List<String> sysSchemas = QueryJdbcConstants.systemSchemas.get(driverName);
        if(null != sysSchemas && sysSchemas.contains(schemaItem.getLabel())) {
            skip = true;
        }
        return skip;
    }

    /**
     * Same label check as the DataSourceItem overload, for the item type returned by
     * browseForReadSchema.
     */
    private boolean isSystemSchema(JdbcDataSourceConnection jdbcConnection, JdbcDataSourceItem schemaItem) {
        boolean skip = false;
        String driverName = jdbcConnection.getDriverName();
        List<String> sysSchemas = QueryJdbcConstants.systemSchemas.get(driverName);
        if (null != sysSchemas && sysSchemas.contains(schemaItem.getLabel())) {
            skip = true;
        }
        return skip;
    }

    /**
     * Unlike the schema checks, this compares the item's name, which serves as its path, rather
     * than its label.
     */
    private boolean isSystemEntity(JdbcDataSourceConnection jdbcConnection, DataSourceItem entityItem) {
        boolean skip = false;
        String driverName = jdbcConnection.getDriverName();
        List<String> sysEntities = QueryJdbcConstants.systemEntities.get(driverName);
        if(null != sysEntities && sysEntities.contains(entityItem.getName())) {
            skip = true;
        }
        return skip;
    }

    /**
     * @param queryJdbcRuntimeManager
     *            the queryJdbcRuntimeManager to set
     */
    public void setQueryJdbcRuntimeManager(QueryJdbcRuntimeManager queryJdbcRuntimeManager) {
        this.queryJdbcRuntimeManager = queryJdbcRuntimeManager;
    }

    /**
     * Required by every method that resolves a connection name.
     */
    public void setPlatformJdbcDataSourceConfigurationProvider(
            JdbcDataSourceConfigurationProvider platformJdbcDataSourceConfigurationProvider) {
        this.platformJdbcDataSourceConfigurationProvider = platformJdbcDataSourceConfigurationProvider;
    }

    /**
     * Required by getQuoteIdentifier, findDataSourceItems and the tree-building in
     * getDataSourceNodes.
     */
    public void setPlatformJdbcDataSourceRuntimeProvider(
            JdbcDataSourceRuntimeProvider platformJdbcDataSourceRuntimeProvider) {
        this.platformJdbcDataSourceRuntimeProvider = platformJdbcDataSourceRuntimeProvider;
    }
}
