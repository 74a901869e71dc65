/*
 * Stand-in for the GIS server SDK: a connection to a GIS server.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerConnection
{
  void connect(String host) throws IOException;
  IServerObjectManager getServerObjectManager() throws IOException;
  IServerObjectAdmin getServerObjectAdmin() throws IOException;
}
