/*
 * Stand-in for the GIS server SDK: the server's list of server objects and its server contexts.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerObjectManager
{
  IEnumServerObjectConfigurationInfo getConfigurationInfos() throws IOException;
  IServerContext createServerContext(String name, String typeName) throws IOException;
}
