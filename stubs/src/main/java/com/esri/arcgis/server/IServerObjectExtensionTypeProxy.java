/*
 * Stand-in for the GIS server SDK: the IServerObjectExtensionType view of a server-side object.
 */
package com.esri.arcgis.server;

import com.esri.arcgis.interop.ObjectProxy;

import java.io.IOException;

public class IServerObjectExtensionTypeProxy extends ObjectProxy<IServerObjectExtensionType> implements IServerObjectExtensionType
{
  public IServerObjectExtensionTypeProxy(Object object) throws IOException
  {
    super(object, IServerObjectExtensionType.class);
  }

  public String getName() throws IOException
  {
    return target.getName();
  }
}
