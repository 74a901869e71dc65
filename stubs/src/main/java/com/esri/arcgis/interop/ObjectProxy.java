/*
 * Stand-in for the GIS server SDK: base of the ...Proxy classes. A proxy gives one interface's
 * view of a server-side object; a proxy made from another proxy views the object behind it.
 */
package com.esri.arcgis.interop;

import java.io.IOException;

public abstract class ObjectProxy<T>
{
  protected final T target;

  protected ObjectProxy(Object object, Class<T> type) throws IOException
  {
    while (object instanceof ObjectProxy)
      object = ((ObjectProxy<?>) object).target;
    if (!type.isInstance(object))
      throw new IOException(object + " does not support " + type.getSimpleName());
    target = type.cast(object);
  }
}
