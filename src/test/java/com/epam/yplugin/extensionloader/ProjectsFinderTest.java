/*
 * Checks which extensions ProjectsFinder lists for the import page when given a
 * localextensions.xml file or a folder, using stubs/platform/hybris below the working folder. The
 * finder returns groups named after folders, each holding extension records; groups() turns them
 * into a map of names for whole-result comparison, and record() finds one extension across all
 * groups.
 */
package com.epam.yplugin.extensionloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the import page lists, found on the platform layout stand-in (stubs/platform). */
class ProjectsFinderTest {

  /**
   * Made absolute so expected paths match the absolute paths of the found records.
   */
  private static final File HYBRIS = new File("stubs/platform/hybris").getAbsoluteFile();

  /**
   * The finder runs on the calling thread with a no-op progress monitor before its results are
   * read.
   */
  private static Collection<HierarchicalElement> find(File path) throws Exception {
    ProjectsFinder finder = new ProjectsFinder(path);
    finder.run(new NullProgressMonitor());
    return finder.getFoundedRecords();
  }

  /** Folder name → names of the extensions grouped under it. */
  private static Map<String, Set<String>> groups(Collection<HierarchicalElement> elements) {
    // Map and Set equality is content-based, so sorted collections only make failure messages
    // easier to read.
    Map<String, Set<String>> groups = new TreeMap<>();
    for (HierarchicalElement group : elements) {
      groups.put(group.getDisplayName(), Arrays.stream(group.getChildrens())
          .map(HierarchicalElement::getDisplayName).collect(Collectors.toCollection(TreeSet::new)));
    }
    return groups;
  }

  /**
   * Throws instead of returning null so a missing extension fails with its name.
   */
  private static ProjectRecord record(Collection<HierarchicalElement> elements, String name) {
    for (HierarchicalElement group : elements) {
      HierarchicalElement found = group.getHierarhyElementByName(name);
      if (found != null) {
        return (ProjectRecord) found;
      }
    }
    throw new AssertionError(name + " not found");
  }

  @Test
  void localextensionsListsByNameAndDirWithWhatTheyRequirePlusPlatformAndConfig() throws Exception {
    Collection<HierarchicalElement> found = find(new File(HYBRIS, "config/localextensions.xml"));

    // myfacades by name, mytools by dir, mycore only because myfacades requires it
    assertEquals(Map.of("custom", Set.of("mycore", "myfacades", "mytools"),
        "bin", Set.of("platform"), "hybris", Set.of("config")), groups(found));
    // A List comparison, so the order of the dependencies matters: mycore first, then config and
    // platform.
    assertEquals(List.of("mycore", "config", "platform"), record(found, "myfacades").getDependencies());
    assertEquals(List.of(), record(found, "config").getDependencies());
    // The record points at the extension's .project file inside its folder.
    assertEquals(new File(HYBRIS, "bin/custom/mytools/.project").getPath(),
        record(found, "mytools").getProjectPath().toOSString());
  }

  @Test
  void folderScanFindsEveryExtensionBelowButNoPlatformFolder() throws Exception {
    // Scanning bin finds extensions below it without reading localextensions.xml.
    Collection<HierarchicalElement> found = find(new File(HYBRIS, "bin"));

    assertEquals(Set.of("mycore", "myfacades", "mytools"), groups(found).get("custom"));
    assertFalse(groups(found).containsKey("bin"), "platform is skipped");
    assertFalse(groups(found).containsKey("hybris"), "config is not added");
    // Dependencies are read from mytools' own extensioninfo.xml.
    assertTrue(record(found, "mytools").getDependencies().contains("myfacades"));
  }

  @Test
  void localextensionsWithoutAPlatformNearbyListsWhatItFinds(@TempDir Path tmp) throws Exception {
    // Only config/localextensions.xml is copied, so no bin or platform folder is near it.
    Path config = Files.createDirectories(tmp.resolve("x/y/config"));
    Files.copy(new File(HYBRIS, "config/localextensions.xml").toPath(), config.resolve("localextensions.xml"));

    // The group takes the name of the folder above config: tmp/x/y/config gives "y", as
    // hybris/config gives "hybris".
    assertEquals(Map.of("y", Set.of("config")), groups(find(config.resolve("localextensions.xml").toFile())));
  }
}
