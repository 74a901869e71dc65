/*
 * Stand-in for the GIS server SDK: a map and its layers.
 */
package com.esri.arcgis.carto;

import java.io.IOException;

public interface IMap
{
  int getLayerCount() throws IOException;
  Object getLayer(int index) throws IOException;
}
