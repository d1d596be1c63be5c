/*
 * Process-wide singleton giving synchronized access to stored types and collection types, backed
 * by a data file in the plugin metadata location. After setTypes, types are kept in memory so
 * later reads skip the file; collections are always read from and written to storage. The
 * file-backed store is created lazily on first use.
 */
package com.epam.yplugin.typesystem;

import com.epam.yplugin.typesystem.entity.CollectionType;
import com.epam.yplugin.typesystem.entity.Type;
import com.epam.yplugin.utils.PluginMetadataLocation;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class TypeSystemCache implements Serializable {

  private static final long serialVersionUID = 299445358194017243L;

  private static final String FILE_PATH = "cache.data";

  private static TypeSystemCache instance;

  /**
   * Stays null until setTypes runs; until then every getTypes call reads storage again without
   * keeping the result.
   */
  private Map<String, Type> cashed;
  private TypeSystemFileDAO storage;

  private TypeSystemCache() {
  }

  public static synchronized TypeSystemCache getInstance() {
    if (instance == null) {
      instance =  new TypeSystemCache(); 
    }
    return instance;
  }

  public synchronized Map<String, Type> getTypes() {
    if (cashed != null) {
      return cashed;
    }
    return getStorage().loadTypes();
  }

  public synchronized Map<String, CollectionType> getCollections() {
    return getStorage().loadCollections();
  }

  public synchronized void setTypes(Map<String, Type> types) {
    cashed = types;
    getStorage().saveTypes(types);
  }

  public synchronized void setCollections(Map<String, CollectionType> collections) {
    getStorage().saveCollections(collections);
  }

  /**
   * Lazily created; in this class it is called only from the synchronized methods.
   */
  protected TypeSystemFileDAO getStorage() {
    if (storage == null) {
      storage = new TypeSystemFileDAO(getStorageFile());
    }

    return storage;
  }

  private static File getStorageFile() {
    return new File(PluginMetadataLocation.PLUGIN_METADATA_LOCATION, FILE_PATH);
  }
}
