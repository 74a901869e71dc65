/*
 * Stand-in for the GIS server SDK: an enumeration of server object extension types.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IEnumServerObjectExtensionType
{
  int getCount() throws IOException;
  IServerObjectExtensionType next() throws IOException;
}
