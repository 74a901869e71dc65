/*
 * Stand-in for the GIS server SDK: the server's extension types for each server object type.
 */
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerObjectAdmin2
{
  IEnumServerObjectExtensionType getExtensionTypes(String typeName) throws IOException;
}
