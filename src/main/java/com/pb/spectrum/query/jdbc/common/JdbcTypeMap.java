package com.pb.spectrum.query.jdbc.common;

import com.pb.spectrum.iosdk.datasource.Field;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is built during class initialization, and its map is only read afterwards, so
 * getType calls do not modify shared state.
 */
public class JdbcTypeMap
{
	public static final String TYPE_UNSUPPORTED = "unsupported";

	/**
	 * map data types to different java types
	 */
	private Map<Integer, String> sqlToPlatformTypeMap;

	/**
	 * Default Constructor
	 */
	private JdbcTypeMap()
	{
		super();

		// Initialize the sqlToPlatformTypeMap with default values.
		this.sqlToPlatformTypeMap = new HashMap<Integer, String>();

		// NOTE: only the types listed in java.sql.Types are valid

		this.sqlToPlatformTypeMap.put(java.sql.Types.CHAR,         	"string");
		this.sqlToPlatformTypeMap.put(java.sql.Types.VARCHAR,       "string");
		this.sqlToPlatformTypeMap.put(java.sql.Types.LONGVARCHAR,   "string");
		this.sqlToPlatformTypeMap.put(java.sql.Types.NCHAR,         "string");
		this.sqlToPlatformTypeMap.put(java.sql.Types.NVARCHAR,      "string");
		this.sqlToPlatformTypeMap.put(java.sql.Types.CLOB,          "string");

		this.sqlToPlatformTypeMap.put(java.sql.Types.SMALLINT,      "integer");
		this.sqlToPlatformTypeMap.put(java.sql.Types.TINYINT,       "integer");
		this.sqlToPlatformTypeMap.put(java.sql.Types.INTEGER,       "integer");
		// Only BIGINT maps to long; the smaller integer types all map to integer.
		this.sqlToPlatformTypeMap.put(java.sql.Types.BIGINT,        "long");

		this.sqlToPlatformTypeMap.put(java.sql.Types.REAL,          "float");
		// DECIMAL keeps exact bigdecimal values, but NUMERIC below maps to double and can lose
		// precision.
		this.sqlToPlatformTypeMap.put(java.sql.Types.DECIMAL,       "bigdecimal");

		this.sqlToPlatformTypeMap.put(java.sql.Types.DOUBLE,        "double");
		// JDBC FLOAT is double precision, so it maps to double, while REAL maps to float.
		this.sqlToPlatformTypeMap.put(java.sql.Types.FLOAT,         "double");
		this.sqlToPlatformTypeMap.put(java.sql.Types.NUMERIC,       "double");

		this.sqlToPlatformTypeMap.put(java.sql.Types.BIT,           "boolean");
		this.sqlToPlatformTypeMap.put(java.sql.Types.BOOLEAN,       "boolean");

		this.sqlToPlatformTypeMap.put(java.sql.Types.DATE,          Field.TYPE_DATE);
		this.sqlToPlatformTypeMap.put(java.sql.Types.TIME,        	Field.TYPE_TIME);
		this.sqlToPlatformTypeMap.put(java.sql.Types.TIMESTAMP,    	Field.TYPE_DATETIME);

	}

	/**
	 * Get the type for the specified jdbcType
	 * @param jdbcType
	 * @return the platform type name, or TYPE_UNSUPPORTED if the type is not mapped
	 */
	public String getType(int jdbcType)
	{
		// Any type missing from the map, such as BLOB, yields TYPE_UNSUPPORTED, so this method
		// never returns null.
		String value = this.sqlToPlatformTypeMap.get(jdbcType);
		if(value != null) return value;
		return TYPE_UNSUPPORTED;
	}

	/**
	 * Singleton instance of the JDBC Type Map
	 */
	private static JdbcTypeMap instance = new JdbcTypeMap();

	/**
	 * @return returns singleton instance of the JDBC Type Map
	 */
	public static JdbcTypeMap getInstance()
	{
		return instance;
	}
}
