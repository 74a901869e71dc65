/*
 * Stand-in for the GIS server SDK: the IMapServerObjects view of a server-side object.
 */
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.ObjectProxy;

import java.io.IOException;

public class IMapServerObjectsProxy extends ObjectProxy<IMapServerObjects> implements IMapServerObjects
{
  public IMapServerObjectsProxy(Object object) throws IOException
  {
    super(object, IMapServerObjects.class);
  }

  public IMap getMap(String mapName) throws IOException
  {
    return target.getMap(mapName);
  }
}
