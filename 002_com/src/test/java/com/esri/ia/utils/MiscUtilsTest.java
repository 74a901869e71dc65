package com.esri.ia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MiscUtilsTest {
    /** A command that cannot be started gives no output (or the error, threaded) and exit code 1. */
    @Test
    public void commandThatCannotStart() {
        String sOsName = System.getProperty("os.name");
        MiscUtils.runCommand("true"); // the JDK's process support reads os.name once, on first use
        // no shell is known for this platform, so exec fails
        System.setProperty("os.name", "Plan9");
        try {
            assertEquals("", MiscUtils.runCommand("true"));
            assertEquals(1, MiscUtils.getExitCode());
            assertTrue(MiscUtils.runCommand(true, "true").startsWith("ERROR: "));
            assertEquals(1, MiscUtils.getExitCode());
        } finally {
            System.setProperty("os.name", sOsName);
        }
    }
}
