// Stand-in for the installer host's custom-code API (the host program is not available):
// the host's part, which runs actions, rules and panels the way the installer calls them.
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: java com.zerog.ia.api.pub.HostRunner [NAME=value | -u | class name] ...
 * <p>
 * Arguments are taken in order: NAME=value sets a variable, -u switches to uninstall, and any
 * other argument names an action, rule or panel class that is run with the one shared proxy.
 * At the end every variable is printed as NAME=value. The install-set service reads
 * HOST_REQUIRED_DISK_SPACE (bytes) and HOST_INSTALL_SETS (comma-separated) and sets
 * HOST_CHOSEN_INSTALL_SET.
 */
public class HostRunner implements InstallerProxy, UninstallerProxy, CustomCodePanelProxy,
        GUIAccess, CustomError, InstallerResources {
    private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z0-9_.]+)\\$");

    private final Map<String, String> mVariables = new TreeMap<String, String>();
    private final List<String> vErrors = new ArrayList<String>();
    private String sErrorDescription = "";
    private Frame frame;
    private Button btnNext;
    private volatile CustomCodePanel shownPanel;
    private volatile CountDownLatch nextPressed;

    public static void main(String[] args) {
        HostRunner host = new HostRunner();
        boolean bUninstall = false;
        try {
            for (String sArg : args) {
                if (sArg.indexOf('=') > 0) {
                    host.setVariable(sArg.substring(0, sArg.indexOf('=')), sArg.substring(sArg.indexOf('=') + 1));
                } else if (sArg.equals("-u")) {
                    bUninstall = true;
                } else {
                    host.run(sArg, bUninstall);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            host.printVariables();
            System.exit(1);
        }
        host.printVariables();
        // also ends the window system's threads if a panel or dialog was shown
        System.exit(0);
    }

    private void run(String sClassName, boolean bUninstall) throws Exception {
        Object oCode = Class.forName(sClassName).getDeclaredConstructor().newInstance();
        if (oCode instanceof CustomCodeAction) {
            CustomCodeAction action = (CustomCodeAction) oCode;
            try {
                if (bUninstall) {
                    System.out.println(sClassName + ": " + action.getUninstallStatusMessage());
                    action.uninstall(this);
                } else {
                    System.out.println(sClassName + ": " + action.getInstallStatusMessage());
                    action.install(this);
                }
            } catch (InstallException e) {
                System.out.println(sClassName + ": " + e);
            }
        } else if (oCode instanceof CustomCodeRule) {
            CustomCodeRule.ruleProxy = this;
            System.out.println(sClassName + ": " + ((CustomCodeRule) oCode).evaluateRule());
        } else if (oCode instanceof CustomCodePanel) {
            showPanel((CustomCodePanel) oCode);
        } else {
            throw new IllegalArgumentException(sClassName + " is no action, rule or panel");
        }
    }

    /** Shows the panel in the frame and returns once Next was pressed and okToContinue() agreed. */
    private void showPanel(CustomCodePanel panel) throws InterruptedException {
        if (!panel.setupUI(this)) {
            System.out.println(panel.getClass().getName() + ": setupUI returned false, panel skipped");
            return;
        }
        Frame f = getFrame();
        f.setTitle(panel.getTitle());
        f.add(panel, BorderLayout.CENTER);
        nextPressed = new CountDownLatch(1);
        shownPanel = panel;
        btnNext.setEnabled(true);
        f.pack();
        f.setSize(Math.max(f.getWidth(), 640), Math.max(f.getHeight(), 480));
        f.setVisible(true);
        panel.panelIsDisplayed();
        nextPressed.await();
        shownPanel = null;
        f.remove(panel);
    }

    private void printVariables() {
        synchronized (mVariables) {
            for (Map.Entry<String, String> e : mVariables.entrySet()) {
                System.out.println(e.getKey() + "=" + e.getValue());
            }
        }
    }

    // IAProxy, InstallerProxy, UninstallerProxy, CustomCodePanelProxy

    public String substitute(String sText) {
        return substitute(sText, new HashSet<String>());
    }

    private String substitute(String sText, Set<String> sExpanding) {
        Matcher m = VARIABLE.matcher(sText);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String sName = m.group(1);
            String sValue = "";
            // a variable whose value names itself is expanded only once
            if (sExpanding.add(sName)) {
                sValue = substitute(lookup(sName), sExpanding);
                sExpanding.remove(sName);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(sValue));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private String lookup(String sName) {
        String sValue;
        synchronized (mVariables) {
            sValue = mVariables.get(sName);
        }
        if (sValue == null && sName.startsWith("prop.")) {
            sValue = System.getProperty(sName.substring("prop.".length()));
        } else if (sValue == null && sName.startsWith("lax.nl.env.exact_case.")) {
            sValue = System.getenv(sName.substring("lax.nl.env.exact_case.".length()));
        } else if (sValue == null && sName.startsWith("lax.nl.env.")) {
            String sEnvName = sName.substring("lax.nl.env.".length());
            for (Map.Entry<String, String> e : System.getenv().entrySet()) {
                if (e.getKey().equalsIgnoreCase(sEnvName)) {
                    sValue = e.getValue();
                }
            }
        }
        return sValue == null ? "" : sValue;
    }

    /** The name may come with or without the surrounding $ signs. */
    public void setVariable(String sName, Object oValue) {
        String sBare = sName;
        if (sBare.startsWith("$") && sBare.endsWith("$") && sBare.length() > 1) {
            sBare = sBare.substring(1, sBare.length() - 1);
        }
        synchronized (mVariables) {
            mVariables.put(sBare, oValue == null ? "" : oValue.toString());
        }
    }

    public Object getService(Class<?> cService) {
        return cService.isInstance(this) ? this : null;
    }

    /** Looks the resource up on the class path, then as a file. */
    public URL getResource(String sName) {
        URL url = Thread.currentThread().getContextClassLoader().getResource(sName);
        File file = new File(sName);
        if (url == null && file.isFile()) {
            try {
                url = file.toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
        return url;
    }

    public void abortInstallation(int nExitCode) {
        System.out.println("Installation aborted with exit code " + nExitCode);
        printVariables();
        System.exit(nExitCode);
    }

    // GUIAccess

    public synchronized Frame getFrame() {
        if (frame == null) {
            frame = new Frame();
            frame.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
            frame.setLayout(new BorderLayout());
            btnNext = new Button("Next");
            btnNext.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CustomCodePanel panel = shownPanel;
                    if (panel != null && panel.okToContinue()) {
                        nextPressed.countDown();
                    }
                }
            });
            Panel pButtons = new Panel(new FlowLayout(FlowLayout.RIGHT));
            pButtons.add(btnNext);
            frame.add(pButtons, BorderLayout.SOUTH);
        }
        return frame;
    }

    public void setNextButtonEnabled(boolean bEnabled) {
        getFrame();
        btnNext.setEnabled(bEnabled);
    }

    // CustomError

    public void appendError(String sError, int nLevel) {
        vErrors.add(sError + " (level " + nLevel + ")");
    }

    public void setLogDescription(String sDescription) {
        sErrorDescription = sDescription;
    }

    public void log() {
        // This stub prints the description and the appended errors to standard output and then
        // clears both, so each log() call reports only the errors appended since the previous
        // call; the installer's CustomError.log() writes to the installation log instead.
        System.out.println("Error: " + sErrorDescription + ": " + vErrors);
        vErrors.clear();
        sErrorDescription = "";
    }

    // InstallerResources

    public long getRequiredDiskSpace() {
        String sBytes = substitute("$HOST_REQUIRED_DISK_SPACE$").trim();
        // The installer's InstallerResources works out the required disk space from what it
        // installs, but this stub only reads the HOST_REQUIRED_DISK_SPACE variable: an unset or
        // blank value gives 0, and a value that is not a whole number, such as "10 MB", makes
        // Long.parseLong throw NumberFormatException.
        return sBytes.length() == 0 ? 0 : Long.parseLong(sBytes);
    }

    public List<String> getInstallSets() {
        List<String> vSets = new ArrayList<String>();
        for (String sSet : substitute("$HOST_INSTALL_SETS$").split(",")) {
            if (sSet.trim().length() > 0) {
                vSets.add(sSet.trim());
            }
        }
        return vSets;
    }

    public void setChosenInstallSet(String sName) {
        setVariable("HOST_CHOSEN_INSTALL_SET", sName);
    }
}
