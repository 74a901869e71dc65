/*
 * Stand-in for the GIS server SDK: the GIS server a ServerConnection reaches, with the server
 * objects, map layers and extension types read from its file (format: see ServerConnection).
 */
package com.esri.arcgis.server;

import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.IMapServer;
import com.esri.arcgis.carto.IMapServerObjects;
import com.esri.arcgis.networkanalyst.INAContext;
import com.esri.arcgis.networkanalyst.INALayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

class GisServer implements IServerObjectManager, IServerObjectAdmin, IServerObjectAdmin2
{
  private final List<Configuration> configurations = new ArrayList<Configuration>();
  private final Properties file;

  GisServer(Properties file, String fileName) throws IOException
  {
    this.file = file;
    for (String name : list(file.getProperty("objects")))
    {
      String type = file.getProperty(name + ".type");
      if (type == null)
        throw new IOException(fileName + " gives no " + name + ".type");
      // Unlike the SDK's server, this stub learns its server objects from a properties file. An
      // object is pooled unless "<name>.pooled" says otherwise, and its map layers come from
      // "<name>.layers" and "<name>.nalayers".
      configurations.add(new Configuration(name, type.trim(),
          Boolean.parseBoolean(file.getProperty(name + ".pooled", "true").trim()),
          list(file.getProperty(name + ".layers")), list(file.getProperty(name + ".nalayers"))));
    }
  }

  /** The items of a comma-separated value, trimmed; none for a missing value. */
  private static List<String> list(String value)
  {
    List<String> items = new ArrayList<String>();
    if (value != null)
      for (String item : value.split(","))
        if (item.trim().length() > 0)
          items.add(item.trim());
    return items;
  }

  public IEnumServerObjectConfigurationInfo getConfigurationInfos()
  {
    return new Configurations(configurations);
  }

  public IEnumServerObjectConfiguration getConfigurations()
  {
    return new Configurations(configurations);
  }

  public IEnumServerObjectExtensionType getExtensionTypes(String typeName)
  {
    // Extension types come from the "<typeName>.extensions" property; a type with none listed
    // gives an empty enumeration.
    return new ExtensionTypes(list(file.getProperty(typeName + ".extensions")));
  }

  public IServerContext createServerContext(String name, String typeName) throws IOException
  {
    for (Configuration configuration : configurations)
      if (configuration.name.equals(name) && configuration.typeName.equals(typeName))
        return new Context(configuration);
    throw new IOException("No server object " + name + " of type " + typeName + " on this server");
  }

  static class Configuration implements IServerObjectConfigurationInfo, IServerObjectConfiguration2
  {
    final String name;
    final String typeName;
    final boolean pooled;
    final List<String> layers;
    final List<String> naLayers;

    Configuration(String name, String typeName, boolean pooled, List<String> layers, List<String> naLayers)
    {
      this.name = name;
      this.typeName = typeName;
      this.pooled = pooled;
      this.layers = layers;
      this.naLayers = naLayers;
    }

    public String getName()
    {
      return name;
    }

    public String getTypeName()
    {
      return typeName;
    }

    public boolean isPooled()
    {
      return pooled;
    }

    public String toString()
    {
      return name + " (" + typeName + ")";
    }
  }

  static class Configurations implements IEnumServerObjectConfigurationInfo, IEnumServerObjectConfiguration
  {
    private final List<Configuration> items;
    private int next;

    Configurations(List<Configuration> items)
    {
      this.items = items;
    }

    public int getCount()
    {
      return items.size();
    }

    /** The next configuration, or null after the last. */
    public Configuration next()
    {
      return next < items.size() ? items.get(next++) : null;
    }

    public void reset()
    {
      next = 0;
    }
  }

  static class ExtensionTypes implements IEnumServerObjectExtensionType
  {
    private final List<String> names;
    private int next;

    ExtensionTypes(List<String> names)
    {
      this.names = names;
    }

    public int getCount()
    {
      return names.size();
    }

    /** The next extension type, or null after the last. */
    public IServerObjectExtensionType next()
    {
      if (next >= names.size())
        return null;
      final String name = names.get(next++);
      return new IServerObjectExtensionType()
      {
        public String getName()
        {
          return name;
        }
      };
    }
  }

  /** Holds the server object it was made for until removeAll or releaseContext. */
  static class Context implements IServerContext
  {
    private final Configuration configuration;
    private Object serverObject;

    Context(Configuration configuration)
    {
      this.configuration = configuration;
    }

    /** A map server object for a MapServer; for other types their configuration. */
    public Object getServerObject()
    {
      if (serverObject == null)
        serverObject = configuration.typeName.equals("MapServer") ? new MapServerObject(configuration) : configuration;
      return serverObject;
    }

    public void removeAll()
    {
      serverObject = null;
    }

    public void releaseContext()
    {
      serverObject = null;
    }
  }

  static class MapServerObject implements IMapServer, IMapServerObjects
  {
    private final Configuration configuration;

    MapServerObject(Configuration configuration)
    {
      this.configuration = configuration;
    }

    public String getDefaultMapName()
    {
      // In this stub the default map takes the server object's name. getMap accepts only that name
      // and gives a fresh Map, listing the plain layers before the network analysis layers.
      return configuration.name;
    }

    public IMap getMap(String mapName) throws IOException
    {
      if (!configuration.name.equals(mapName))
        throw new IOException("No map " + mapName + " in " + configuration);
      return new Map(configuration);
    }
  }

  static class Map implements IMap
  {
    private final String name;
    private final List<Object> layers = new ArrayList<Object>();

    Map(Configuration configuration)
    {
      name = configuration.name;
      for (String layer : configuration.layers)
        layers.add(new Layer(layer));
      for (String layer : configuration.naLayers)
        layers.add(new NALayer(layer));
    }

    public int getLayerCount()
    {
      return layers.size();
    }

    public Object getLayer(int index) throws IOException
    {
      if (index < 0 || index >= layers.size())
        throw new IOException("No layer " + index + " in map " + name);
      return layers.get(index);
    }
  }

  static class Layer
  {
    final String name;

    Layer(String name)
    {
      this.name = name;
    }

    public String toString()
    {
      return name;
    }
  }

  /** A network analysis layer; its analysis context is named like the layer. */
  static class NALayer extends Layer implements INALayer, INAContext
  {
    NALayer(String name)
    {
      super(name);
    }

    public INAContext getContext()
    {
      return this;
    }

    public String getName()
    {
      return name;
    }
  }
}
