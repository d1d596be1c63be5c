package com.epam.yplugin;

import org.eclipse.ui.IStartup;

/**
 * Registered under org.eclipse.ui.startup so that the workbench loads a class of this lazily activated bundle when it
 * starts: that starts the Activator, which schedules the type-system scan. Nothing else is done here.
 */
public class EarlyStartup implements IStartup {

  @Override
  public void earlyStartup() {
    // Loading this class has already activated the bundle.
  }
}
