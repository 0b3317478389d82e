package com.pb.spectrum.query.jdbc.runtime;

import java.net.MalformedURLException;
import java.util.StringTokenizer;

/**
 * URL Parser used for data source items.  This parser is JDBC-specific.
 * <br>
 * Items are found in one of four levels using a "/" delimited string structure.
 * <br>
 * Root: "/"
 * <br>
 * Schema: "/[schema]" or "/*"
 * <br>
 * Folder: "/[schema]/[folder]"
 * <br>
 * Table: "/[schema]/[folder]/[table]"
 *
 */
public class JdbcDataSourceItemUrlParser
{
    /** Root level */
    public static final int LEVEL_ROOT = 0;
    /** Schema level */
    public static final int LEVEL_SCHEMA = 1;
    /** Folder level */
    public static final int LEVEL_FOLDER = 2;
    /** Entity level */
    public static final int LEVEL_ENTITY = 3;
    /** URL delimiter */
    public static final String DELIMITER = "/";
    /** Value used for a field that is empty */
    public static final String EMPTY_DELIMITER = "*"; 
    /**
     * The two schema-support flags decide in toString whether the schema is written in front of
     * the entity name.
     */
    private boolean supportsSchemasInDataManipulation;
    private boolean supportsSchemasInProcedureCalls;
    /**
     * Double quote is the fallback when the data source reports no identifier quote string.
     */
    private String identifierQuote = "\"";
    private String url;
    private String schema;
    private String folder;
    private String entity;
    /**
     * Stays 0 for a URL without a leading delimiter, so a bare table name reports the root level.
     */
    private int level;

    /**
     * @param url The URL to parse
     * @param supportsSchemasInDataManipulation  True if this database supports schemas for data manipulation
     * @param supportsSchemasInProcedureCalls  True if this database supports schemas for procedure calls
     * @param quotationString The quote character used by this data source, or if null the double quote
     * @throws MalformedURLException if the url has more than three levels
     */
    public JdbcDataSourceItemUrlParser(String url, boolean supportsSchemasInDataManipulation, boolean supportsSchemasInProcedureCalls,
               String quotationString) throws MalformedURLException 
    {
        this.url = url;
        this.supportsSchemasInDataManipulation=supportsSchemasInDataManipulation;
        this.supportsSchemasInProcedureCalls=supportsSchemasInProcedureCalls;
        identifierQuote =(quotationString != null) ? quotationString : identifierQuote;
        parse();
    }

    /**
     * Fills schema, folder and entity from the URL and counts its segments into level.
     * StringTokenizer skips empty segments, so "//HR" parses like "/HR" with level 1. "/" gives
     * level 0 with every part null. A fourth segment throws MalformedURLException.
     */
    private void parse() throws MalformedURLException {

        // If it doesn't start with the delimiter, then treat it as a table
        if (!url.startsWith(DELIMITER))
        {
            // Without a leading delimiter the whole string is the entity, and level is left as it
            // was.
            schema = null;
            folder = null;
            entity = url;
            return;
        }

        StringTokenizer tokenizer = new StringTokenizer(url, DELIMITER, false);
        level = 0;
        

        String segment = null;
        while (tokenizer.hasMoreTokens())
        {
            level++;
            switch (level)
            {
                case LEVEL_SCHEMA:
                    segment = tokenizer.nextToken();
                    // "*" and blank segments become null, which is how buildUrl encodes a missing
                    // schema or folder. The same rule applies to folder and entity below.
                    if (segment.equals(EMPTY_DELIMITER) || segment.trim().equals(""))
                        segment = null;
                    schema = segment;
                    break;
                case LEVEL_FOLDER:
                    segment = tokenizer.nextToken();
                    if (segment.equals(EMPTY_DELIMITER) || segment.trim().equals(""))
                        segment = null;
                    folder = segment;
                    break;

                case LEVEL_ENTITY:
                    segment = tokenizer.nextToken();
                    if (segment.equals(EMPTY_DELIMITER) || segment.trim().equals(""))
                        segment = null;
                    entity = segment;
                    break;
                // Reached only by a fourth segment, e.g. "/HR/TABLE/EMP/X".
                default:
                    throw new MalformedURLException("Invalid data source item url [" + url + "]");
            }
        }

    }

    /**
     * Get schema
     * @return schema, or null if applicable
     */
    public String getSchema()
    {
        return schema;
    }
    /**
     * Get Folder
     * @return folder, or null if applicable
     */
    public String getFolder()
    {
        return folder;
    }
    /**
     * Get entity
     * @return entity, or null if applicable
     */
    public String getEntity()
    {
        return entity;
    }
    /**
     * Get level associated to this parser
     * @return level
     */
    public int getLevel()
    {
        return level;
    }

    /**
     * Build an url
     * @param schema Schema, or null if applicable
     * @param folder Folder, or null if applicable
     * @param entity Entity, or null if applicable
     * @return url
     */
    static public String buildUrl(String schema, String folder, String entity)
    {


        StringBuffer buff = new StringBuffer();
        if (schema != null || folder != null || entity != null)
        {
            buff.append(DELIMITER);
            buff.append(schema != null ? schema : EMPTY_DELIMITER);
        }
        if (folder != null || entity != null)
        {
            buff.append(DELIMITER);
            buff.append(folder != null ? folder : EMPTY_DELIMITER);
        }
        if (entity != null)
        {
            buff.append(DELIMITER);
            buff.append(entity);
        }
        return buff.toString();

    }
    
    /**
     * Is this item for a table
     * @return true if it is
     */
    public boolean isTable()
    {
        // Any item that is neither a view nor a stored procedure counts as a table, including one
        // with no folder.
        return (!isView() && !isStoredProcedure());
    }

    /**
     * Is this item for a view
     * @return true if it is
     */
    public boolean isView()
    {
        if (folder != null)
            return (folder.equals(QueryJdbcDataSourceBrowser.TYPE_VIEW));
        
        return false;
    }

    /**
     * Is this item for a stored procedure
     * @return true if it is
     */
    public boolean isStoredProcedure()
    {
        if (folder != null)
            return (folder.equals("STORED_PROCEDURE"));

        return false;
    }

   /**
    * Returns JDBC-compliant item referenced by this parser instance.
    * @return JDBC-compliant item name that can be used in statements
    */ 
   public String toString()
    {
        StringBuffer buff = new StringBuffer();
        if (schema != null)
        {
            // The schema prefix is written only when the database accepts schema-qualified names
            // for that kind of item. The schema is not quoted but the entity is: schema HR, entity
            // EMP and quote " give HR."EMP".
            if ((isTable() && supportsSchemasInDataManipulation) ||
                    (isView()  && supportsSchemasInDataManipulation) ||
                    (isStoredProcedure() && supportsSchemasInProcedureCalls))
            {
                buff.append(schema);
                buff.append(".");

            }
        }

        buff.append(identifierQuote);
        buff.append(entity);
        buff.append(identifierQuote);
        return buff.toString();
    }


}
