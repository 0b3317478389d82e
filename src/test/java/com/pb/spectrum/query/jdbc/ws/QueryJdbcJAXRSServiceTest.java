/*
 * Exercises the QueryJdbcJAXRSService resource end to end over HTTP. start first creates fixed
 * schemas, tables and a view over plain JDBC on the pg and mysql connections of the settings file,
 * then lets HostStandIn wire the module to those connections and serve it on a free port. Each
 * test sends requests under /query/jdbc and reads the JSON replies with Jackson, through the
 * helpers get, getJson, values and find. Two tests also call the configuration manager directly
 * through the host's service, to check the module's own browse apart from HTTP. All tests share
 * one server and one database state and add no fixtures of their own.
 */
package com.pb.spectrum.query.jdbc.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.query.jdbc.common.JdbcDataSourceItem;
import com.pb.spectrum.query.jdbc.config.QueryJdbcConfigurationManager;

import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostStandIn;

/**
 * The six requests of the resource over HTTP, through the module as the host stand-in joins it, against
 * the PostgreSQL and MariaDB connections of stubs/connections.properties.
 */
public class QueryJdbcJAXRSServiceTest
{
    /**
     * Relative to the working directory; both execute and HostStandIn read this file.
     */
    private static final String SETTINGS = "stubs/connections.properties";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private static HostStandIn host;
    private static String base;

    @BeforeAll
    public static void start() throws Exception
    {
        // The drops come first so a rerun starts from the same state, and CASCADE removes the
        // tables and view inside. qj_test_empty stays empty for the empty-branch check, the POINT
        // column supplies an unsupported type, and qj2lines lets tablesInfo show that the "_" in
        // qj_lines is not taken as a one-character wildcard.
        execute("pg", "DROP SCHEMA IF EXISTS qj_test CASCADE", "DROP SCHEMA IF EXISTS qj_test_empty CASCADE",
                "CREATE SCHEMA qj_test", "CREATE SCHEMA qj_test_empty",
                "CREATE TABLE qj_test.qj_orders (id INTEGER PRIMARY KEY, customer VARCHAR(40) NOT NULL, note TEXT, shape POINT)",
                "CREATE VIEW qj_test.qj_big_orders AS SELECT id FROM qj_test.qj_orders",
                "CREATE TABLE qj_test.qj2lines (id INTEGER)");
        execute("mysql", "DROP TABLE IF EXISTS qj_test_items", "CREATE TABLE qj_test_items (id INT PRIMARY KEY)");
        // Port 0 lets the OS pick a free port; the next line reads back the one actually bound.
        host = new HostStandIn(SETTINGS, 0);
        base = "http://localhost:" + host.server.getAddress().getPort() + "/query/jdbc";
    }

    @AfterAll
    public static void stop()
    {
        host.server.stop(0);
    }

    @Test
    public void quoteIdentifier() throws Exception
    {
        assertEquals("\"", get("/quoteidentifier/pg").body());
    }

    @Test
    public void itemsWalkSchemasTypesAndEntities() throws Exception
    {
        // An empty path lists the schemas, each named by its browse path with a leading slash.
        assertTrue(values(getJson("/items/pg?path="), "name").contains("/qj_test"));
        assertTrue(values(getJson("/items/pg?path=/qj_test"), "name").contains("/qj_test/TABLE"));
        // %25 decodes to "%", so the filter is the pattern qj_ord%, which matches qj_orders and
        // nothing else in the schema.
        assertEquals(List.of("/qj_test/TABLE/qj_orders"),
                values(getJson("/items/pg?path=/qj_test/TABLE&filter=qj_ord%25"), "name"));
    }

    @Test
    public void itemsTreeLeavesOutSystemSchemasAndEmptyBranches() throws Exception
    {
        JsonNode tree = getJson("/itemsTree/pg");
        List<String> schemas = values(tree, "label");
        assertFalse(schemas.contains("pg_catalog"));
        assertFalse(schemas.contains("information_schema"));
        // qj_test_empty holds no entities, so its absence shows that branches without entities are
        // dropped from the tree.
        assertFalse(schemas.contains("qj_test_empty"));
        JsonNode types = find(tree, "label", "qj_test").get("children");
        // Only types that have entities in qj_test are expected; INDEX comes from the index
        // PostgreSQL builds for the primary key of qj_orders.
        assertEquals(Set.of("INDEX", "TABLE", "VIEW"), Set.copyOf(values(types, "label")));
        assertEquals(List.of("/qj_test/VIEW/qj_big_orders"), values(find(types, "label", "VIEW").get("children"), "name"));
    }

    @Test
    public void itemsTreeOfEntityBrowsesEncodedPath() throws Exception
    {
        // %2F keeps the whole browse path in one URL segment. The folder label here is "Views",
        // not the raw type name, and folders and entities carry the type codes 4 and 1.
        JsonNode views = find(getJson("/itemsTree/pg/%2Fqj_test"), "name", "/qj_test/VIEW");
        assertEquals("Views", views.get("label").asText());
        assertEquals(4, views.get("type").asInt());
        JsonNode entities = getJson("/itemsTree/pg/%2Fqj_test%2FVIEW");
        assertEquals(List.of("/qj_test/VIEW/qj_big_orders"), values(entities, "name"));
        assertEquals(1, entities.get(0).get("type").asInt());
    }

    @Test
    public void entityMetadataFlagsFields() throws Exception
    {
        JsonNode fields = getJson("/getEntityMetadata/pg?path=/qj_test/TABLE/qj_orders");
        // Fields come back in the table's column order.
        assertEquals(List.of("id", "customer", "note", "shape"), values(fields, "name"));
        assertEquals("integer", fields.get(0).get("type").asText());
        assertTrue(fields.get(0).get("primaryKey").asBoolean());
        // The width comes from VARCHAR(40), and required from NOT NULL; note, having no NOT NULL,
        // is optional.
        assertEquals(40, fields.get(1).get("width").asInt());
        assertFalse(fields.get(1).get("primaryKey").asBoolean());
        assertTrue(fields.get(1).get("required").asBoolean());
        assertFalse(fields.get(2).get("required").asBoolean());
        assertTrue(fields.get(2).get("supported").asBoolean());
        // The POINT column is reported with the type "unsupported" and supported false rather than
        // being left out.
        assertEquals("unsupported", fields.get(3).get("type").asText());
        assertFalse(fields.get(3).get("supported").asBoolean());
    }

    @Test
    public void tablesInfoResolvesEachNameForm() throws Exception
    {
        // The final path segment is %22, an encoded double quote. The body sends eight name forms:
        // bare, dotted, quoted, partly quoted, three-part, a missing table and qj_lines.
        HttpResponse<String> response = CLIENT.send(HttpRequest.newBuilder(URI.create(base + "/tablesInfo/pg/%22"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(List.of("qj_orders", "qj_test.qj_orders",
                        "\"qj_test\".\"qj_orders\"", "\"qj_test\".qj_orders", "\"test\".\"qj_test\".\"qj_orders\"",
                        "test.qj_test.qj_orders", "qj_missing", "qj_test.qj_lines"))))
                .build(), HttpResponse.BodyHandlers.ofString());
        // The response body is passed as the failure message, so a server error shows its text.
        assertEquals(200, response.statusCode(), response.body());
        JsonNode tables = MAPPER.readTree(response.body());
        Set<String> names = new TreeSet<>();
        tables.fieldNames().forEachRemaining(names::add);
        // Keys are the requested strings that resolved. qj_missing and qj_test.qj_lines are
        // absent, so unresolved names are left out rather than failing the request.
        assertEquals(Set.of("\"qj_test\".\"qj_orders\"", "qj_orders", "qj_test.qj_orders", "\"qj_test\".qj_orders",
                "\"test\".\"qj_test\".\"qj_orders\"", "test.qj_test.qj_orders"), names);
        for (JsonNode table : tables)
        {
            // Every form, quoted or not and with or without a leading part, resolves to the same
            // table and the same fully quoted name.
            assertEquals("qj_test", table.get("schemaName").asText());
            assertEquals("qj_orders", table.get("tableName").asText());
            assertEquals("/qj_test/TABLE/qj_orders", table.get("fullTablePath").asText());
            assertEquals("\"qj_test\".\"qj_orders\"", table.get("fullyQualifiedQuotedTableName").asText());
        }
    }

    @Test
    public void mysqlHasOneRootLabelledByInstance() throws Exception
    {
        // The mysql connection reports no schemas, so the tree has a single root named "/" with
        // the expected label "test".
        JsonNode tree = getJson("/itemsTree/mysql");
        assertEquals(List.of("/"), values(tree, "name"));
        assertEquals("test", tree.get(0).get("label").asText());
        // The folder path uses "*" for the missing schema, as in the parser's buildUrl.
        JsonNode tables = find(tree.get(0).get("children"), "name", "/*/TABLE").get("children");
        assertTrue(values(tables, "name").contains("/*/TABLE/qj_test_items"));

        // The direct call with an empty path and a null filter must give the same single root as
        // the HTTP tree.
        Set<JdbcDataSourceItem> roots = manager().getDataSourceItems("mysql", "", null);
        assertEquals(1, roots.size());
        JdbcDataSourceItem root = roots.iterator().next();
        assertEquals("/", root.getName());
        assertEquals("test", root.getLabel());
    }

    @Test
    public void rootOfOwnBrowseLeavesOutPostgresSystemSchemas() throws Exception
    {
        // The module's own root browse must drop the PostgreSQL system schemas, just as itemsTree
        // does.
        Set<String> schemas = manager().getDataSourceItems("pg", "", null).stream().map(JdbcDataSourceItem::getLabel)
                .collect(Collectors.toSet());
        assertTrue(schemas.contains("qj_test"));
        assertFalse(schemas.contains("pg_catalog"));
        assertFalse(schemas.contains("information_schema"));
    }

    @Test
    public void errorsCarryTheirStatus() throws Exception
    {
        // An unknown connection gives 404 from quoteidentifier but 409 from itemsTree, and a
        // missing table gives 409 as well.
        assertEquals(404, get("/quoteidentifier/qj_nope").statusCode());
        assertEquals(409, get("/itemsTree/qj_nope").statusCode());
        assertEquals(409, get("/getEntityMetadata/pg?path=/qj_test/TABLE/qj_nope").statusCode());
    }

    private static QueryJdbcConfigurationManager manager()
    {
        return host.service.queryJdbcConfigurationManager;
    }

    private static HttpResponse<String> get(String path) throws Exception
    {
        // get does not check the status itself; errorsCarryTheirStatus depends on that.
        return CLIENT.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JsonNode getJson(String path) throws Exception
    {
        // getJson fails the test on any status other than 200, showing the body in the message.
        HttpResponse<String> response = get(path);
        assertEquals(200, response.statusCode(), response.body());
        return MAPPER.readTree(response.body());
    }

    /** The values of one field of each element of an array. */
    private static List<String> values(JsonNode array, String field)
    {
        List<String> values = new ArrayList<>();
        array.forEach(element -> values.add(element.get(field).asText()));
        return values;
    }

    private static JsonNode find(JsonNode array, String field, String value)
    {
        // The first match is returned. When nothing matches, the AssertionError includes the whole
        // array so the failure shows what was there.
        for (JsonNode element : array)
        {
            if (value.equals(element.get(field).asText()))
            {
                return element;
            }
        }
        throw new AssertionError(value + " not in " + array);
    }

    /** Runs DDL on a connection of the settings file. */
    private static void execute(String connection, String... ddl) throws Exception
    {
        // The settings are read again on each call and give NAME.url, NAME.user and NAME.password.
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(SETTINGS)))
        {
            settings.load(reader);
        }
        try (Connection conn = DriverManager.getConnection(settings.getProperty(connection + ".url"),
                settings.getProperty(connection + ".user"), settings.getProperty(connection + ".password"));
                Statement statement = conn.createStatement())
        {
            // Statements run in the order given, so drops precede creates and a table precedes the
            // view over it.
            for (String sql : ddl)
            {
                statement.execute(sql);
            }
        }
    }
}
