/*
 * Stand-in for the GIS server SDK: releases what the process holds on the GIS server. The
 * stand-in server keeps nothing for the process, so there is nothing to release.
 */
package com.esri.arcgis.interop;

public class Cleaner
{
  public static void reset()
  {
  }
}
