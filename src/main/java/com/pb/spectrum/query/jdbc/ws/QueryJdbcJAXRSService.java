/*
 * Serves JSON endpoints under /query/jdbc that read metadata about named JDBC connections: the
 * identifier quote, data-source items, item trees, entity fields and table details. Each handler
 * passes its path, query or body values straight to the configuration manager held in the field,
 * so that field must be set through the setter before any request arrives. A QueryJdbcException
 * becomes a WebApplicationException whose plain-text response carries the exception's mapped HTTP
 * status and message. Four handlers first look for a connection failure two levels down the cause
 * chain and answer it with the CONFLICT status and a fixed message naming the connection.
 */
package com.pb.spectrum.query.jdbc.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceItem;
import com.pb.spectrum.query.jdbc.common.DataSourceItemNode;
import com.pb.spectrum.query.jdbc.common.ErrorCode;
import com.pb.spectrum.query.jdbc.common.FullyQualifiedTable;
import com.pb.spectrum.query.jdbc.common.JdbcDataSourceItem;
import com.pb.spectrum.query.jdbc.common.QueryJdbcException;
import com.pb.spectrum.query.jdbc.config.QueryJdbcConfigurationManager;

import java.net.ConnectException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Manager
@Path("/query/jdbc")
@Produces(MediaType.APPLICATION_JSON)
public class QueryJdbcJAXRSService {

	/**
	 * Shared by every handler; it stays null until the setter runs, and each endpoint would then
	 * fail with a NullPointerException instead of a mapped error response.
	 */
	public QueryJdbcConfigurationManager queryJdbcConfigurationManager;

	@Path("/quoteidentifier/{connectionName}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public String getQuoteIdentifier(@PathParam("connectionName") String connectionName) {
		try {
			return queryJdbcConfigurationManager.getQuoteIdentifier(connectionName);
		} catch (QueryJdbcException ex) {
			// The error code's HTTP status becomes the response status, so the client sees the
			// manager's failure category instead of a generic server error.
			throw new WebApplicationException(createResponse(ex.getErrorCode().getHttpErrorCode(), ex.getMessage()));
		}
	}

	@Path("/items/{connectionName}")
	@GET
	public Set<DataSourceItem> findDataSourceItems(@PathParam("connectionName") String connectionName,
			@QueryParam("path") String path, @QueryParam("filter") String nameFilter, @QueryParam("access") int access) {
		try {
			return queryJdbcConfigurationManager.findDataSourceItems(connectionName, path, nameFilter, access);
		} catch (QueryJdbcException ex) {
			throw new WebApplicationException(createResponse(ex.getErrorCode().getHttpErrorCode(), ex.getMessage()));
		}
	}

	@Path("/itemsTree/{connectionName}")
	@GET
	public Set<DataSourceItemNode> getDataSourceNodes(@PathParam("connectionName") String connectionName,
			@QueryParam("filter") String nameFilter, @QueryParam("access") int access) {
		try {
			return queryJdbcConfigurationManager.getDataSourceNodes(connectionName, nameFilter, access);
		} catch (QueryJdbcException ex) {
			// Only the cause's cause is tested, so a ConnectException wrapped exactly twice, such
			// as QueryJdbcException, then some wrapper, then ConnectException, gives the CONFLICT
			// reply, while one sitting directly under the QueryJdbcException falls through to the
			// generic mapping below.
			if (ex.getCause() != null && ex.getCause().getCause() != null
					&& ex.getCause().getCause() instanceof ConnectException) {
				throw new WebApplicationException(createResponse(ErrorCode.CONFLICT.getHttpErrorCode(),
						String.format("Error connecting to datasource - %s. Please test this datasource connection.",
								connectionName)));
			}
			// Reached for every other failure, including when the cause chain is shorter than two
			// levels.
			throw new WebApplicationException(createResponse(ex.getErrorCode().getHttpErrorCode(), ex.getMessage()));
		}
	}

	/**
	 * Unlike the tree endpoint above, this call takes no access level and narrows the items to the
	 * named entity under the connection.
	 */
	@Path("/itemsTree/{connectionName}/{entityName}")
	@GET
	public Set<JdbcDataSourceItem> getDataSourceItems(@PathParam("connectionName") String connectionName,
			@PathParam("entityName") String entityName, @QueryParam("filter") String nameFilter) {
		try {
			return queryJdbcConfigurationManager.getDataSourceItems(connectionName, entityName, nameFilter);
		} catch (QueryJdbcException ex) {
			if (ex.getCause() != null && ex.getCause().getCause() != null
					&& ex.getCause().getCause() instanceof ConnectException) {
				throw new WebApplicationException(createResponse(ErrorCode.CONFLICT.getHttpErrorCode(),
						String.format("Error connecting to datasource - %s. Please test this datasource connection.",
								connectionName)));
			}
			throw new WebApplicationException(createResponse(ex.getErrorCode().getHttpErrorCode(), ex.getMessage()));
		}
	}

	@Path("/getEntityMetadata/{connectionName}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<Field> getEntityMetadata(@PathParam("connectionName") String connectionName,
			@QueryParam("path") String path) {
		try {
			return queryJdbcConfigurationManager.getEntityMetadata(connectionName, path);
		} catch (QueryJdbcException ex) {
			if (ex.getCause() != null && ex.getCause().getCause() != null
					&& ex.getCause().getCause() instanceof ConnectException) {
				throw new WebApplicationException(createResponse(ErrorCode.CONFLICT.getHttpErrorCode(),
						String.format("Error connecting to datasource - %s. Please test this datasource connection.",
								connectionName)));
			}
			throw new WebApplicationException(createResponse(ex.getErrorCode().getHttpErrorCode(), ex.getMessage()));
		}
	}

	@Path("/tablesInfo/{connectionName}/{identifierQuote}")
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Map<String, FullyQualifiedTable> getTablesInfo(@PathParam("connectionName") String connectionName,
			@PathParam("identifierQuote") String identifierQuote, List<String> tableNames) {
		try {
			return queryJdbcConfigurationManager.getTablesInfo(connectionName, identifierQuote, tableNames);
		} catch (QueryJdbcException ex) {
			if (ex.getCause() != null && ex.getCause().getCause() != null
					&& ex.getCause().getCause() instanceof ConnectException) {
				throw new WebApplicationException(createResponse(ErrorCode.CONFLICT.getHttpErrorCode(),
						String.format("Error connecting to datasource - %s. Please test this datasource connection.",
								connectionName)));
			}
			throw new WebApplicationException(createResponse(ex.getErrorCode().getHttpErrorCode(), ex.getMessage()));
		}

	}

	/**
	 * The body is sent as text/plain even though the class produces JSON, so clients reading an
	 * error must treat the body as a raw message string.
	 */
	private Response createResponse(int errorCode, String errorMessage) {
		return Response.status(errorCode).entity(errorMessage).type(MediaType.TEXT_PLAIN).build();
	}

	public void setQueryJdbcConfigurationManager(QueryJdbcConfigurationManager queryJdbcConfigurationManager) {
		this.queryJdbcConfigurationManager = queryJdbcConfigurationManager;
	}

}
