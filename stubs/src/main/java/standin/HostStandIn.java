// Stand-in for the hosting server: wires the module's real classes and the platform stand-ins
// through their setters, as the server does, and serves the @Manager resource over HTTP with
// Jersey on the JDK HTTP server.
package standin;

import com.g1.dcg.stage.DataSourceFactory;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.JdbcDataSourceConfigurationProvider;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceRuntimeProvider;
import com.pb.spectrum.query.jdbc.config.QueryJdbcConfigurationManagerImpl;
import com.pb.spectrum.query.jdbc.runtime.QueryJdbcDataSourceBrowser;
import com.pb.spectrum.query.jdbc.runtime.QueryJdbcRuntimeManagerImpl;
import com.pb.spectrum.query.jdbc.ws.QueryJdbcJAXRSService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;

public class HostStandIn
{
    /** The published resource, joined to the module's managers. */
    public final QueryJdbcJAXRSService service;

    /** The HTTP server that serves it. */
    public final HttpServer server;

    /**
     * Wires the module to the connections of the settings file and serves it on the port (0: a free
     * one).
     */
    public HostStandIn(String settingsFile, int port) throws IOException
    {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(settingsFile)))
        {
            settings.load(reader);
        }
        JdbcDataSourceConfigurationProvider configurationProvider = new JdbcDataSourceConfigurationProvider(settings);

        QueryJdbcRuntimeManagerImpl runtimeManager = new QueryJdbcRuntimeManagerImpl();
        runtimeManager.setDataSourceFactory(new DataSourceFactory(configurationProvider));
        runtimeManager.setDataSourceBrowser(new QueryJdbcDataSourceBrowser());

        QueryJdbcConfigurationManagerImpl configurationManager = new QueryJdbcConfigurationManagerImpl();
        configurationManager.setQueryJdbcRuntimeManager(runtimeManager);
        configurationManager.setPlatformJdbcDataSourceConfigurationProvider(configurationProvider);
        configurationManager.setPlatformJdbcDataSourceRuntimeProvider(new JdbcDataSourceRuntimeProvider());

        service = new QueryJdbcJAXRSService();
        service.setQueryJdbcConfigurationManager(configurationManager);

        ResourceConfig resources = new ResourceConfig().register(service).register(JacksonFeature.class)
                .property(ServerProperties.WADL_FEATURE_DISABLE, true);
        server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/"), resources);
    }

    /**
     * @param args the settings file (default stubs/connections.properties) and the HTTP port
     *            (default 8080)
     */
    public static void main(String[] args) throws Exception
    {
        String settingsFile = args.length > 0 ? args[0] : "stubs/connections.properties";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HostStandIn host = new HostStandIn(settingsFile, port);
        System.out.println("Serving http://localhost:" + host.server.getAddress().getPort() + "/query/jdbc");
        Thread.currentThread().join();
    }
}
