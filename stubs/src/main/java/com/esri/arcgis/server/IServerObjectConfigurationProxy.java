/*
 * Stand-in for the GIS server SDK: a view of a server object configuration; the callers only
 * pass it on to IServerObjectConfiguration2Proxy.
 */
package com.esri.arcgis.server;

import com.esri.arcgis.interop.ObjectProxy;

import java.io.IOException;

public class IServerObjectConfigurationProxy extends ObjectProxy<Object>
{
  public IServerObjectConfigurationProxy(Object object) throws IOException
  {
    super(object, Object.class);
  }
}
