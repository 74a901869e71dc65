/*
 * Stand-in for the GIS server SDK: the IEnumServerObjectExtensionType view of a server-side object.
 */
package com.esri.arcgis.server;

import com.esri.arcgis.interop.ObjectProxy;

import java.io.IOException;

public class IEnumServerObjectExtensionTypeProxy extends ObjectProxy<IEnumServerObjectExtensionType> implements IEnumServerObjectExtensionType
{
  public IEnumServerObjectExtensionTypeProxy(Object object) throws IOException
  {
    super(object, IEnumServerObjectExtensionType.class);
  }

  public int getCount() throws IOException
  {
    return target.getCount();
  }

  public IServerObjectExtensionType next() throws IOException
  {
    return target.next();
  }
}
