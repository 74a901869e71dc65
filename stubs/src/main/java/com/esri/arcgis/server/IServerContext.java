/*
 * Stand-in for the GIS server SDK: a context on the server that holds one server object.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerContext
{
  Object getServerObject() throws IOException;
  void removeAll() throws IOException;
  void releaseContext() throws IOException;
}
