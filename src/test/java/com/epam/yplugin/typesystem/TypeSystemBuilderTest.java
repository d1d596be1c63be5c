package com.epam.yplugin.typesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.typesystem.entity.Type;
import com.epam.yplugin.typesystem.entity.TypeSystemModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TypeSystemBuilderTest {

  private static TypeSystemModel model;

  @BeforeAll
  static void build() throws Exception {
    model = ItemsXmlFixture.model("/typesystem/core-items.xml", "/typesystem/variants-items.xml");
  }

  private static Map<String, Attribute> attributes(String type) {
    return model.getTypes().get(type).getAttributes().stream().collect(Collectors.toMap(Attribute::getId, a -> a, (a, b) -> a));
  }

  @Test
  void typesFromItemtypesAndTypegroupsWithTheirAttributes() {
    assertTrue(model.getTypes().keySet().containsAll(Set.of("Item", "Link", "Product", "Category", "Unit", "VariantProduct")));
    Type product = model.getTypes().get("Product");
    assertEquals("x.jalo.Product", product.getJaloClass());
    assertEquals("core-items.xml", product.getResources().iterator().next().getName());
    Attribute name = attributes("Product").get("name");
    assertEquals("java.lang.String", name.getTypeId());
    assertTrue(name.isLocalized());
    assertTrue(name.isPersisted());
    assertFalse(attributes("Product").get("summary").isPersisted());
    assertTrue(attributes("Category").containsKey("pk"), "Item's attributes reach every type");
  }

  @Test
  void redeclaredAttributeWithoutPersistenceKeepsTheOthersAndInherits() {
    Map<String, Attribute> variant = attributes("VariantProduct");
    assertTrue(variant.containsKey("baseProduct"));
    assertFalse(variant.get("name").isPersisted());
    assertTrue(variant.containsKey("code"), "inherited from Product");
    assertTrue(variant.containsKey("supercategories"), "relation end inherited from Product");
  }

  @Test
  void relationEndsBecomeAttributesAndDeployedRelationsTypes() {
    Attribute supercategories = attributes("Product").get("supercategories");
    assertEquals("Category", supercategories.getTypeId());
    assertEquals("Product2Category", supercategories.getRelationCode());
    assertEquals("many", supercategories.getRelationCardinality());
    assertEquals("Product", supercategories.getDeclaredItemTypeCode());
    assertTrue(supercategories.isRelation());
    assertEquals("Product", attributes("Category").get("products").getTypeId());
    assertEquals("Unit", attributes("Product").get("unit").getTypeId());
    assertTrue(model.getTypes().containsKey("Product2Category"));
    assertFalse(model.getTypes().containsKey("Product2Unit"));
    assertTrue(attributes("Product2Category").containsKey("pk"));
    assertNull(attributes("Product").get("code").getRelationCode());
  }

  @Test
  void collectionTypesAndTheSerializedCacheRoundTrip() throws Exception {
    assertEquals("Product", model.getCollections().get("ProductList").getElementTypeId());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(model);
    }
    TypeSystemModel read = (TypeSystemModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals(model.getTypes().keySet(), read.getTypes().keySet());
    assertEquals(model.getTypes().get("Product").getAttributes(), read.getTypes().get("Product").getAttributes());
    assertTrue(read.getTypes().get("Product").getResources().isEmpty());
  }

  @Test
  void parseHandedANewListWhileRunningParsesThatList() throws Exception {
    CountDownLatch running = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    // The first list's file holds the first run until the second list is handed over, then fails to parse.
    IFile slow = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] {IFile.class},
        (proxy, method, args) -> {
          running.countDown();
          release.await();
          return method.getName().equals("getName") ? "slow-items.xml" : null;
        });
    TypeSystemJobsScheduler.scheduleItemsParse(new ArrayDeque<>(List.of(slow)));
    running.await();
    Deque<IResource> collected = new ConcurrentLinkedDeque<>(List.of(ItemsXmlFixture.file("/typesystem/core-items.xml")));
    TypeSystemJobsScheduler.scheduleItemsParse(collected);
    collected.clear(); // the next collect empties its deque
    release.countDown();
    for (Job job : Job.getJobManager().find(null)) {
      while (job.getName().endsWith("ParseResourcesJob") && job.getState() != Job.NONE) {
        job.join();
      }
    }
    assertTrue(TypeSystemCache.getInstance().getTypes().containsKey("Product"));
  }
}
