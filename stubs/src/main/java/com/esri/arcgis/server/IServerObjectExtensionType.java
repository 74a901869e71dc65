/*
 * Stand-in for the GIS server SDK: one server object extension type.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerObjectExtensionType
{
  String getName() throws IOException;
}
