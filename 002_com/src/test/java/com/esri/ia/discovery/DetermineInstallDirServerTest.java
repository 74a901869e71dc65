/*
 * Checks that the server install-dir action turns any chosen folder into one ending in
 * arcgis/server. It covers the parent folder, the arcgis folder, the full path and a trailing
 * slash.
 */
package com.esri.ia.discovery;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.HostRunner;

import org.junit.Test;

public class DetermineInstallDirServerTest {
    /**
     * Seeds a fresh runner with the folder, runs the install step, then reads the variable back
     * through substitution.
     */
    private static String installDir(String sDir) {
        HostRunner ip = new HostRunner();
        ip.setVariable("USER_INSTALL_DIR", sDir);
        new DetermineInstallDirServer().install(ip);
        return ip.substitute("$USER_INSTALL_DIR$");
    }

    @Test
    public void endsInArcgisServer() {
        assertEquals("/opt/arcgis/server", installDir("/opt"));
        assertEquals("/opt/arcgis/server", installDir("/opt/arcgis"));
        assertEquals("/opt/arcgis/server", installDir("/opt/arcgis/server"));
        assertEquals("/opt/arcgis/server", installDir("/opt/arcgis/"));
    }
}
