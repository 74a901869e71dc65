/*
 * Stand-in for the GIS server SDK: the description of one server object.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerObjectConfigurationInfo
{
  String getName() throws IOException;
  String getTypeName() throws IOException;
  boolean isPooled() throws IOException;
}
