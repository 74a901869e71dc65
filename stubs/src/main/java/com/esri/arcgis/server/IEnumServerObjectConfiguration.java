/*
 * Stand-in for the GIS server SDK: an enumeration of server object configurations.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IEnumServerObjectConfiguration
{
  int getCount() throws IOException;
  Object next() throws IOException;
}
