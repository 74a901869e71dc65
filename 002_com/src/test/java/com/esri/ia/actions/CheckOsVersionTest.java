/*
 * Tests CheckOsVersion and OsVersionUtils. One test runs on the real host and only requires
 * ZC_LINUX_VERSION to be non-empty. The other writes /etc/issue text straight into the private
 * static sEtcIssue field by reflection, runs the action on a fresh runner for each case, and
 * checks both the version label and isValidOSVersion. The finally block resets the field so the
 * last case does not carry over into other tests.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.esri.ia.utils.OsVersionUtils;
import com.zerog.ia.api.pub.HostRunner;

import java.lang.reflect.Field;

import org.junit.Test;

public class CheckOsVersionTest {
    @Test
    public void linuxVersionPublished() {
        HostRunner ip = new HostRunner();
        new CheckOsVersion().install(ip);
        // "Unknown" on a distribution other than Red Hat or SUSE
        assertFalse(ip.substitute("$ZC_LINUX_VERSION$").isEmpty());
    }

    /** The supported Red Hat and SUSE releases are judged valid, others not. */
    @Test
    public void linuxReleasesJudged() throws Exception {
        // /etc/issue as the non-threaded runCommand joins its lines
        String[][] aCases = {
            { "Red Hat Enterprise Linux AS release 4 (Nahant Update 4)Kernel \\r on an \\m", "RHEL-AS4", "true" },
            { "Red Hat Enterprise Linux ES release 4 (Nahant)Kernel \\r on an \\m", "RHEL-ES4", "true" },
            { "Red Hat Enterprise Linux WS release 4 (Nahant)Kernel \\r on an \\m", "RHEL-WS4", "true" },
            { "Red Hat Enterprise Linux Server release 5.1 (Tikanga)Kernel \\r on an \\m", "RHEL-Server5.1", "true" },
            { "Red Hat Linux release 9 (Shrike)Kernel \\r on an \\m", "RHL-9", "false" },
            { "Welcome to SUSE Linux Enterprise Server 10 (i586) - Kernel \\r (\\l).", "SUSE-ES10", "true" },
            { "Welcome to SUSE Linux Enterprise Server 9 (i586) - Kernel \\r (\\l).", "SUSE-ES9", "false" },
            // a banner line before the release line
            { "Authorized use only.Red Hat Enterprise Linux AS release 4 (Nahant)Kernel \\r on an \\m", "RHEL-AS4", "true" },
            { "Authorized use only.Welcome to SUSE Linux Enterprise Server 10 (i586) - Kernel \\r (\\l).", "SUSE-ES10", "true" },
        };
        // getDeclaredField reaches the private field, and setAccessible allows writing to it.
        Field fIssue = OsVersionUtils.class.getDeclaredField("sEtcIssue");
        fIssue.setAccessible(true);
        try {
            for (String[] aCase : aCases) {
                // The field is static, so set takes null for the instance, and each case
                // overwrites the value for every caller.
                fIssue.set(null, aCase[0]);
                // A fresh runner for each case keeps the previous case's ZC_LINUX_VERSION from
                // being seen.
                HostRunner ip = new HostRunner();
                new CheckOsVersion().install(ip);
                assertEquals(aCase[1], ip.substitute("$ZC_LINUX_VERSION$"));
                // The issue text is the assertion message, so a failure shows which input was
                // judged wrongly.
                assertEquals(aCase[0], Boolean.valueOf(aCase[2]), OsVersionUtils.isValidOSVersion());
            }
        } finally {
            fIssue.set(null, "");
        }
    }
}
