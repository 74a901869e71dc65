/*
 * Stand-in for the GIS server SDK: the server's administration of its server objects.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerObjectAdmin
{
  IEnumServerObjectConfiguration getConfigurations() throws IOException;
}
