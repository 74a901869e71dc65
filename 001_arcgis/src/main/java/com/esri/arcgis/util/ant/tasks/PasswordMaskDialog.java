package com.esri.arcgis.util.ant.tasks;

import com.esri.arcgis.util.security.Cryptographer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordMaskDialog extends JFrame implements ActionListener{

	private static String OK = "ok";
	protected JLabel pwdTitle;
	protected JPasswordField passwordField;
	protected JButton okButton;
	protected JPanel contentPane;
	private boolean allowBlank;
	private boolean encryptPwd; // encrypt the password or not ?
	
	public PasswordMaskDialog(String title, String passwordLabel, String description, 
			boolean encryptPassword, boolean allowblank) {

		super(title); //title of the form

		allowBlank = allowblank;
		encryptPwd= encryptPassword;

		// Create the panel that holds the password field and the button.
		contentPane = new JPanel(new FlowLayout());
		contentPane.setBorder(BorderFactory.createEtchedBorder());
		
		JComponent textPanel = createTextPanel(passwordLabel, description);
		JComponent buttonPanel = createButtonPanel();
		
		contentPane.add(textPanel);
		contentPane.add(buttonPanel);
		
		contentPane.setOpaque(true); //content panes must be opaque
		
		getContentPane().setLayout( new BorderLayout());
		getContentPane().add( new JLabel("  " + description), BorderLayout.NORTH);
		getContentPane().add( contentPane, BorderLayout.CENTER);
		
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("classify.gif")));
		
		setLocation(400, 400);
		setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
		pack();
		show();
	}
	
	protected JComponent createButtonPanel(){
		JPanel p = new JPanel(new GridLayout(0,1));
		
		okButton = new JButton("OK");
		okButton.setActionCommand(OK);
		okButton.addActionListener(this);
		p.add(okButton);
		
		return p;
	}

	protected JComponent createTextPanel(String passwordLabel, String description){
		
		JPanel p = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		JLabel pwdTitle = new JLabel(passwordLabel);
		passwordField = new JPasswordField(10);
		passwordField.setEchoChar('*');
		passwordField.setActionCommand(OK);
		passwordField.addActionListener(this);
		
		
		p.add(pwdTitle);
		p.add(passwordField);
		
		return p;
	}

	public void actionPerformed(ActionEvent e) {

		char password[] = passwordField.getPassword();

		if (isPasswordCorrect(password)){
			
			PasswordMask.password = new String(password);
			
			//If encryption is needed to encrypt the password.
			if (encryptPwd){
				try {
					PasswordMask.password = encryptPassword(new String(password));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			
			dispose();
		
		}
	}

	/**
	 * Method for encrypting password
	 * 
	 * @param password
	 *            password to encrypt
	 * @return String encrypted text
	 * @throws Exception
	 */

	public String encryptPassword(String password) throws Exception {
		
		String result = "";
		try{
			Cryptographer cp = new Cryptographer();
			//if password is there just use it else there is no point in encrypting the empty stuff.
			if (password != null && password.length() > 0){
				
				result =  cp.encrypt(password);
			}else{
				result = password;
			}
		}catch(UnsupportedEncodingException ue){
			ue.printStackTrace();
		}
		return result;
	}

	private boolean isPasswordCorrect(char[] password) {
		
		boolean correct = true;
		
		/*
		 * At this point if the password cannot be blank - and char is 0 = fail
		 * otherwise it is success.
		 * 
		 */
		if (allowBlank)
			correct = true;
		else
			correct = (password.length <= 0 ) ? false : true ;

		return correct;
	}

	protected void resetFocus() {
		passwordField.requestFocusInWindow();
	}

	public static void main (String[] args){
		new PasswordMaskDialog(" ArcGIS ADF",
				"Password: ","Enter ArcGIS Server Password",true,true);
	}
}
