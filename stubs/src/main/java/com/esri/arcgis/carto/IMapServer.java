/*
 * Stand-in for the GIS server SDK: a map server object.
 */
package com.esri.arcgis.carto;

import java.io.IOException;

public interface IMapServer
{
  String getDefaultMapName() throws IOException;
}
