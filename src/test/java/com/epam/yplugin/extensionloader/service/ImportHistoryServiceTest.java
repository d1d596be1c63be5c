package com.epam.yplugin.extensionloader.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.epam.yplugin.utils.PluginMetadataLocation;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The import page's path history, kept per mode and read back from its file. */
class ImportHistoryServiceTest {

  @TempDir
  Path metadata;
  private String savedLocation;

  @BeforeEach
  void useTempMetadataFolder() {
    savedLocation = PluginMetadataLocation.PLUGIN_METADATA_LOCATION;
    PluginMetadataLocation.PLUGIN_METADATA_LOCATION = metadata.toString();
  }

  @AfterEach
  void restoreMetadataFolder() {
    PluginMetadataLocation.PLUGIN_METADATA_LOCATION = savedLocation;
  }

  @Test
  void keepsOneLocalextensionsPathAndTheLastFoldersMostRecentFirst() {
    ImportHistoryService history = new ImportHistoryService();
    history.addLocalExtensionPath("/a/config/localextensions.xml");
    history.addLocalExtensionPath("/b/config/localextensions.xml");
    for (String folder : List.of("/f1", "/f2", "/f3", "/f4", "/f5", "/f2", "/f6")) {
      history.addExtensionFolder(folder);
    }

    ImportHistoryService reloaded = new ImportHistoryService();
    assertEquals("/b/config/localextensions.xml", reloaded.getLocalExtensionPath());
    // at most 5 (the last one makes room); the one used last is swapped to the front
    assertEquals(List.of("/f6", "/f1", "/f5", "/f3", "/f2"), reloaded.getExtensionsFoldersPaths());
  }
}
