/*
 * Stand-in for the GIS server SDK: the IServerObjectConfiguration2 view of a server-side object.
 */
package com.esri.arcgis.server;

import com.esri.arcgis.interop.ObjectProxy;

import java.io.IOException;

public class IServerObjectConfiguration2Proxy extends ObjectProxy<IServerObjectConfiguration2> implements IServerObjectConfiguration2
{
  public IServerObjectConfiguration2Proxy(Object object) throws IOException
  {
    super(object, IServerObjectConfiguration2.class);
  }

  public String getName() throws IOException
  {
    return target.getName();
  }

  public String getTypeName() throws IOException
  {
    return target.getTypeName();
  }
}
