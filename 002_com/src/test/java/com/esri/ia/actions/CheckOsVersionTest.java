package com.esri.ia.actions;

import static org.junit.Assert.assertFalse;

import com.zerog.ia.api.pub.HostRunner;
import org.junit.Test;

public class CheckOsVersionTest {
    @Test
    public void linuxVersionPublished() {
        HostRunner ip = new HostRunner();
        new CheckOsVersion().install(ip);
        // "Unknown" on a distribution other than Red Hat or SUSE
        assertFalse(ip.substitute("$ZC_LINUX_VERSION$").isEmpty());
    }
}
