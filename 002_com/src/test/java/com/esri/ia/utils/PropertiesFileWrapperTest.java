/*
 * Checks that PropertiesFileWrapper.save returns true when the target folder exists and false when
 * it does not.
 */
package com.esri.ia.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesFileWrapperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** save says whether the file was written. */
    @Test
    public void saveReportsFailure() {
        PropertiesFileWrapper pfw = new PropertiesFileWrapper(tmp.getRoot() + "/a.properties");
        pfw.setProperty("Z_ENGINE_REFCOUNT", "1");
        assertTrue(pfw.save(tmp.getRoot() + "/a.properties"));
        // The missing subfolder is never created, so this write is expected to fail and report
        // false.
        assertFalse(pfw.save(tmp.getRoot() + "/missing/a.properties"));
    }
}
