/*
 * Stand-in for the GIS server SDK: an enumeration of server object descriptions.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IEnumServerObjectConfigurationInfo
{
  int getCount() throws IOException;
  IServerObjectConfigurationInfo next() throws IOException;
  void reset() throws IOException;
}
