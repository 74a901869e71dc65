/*
 * Stand-in for the GIS server SDK: a network analysis layer.
 */
package com.esri.arcgis.networkanalyst;

import java.io.IOException;

public interface INALayer
{
  INAContext getContext() throws IOException;
}
