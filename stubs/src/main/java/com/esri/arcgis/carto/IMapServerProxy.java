/*
 * Stand-in for the GIS server SDK: the IMapServer view of a server-side object.
 */
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.ObjectProxy;

import java.io.IOException;

public class IMapServerProxy extends ObjectProxy<IMapServer> implements IMapServer
{
  public IMapServerProxy(Object object) throws IOException
  {
    super(object, IMapServer.class);
  }

  public String getDefaultMapName() throws IOException
  {
    return target.getDefaultMapName();
  }
}
