/*
 * Creates the per-user directory .eclipse/com.epam.yplugin under the home directory once, when the
 * class initializes, and exposes its absolute path for plugin data.
 */
package com.epam.yplugin.core;

import java.io.File;

public final class PluginHome {

    public static String userDataPath = createUserDataPath();

    private PluginHome() {
    }

    private static String createUserDataPath() {
        File configDir = new File(System.getProperty("user.home") + '/' + ".eclipse" + '/' + "com.epam.yplugin");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        return configDir.getAbsolutePath();
    }
}
