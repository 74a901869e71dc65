/*
 * Stand-in for the GIS server SDK: the IServerObjectAdmin2 view of a server-side object.
 */
package com.esri.arcgis.server;

import com.esri.arcgis.interop.ObjectProxy;

import java.io.IOException;

public class IServerObjectAdmin2Proxy extends ObjectProxy<IServerObjectAdmin2> implements IServerObjectAdmin2
{
  public IServerObjectAdmin2Proxy(Object object) throws IOException
  {
    super(object, IServerObjectAdmin2.class);
  }

  public IEnumServerObjectExtensionType getExtensionTypes(String typeName) throws IOException
  {
    return target.getExtensionTypes(typeName);
  }
}
