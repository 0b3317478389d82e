/*
 * Checks how JdbcDataSourceItemUrlParser splits a slash-delimited browse path into schema, folder
 * and entity, and how it reports depth as one of its LEVEL constants. Every case builds the parser
 * through parse, so the cases differ only in the path. The tests expect "*" and blank segments to
 * read as null, a fourth segment to be rejected with MalformedURLException, and buildUrl output to
 * parse back to the parts it was built from.
 */
package com.pb.spectrum.query.jdbc.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.MalformedURLException;

import org.junit.jupiter.api.Test;

/**
 * The browse-path rules that the module's own browse rests on.
 */
public class JdbcDataSourceItemUrlParserTest
{
    private static JdbcDataSourceItemUrlParser parse(String url) throws MalformedURLException
    {
        // The three trailing arguments stay fixed so that only the path varies between cases.
        return new JdbcDataSourceItemUrlParser(url, true, true, null);
    }

    @Test
    public void levelsCountTheSegments() throws MalformedURLException
    {
        assertEquals(JdbcDataSourceItemUrlParser.LEVEL_ROOT, parse("/").getLevel());
        assertEquals(JdbcDataSourceItemUrlParser.LEVEL_SCHEMA, parse("/HR").getLevel());
        assertEquals(JdbcDataSourceItemUrlParser.LEVEL_FOLDER, parse("/HR/TABLE").getLevel());
        JdbcDataSourceItemUrlParser entity = parse("/HR/TABLE/EMP");
        assertEquals(JdbcDataSourceItemUrlParser.LEVEL_ENTITY, entity.getLevel());
        assertEquals("HR", entity.getSchema());
        assertEquals("TABLE", entity.getFolder());
        assertEquals("EMP", entity.getEntity());
        // Without a leading delimiter the whole string is the entity at the root level.
        JdbcDataSourceItemUrlParser bare = parse("EMP");
        assertEquals(JdbcDataSourceItemUrlParser.LEVEL_ROOT, bare.getLevel());
        assertEquals("EMP", bare.getEntity());
    }

    @Test
    public void starAndBlankSegmentsMeanNone() throws MalformedURLException
    {
        JdbcDataSourceItemUrlParser star = parse("/*/TABLE");
        assertNull(star.getSchema());
        assertEquals("TABLE", star.getFolder());
        // Three segments give the entity level even though the schema and entity segments are
        // blank and read as null, so the level counts segments rather than named parts.
        JdbcDataSourceItemUrlParser blank = parse("/ /VIEW/ ");
        assertNull(blank.getSchema());
        assertNull(blank.getEntity());
        assertEquals(JdbcDataSourceItemUrlParser.LEVEL_ENTITY, blank.getLevel());
    }

    @Test
    public void fourthSegmentIsMalformed()
    {
        // At most three segments are accepted; "/HR/TABLE/EMP/X" has four.
        assertThrows(MalformedURLException.class, () -> parse("/HR/TABLE/EMP/X"));
    }

    @Test
    public void builtUrlParsesBack() throws MalformedURLException
    {
        // Trailing null parts are dropped, so only the schema segment is written.
        assertEquals("/HR", JdbcDataSourceItemUrlParser.buildUrl("HR", null, null));
        String url = JdbcDataSourceItemUrlParser.buildUrl(null, "TABLE", "EMP");
        assertEquals("/*/TABLE/EMP", url);
        JdbcDataSourceItemUrlParser parser = parse(url);
        assertNull(parser.getSchema());
        assertEquals("TABLE", parser.getFolder());
        assertEquals("EMP", parser.getEntity());
    }
}
