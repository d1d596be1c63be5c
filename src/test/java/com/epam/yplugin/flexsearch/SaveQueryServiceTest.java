/*
 * Starts a real Equinox framework in-process once for the whole class, with the user,
 * configuration, instance and install areas all under one temporary folder. SaveQueryServiceImpl
 * can then resolve the platform's user location, and the test can read the file it writes. The
 * test checks the empty first restore and that only the last save is kept. It also checks that a
 * new service instance reads the query back and that the exact text lands in
 * user/com.epam.yplugin/query.
 */
package com.epam.yplugin.flexsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.epam.yplugin.flexsearch.editor.service.SaveQueryService;
import com.epam.yplugin.flexsearch.editor.service.impl.SaveQueryServiceImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;

/**
 * The last query kept by the service Activator registers, under the platform's user location: an OSGi framework is
 * started in-process with its user area in a temporary folder.
 */
class SaveQueryServiceTest {

  @TempDir
  static Path area;
  private static BundleContext context;

  @BeforeAll
  static void startPlatform() throws Exception {
    // Properties must be set before startup. eclipse.ignoreApp keeps startup from launching an
    // application, and osgi.noShutdown keeps the framework running after startup returns.
    EclipseStarter.setInitialProperties(Map.of(
        "osgi.user.area", area.resolve("user").toUri().toString(),
        "osgi.configuration.area", area.resolve("configuration").toUri().toString(),
        "osgi.instance.area", area.resolve("workspace").toUri().toString(),
        "osgi.install.area", area.resolve("install").toUri().toString(),
        "eclipse.ignoreApp", "true", "osgi.noShutdown", "true"));
    context = EclipseStarter.startup(new String[0], null);
    // The runtime's InternalPlatform is started against the framework's context so platform calls
    // such as the user location lookup have a running platform to ask.
    InternalPlatform.getDefault().start(context);
  }

  @AfterAll
  static void stopPlatform() throws Exception {
    // Stops in the reverse order of startPlatform: the platform first, then the framework.
    InternalPlatform.getDefault().stop(context);
    EclipseStarter.shutdown();
  }

  @Test
  void theLastSavedQueryIsRestoredFromTheUserArea() throws Exception {
    SaveQueryService service = new SaveQueryServiceImpl();
    // Before any save the service returns an empty string, not null.
    assertEquals("", service.restoreQuery(), "nothing saved yet");

    service.saveQuery("SELECT {pk} FROM {Product}");
    // The second save replaces the first. Its embedded newline has to come back unchanged.
    service.saveQuery("SELECT {code} FROM {Product}\nWHERE {code} = 'p1'");

    // A fresh instance is used so the value has to come from the saved file rather than from the
    // instance that saved it.
    assertEquals("SELECT {code} FROM {Product}\nWHERE {code} = 'p1'", new SaveQueryServiceImpl().restoreQuery());
    assertEquals("SELECT {code} FROM {Product}\nWHERE {code} = 'p1'",
        Files.readString(area.resolve("user/com.epam.yplugin/query")));
  }
}
