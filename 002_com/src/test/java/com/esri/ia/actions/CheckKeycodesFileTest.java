/*
 * Checks that CheckKeycodesFile looks for sysgen/keycodes under ARCLICENSEHOME and publishes an
 * existence flag and an emptiness flag, which check() returns as "exists,empty".
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckKeycodesFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final HostRunner ip = new HostRunner();

    private String check() {
        ip.setVariable("ARCLICENSEHOME", tmp.getRoot());
        new CheckKeycodesFile().install(ip);
        return ip.substitute("$CHECK_KEYCODES_FILE_EXISTS$,$CHECK_KEYCODES_FILE_EMPTY$");
    }

    @Test
    public void keycodesFileWithContent() throws Exception {
        new File(tmp.getRoot(), "sysgen").mkdir();
        Files.write(new File(tmp.getRoot(), "sysgen/keycodes").toPath(), "x\n".getBytes());
        assertEquals("true,false", check());
    }

    @Test
    public void missingAndEmptyFilesCountAsEmpty() throws Exception {
        // With no file at all the flags read exists false and empty true.
        assertEquals("false,true", check());
        new File(tmp.getRoot(), "sysgen").mkdir();
        // A zero-length file exists but still counts as empty.
        new File(tmp.getRoot(), "sysgen/keycodes").createNewFile();
        assertEquals("true,true", check());
    }
}
