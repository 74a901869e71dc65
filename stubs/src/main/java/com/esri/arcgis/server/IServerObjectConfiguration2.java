/*
 * Stand-in for the GIS server SDK: the configuration of one server object.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerObjectConfiguration2
{
  String getName() throws IOException;
  String getTypeName() throws IOException;
}
