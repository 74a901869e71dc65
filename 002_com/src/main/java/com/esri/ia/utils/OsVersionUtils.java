/*
 * Reports the operating system version and checks it against a fixed list of supported releases.
 * On Solaris, HP-UX and AIX the version is os.version as given. On Linux, the text of /etc/issue
 * is fetched once through MiscUtils.runCommand and cached; it first decides the flavour and is
 * then parsed into labels such as "RHEL-AS4" or "SUSE-ES10". isValidOSVersion matches that label
 * per platform, and getLinuxArch separately maps "uname -m" to "32bit" or "64bit".
 */
package com.esri.ia.utils;

public class OsVersionUtils 
{
  /**
   * sLinuxFlavor fills this cache, and both version parsers read it directly, so they rely on
   * sLinuxFlavor having run first. An empty result leaves the cache empty, so the command runs
   * again on the next call.
   */
  private static String sEtcIssue = "";
  
  public static String getOsVersion() 
  {
    // Unlike MiscUtils.getPlatform, os.name is compared raw here, so a name such as "Windows 10"
    // or "Mac OS X" falls through to "Unknown".
    String sOsName = System.getProperty("os.name");

    String sOsVersion = "Unknown";

    if(sOsName.equalsIgnoreCase("Solaris") || sOsName.equalsIgnoreCase("SunOS") || sOsName.equalsIgnoreCase("HPUX") || sOsName.equalsIgnoreCase("HP-UX") || sOsName.equalsIgnoreCase("AIX")) 
    {
        // Just pass raw value to sOsVersion and handle specifics in isValidOSVersion.
        
        sOsVersion = System.getProperty("os.version");
    } 
    else if (sOsName.equalsIgnoreCase("Linux")) 
    {
        // sLinuxFlavor may run twice here, but the cache means the command runs only once.
        if (sLinuxFlavor().equalsIgnoreCase("RedHat"))
        {
            sOsVersion = sLinuxVersionRedHat();
        } 
        else if (sLinuxFlavor().equalsIgnoreCase("SUSE")) 
        {
            sOsVersion = sLinuxVersionSUSE();
        }
    }

    return sOsVersion;
  }

  public static boolean isValidOSVersion() 
  {
    String sOsName = System.getProperty("os.name");
    String sOsVersion = getOsVersion();

    // Any pairing outside these lists, including Linux flavours other than Red Hat and SUSE, falls
    // through to false.
    if(sOsName.equalsIgnoreCase("Solaris") || sOsName.equalsIgnoreCase("SunOS"))
    {
        if(sOsVersion.equalsIgnoreCase("5.9") || sOsVersion.equalsIgnoreCase("5.10")) 
        {
            return true;
        }
    } 
    else if(sOsName.equalsIgnoreCase("HPUX") || sOsName.equalsIgnoreCase("HP-UX")) 
    {
        if(sOsVersion.equalsIgnoreCase("B11.11")) 
        {
            return true;
        }
    } 
    else if(sOsName.equalsIgnoreCase("AIX")) 
    {
        if(sOsVersion.equalsIgnoreCase("5.2") || sOsVersion.equalsIgnoreCase("5.3")) 
        {
            return true;
        }
    } 
    else if(sOsName.equalsIgnoreCase("Linux")) 
    {
        if(sLinuxFlavor().equalsIgnoreCase("RedHat"))
        {
            // This is a prefix match, so "RHEL-Server5.4" passes, while an "RHL-" label never
            // does.
            return (sOsVersion.startsWith("RHEL-Server5") || sOsVersion.startsWith("RHEL-AS4") || sOsVersion.startsWith("RHEL-ES4") || sOsVersion.startsWith("RHEL-WS4"));
        }
        else if (sLinuxFlavor().equalsIgnoreCase("SUSE"))
        {
            return (sOsVersion.equalsIgnoreCase("SUSE-ES10"));
        }
    }

    return false;
  }

  public static String sLinuxFlavor() 
  {
    if("".equals(sEtcIssue))
    {
        // The non-threaded runCommand joins the lines of /etc/issue with no separator and does not
        // read stderr.
        sEtcIssue = MiscUtils.runCommand("cat /etc/issue");
    }
    
    String sFlavor = "Unknown";

    // Red Hat wins when both names occur.
    if(sEtcIssue.indexOf("Red Hat") >= 0) 
    {
      sFlavor = "RedHat";
    } 
    else if(sEtcIssue.indexOf("SUSE") >= 0) 
    {
      sFlavor = "SUSE";
    }

    System.out.println("[OsVersionUtils][sLinuxFlavor] Flavor: " + sFlavor);
    
    return sFlavor;
  }

  static String sLinuxVersionRedHat() 
  {
    String sVersion = "Unknown";

    if(sEtcIssue.indexOf("Red Hat Linux release ") >= 0) 
    {
      int nStart = sEtcIssue.indexOf("Red Hat Linux release ") + "Red Hat Linux release ".length();

      // The version runs from the end of the prefix, wherever it stands, up to the next space.
      // Example: "Red Hat Enterprise Linux AS release 4 (Nahant)" gives "RHEL-AS4".
      sVersion = sEtcIssue.substring(nStart, sEtcIssue.indexOf(" ", nStart + 1));

      sVersion = "RHL-" + sVersion.trim();
    } 
    else if (sEtcIssue.indexOf("Red Hat Linux Advanced Server release ") >= 0) 
    {
      int nStart = sEtcIssue.indexOf("Red Hat Linux Advanced Server release ") + "Red Hat Linux Advanced Server release ".length();

      sVersion = sEtcIssue.substring(nStart, sEtcIssue.indexOf(" ", nStart + 1));

      sVersion = "RHL-" + sVersion.trim();
    } 
    else if(sEtcIssue.indexOf("Red Hat Enterprise Linux AS release ") >= 0) 
    {
      // Example: "Red Hat Enterprise Linux AS release 4 (Nahant)" puts nStart on "4"; the space
      // search starts one past it, which gives "4" and the label "RHEL-AS4".
      int nStart = sEtcIssue.indexOf("Red Hat Enterprise Linux AS release ") + "Red Hat Enterprise Linux AS release ".length();

      sVersion = sEtcIssue.substring(nStart, sEtcIssue.indexOf(" ", nStart + 1));

      sVersion = "RHEL-AS" + sVersion.trim();
    } 
    else if(sEtcIssue.indexOf("Red Hat Enterprise Linux ES release ") >= 0) 
    {
      int nStart = sEtcIssue.indexOf("Red Hat Enterprise Linux ES release ") + "Red Hat Enterprise Linux ES release ".length();

      sVersion = sEtcIssue.substring(nStart, sEtcIssue.indexOf(" ", nStart + 1));

      sVersion = "RHEL-ES" + sVersion.trim();
    } 
    else if(sEtcIssue.indexOf("Red Hat Enterprise Linux WS release ") >= 0) 
    {
      // This prefix has no trailing space, so nStart sits on the space before the version.
      // Searching from nStart + 1 skips that space, and trim removes it from the result.
      int nStart = sEtcIssue.indexOf("Red Hat Enterprise Linux WS release") + "Red Hat Enterprise Linux WS release".length();

      sVersion = sEtcIssue.substring(nStart, sEtcIssue.indexOf(" ", nStart + 1));

      sVersion = "RHEL-WS" + sVersion.trim();
    } 
    else if(sEtcIssue.indexOf("Red Hat Enterprise Linux Server release ") >= 0) 
    {
      // Same handling as the WS branch: "Red Hat Enterprise Linux Server release 5.4 (Tikanga)"
      // yields " 5.4", which is trimmed into "RHEL-Server5.4".
      int nStart = sEtcIssue.indexOf("Red Hat Enterprise Linux Server release") + "Red Hat Enterprise Linux Server release".length();

      sVersion = sEtcIssue.substring(nStart, sEtcIssue.indexOf(" ", nStart + 1));

      sVersion = "RHEL-Server" + sVersion.trim();
    }

    System.out.println("[OsVersionUtils][sLinuxVersionRedHat] RedHat Version: " + sVersion);
    
    return sVersion;
  }

  static String sLinuxVersionSUSE() 
  {
    String sVersion = "Unknown";

    if(sEtcIssue.indexOf("Welcome to SUSE Linux Enterprise Server ") >= 0) 
    {
      // Example: "Welcome to SUSE Linux Enterprise Server 10 SP2 (x86_64)" gives "SUSE-ES10",
      // because text after the first space following the version is dropped.
      int nStart = sEtcIssue.indexOf("Welcome to SUSE Linux Enterprise Server ") + "Welcome to SUSE Linux Enterprise Server ".length();

      sVersion = sEtcIssue.substring(nStart, sEtcIssue.indexOf(" ", nStart + 1));

      sVersion = "SUSE-ES" + sVersion.trim();
    }

    System.out.println("[OsVersionUtils][sLinuxVersionSUSE] SuSE Version: " + sVersion);
    
    return sVersion;
  }

// This method uses the uname command to determine the architecture of the operating system
// currently executing on the host machine.
  
  public static String getLinuxArch()
  {
    // trim removes any whitespace around the command output.
    String sUnameArch = MiscUtils.runCommand("uname -m").trim();
    
    // Default to 32-bit
    String sArch = "32bit";
    
    // Any value outside both lists, such as "aarch64", also ends up as "32bit".
    if("i386".equals(sUnameArch) || "i486".equals(sUnameArch) || "i586".equals(sUnameArch) || "i686".equals(sUnameArch))
    {
    	sArch = "32bit";
    }
    
    // 64-bit
    if("amd64".equals(sUnameArch) || "x86_64".equals(sUnameArch) || "x86-64".equals(sUnameArch))
    {
    	sArch = "64bit";
    }
    
    return sArch;
  }
}
