/*
 * Stand-in for the GIS server SDK: the IEnumServerObjectConfiguration view of a server-side object.
 */
package com.esri.arcgis.server;

import com.esri.arcgis.interop.ObjectProxy;

import java.io.IOException;

public class IEnumServerObjectConfigurationProxy extends ObjectProxy<IEnumServerObjectConfiguration> implements IEnumServerObjectConfiguration
{
  public IEnumServerObjectConfigurationProxy(Object object) throws IOException
  {
    super(object, IEnumServerObjectConfiguration.class);
  }

  public int getCount() throws IOException
  {
    return target.getCount();
  }

  public Object next() throws IOException
  {
    return target.next();
  }
}
