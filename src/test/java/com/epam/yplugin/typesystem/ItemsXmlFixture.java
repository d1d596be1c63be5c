package com.epam.yplugin.typesystem;

import com.epam.yplugin.typesystem.entity.TypeSystemModel;

import java.lang.reflect.Proxy;
import java.net.URI;

import org.eclipse.core.resources.IFile;

/** Type models built from the tests' items.xml files, as the background parse job builds them. */
public final class ItemsXmlFixture {

  private ItemsXmlFixture() {
  }

  /** A workspace file as the parse job hands it over: only its location and name are read. */
  public static IFile file(String resourcePath) throws Exception {
    URI uri = ItemsXmlFixture.class.getResource(resourcePath).toURI();
    String name = resourcePath.substring(resourcePath.lastIndexOf('/') + 1);
    return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] {IFile.class},
        (proxy, method, args) -> switch (method.getName()) {
          case "getLocationURI" -> uri;
          case "getName", "toString" -> name;
          case "hashCode" -> name.hashCode();
          case "equals" -> proxy == args[0];
          default -> null;
        });
  }

  public static TypeSystemModel model(String... resourcePaths) throws Exception {
    TypeSystemBuilder builder = new TypeSystemBuilder();
    for (String path : resourcePaths) {
      builder.appendItemsFromResource(file(path));
    }
    return builder.getTypeSystemData();
  }

  /** Fills the type-system cache from the items.xml, as the parse job does. */
  public static void fillCache(String resourcePath) throws Exception {
    TypeSystemModel model = model(resourcePath);
    TypeSystemCache.getInstance().setTypes(model.getTypes());
    TypeSystemCache.getInstance().setCollections(model.getCollections());
  }
}
