/*
 * Checks ConfirmXvfbInstalled on the real machine: Z_XVFB_EXISTS must be true exactly when one of
 * the three published locations exists, the third being /usr/bin/Xvfb.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import org.junit.Test;

public class ConfirmXvfbInstalledTest {
    @Test
    public void xvfbLookedUpInItsThreePlaces() {
        HostRunner ip = new HostRunner();
        new ConfirmXvfbInstalled().install(ip);
        boolean bFound = false;
        for (int i = 1; i <= 3; i++) {
            bFound |= new File(ip.substitute("$Z_XVFB_LOCATION" + i + "$")).exists();
        }
        assertEquals("/usr/bin/Xvfb", ip.substitute("$Z_XVFB_LOCATION3$"));
        assertEquals(Boolean.toString(bFound), ip.substitute("$Z_XVFB_EXISTS$"));
    }
}
