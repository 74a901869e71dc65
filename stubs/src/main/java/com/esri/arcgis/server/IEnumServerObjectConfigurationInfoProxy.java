/*
 * Stand-in for the GIS server SDK: the IEnumServerObjectConfigurationInfo view of a server-side object.
 */
package com.esri.arcgis.server;

import com.esri.arcgis.interop.ObjectProxy;

import java.io.IOException;

public class IEnumServerObjectConfigurationInfoProxy extends ObjectProxy<IEnumServerObjectConfigurationInfo> implements IEnumServerObjectConfigurationInfo
{
  public IEnumServerObjectConfigurationInfoProxy(Object object) throws IOException
  {
    super(object, IEnumServerObjectConfigurationInfo.class);
  }

  public int getCount() throws IOException
  {
    return target.getCount();
  }

  public IServerObjectConfigurationInfo next() throws IOException
  {
    return target.next();
  }

  public void reset() throws IOException
  {
    target.reset();
  }
}
