/*
 * Builds an installer panel that shows a license agreement and makes the user choose accept or
 * reject before the Next button is enabled. The installer calls setupUI first, which reads the
 * installer locale and the stored acceptance variable; setupGUI then builds the header, the
 * scrollable agreement text loaded from a locale-named resource, the two radio buttons and a
 * button that opens the agreement translations. panelIsDisplayed sets Next from the stored choice,
 * itemStateChanged toggles Next and offers to quit on reject, and okToContinue writes the choice
 * back to the installer variable. setupGUI reads the static sLang and the frame f, so it depends
 * on setupUI having run first.
 */
package com.esri.ia;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicenseAgreementPanel extends CustomCodePanel implements ItemListener, MouseListener, KeyListener {

	/**
	 * Static, so every instance shares it; it holds the installer locale code only after setupUI
	 * has run.
	 */
	private static String sLang = "";
	
	/**
	 * These constants are filled in during class initialization, so a missing bundle or key makes
	 * ResourceBundle throw and the class fails to load.
	 */
	private static final String m_sTitle = getResourceBundleString("MASTER_AGREEMENT");
	
	private static final String	m_sLabel = getResourceBundleString("YOU_MUST_AGREE_WITH_THE_MASTER_AGREEMENT_BELOW_TO_PROCEED.");
	private static final String	m_sButtonText = getResourceBundleString("AGREEMENT_PDFS_ALL_LANGUAGES");
	/**
	 * The web page that viewLicenseButtonPressed probes and then opens in a browser.
	 */
	private static final String m_sLinkValue = "http://www.vendor.example/legal/licensing-translations";

	private static final String	m_sAcceptText = getResourceBundleString("I_ACCEPT_THE_MASTER_AGREEMENT");
	private static final String	m_sRejectText = getResourceBundleString("I_DO_NOT_ACCEPT_THE_MASTER_AGREEMENT");
	private static final String	m_sWarning = getResourceBundleString("IF_YOU_DO_NOT_ACCEPT_THE_TERMS_OF_THE_MASTER_AGREEMENT_YOU_WILL_NOT_BE_ALLOWED_TO_CONTINUE_WITH_THIS_INSTALLATION.");

	/**
	 * Joined with the suffix, this gives "EULA.txt" for English, or "EULA_<locale>.txt" otherwise;
	 * for example, sLang "fr" gives "EULA_fr.txt".
	 */
	private static final String	m_sLicenseFileNamePrefix = "EULA";
	private static final String m_sLicenseFileNameSuffix = ".txt";

	/** Instance variables **/
	private JRadioButton  btnReject;
	private JRadioButton btnAccept;
	/**
	 * Defaults to reject selected. setupUI flips both flags when the installer variable says
	 * "true". itemStateChanged never updates them, so they keep the value from the last setupUI.
	 */
	private boolean bBtnRejectValue = true;
	private boolean bBtnAcceptValue = false;	
	private JButton bViewButton; 
	/** Pointers to installer data **/
	private boolean isSetup;
	private CustomCodePanelProxy ccpp;
	private GUIAccess gui;
	private Frame f;
	/**
	 * ResourceBundle.getBundle with no locale argument uses the JVM default locale, not sLang, so
	 * labels follow the JVM locale while the agreement file follows the installer locale.
	 */
	private static String getResourceBundleString(String sBundle, String sStringName) {
		String returnString = ResourceBundle.getBundle(sBundle).getString(sStringName);
	    try {
	        return new String(returnString.getBytes("UTF-8"), "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        throw new RuntimeException("Encoding not supported", e);
	    }
	}
	/**
	 * Every label in this class is looked up through this single bundle base name.
	 */
	private static String getResourceBundleString(String sStringName) {
		return getResourceBundleString("res/ESRI-L10N-LA", sStringName);
	}	

	/**
	 * The installer may call this again when the panel is revisited. isSetup makes it call
	 * removeAll first so the components are not added twice. sLang and f must be set before
	 * setupGUI, because the file name, the font checks and all font sizes depend on them.
	 */
	public final boolean setupUI(CustomCodePanelProxy ip) {
		this.ccpp = ip;
		System.out.println("[LicenseAgreementPanel][setupUI] setupUI() called");
		System.out.println("[LicenseAgreementPanel][setupUI] Java running in language: " + Locale.getDefault().getLanguage());
	    System.out.println("[LicenseAgreementPanel][setupUI] Java running in locale: " + Locale.getDefault().toString());
		
		/** Initialize language **/
		sLang = ccpp.substitute("$INSTALLER_LOCALE$");
	    System.out.println("[LicenseAgreementPanel][setupUI] $INSTALLER_LOCALE$ from IA: " + sLang);
	    /** End of language initialization (further down for resource strings) **/	  
			
		if (isSetup) this.removeAll();
		// The GUI service supplies the frame whose font sets every size, and it also controls the
		// Next button.
		gui = (GUIAccess)ip.getService(GUIAccess.class);
		this.f = gui.getFrame();

		/** GET SETTING FOR 'I ACCEPT' RADIO BUTTON **/
		if (ip.substitute("$ZC_LICENSEAGREEMENT_OK$").equalsIgnoreCase("true")) {
			bBtnRejectValue = false;
			bBtnAcceptValue = true;
		}
		/** DO THE UI SETUP WORK **/
		setupGUI();

		/** LOCALE INITIALIZATION CONTINUED... **/
		this.applyComponentOrientation(ComponentOrientation.getOrientation(new Locale(sLang)));
		/** END OF LOCALE INITIALIZATION **/
		
		isSetup = true;
		return true;
	}

	/**
	 * Reads the flag rather than the button, so Next reflects the state as of the last setupUI.
	 */
	public final void panelIsDisplayed() {
		/** ENABLE OR DISABLE THE NEXT BUTTON BASED ON CURRENT SETTING OF 'I ACCEPT' RADIO BUTTON **/
		gui.setNextButtonEnabled(bBtnAcceptValue);
	}

	/**
	 * Always returns true, so this panel never blocks leaving it. The "true"/"false" string it
	 * stores is what setupUI reads on a later visit. btnAccept must already exist, so setupGUI has
	 * to have run.
	 */
	public final boolean okToContinue() {
		/** SET INSTALLER VARIABLE BASED ON CURRENT SETTING OF 'I ACCEPT' RADIO BUTTON **/
		if (btnAccept.isSelected()) {
			ccpp.setVariable("$ZC_LICENSEAGREEMENT_OK$","true");
		} else {
			ccpp.setVariable("$ZC_LICENSEAGREEMENT_OK$","false");
		}
		return true;
	}

	public final String getTitle() {
		return m_sTitle;
	}

	/** setupGUI --> Main function called to build the dialog itself **/
	public final void setupGUI() {
		
		/** MAIN DIALOG LAYOUT; [Text Area [license text]] [btnReject or btnAccept] [bViewButton]  **/
		this.setLayout(new GridBagLayout());
		/** BOLD HEADER **/
		JTextArea txtLabel = new JTextArea(m_sLabel);
		// Uses the same family and size as the frame font, only bold.
		txtLabel.setFont(new Font(f.getFont().getName(), Font.BOLD, f.getFont().getSize()));
		txtLabel.setLineWrap(true);
		txtLabel.setWrapStyleWord(true);
		txtLabel.setEditable(false);
		txtLabel.setFocusable(false);
		txtLabel.setBackground(new Color(255,255,255));
		txtLabel.setRows(2);
		txtLabel.setColumns(30);
		// Row 0 spans both columns and takes all the extra width. The -2 top inset pulls it up by
		// two pixels.
		this.add(txtLabel, new GridBagConstraints(0, 0, 2, 1, 1.0,0.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(-2,2,0,0), 0, 0));
		
		/** MASTER AGREEMENT TEXT **/
		String sLicenseFile = m_sLicenseFileNamePrefix+ m_sLicenseFileNameSuffix; // default to english
		// The comparison is exact, so a value such as "en_US" is not treated as English and looks
		// for "EULA_en_US.txt".
		if (!"en".equals(sLang)) sLicenseFile = m_sLicenseFileNamePrefix +"_" + sLang + m_sLicenseFileNameSuffix; // otherwise try to find the localized version
		URL urlLicenseFile = ccpp.getResource(sLicenseFile);
		String sLicenseText;
		// If the resource is missing, a localized message is shown in the text box instead,
		// pointing the user to the view button.
		if (urlLicenseFile == null) { // no license file found, post a message to that effect
			sLicenseText = getResourceBundleString("COULD_NOT_LOCATE_AGREEMENT_FILE.TO_VIEW_THE_MASTER_AGREEMENT,_CLICK_AGREEMENT_PDFS_ALL_LANGUAGES.");
		} else { // read the contents of the file into the box
			sLicenseText = getContents(urlLicenseFile);
		}
		JTextArea txtLicense = new JTextArea(sLicenseText);
		// adjust the size of the agreement text font to two steps smaller than OS default
		txtLicense.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()-2));
		txtLicense.setLineWrap(true);
		txtLicense.setWrapStyleWord(true);
		txtLicense.setEditable(false);
		// The area is enabled and focusable but not editable, so the user can scroll with the
		// keyboard. The disabled text color matches the normal color so the text never looks
		// greyed out.
		txtLicense.setEnabled(true);
		txtLicense.setFocusable(true);
		txtLicense.setDisabledTextColor(txtLicense.getForeground());
		txtLicense.setBackground(new Color(255,255,255));
		
		JScrollPane scrollPane = new JScrollPane(txtLicense, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Puts the caret at the start, so the scroll pane opens at the first line of the
		// agreement.
		txtLicense.setCaretPosition(0);
		// Row 1 gets both weights of 1.0, so it takes all the spare space. The ipad of 200 adds
		// 200 pixels to its minimum width and height.
		add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,0,0,0), 200, 200));

		btnReject = new JRadioButton(m_sRejectText);
		btnReject.setBackground(new Color(255,255,255));
		btnReject.setSelected(bBtnRejectValue);
		btnReject.setFocusable(true);
		// adjust the size of the radio button font to two steps smaller than OS default
		btnReject.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()-2));
		// Only the exact codes "ja" and "zh_CN" get the smaller reduction. For a frame font of 12,
		// these get 11 and every other locale gets 10.
		if ("ja".equals(sLang)||"zh_CN".equals(sLang)) {
			//for asian languages, use only one size smaller than OS default
			btnReject.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()-1));
		}
		// The listener is added after setSelected, so the initial selection made here does not pop
		// up the reject warning.
		btnReject.addItemListener(this);
		// Reject sits in row 2 across both columns. Accept sits in row 3, column 0. The view
		// button takes column 1 over rows 2–3.
		this.add(btnReject, new GridBagConstraints(0, 2, 2, 1, 0,0,GridBagConstraints.LINE_START, GridBagConstraints.VERTICAL, new Insets(5,0,-2,-5), 0, 0));

		btnAccept = new JRadioButton(m_sAcceptText);
		btnAccept.setBackground(new Color(255,255,255));
		btnAccept.setSelected(bBtnAcceptValue);
		btnAccept.setFocusable(true);
		// adjust the size of the radio button font to two steps smaller than OS default
		btnAccept.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()-2));
		if ("ja".equals(sLang)||"zh_CN".equals(sLang)) {
			//for asian languages, use only one size smaller than OS default
			btnAccept.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()-1));
		}
		btnAccept.addItemListener(this);
		this.add(btnAccept, new GridBagConstraints(0, 3, 1, 1, 0,0,GridBagConstraints.LINE_START, GridBagConstraints.VERTICAL, new Insets(-2,0,-2,-5), 0, 0));

		// The group makes the two choices exclusive. Selecting one fires a deselect event on the
		// other, which itemStateChanged ignores because it only acts on the selected state.
		ButtonGroup grp = new ButtonGroup();
		grp.add(btnReject);
		grp.add(btnAccept);
		
        // The button is activated through mouse and key listeners rather than an ActionListener,
        // so keyPressed and mouseClicked both route to viewLicenseButtonPressed.
        bViewButton = new JButton(m_sButtonText);
        bViewButton.addMouseListener(this);
        bViewButton.addKeyListener(this);
        bViewButton.setSize(110,32);
        bViewButton.setFocusable(true);
		String sLengthOfTextA, sLengthOfTextR;
		sLengthOfTextA = m_sAcceptText+m_sButtonText;
		sLengthOfTextR = m_sRejectText+m_sButtonText;
		System.out.println("[LicenseAgreementPanel][setupGUI] Accept + Button text = " + sLengthOfTextA.length() + " characters.");
		System.out.println("[LicenseAgreementPanel][setupGUI] Reject + Button text = " + sLengthOfTextR.length() + " characters.");
		
		// shrink the button font as the combined radio button and button text grows longer
		if (sLengthOfTextA.length() > 65 || sLengthOfTextR.length() > 65) {
			bViewButton.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()-3));
			System.out.println("[LicenseAgreementPanel][setupGUI] Set button font size adjustment to -3");
		} else if (sLengthOfTextA.length() > 60 || sLengthOfTextR.length() > 60) {
			bViewButton.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()-2));
			System.out.println("[LicenseAgreementPanel][setupGUI] Set button font size adjustment to -2");
		} else if (sLengthOfTextA.length() > 55 || sLengthOfTextR.length() > 55) {
			bViewButton.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()-1));
			System.out.println("[LicenseAgreementPanel][setupGUI] Set button font size adjustment to -1");
		} else {//the OS default is okay 
			bViewButton.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
			System.out.println("[LicenseAgreementPanel][setupGUI] Set button font size adjustment to 0");
		}
		this.add(bViewButton, new GridBagConstraints(1, 2, 1, 2, 0,0,GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5,0,0,2), 0, 0));        
	}

	/***
	 * Handlers for radio button selections
	 ***/
	public final void itemStateChanged(ItemEvent e) {
		// Both radio buttons report here, and the event source decides which branch runs.
		Object obj = e.getSource();
		// Selecting reject disables Next and shows a modal warning whose show() blocks until it
		// closes. Only a result of 2, the Quit button, aborts with code 0. Resume or any other
		// close leaves reject selected and Next disabled.
		if (obj.equals(btnReject)) {
			if (((JRadioButton)obj).isSelected()) {
				gui.setNextButtonEnabled(false);
				String sMsg = m_sWarning;
				ZGStandardDialog zgDialog = 
					new ZGStandardDialog(f, getResourceBundleString("WARNING"), sMsg);					   
				zgDialog.setTitle(getResourceBundleString("MASTER_AGREEMENT_WARNING"));
				zgDialog.setDefaultButtonLabel(getResourceBundleString("RESUME"));
				zgDialog.setCancelButtonVisible(true);
				zgDialog.setCancelButtonLabel(getResourceBundleString("QUIT"));
				zgDialog.setModal(true);
				zgDialog.show();
				int nButton = zgDialog.getLastButtonPressed();
				// second button is "Quit"
				if (nButton == 2) {
					ccpp.abortInstallation(0);
				}
			}
		} else if (obj.equals(btnAccept)) {
			// Selecting accept re-enables Next immediately, with no dialog.
			if (((JRadioButton)obj).isSelected()) {
				gui.setNextButtonEnabled(true);
			}
		}
	}
	
	public final void keyReleased(KeyEvent e) {
	}
	public final void keyTyped(KeyEvent e) {
	}
	/**
	 * Every key except Shift opens the agreement, so pressing Space or Enter on the focused button
	 * works like a click. Shift is excluded so that it alone does not open anything.
	 */
	public final void keyPressed(KeyEvent e) {
		System.out.println("[LicenseAgreementPanel][keyPressed] e.getKeyCode="+String.valueOf(e.getKeyCode()));
		System.out.println("[LicenseAgreementPanel][keyPressed] VK_SHIFT="+String.valueOf(KeyEvent.VK_SHIFT));
		if (e.getKeyCode() != KeyEvent.VK_SHIFT) viewLicenseButtonPressed(e);
		else System.out.println("[LicenseAgreementPanel][keyPressed] VK_SHIFT detected, no viewLicenseButtonPressed");
	}
	/**
	 * Every completed click on the button opens the agreement.
	 */
	public final void mouseClicked(MouseEvent e) {
		System.out.println("[LicenseAgreementPanel][mouseClicked]");
		viewLicenseButtonPressed(e);
	}
	public void mouseExited(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
	}
	public void mousePressed(MouseEvent e) {
	}
	
	/**
	 * Does nothing unless the source is the view button. It first sends a HEAD request with
	 * 30-second connect and read timeouts. Only 200, 301 and 302 count as reachable, and any
	 * exception, including a timeout, counts as unreachable. If the page is reachable, it opens a
	 * browser. Otherwise it tries to open a local PDF copy instead.
	 */
	public final void viewLicenseButtonPressed(InputEvent e) {
		System.out.println("[LicenseAgreementPanel][viewLicenseButtonPressed] Start");
		System.out.println("[LicenseAgreementPanel][viewLicenseButtonPressed] " + e.getSource().toString());
		System.out.println("[LicenseAgreementPanel][viewLicenseButtonPressed] " + e.getSource().getClass());
		if (e.getSource().equals(bViewButton)) {
			Boolean bLicenseLinkReachable = false;
			try { 
				/** SANITY CHECK; WILL BROWSER BE ABLE TO ACCESS URL? **/
				URL urlLicenseLink = new URL(m_sLinkValue);
				HttpURLConnection urlcLicenseLink = (HttpURLConnection) urlLicenseLink.openConnection(); 
				urlcLicenseLink.setRequestMethod("HEAD"); 
				urlcLicenseLink.setConnectTimeout(30000); 
				//set the timeout period
				urlcLicenseLink.setReadTimeout(30000); 
				//reading times out after 30 seconds. 
				if ((urlcLicenseLink.getResponseCode() == HttpURLConnection.HTTP_OK)
					|| (urlcLicenseLink.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM)
					|| (urlcLicenseLink.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)) { 
					bLicenseLinkReachable = true; 
				} else { 
					System.out.println("[LicenseAgreementPanel][viewLicenseButtonPressed] Vendor master agreement URL not reachable."); 
				}
			} catch (Exception ex) {
				System.out.println("[LicenseAgreementPanel][viewLicenseButtonPressed] Unable to establish a network connection."); 
			}
			if (bLicenseLinkReachable) {
				try {
					System.out.println("[LicenseAgreementPanel][viewLicenseButtonPressed] Trying to start browser");
					// On Mac, osascript opens the link. Elsewhere, Desktop.browse is used when
					// supported, and MyBrowserLauncher is the last resort. Any IOException from
					// these shows the localized can't-open-browser message.
					if(isMacPlatform()) {
						System.out.println("Attempting Mac launch..."); 
						String[] args = new String[] { "osascript", "-e",
				                "open location \""+m_sLinkValue+"\"" };
				        // exec starts the process without waiting for it, so only a failure to
				        // start surfaces as an IOException.
				        Runtime.getRuntime().exec(args);
					} else if(Desktop.isDesktopSupported()) { 
						try {
							System.out.println("Attempting Desktop.browse()..."); 
							Desktop.getDesktop().browse(new URI(m_sLinkValue));
						} catch (URISyntaxException urisex) {
							getOkWindow(getResourceBundleString("THE_SETUP_IS_UNABLE_TO_OPEN_YOUR_BROWSER._PLEASE_OPEN_YOUR_BROWSER_MANUALLY_TOhttp://www.esri.com/legal/licensing-translations"));
						}
					} else {
						System.out.println("Attempting MyBrowserLauncher.openURL()..."); 
						// open browser for all other OS with static method
						this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
						MyBrowserLauncher.openURL(m_sLinkValue);
						this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				} catch (IOException ioe) {
					getOkWindow(getResourceBundleString("THE_SETUP_IS_UNABLE_TO_OPEN_YOUR_BROWSER._PLEASE_OPEN_YOUR_BROWSER_MANUALLY_TOhttp://www.esri.com/legal/licensing-translations"));
				}
			} else {
				// The default local copy is Documentation/EULA.pdf under the installer's CD_ROOT
				// variable.
				String sLocalLicenseFileName = ccpp.substitute("$lax.nl.env.exact_case.CD_ROOT$")+"/Documentation/EULA.pdf";				
				if(isMacPlatform()) {
					// On Mac the class path is split on ':', and the parent of each directory
					// entry is checked for EULA.pdf. The first match replaces the default path.
					String[] aClassPath = ccpp.substitute("$prop.java.class.path$").split(":");
					for(String aPath:aClassPath)
					{
						File tmpDir = new File(aPath);
						if(tmpDir.isDirectory())
						{
							File tmpFile = new File(tmpDir.getAbsolutePath() + "/../EULA.pdf");
							if(tmpFile.exists())
							{
								System.out.println("The EULA file is found");
								sLocalLicenseFileName = tmpFile.getAbsolutePath();
								break;
							}
						}
					}
				}
				// Without Desktop support nothing opens. A missing file is only logged; the user
				// sees a dialog only when open throws an IOException.
				if(Desktop.isDesktopSupported()) { 
					try {
						System.out.println("[LicenseAgreementPanel][viewLicenseButtonPressed] Trying to open local license file...");
						File fLocalLicenseFile = new File(sLocalLicenseFileName);
						if (!fLocalLicenseFile.exists()) {
							System.out.println("[LicenseAgreementPanel][viewLicenseButtonPressed]  Failed to open "+ sLocalLicenseFileName);
						} else {
							Desktop.getDesktop().open(fLocalLicenseFile);
						}
					} catch (IOException ex) {
						getOkWindow("Could not open "+ sLocalLicenseFileName);
					}
				}
			}
		}
		System.out.println("[LicenseAgreementPanel][viewLicenseButtonPressed] Finish");
	}

	/***
	 * Helper functions for platform detection, message dialogs and
	 * reading the license text
	 ***/
	
	public static boolean isMacPlatform() 
	{
		// Mac is detected by the "Mac" prefix, as in "Mac OS X". A missing property gives false.
		String os = System.getProperty("os.name");
	    System.out.println("OS name is : "+ os);
		return 	os != null && os.startsWith("Mac");
	}

	/**
	 * Shows a modal, single-button message whose text goes in the dialog's first string argument
	 * with an empty second one. show() blocks until the user closes it, and the dialog is disposed
	 * when button 1 was the last pressed.
	 */
	public final void getOkWindow(String message) {
		ZGStandardDialog zgDialog = new ZGStandardDialog(f, message, "");
		zgDialog.setTitle(getResourceBundleString("SYSTEM_MESSAGE"));//SYSTEM MESSAGE
		zgDialog.setDefaultButtonLabel(getResourceBundleString("OK"));
		zgDialog.setModal(true);
		zgDialog.show();
		int sel = zgDialog.getLastButtonPressed();
		if (sel == 1) zgDialog.dispose();		
	}
  
	/**
	 * The file is read as UTF-8 on Mac and on other platforms alike. Each line,
	 * including the last, is followed by the platform line separator. On a read error, the stack
	 * trace is printed and whatever was read so far is returned, which may be an empty string.
	 */
	public static String getContents(URL sourceURL){
		// Collects the text line by line. If reading stops early, the partial content is still
		// returned.
		StringBuffer contents = new StringBuffer();
		BufferedReader input = null;
		try {
			if(isMacPlatform())
				input = new BufferedReader(new InputStreamReader(sourceURL.openStream(),"UTF-8"));
			else
				input = new BufferedReader(new InputStreamReader(sourceURL.openStream(),"UTF-8"));
			String line = null; //not declared within while loop
			while (( line = input.readLine()) != null) {   
				contents.append(line);
				// Each readLine result loses its original ending, and the platform separator is
				// appended instead, for example "\r\n" on Windows, so the shown text uses the
				// local line ending.
				contents.append(System.getProperty("line.separator"));
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex){
			ex.printStackTrace();
		} finally {
			try {
				// Closes the stream even after a read failure. A failure while closing is only
				// printed.
				if (input != null) input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return contents.toString();
	}
}
