/*
 * Stand-in for the GIS server SDK: releases what the process still holds on the GIS server
 * (server contexts that were opened and not yet released).
 */
package com.esri.arcgis.interop;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cleaner
{
  private static final Set<Runnable> held = new LinkedHashSet<Runnable>();

  /** Called by a server context when it opens; the Runnable releases it. */
  public static synchronized void track(Runnable release)
  {
    held.add(release);
  }

  /** Called by a server context when it has been released. */
  public static synchronized void untrack(Runnable release)
  {
    held.remove(release);
  }

  /** Releases every server context still open. */
  public static void reset()
  {
    Runnable[] releases;
    synchronized (Cleaner.class)
    {
      releases = held.toArray(new Runnable[0]);
      held.clear();
    }
    for (Runnable release : releases)
      release.run();
  }
}
