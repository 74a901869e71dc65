/*
 * Runs a Thinlet setup window that collects ArcGIS server credentials and web application
 * settings, then writes them as key=value lines to a properties file and ends the process. The
 * constructor parses the main dialog and calls checkJSF, which exits if the JSF jars property is
 * unresolved. checkConnection validates the credential fields, then connects on a worker thread,
 * stores the encrypted password and enables the OK button. writeProperties reads the fields that
 * checkConnection stored, together with the application fields, and calls System.exit(0) after a
 * successful write. The yes/no dialog's clickedButton sets overwriteApplication and can run
 * writeProperties again.
 */
package com.esri.arcgis.util.adf;

import com.esri.arcgis.interop.Cleaner;
import com.esri.arcgis.server.IServerConnection;
import com.esri.arcgis.server.ServerConnection;
import com.esri.arcgis.system.ServerInitializer;
import com.esri.arcgis.util.security.Cryptographer;
import com.esri.arcgis.util.theme.OrangeGradientTheme;
import com.esri.arcgis.util.theme.OrangeTheme;
import com.incors.plaf.kunststoff.KunststoffLookAndFeel;

import java.awt.Image;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

/**
 * ADFRuntime class provides the GUI to setup ADF for arcgis server
 */

public class ADFRuntime extends Thinlet
{
  /**
   * The main panel; errorDialog and yesnoDialog are parsed on first show and then reused, while
   * statusDialog is parsed in the constructor.
   */
  Object dialog;
  Object errorDialog;
  Object statusDialog;
  Object yesnoDialog;
  /**
   * The component that closeErrorDialog gives focus back to; only writeProperties sets it, when
   * the directory is missing.
   */
  Object focusowner;

  /**
   * These fields are filled by checkConnection and read later by writeProperties.
   */
  String gisserver = null;
  String domain = null;
  String username = null;
  String password = null;
  /**
   * Set only after a successful connect on the worker thread, and written as the password value.
   */
  String encryptedPassword = null;
  /**
   * When true, writeProperties accepts an existing application directory instead of asking.
   */
  boolean overwriteApplication = false;
  IServerConnection m_con = null;
  Object[] statusFlag = {new Boolean(false)};
  Object dispText = null;

  /**
   * Static so main can pass it to the frame after the constructor has loaded it.
   */
  static Image icon;

  public ADFRuntime(String dialogFile)
  {
    try
    {
      dialog = parse(dialogFile);
      add(dialog);
      setColors(0xeeeecc, 0x000000, 0xffffff, 0x999966, 0xb0b096, 0xededcb, 0xcccc99, 0xcc6600, 0xFFCC66);

      icon = getIcon("classify.gif");
      // Runs during construction, so an unresolved JSF property shows an error and exits before
      // the window is used.
      checkJSF();
      statusDialog = parse("statusDialog.xml");
    }
    catch (Exception exception)
    {
      // Failures are only printed, so the frame can still open with whatever was parsed.
      exception.printStackTrace();
    }
  }


  public static void main(String[] args)
  {
    // Set the look and feel
    try
    {
      // The look and feel is applied before the frame is built; openFile repeats this before its
      // chooser.
      UIManager.setLookAndFeel(new KunststoffLookAndFeel());
      new KunststoffLookAndFeel();
      KunststoffLookAndFeel.setCurrentTheme(new OrangeTheme());
      KunststoffLookAndFeel.setCurrentGradientTheme(new OrangeGradientTheme());
    }
    catch (Exception e)
    {
      System.err.println("Error loading  Look and Feel: " + e);
    }

    new FrameLauncher("ArcGIS Server Java ADF", new ADFRuntime("ADFRuntime.xml"),
                      400, 500).setIconImage(icon);
  }

  public boolean checkConnection() throws Exception
  {
    // isValid is a 1/0 flag and list collects every empty field, e.g. empty domain and password
    // give "[ Domain ]\n[ Password ]\n" in one error.
    int isValid = 1;
    String list = "";
    m_con = new ServerConnection();

    // The server, domain and user fields are trimmed; the password is kept as typed.
    gisserver = getString(find("txtGisserver"), "text").trim();
    domain = getString(find("txtDomain"), "text").trim();
    username = getString(find("txtUsername"), "text").trim();
    password = getString(find("txtPassword"), "text");

    //Check valid content of text fields
    //if server,domain OR username, password is empty show error dialog
    if (gisserver.length() == 0)
    {
      list = "[ GIS Server ]\n";
      isValid = 0;
    }
    if (domain.length() == 0)
    {
      list = list + "[ Domain ]\n";
      isValid = 0;
    }
    if (username.length() == 0)
    {
      list = list + "[ Username ]\n";
      isValid = 0;
    }

    if (password.length() == 0)
    {
      list = list + "[ Password ]\n";
      isValid = 0;
    }

    if (isValid == 0)
    {
      showErrorDialog("Please enter information for: \n" + list);
    }

    try
    {
      if (isValid == 0)
        return false;

      else
      {
        // The connect work runs off the calling thread, so the method returns true once validation
        // passes and the thread starts, not once connected.
        Runnable runnable = new Runnable ()
        {
          public void run ()
          {
            showStatusDialog("Connecting");
            boolean connected = false;

            try
            {
              // The server is initialized with the credentials before connect is called.
              new ServerInitializer().initializeServer(domain, username, password);
              m_con.connect(gisserver);
              //use encryption to secure password
              Cryptographer cryp = new Cryptographer();
              // Reached only if connect did not throw, so encryptedPassword is set only for a
              // working connection.
              encryptedPassword = cryp.encrypt(password);
              connected = true;
            }
            catch (Exception e)
            {
              // Removed here so the error dialog is visible; it is removed again after the pause.
              remove(statusDialog);
              System.out.println(e.getMessage());
              // The message picks the text: access denied points at credentials, a message equal
              // to the server name means the server was not found, anything else is generic.
              if ("AutomationException: Access is denied.".equalsIgnoreCase(e.getMessage()))
                showErrorDialog("Incorrect domain [or] username [or] password. \n\n" + e.getMessage());
              else if (gisserver.equalsIgnoreCase(e.getMessage()))
                showErrorDialog("Could not find GIS server - " + gisserver + ". \n\n" + e.getMessage());
              else
                showErrorDialog("Check your configuration.\n" + e.getMessage());
            }
            //add a wait period to read text from status dialog
            try
            {
              // A 450 ms pause keeps the status text readable.
              Thread.sleep(450);
            }
            catch (InterruptedException e)
            {
            }
            //close status dialog
            remove(statusDialog);
            // The OK button is enabled only after a successful connection.
            setBoolean(find("btnOk"), "enabled", connected);
            // Runs after every attempt, success or failure.
            Cleaner.reset();

          }

        };

        Thread thread = new Thread(runnable);
        thread.start();
      }

      return true;
    }
    catch (Exception exception)
    {
      return false;
    }
  }

  public void showErrorDialog(String message)
  {
    try
    {
      // Parsed on first use; later calls re-add the same instance with new text.
      if (errorDialog == null)
        errorDialog = parse("errorDialog.xml");
      getToolkit().beep();
      add(errorDialog);
      setString(find("txtaError"), "text", message);
    }
    catch (Exception exception){exception.printStackTrace();}
  }


  public void showStatusDialog(String message)
  {
    try
    {
      if (statusDialog == null)
        statusDialog = parse("statusDialog.xml");
      // The message argument is not shown; the dialog keeps its own text.
      add(statusDialog);

    }
    catch (Exception exception){exception.printStackTrace();}
  }

  public void showYesnoDialog(String message)
  {
    try
    {
      if (yesnoDialog == null)
        yesnoDialog = parse("yesnoDialog.xml");
      add(yesnoDialog);
      setString(find("txtaInfo"), "text", message);

    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }


  public void writeProperties()
  {
    int isValid = 1;
    String list = "";
    FileOutputStream fileStream = null;

    try
    {
      // Relative to the working directory; opening it here truncates any existing file before any
      // field is checked.
      File file = new File("_temp_agsant.properties");
      fileStream = new FileOutputStream(file);
      DataOutputStream dos = new DataOutputStream(fileStream);

      //getting the values of the widgets

      String applicationName = getString(find("txtApplicationName"), "text").trim();
      String applicationDir = getString(find("txtApplicationDir"), "text").trim();
      // Backslashes become slashes, e.g. C:\apps gives C:/apps, so the "/" joins below work and
      // the value carries no properties escape characters.
      applicationDir = applicationDir.replace('\\', '/');
      if (applicationName!=null && applicationName.length() == 0)
      {
        list = "[ Application Name ]\n";
        isValid = 0;
      }


      if (applicationDir != null)
      {
        // An empty name or directory produces one error listing the missing fields.
        if (applicationDir.length() == 0 || isValid == 0)
        {
          list = list + (applicationDir.length() == 0 ? "[ Application Dir ]\n" : "");
          showErrorDialog("Please enter information for:\n " + list);
          isValid = 0;
        }
        else
        {
          if (directoryCheck(applicationDir))
          {
            // An existing application directory needs confirmation; the yes/no dialog's Yes button
            // sets overwriteApplication and calls this method again.
            if(directoryCheck(applicationDir+"/"+applicationName))
            {
              if(!overwriteApplication)
              {
                showYesnoDialog("Application with this name already exist.\nDo you want to overwrite? ");
                isValid = 0;
              }
              else
                isValid = 1;
            }


          }
          else
          {
            showErrorDialog("Directory does not exist");
            Object txtAppDir = find("txtApplicationDir");

            // Selecting from 0 to the text length highlights the whole path, and storing the field
            // lets closeErrorDialog return focus to it.
            setInteger(txtAppDir, "start", 0);

            int w = getString(txtAppDir, "text").length();
            setInteger(txtAppDir, "end", w);

            setFocusowner(txtAppDir);
            isValid = 0;
          }
        }
      }


      String rolename = getString(find("txtRole"), "text").trim();
      String auth_method = getString(getSelectedItem(find("cmbAuthMethod")), "name").trim();

      // Role name and authentication go together: a role with "none", or no role with any other
      // method, is rejected.
      if (isValid != 0 && ((rolename.length() > 0 && auth_method.equalsIgnoreCase("none")) ||
          (rolename.length() == 0 && !auth_method.equalsIgnoreCase("none"))))
      {
        showErrorDialog("If you choose to secure this web application, " +
                        "please provide role name and select an authentication method");
        isValid = 0;
        return;

      }

      if (isValid != 0)
      {
        // The gisserver line is left out when the server name is empty.
        if (!gisserver.equalsIgnoreCase(""))
          dos.writeBytes("gisserver=" + gisserver + "\n");
        // writeBytes keeps only the low eight bits of each char, so typed values go through escape.
        dos.writeBytes(escape("domain=" + domain + "\n"));
        dos.writeBytes(escape("username=" + username + "\n"));
        // Written without escape, as the encrypted value is used as returned.
        dos.writeBytes("password=" + encryptedPassword + "\n" + "encrypted=true" + "\n");

        dos.writeBytes(escape("application.name=" + applicationName + "\n"));
        dos.writeBytes(escape("application.dir=" + applicationDir + "\n"));
        dos.writeBytes(escape("role.name=" + rolename + "\n"));
        dos.writeBytes("auth.method=" + auth_method + "\n");
        // DataOutputStream writes straight to the unbuffered FileOutputStream, so every line is in
        // the file when System.exit stops the JVM without running the finally block.
        System.exit(0);

      }

    }
    catch (Exception exception)
    {
      showErrorDialog("Could not write the properties.\n\n" + exception.getMessage());
    }
    finally
    {
      try
      {
        if (fileStream != null)
          fileStream.close();
      }
      catch (Exception exception){}
    }

  }


  /**
   * Returns a properties file line with each char above 0xff as a \\uXXXX escape, which reads
   * back as that char; writeBytes keeps the other chars. Also used by ADFSamples and ADFTemplates.
   */
  static String escape(String line)
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < line.length(); i++)
    {
      char c = line.charAt(i);
      if (c > 0xff)
        buf.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
      else
        buf.append(c);
    }
    return buf.toString();
  }


  public boolean directoryCheck(String dirStr)
  {
    File file = new File(dirStr);
    // An existing plain file with that name gives false.
    if (file.exists() && file.isDirectory())
      return true;
    else
      return false;

  }


  /**
   * This method checks if a valid JSF jars are set.
   */

  public void checkJSF()
  {
    try
    {
      // An unsubstituted "${jsf.jars}" value means the jars were not configured; if the property
      // is absent, the null result throws and the catch returns without any check.
      if (System.getProperty("jsf.jars").equalsIgnoreCase("${jsf.jars}"))
      {
        this.showErrorDialog("Could not locate Java Server Faces (JSF) libraries. \n\nRefer to the \"Post Installation\""
            + " section of the readme file for more information on obtaining the JSF libraries.");
        this.closeDialog();
      }
    }
    catch(Exception e)
    {
      return;
    }
  }

  //called when a button is clicked in a dialog
  public void clickedButton(String name)
  {
    // Yes re-runs writeProperties, which exits on success; No only clears the flag, and either way
    // the dialog is removed.
    if (name.equalsIgnoreCase("btnYes"))
    {
      overwriteApplication = true;
      writeProperties();
    }
    else if (name.equalsIgnoreCase("btnNo"))
    {
      overwriteApplication = false;
    }

    remove(yesnoDialog);

  }

  public void setFocusowner(Object component)
  {
    focusowner = component;
  }

  public Object getFocusowner()
  {
    return focusowner;
  }

  public void closeDialog()
  {
    System.exit(-1);
  }
  public void closeErrorDialog()
  {
    remove(errorDialog);
    // Focus goes to the component saved by setFocusowner, which may still be null.
    requestFocus(getFocusowner());
  }
  public void disableWidget(Object widget)
  {
    setBoolean(widget, "enabled", false);
  }

  public void openFile()
  {
     try
    {
      UIManager.setLookAndFeel(new KunststoffLookAndFeel());
      new KunststoffLookAndFeel();
      KunststoffLookAndFeel.setCurrentTheme(new OrangeTheme());
      KunststoffLookAndFeel.setCurrentGradientTheme(new OrangeGradientTheme());
    }
    catch (Exception e)
    {
      System.err.println("Error loading  Look and Feel: " + e);
    }

    // Starts in the working directory and allows only directories; an approved choice fills the
    // application directory field.
    JFileChooser fc = new JFileChooser(".");
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = 0;
    returnVal = fc.showOpenDialog(this);


    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      String filePath = fc.getSelectedFile().getPath();
      setString(find("txtApplicationDir"), "text", filePath);
    }
  }

}
