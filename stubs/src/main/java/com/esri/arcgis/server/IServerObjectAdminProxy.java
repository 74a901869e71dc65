/*
 * Stand-in for the GIS server SDK: the IServerObjectAdmin view of a server-side object.
 */
package com.esri.arcgis.server;

import com.esri.arcgis.interop.ObjectProxy;

import java.io.IOException;

public class IServerObjectAdminProxy extends ObjectProxy<IServerObjectAdmin> implements IServerObjectAdmin
{
  public IServerObjectAdminProxy(Object object) throws IOException
  {
    super(object, IServerObjectAdmin.class);
  }

  public IEnumServerObjectConfiguration getConfigurations() throws IOException
  {
    return target.getConfigurations();
  }
}
