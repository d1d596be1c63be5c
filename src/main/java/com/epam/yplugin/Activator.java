/*
 * Runs the plugin's lifecycle: it keeps a static instance and shared helpers for logging,
 * workspace and window access. start registers a SaveQueryService implementation and registers
 * this object as a DebugOptionsListener. It then schedules the type-system items search and adds
 * two workspace resource change listeners. stop removes the debug registration and both listeners
 * and clears the static instance, so the static helpers, which all go through getDefault, only
 * work between construction and stop.
 */
package com.epam.yplugin;

import com.epam.yplugin.flexsearch.editor.service.SaveQueryService;
import com.epam.yplugin.flexsearch.editor.service.impl.SaveQueryServiceImpl;
import com.epam.yplugin.impex.editor.event.ItemsXmlChangeListener;
import com.epam.yplugin.impex.editor.event.ProjectChangeListener;
import com.epam.yplugin.typesystem.TypeSystemJobsScheduler;

import java.net.URL;
import java.util.Hashtable;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class Activator extends AbstractUIPlugin implements DebugOptionsListener {

  
  public static final String ARROW_UP_ICON = "icons/arrowup.ico";
   public static final String ARROW_DOWN_ICON = "icons/arrowdown.ico";
  public static final String SEARCH_ICON = "icons/search.ico";
  public static final String STAR_ICON = "icons/star.png";
  public static final String WARNING_ICON = "icons/warning.png";
  /**
   * Each icon path is also its key in the image registry, so callers look images up with the
   * public constants above.
   */
  private static final String[] ICON_PATHS =
          new String[] {ARROW_UP_ICON, ARROW_DOWN_ICON, SEARCH_ICON, STAR_ICON, WARNING_ICON};
  public static final String PLUGIN_ID = "com.epam.yplugin";
  /**
   * Written by optionsChanged whenever the platform's debug options change; it stays false until
   * then.
   */
  public static boolean DEBUG_IMPEX_EDITOR = false;
  private final ItemsXmlChangeListener itemsXmlChangeListener = new ItemsXmlChangeListener();
  private final ProjectChangeListener projectChangeListener = new ProjectChangeListener();
  /**
   * Kept only so stop can unregister the debug listener; it is null again after stop.
   */
  private ServiceRegistration<DebugOptionsListener> debugRegistration;
  /**
   * Set by the constructor and cleared in stop; the static helpers below call methods on it, so
   * they need a live instance.
   */
  private static Activator plugin;

  public static String getPluginId() {
    return PLUGIN_ID;
  }

  public Activator() {
    plugin = this;
  }

  public static Activator getDefault() {
    return plugin;
  }

  /**
   * Resolves each icon path inside this bundle with FileLocator and stores the descriptor under
   * that same path string, e.g. STAR_ICON maps to the image at icons/star.png.
   */
  @Override
  protected void initializeImageRegistry(ImageRegistry registry) {
    Bundle bundle = Platform.getBundle(PLUGIN_ID);
    for (String name : ICON_PATHS) {
      IPath path = new Path(name);
      URL url = FileLocator.find(bundle, path, null);
      ImageDescriptor desc = ImageDescriptor.createFromURL(url);
      registry.put(name, desc);
    }
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    registerServices(context);
    // The listener.symbolic.name property limits the DebugOptionsListener to options of this
    // plugin's ID, and registering it is what makes the framework call optionsChanged.
    final Hashtable<String, String> properties = new Hashtable<>(2);
    properties.put("listener.symbolic.name", getPluginId());
    debugRegistration = context.registerService(DebugOptionsListener.class, this, properties);
    TypeSystemJobsScheduler.scheduleItemsSearch();
    // The items listener gets only POST_CHANGE events, while the project listener is added with
    // the workspace's default event mask.
    getWorkspace().addResourceChangeListener(itemsXmlChangeListener, IResourceChangeEvent.POST_CHANGE);
    getWorkspace().addResourceChangeListener(projectChangeListener);
  }

  private void registerServices(BundleContext context) {
    context.registerService(SaveQueryService.class, new SaveQueryServiceImpl(), new Hashtable<>());
  }

  /**
   * Finds the service by class name in this bundle's context, e.g.
   * getService(SaveQueryService.class) yields the SaveQueryServiceImpl registered in start; the
   * result is cast without a check.
   */
  public static <T> T getService(Class<T> type) {
    ServiceReference<?> serviceReference =
            getDefault().getBundle().getBundleContext().getServiceReference(type.getName());
    return (T) getDefault().getBundle().getBundleContext().getService(serviceReference);
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // The teardown sits in try so that super.stop still runs if unregistering or listener removal
    // throws.
    try {
      debugRegistration.unregister();
      debugRegistration = null;
      getWorkspace().removeResourceChangeListener(itemsXmlChangeListener);
      getWorkspace().removeResourceChangeListener(projectChangeListener);
      plugin = null;
    } finally {
      super.stop(context);
    }
  }

  @Override
  public void optionsChanged(DebugOptions options) {
    // The option key is the plugin ID plus /debug/ImpexEditor, and it falls back to false when the
    // option is not set.
    DEBUG_IMPEX_EDITOR = options.getBooleanOption(PLUGIN_ID + "/debug/ImpexEditor", false);
  }

  public static void log(IStatus status) {
    Activator.getDefault().getLog().log(status);
  }

  public static void logErrorMessage(String message) {
    // Both error helpers use code 10001; the Throwable variant uses a fixed localized message and
    // attaches the exception to the status.
    log(new Status(IStatus.ERROR, getPluginId(), 10001, message, null));
  }

  public static void log(Throwable e) {
    log(
            new Status(
                    IStatus.ERROR,
                    getPluginId(),
                    10001,
                    PluginLocalization.GLOBAL_PLUGIN_INTERNAL_ERROR,
                    e));
  }

  public static IWorkspace getWorkspace() {
    return ResourcesPlugin.getWorkspace();
  }

  public static Shell getActiveWorkbenchShell() {
    IWorkbenchWindow window = getActiveWorkbenchWindow();
    // Returns null when there is no active workbench window instead of throwing.
    return window != null ? window.getShell() : null;
  }

  /**
   * Gets currently active workbench window.
   */
  public static IWorkbenchWindow getActiveWorkbenchWindow() {
    return getDefault().getWorkbench().getActiveWorkbenchWindow();
  }
}
