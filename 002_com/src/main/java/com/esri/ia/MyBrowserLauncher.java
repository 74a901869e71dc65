package com.esri.ia;

import java.io.IOException;

/**
 * Opens a URL in the system's browser. LicenseAgreementPanel uses it where java.awt.Desktop is
 * not supported. The browser is started and not waited for.
 */
public class MyBrowserLauncher
{
	public static void openURL(String sURL) throws IOException
	{
		String sOsName = System.getProperty("os.name", "");
		System.out.println("[MyBrowserLauncher][openURL] Opening " + sURL + " on " + sOsName);

		if(sOsName.startsWith("Windows"))
		{
			Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", sURL });
		}
		else if(sOsName.startsWith("Mac"))
		{
			Runtime.getRuntime().exec(new String[] { "open", sURL });
		}
		else
		{
			// Linux, Solaris and other Unix systems: the first of these programs that starts is used.
			String[] aBrowsers = { "xdg-open", "firefox", "mozilla" };
			for(String sBrowser : aBrowsers)
			{
				try
				{
					Runtime.getRuntime().exec(new String[] { sBrowser, sURL });
					System.out.println("[MyBrowserLauncher][openURL] Started " + sBrowser);
					return;
				}
				catch(IOException ioe)
				{
					System.out.println("[MyBrowserLauncher][openURL] Could not start " + sBrowser + ": " + ioe.getMessage());
				}
			}
			throw new IOException("No browser could be started for " + sURL);
		}
	}
}
