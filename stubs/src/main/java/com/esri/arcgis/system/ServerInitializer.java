/*
 * Stand-in for the GIS server SDK: records the identity (domain, user, password) that this
 * process connects to GIS servers with.
 */
package com.esri.arcgis.system;

public class ServerInitializer
{
  private static String domain;
  private static String user;
  private static String password;

  public void initializeServer(String domain, String user, String password)
  {
    ServerInitializer.domain = domain;
    ServerInitializer.user = user;
    ServerInitializer.password = password;
  }
}
