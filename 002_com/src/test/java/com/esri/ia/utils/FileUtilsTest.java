package com.esri.ia.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class FileUtilsTest {
    /** A folder still to be made resolves to the nearest folder that exists, also for a relative path. */
    @Test
    public void validParentDirOfFolderStillToBeMade() {
        assertEquals("/", FileUtils.getValidParentDir("/no-such-top/arcgis"));
        assertEquals(new File("").getAbsolutePath(), FileUtils.getValidParentDir("no-such-top/arcgis"));
    }
}
