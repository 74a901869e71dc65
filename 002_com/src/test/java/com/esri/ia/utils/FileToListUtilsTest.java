/*
 * Tests a helper that holds a file's lines in a list. It reads with a line limit, where 0 reads
 * the whole file. It replaces the lines between two marker lines, or appends a new marked block
 * when the markers are absent. It writes the list out and reports success or failure.
 */
package com.esri.ia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToListUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A line limit reads that many lines, and a replaced block stays where it stood. */
    @Test
    public void readsLineLimitAndReplacesBlockInPlace() throws Exception {
        File f = tmp.newFile("a.txt");
        Files.write(f.toPath(), Arrays.asList("1", "<start>", "old", "<end>", "5", "6", "7"));
        // A limit of 5 stops after five of the seven lines.
        assertEquals(5, new FileToListUtils(f.getPath(), 5).getSize());
        FileToListUtils ftl = new FileToListUtils(f.getPath(), 0);
        // Only lines between the markers are swapped, and the markers themselves stay.
        ftl.replaceContentInList("<start>", "<end>", "new");
        assertEquals(Arrays.asList("1", "<start>", "new", "<end>", "5", "6", "7"), ftl.getList());
        ftl.replaceContentInList("<other>", "</other>", "more");
        assertEquals(Arrays.asList("<other>", "more", "</other>"), ftl.getList().subList(7, 10));
    }

    /** A write that fails says so and keeps the list; one that succeeds empties it. */
    @Test
    public void failedWriteIsReportedAndKeepsTheList() {
        FileToListUtils ftl = new FileToListUtils();
        ftl.addStringAtEnd("a");
        String sMissingDir = tmp.getRoot() + "/missing/a.txt";
        // The parent folder does not exist, so both writers must return false and keep the list.
        assertFalse(ftl.listToFile(sMissingDir));
        assertFalse(ftl.listToFileWithLineEnding(sMissingDir, '\n'));
        assertEquals(1, ftl.getSize());
        assertTrue(ftl.listToFileWithLineEnding(tmp.getRoot() + "/b.txt", '\n'));
        // A successful write empties the list.
        assertEquals(0, ftl.getSize());
    }
}
