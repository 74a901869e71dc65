/*
 * Shows an installer panel where the user types five license values, then checks them and
 * registers the license through the key manager executable. setupUI reads the installer variables
 * on every call, but it builds the components only on the first call, after it has stored the
 * proxy and the frame that buildGUI and okToContinue depend on. okToContinue checks the fields in
 * a fixed order and then calls AuthorizationUtils.validateLicense and addLicense. These run the
 * executable with "-o validate" and "-o add", and each succeeds when the exit code parsed from the
 * output is zero or more. Every outcome, success or failure, is written to $Z_AUTH_STATUS$.
 */
package com.esri.ia.auth;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * INTERNAL.
 * <p>
 * Defines a method to allow customization of panels.
 * <p>
 * Do not throw any exceptions out of these methods.
 *
 */
public class AuthorizationManualPanel extends CustomCodePanel {

    /**
     * The label texts also start the "blank" and "integer" messages in okToContinue, so renaming a
     * label changes the status text too.
     */
    private JLabel lblFeature;
    private JLabel lblVersion;
    private JLabel lblTimeOut;
    private JLabel lblAddress;
    private JLabel lblAuthStr;
    private JTextField txtFeature;
    private JTextField txtVersion;
    private JTextField txtTimeOut;
    private JTextField txtAddress;
    private JTextField txtAuthStr;
    /**
     * Set only on the first setupUI call, so okToContinue must not run before setupUI.
     */
    private CustomCodePanelProxy ccpp = null;
    /**
     * Stops buildGUI from running again, which would add a second set of components to the panel.
     */
    private boolean isSetup = false;
    /**
     * Only the frame's font name and size are used, to match every component to the installer's
     * look.
     */
    private Frame f;
    private String sAuthTitle;
    private String sAuthExe;
    private String sAuthInstallDir;
    private String sAuthProduct;

    /**
     * INTERNAL. Assigns values to the custom setup panel components.
     * <p>
     * Do not throw any exceptions out of this method.
     *
     * @param ip The CustomCodePanelProxy client.
     */
    public final boolean setupUI(CustomCodePanelProxy ip) {
        // These are read again on every call, so getTitle and okToContinue see current values. The
        // prefilled feature and version fields, though, only reflect the product value seen on the
        // first call.
        sAuthTitle = ip.substitute("$ZC_AUTH_TITLE$");
        sAuthExe = ip.substitute("$ZC_AUTH_EXE$");
        sAuthProduct = ip.substitute("$ZC_AUTH_PRODUCT$");
        sAuthInstallDir = ip.substitute("$ZC_AUTH_INSTALLDIR$");
        if (!isSetup) {
            // The frame has to be fetched before buildGUI, which reads f.getFont() for each
            // component.
            GUIAccess gui = (GUIAccess) ip.getService(GUIAccess.class);
            f = gui.getFrame();
            ccpp = ip;
            buildGUI();
            isSetup = true;
        }
        return true;
    }

    /**
     * INTERNAL. Post-display panel update.
     * <p>
     * Do not throw any exceptions out of this method.
     */
    public void panelIsDisplayed() {
        // nothing to do
    }

    /**
     * INTERNAL. Checks user input for validity and stores the result in
     * $Z_AUTH_STATUS$.
     * <p>
     * Do not throw any exceptions out of this method.
     *
     * @return always <code>true</code>; the outcome is reported through
     * $Z_AUTH_STATUS$.
     */
    public final boolean okToContinue() {
        // The license key is masked in the log, while the other four values are printed as typed.
        System.out.println("[AuthorizationManualPanel] User input values:"
                + "\nFeature Name        : " + txtFeature.getText()
                + "\nLicense Version     : " + txtVersion.getText()
                + "\nTime-out Date       : " + txtTimeOut.getText()
                + "\nRegistration Number : " + txtAddress.getText()
                + "\nLicense Key         : ********"
                + "\n");
        // Verify required information.......
        if (!AuthorizationUtils.validString(txtFeature.getText())) {
            ccpp.setVariable("$Z_AUTH_STATUS$", lblFeature.getText() + " "
                    + MiscUtils.getResourceBundleString("CANNOT_BE_BLANK."));
        } else if (!AuthorizationUtils.validInteger(txtVersion.getText())) {
            // validInteger relies on Integer.parseInt, which does not trim: "10" passes, but " 10"
            // or "10.0" fails.
            ccpp.setVariable("$Z_AUTH_STATUS$", lblVersion.getText() + " "
                    + MiscUtils.getResourceBundleString("MUST_BE_AN_INTEGER."));
        } else if (!AuthorizationUtils.validString(txtTimeOut.getText())) {
            ccpp.setVariable("$Z_AUTH_STATUS$", lblTimeOut.getText() + " "
                    + MiscUtils.getResourceBundleString("CANNOT_BE_BLANK."));
        } else if (!AuthorizationUtils.validString(txtAddress.getText())) {
            ccpp.setVariable("$Z_AUTH_STATUS$", lblAddress.getText() + " "
                    + MiscUtils.getResourceBundleString("CANNOT_BE_BLANK."));
        } else if (!AuthorizationUtils.validString(txtAuthStr.getText())) {
            ccpp.setVariable("$Z_AUTH_STATUS$", lblAuthStr.getText() + " "
                    + MiscUtils.getResourceBundleString("CANNOT_BE_BLANK."));
        } else {
            // Let's validate it first
            if (AuthorizationUtils.validateLicense(sAuthExe,
                    txtFeature.getText(),
                    txtVersion.getText(),
                    txtAddress.getText(),
                    txtTimeOut.getText(),
                    txtAuthStr.getText())) {
                // Yes, Let's add it
                if (AuthorizationUtils.addLicense(sAuthExe,
                        sAuthInstallDir,
                        txtFeature.getText(),
                        txtVersion.getText(),
                        txtAddress.getText(),
                        txtTimeOut.getText(),
                        txtAuthStr.getText())) {
                    // "OK" is the only success value; any other content of $Z_AUTH_STATUS$ is a
                    // message for the user.
                    ccpp.setVariable("$Z_AUTH_STATUS$", "OK");
                } else {
                    // Validation passed but the add step failed. The text comes from the output of
                    // the last command, or is the fixed message set when the output contained
                    // "ERROR".
                    ccpp.setVariable("$Z_AUTH_STATUS$", AuthorizationUtils.getErrorString());
                }

            } else {
                // No, report the error
                ccpp.setVariable("$Z_AUTH_STATUS$", AuthorizationUtils.getErrorString());
            }
        }
        // The panel never blocks moving forward itself; the result is carried only by
        // $Z_AUTH_STATUS$.
        return true;
    }

    /**
     * INTERNAL. Returns a customized panel title. This title appears in the
     * window titlebar and in the purple left-side panel.
     *
     * @return the custom panel title.
     */
    public final String getTitle() {
        // Holds the value substituted in the latest setupUI call, and stays null before the first
        // one.
        return sAuthTitle;
    }

    /**
     * Build the gui for the panel.
     */
    private void buildGUI() {

        // Column 0 holds the labels and column 1 the fields. The read-only instruction text spans
        // both columns in row 0.
        this.setLayout(new GridBagLayout());

        // The sample values are fixed text with localized field names, shown only as a guide and
        // never parsed.
        JTextArea textArea = new JTextArea(MiscUtils.getResourceBundleString("PROVIDE_THE_REQUIRED_INFORMATION,_EXAMPLES_ARE_PROVIDED_BELOW.") + "\n\n"
                + MiscUtils.getResourceBundleString("FEATURE_NAME") + ": arcimsserver\n"
                + MiscUtils.getResourceBundleString("LICENSE_VERSION") + ": 10\n"
                + MiscUtils.getResourceBundleString("TIME-OUT_DATE") + ": 15-apr-2010\n"
                + MiscUtils.getResourceBundleString("REGISTRATION_NUMBER") + ": ecp123456789\n"
                + MiscUtils.getResourceBundleString("LICENSE_KEY") + ": ABCDEFGHIJK123456789\n");
        textArea.setBackground(Color.white);
        textArea.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setRows(6);
        textArea.setSize(375, 400);
        textArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), new EmptyBorder(5, 5, 5, 5)));
        // Only this component has a vertical weight of 1, so it absorbs any extra height and keeps
        // the form rows compact.
        this.add(textArea, new GridBagConstraints(0, 0, 2, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // These are created here, so any access before buildGUI runs would hit null.
        lblFeature = new JLabel(MiscUtils.getResourceBundleString("FEATURE_NAME"));
        lblVersion = new JLabel(MiscUtils.getResourceBundleString("LICENSE_VERSION"));
        lblTimeOut = new JLabel(MiscUtils.getResourceBundleString("TIME-OUT_DATE"));
        lblAddress = new JLabel(MiscUtils.getResourceBundleString("REGISTRATION_NUMBER"));
        lblAuthStr = new JLabel(MiscUtils.getResourceBundleString("LICENSE_KEY"));

        lblFeature.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
        lblVersion.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
        lblTimeOut.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
        lblAddress.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
        lblAuthStr.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));

        // Rows 1 to 5 pair each label with its field. The registration-number label alone gets a
        // right inset of 25 instead of 10.
        this.add(lblFeature, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 0, 8, 10), 0, 0));
        this.add(lblVersion, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 8, 10), 0, 0));
        this.add(lblTimeOut, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 8, 10), 0, 0));
        this.add(lblAddress, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 8, 25), 0, 0));
        this.add(lblAuthStr, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 8, 10), 0, 0));

        txtFeature = new JTextField();
        txtVersion = new JTextField();
        txtTimeOut = new JTextField();
        txtAddress = new JTextField();
        txtAuthStr = new JTextField();

        // For "ArcIMS" this prefills "arcimsserver" and "100". An unrecognized product gives a
        // null feature and a version of "0", and "0" would still pass the integer check.
        txtFeature.setText(AuthorizationUtils.getProductFeatures(sAuthProduct));
        txtVersion.setText(AuthorizationUtils.getProductVersion(sAuthProduct));
        // The date, registration number and key always start empty, so the user must enter them.
        txtTimeOut.setText("");
        txtAddress.setText("");
        txtAuthStr.setText("");

        txtFeature.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
        txtVersion.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
        txtTimeOut.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
        txtAddress.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
        txtAuthStr.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));

        // Each field stretches horizontally. The version field adds 48 pixels of internal width
        // (ipadx), and the first field's top inset of 10 differs from its label's 20.
        this.add(txtFeature, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 8, 0), 0, 0));
        this.add(txtVersion, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 48, 0));
        this.add(txtTimeOut, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));
        this.add(txtAddress, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));
        this.add(txtAuthStr, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));

        // Lays out the newly added components so the panel shows them with their computed sizes.
        this.validate();
    }
}
