/*
 * Holds static lookup maps, keyed by data source name, that list schemas and entity paths to be
 * treated as system objects. Both maps are filled once when the class loads. The keys are exact
 * strings ("Oracle", "MSSQLServer", "Postgres"), so a lookup under any other spelling returns
 * null. The maps and their lists are public and can be changed.
 */
package com.pb.spectrum.query.jdbc.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class QueryJdbcConstants.
 */
public class QueryJdbcConstants {
	
	/** The Constant DATABASE_PRODUCT_NAME_MYSQL. */
	public static final String DATABASE_PRODUCT_NAME_MYSQL = "MySQL";

	/** The system schemas. */
	public static Map<String,List<String>> systemSchemas = new HashMap<String,List<String>>();
	
	/** The system entities to be ignored */
	public static Map<String,List<String>> systemEntities = new HashMap<String,List<String>>();
	
	/**
	 * Static block for populating all the system schemas of various backend data
	 * sources
	 */

	static {
		// Oracle schema names are stored in upper case; SQL Server's sys is stored in lower case.
		List<String> oracleSystemSchemas = new ArrayList<String>();
		oracleSystemSchemas.add("CTXSYS");
		oracleSystemSchemas.add("DBSNMP");
		oracleSystemSchemas.add("MDDATA");
		oracleSystemSchemas.add("MDSYS");
		oracleSystemSchemas.add("DMSYS");
		oracleSystemSchemas.add("OLAPSYS");
		oracleSystemSchemas.add("ORDPLUGINS");
		oracleSystemSchemas.add("ORDSYS");
		oracleSystemSchemas.add("OUTLN");
		oracleSystemSchemas.add("SI_INFORMTN_SCHEMA");
		oracleSystemSchemas.add("SYSMAN");
		oracleSystemSchemas.add("SYS");
		oracleSystemSchemas.add("SYSTEM");
		systemSchemas.put("Oracle", oracleSystemSchemas);
		
		// This list mixes an upper-case and a lower-case name, so case matters if names are
		// matched exactly.
		List<String> mssqlSystemSchemas = new ArrayList<String>();
		mssqlSystemSchemas.add("INFORMATION_SCHEMA");
		mssqlSystemSchemas.add("sys");
		systemSchemas.put("MSSQLServer", mssqlSystemSchemas);
		
		List<String> pgsystemSchemas = new ArrayList<String>();
		pgsystemSchemas.add("pg_catalog");
		pgsystemSchemas.add("information_schema");
		systemSchemas.put("Postgres", pgsystemSchemas);
		
		// Only Postgres has entities to skip, and its entries are slash-prefixed paths rather than
		// bare schema names.
		List<String> pgsystemEntities = new ArrayList<String>();
		pgsystemEntities.add("/public/INDEX");
		systemEntities.put("Postgres", pgsystemEntities);
	}
}
