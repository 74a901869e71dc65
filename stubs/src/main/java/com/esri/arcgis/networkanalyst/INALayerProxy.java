/*
 * Stand-in for the GIS server SDK: the network analysis view of a map layer. Any layer can be
 * wrapped; getContext throws for a layer that is no network analysis layer.
 */
package com.esri.arcgis.networkanalyst;

import java.io.IOException;

public class INALayerProxy implements INALayer
{
  private final Object layer;

  public INALayerProxy(Object layer)
  {
    this.layer = layer;
  }

  public INAContext getContext() throws IOException
  {
    if (!(layer instanceof INALayer))
      throw new IOException("Layer " + layer + " is no network analysis layer");
    return ((INALayer) layer).getContext();
  }
}
