/*
 * Stand-in for the GIS server SDK: the analysis context of a network analysis layer.
 */
package com.esri.arcgis.networkanalyst;

import java.io.IOException;

public interface INAContext
{
  String getName() throws IOException;
}
