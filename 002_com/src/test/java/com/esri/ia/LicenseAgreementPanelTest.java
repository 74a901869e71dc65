/*
 * Runs the installer's license panel inside the install host's frame, then in a child JVM with a
 * Latin-1 default charset and German locale. The first test sets the context class loader to the
 * temporary folder so the panel finds EULA.txt as a resource, and puts the old loader back in
 * finally. It then checks that accepting enables the frame's Next button and sets
 * ZC_LICENSEAGREEMENT_OK. The second test starts this class's main in a child JVM. main writes the
 * localized title and the agreement text as UTF-8 to a file, which the parent compares with the
 * expected German letters.
 */
package com.esri.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.HostRunner;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseAgreementPanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first over the component tree, so list positions follow getComponents order: the
     * tests' get(0) and get(1) depend on the layout's order.
     */
    static <T> List<T> find(Container c, Class<T> cType, List<T> vFound) {
        for (Component k : c.getComponents()) {
            if (cType.isInstance(k)) {
                vFound.add(cType.cast(k));
            }
            if (k instanceof Container) {
                find((Container) k, cType, vFound);
            }
        }
        return vFound;
    }

    /** The host hands EULA.txt in through getResource; accepting enables Next and sets the variable. */
    @Test
    public void showsAgreementAndRecordsAcceptance() throws Exception {
        Files.write(new File(tmp.getRoot(), "EULA.txt").toPath(), "Terms of this test agreement.".getBytes(StandardCharsets.UTF_8));
        Thread t = Thread.currentThread();
        ClassLoader clOld = t.getContextClassLoader();
        // The child loader sees only the temporary folder and delegates to the old loader, so
        // EULA.txt resolves from there.
        t.setContextClassLoader(new URLClassLoader(new URL[] {tmp.getRoot().toURI().toURL()}, clOld));
        HostRunner ip = new HostRunner();
        ip.setVariable("INSTALLER_LOCALE", "en");
        LicenseAgreementPanel panel = new LicenseAgreementPanel();
        Frame f = ip.getFrame();
        try {
            assertTrue(panel.setupUI(ip));
            f.add(panel);
            f.pack();
            f.setVisible(true);
            panel.panelIsDisplayed();
            // The first AWT Button in the host frame serves as Next; it stays disabled until the
            // agreement is accepted.
            Button btnNext = find(f, Button.class, new ArrayList<Button>()).get(0);
            assertFalse(btnNext.isEnabled());
            // The agreement text is in the panel's second text area.
            assertTrue(find(panel, JTextArea.class, new ArrayList<JTextArea>()).get(1).getText().startsWith("Terms of this test agreement."));

            List<JRadioButton> vRadios = find(panel, JRadioButton.class, new ArrayList<JRadioButton>());
            // okToContinue is true even before acceptance, while the variable still reads false.
            assertTrue(panel.okToContinue());
            assertEquals("false", ip.substitute("$ZC_LICENSEAGREEMENT_OK$"));
            // The second radio button is the accepting one.
            vRadios.get(1).doClick();
            assertTrue(btnNext.isEnabled());
            assertTrue(panel.okToContinue());
            assertEquals("true", ip.substitute("$ZC_LICENSEAGREEMENT_OK$"));
        } finally {
            t.setContextClassLoader(clOld);
            f.dispose();
        }
    }

    /** Localized text keeps its letters where the default charset is not UTF-8. */
    @Test
    public void localizedTextUnderLatin1DefaultCharset() throws Exception {
        File fDir = tmp.newFolder("l10n");
        new File(fDir, "res").mkdir();
        Files.write(new File(fDir, "res/ESRI-L10N-LA_de.properties").toPath(), "MASTER_AGREEMENT=Lizenzvertrag f\\u00fcr Endbenutzer\n".getBytes(StandardCharsets.UTF_8));
        File fEula = new File(fDir, "EULA_de.txt");
        Files.write(fEula.toPath(), "\u00dcbersicht\n".getBytes(StandardCharsets.UTF_8));
        File fOut = new File(fDir, "out.txt");
        // fDir comes first on the classpath so res/ESRI-L10N-LA_de.properties is found; inheritIO
        // sends the child's output to the test log.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1", "-Duser.language=de",
                "-cp", fDir + File.pathSeparator + System.getProperty("java.class.path"), getClass().getName(), fOut.getPath(), fEula.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        // The agreement's trailing newline comes back as the platform line separator.
        assertEquals("Lizenzvertrag f\u00fcr Endbenutzer|\u00dcbersicht" + System.getProperty("line.separator"),
                new String(Files.readAllBytes(fOut.toPath()), StandardCharsets.UTF_8));
    }

    /** Run by the case above in a JVM of its own: writes the panel's title and the agreement text as UTF-8. */
    public static void main(String[] args) throws Exception {
        String sText = new LicenseAgreementPanel().getTitle() + "|" + LicenseAgreementPanel.getContents(new File(args[1]).toURI().toURL());
        Files.write(new File(args[0]).toPath(), sText.getBytes(StandardCharsets.UTF_8));
    }
}
