/*
 * Runs VerifyMWEnterpriseInstalled with CD_ROOT pointing at a temporary folder that holds a
 * product's mwTools/checkEnterprise script. It then checks the installed flag and the message text
 * the action builds from PRODUCT_NAME_VISIBLE and a resource-bundle string.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VerifyMWEnterpriseInstalledTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The script is placed at <root>/<product>/mwTools, and lax.nl.env.exact_case.CD_ROOT is set
     * to the root, which is where the action looks for it.
     */
    private HostRunner run(String sProduct) throws Exception {
        File fTools = new File(tmp.getRoot(), sProduct + "/mwTools");
        fTools.mkdirs();
        // The source path is resolved against the working directory; Files.copy fails if the
        // target exists, so each product is run at most once per temporary folder.
        Files.copy(Paths.get("../stubs/mwTools/checkEnterprise"), fTools.toPath().resolve("checkEnterprise"));
        HostRunner ip = new HostRunner();
        ip.setVariable("lax.nl.env.exact_case.CD_ROOT", tmp.getRoot());
        ip.setVariable("PRODUCT_NAME", sProduct);
        ip.setVariable("PRODUCT_NAME_VISIBLE", "Product X");
        new VerifyMWEnterpriseInstalled().install(ip);
        return ip;
    }

    @Test
    public void coreServicesNotInstalled() throws Exception {
        HostRunner ip = run("ArcGISEngineRT");
        assertEquals("false", ip.substitute("$ZC_MW_ENTERPRISE_INSTALLED$"));
        assertEquals("", ip.substitute("$MSC_LAID_DOWN_BY_SERVER$"));
        assertTrue(ip.substitute("$ZC_MW_ENTERPRISE_INST_TXT$").contains(" Product X "));
    }

    @Test
    public void serverIsOnlyOfferedToExit() throws Exception {
        String sText = run("ArcGISServer").substitute("$ZC_MW_ENTERPRISE_INST_TXT$");
        // For ArcGISServer the text ends with a blank line followed by the resource string
        // CLICK_OK_TO_EXIT_THE_SETUP., so the only choice offered is to exit.
        assertTrue(sText, sText.endsWith("\n\n" + MiscUtils.getResourceBundleString("CLICK_OK_TO_EXIT_THE_SETUP.")));
    }
}
