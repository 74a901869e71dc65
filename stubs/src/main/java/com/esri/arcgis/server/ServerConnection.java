/*
 * Stand-in for the GIS server SDK: the connection to a GIS server. connect(host) fails with the
 * host name as message when the host does not resolve; otherwise the server it reaches is the
 * one described by the properties file that the system property gisserver.file names:
 *
 *   objects=World,Streets,Places          server objects, in the order the server lists them
 *   World.type=MapServer                  type name of each object (MapServer, GeocodeServer, ...)
 *   World.pooled=false                    pooled flag; true when not given
 *   World.layers=Countries,Cities         a map server's layers
 *   Streets.nalayers=Route                a map server's network analysis layers (after its layers)
 *   MapServer.extensions=NAServer         extension types the server has for a server object type
 *
 * A map server has one map, named like the server object.
 */
package com.esri.arcgis.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class ServerConnection implements IServerConnection
{
  private GisServer server;

  public void connect(String host) throws IOException
  {
    try
    {
      InetAddress.getByName(host);
    }
    catch (UnknownHostException e)
    {
      throw new UnknownHostException(host);
    }
    String fileName = System.getProperty("gisserver.file");
    if (fileName == null)
      throw new IOException("No GIS server file: the system property gisserver.file is not set");
    Properties file = new Properties();
    try (InputStream in = new FileInputStream(fileName))
    {
      file.load(in);
    }
    server = new GisServer(file, fileName);
  }

  public IServerObjectManager getServerObjectManager() throws IOException
  {
    return connected();
  }

  public IServerObjectAdmin getServerObjectAdmin() throws IOException
  {
    return connected();
  }

  private GisServer connected() throws IOException
  {
    if (server == null)
      throw new IOException("Not connected to a GIS server");
    return server;
  }
}
