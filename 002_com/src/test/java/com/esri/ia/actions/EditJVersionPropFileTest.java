/*
 * Checks that EditJVersionPropFile records each product under a key JVERSION_<product>_<version>
 * in CommonFiles/jversion.properties on install and removes only its own key on uninstall.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditJVersionPropFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Properties read(File f) throws Exception {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(f);
        props.load(in);
        in.close();
        return props;
    }

    @Test
    public void installAddsKeyUninstallRemovesIt() throws Exception {
        // CommonFiles is made earlier in the install by ManageSxSDirs
        File fCommon = new File(tmp.getRoot(), ".esriprogramfiles/" + MiscUtils.runCommand("uname -n") + "/CommonFiles");
        fCommon.mkdirs();
        HostRunner ip = new HostRunner();
        ip.setVariable("lax.nl.env.HOME", tmp.getRoot());
        ip.setVariable("PRODUCT_NAME", "ArcGISServer");
        ip.setVariable("SIMPLE_VERSION", "10.8");
        ip.setVariable("USER_INSTALL_DIR", "/opt/arcgis/server");
        new EditJVersionPropFile().install(ip);
        // A second product on the same runner adds a second key; the server value leads with 5 and
        // the reader value with 3, each followed by SIMPLE_VERSION and USER_INSTALL_DIR.
        ip.setVariable("PRODUCT_NAME", "ArcReader");
        new EditJVersionPropFile().install(ip);
        File fProps = new File(fCommon, "jversion.properties");
        assertEquals("5,10.8,/opt/arcgis/server", read(fProps).getProperty("JVERSION_ArcGISServer_10.8"));

        ip.setVariable("PRODUCT_NAME", "ArcGISServer");
        new EditJVersionPropFile().uninstall(ip);
        // Properties.toString prints every remaining entry, so this proves the reader key is the
        // only one left.
        assertEquals("{JVERSION_ArcReader_10.8=3,10.8,/opt/arcgis/server}", read(fProps).toString());
    }
}
