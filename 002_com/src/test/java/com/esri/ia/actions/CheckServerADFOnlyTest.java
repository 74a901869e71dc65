/*
 * Checks that CheckServerADFOnly sets SERVER_ADF_ONLY to true while the install folder lacks
 * bin/arcsoc.exe and leaves it empty once that file exists.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckServerADFOnlyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void adfOnlyUnlessServerObjectsPresent() throws Exception {
        HostRunner ip = new HostRunner();
        ip.setVariable("Z_ArcGISServer_INSTALL_DIR", tmp.getRoot());
        new CheckServerADFOnly().install(ip);
        assertEquals("true", ip.substitute("$SERVER_ADF_ONLY$"));

        // A fresh runner starts the second case with no value left over from the first.
        ip = new HostRunner();
        ip.setVariable("Z_ArcGISServer_INSTALL_DIR", tmp.getRoot());
        new File(tmp.getRoot(), "bin").mkdir();
        new File(tmp.getRoot(), "bin/arcsoc.exe").createNewFile();
        new CheckServerADFOnly().install(ip);
        assertEquals("", ip.substitute("$SERVER_ADF_ONLY$"));
    }
}
