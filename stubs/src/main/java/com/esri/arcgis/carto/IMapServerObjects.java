/*
 * Stand-in for the GIS server SDK: the maps of a map server object.
 */
package com.esri.arcgis.carto;

import java.io.IOException;

public interface IMapServerObjects
{
  IMap getMap(String mapName) throws IOException;
}
