/*
 * Checks that module names are compared as whole names. Recorded names that merely contain another
 * module's name must not count as that module.
 */
package com.esri.ia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MergeModuleManagerDevKitTest {
    @Test
    public void featureAndModuleNamesMatchWhole() {
        MergeModuleManagerDevKit.handleFeatures("AOSDKCPPDoc");
        // With nothing recorded, the result starts with a comma, and the feature adds two modules.
        assertEquals(",esriEDNEngineCPPUnix,esriEDNEngineDiagrams", MergeModuleManagerDevKit.referenceInstalledMergeModules(""));

        MergeModuleManagerDevKit.handleFeatures("AOSDKJavaTools");
        String sRecorded = "esriEDNJavaToolsProxygen,esriEDNJavaToolsSoePackager,esriEDNJavaToolsSoeStubgen,esriJavaMapPathEditor";
        // esriEDNJavaTools is still appended even though longer recorded names contain it.
        assertEquals(sRecorded + ",esriEDNJavaTools", MergeModuleManagerDevKit.referenceInstalledMergeModules(sRecorded));
    }
}
