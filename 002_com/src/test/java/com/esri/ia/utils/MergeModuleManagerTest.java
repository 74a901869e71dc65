/*
 * Checks that a module name which is part of a longer name is treated only as itself.
 */
package com.esri.ia.utils;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.HostRunner;
import org.junit.Test;

public class MergeModuleManagerTest {
    @Test
    public void namesContainingAnotherNameSelectAndReferenceOnlyThemselves() {
        HostRunner ip = new HostRunner();
        ip.setVariable("MERGE_INCLUDE", "esriTrackingAnalystHelp");
        MergeModuleManager.setPartialInstall(ip);
        // MM_INCLUDE lists each selected module followed by a comma.
        assertEquals("esriTrackingAnalystHelp,", ip.substitute("$MM_INCLUDE$"));

        ip.setVariable("MERGE_INCLUDE", "esriTilingSchemes");
        MergeModuleManager.setPartialInstall(ip);
        // esriTilingSchemes is added although the recorded esriTilingSchemesExtra contains it.
        assertEquals("esriTilingSchemesExtra,esriTilingSchemes", MergeModuleManager.referenceInstalledMergeModules("esriTilingSchemesExtra"));
    }
}
