/*
 * Checks that FeatureReport turns the chosen bundle count and list into long names in
 * Z_FEATURE_LIST.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.HostRunner;
import org.junit.Test;

public class FeatureReportTest {
    private String report(String sNum, String sList) {
        HostRunner ip = new HostRunner();
        ip.setVariable("CHOSEN_INSTALL_BUNDLE_NUM", sNum);
        ip.setVariable("CHOSEN_INSTALL_BUNDLE_LIST", sList);
        new FeatureReport().install(ip);
        return ip.substitute("$Z_FEATURE_LIST$");
    }

    @Test
    public void longNamesOfChosenFeatures() {
        // The unlisted name is dropped while known names remain, so three entries give two names.
        assertEquals("ArcGIS Engine,Java", report("3", "Engine RT,JavaRT,Unlisted"));
    }

    @Test
    public void singleNoneAndUnknownFeatures() {
        assertEquals("Documentation", report("1", "Docs"));
        // A count of zero gives an empty list despite an entry, and a list with no known name
        // gives the error text.
        assertEquals("", report("0", "Docs"));
        assertEquals("Error Creating Feature List.", report("2", "Unlisted,Other"));
    }
}
