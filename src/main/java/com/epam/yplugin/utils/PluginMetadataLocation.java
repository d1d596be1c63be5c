/*
 * At class load, computes the plugin's metadata directory user.home/.eclipse/com.epam.yplugin,
 * creates it when absent and exposes its absolute path in a static field.
 */
package com.epam.yplugin.utils;

import java.io.File;

public final class PluginMetadataLocation {
    
    public static String PLUGIN_METADATA_LOCATION = getPluginMetadataLocation();
    
    private PluginMetadataLocation() {
        
    }
        
    private static String getPluginMetadataLocation() {        
        File file = new File(System.getProperty("user.home")
                + '/'
                + ".eclipse"
                + '/'
                + "com.epam.yplugin");
        
        if (!file.exists()) {
            file.mkdirs();
        }
        
        return file.getAbsolutePath();
    }
}
