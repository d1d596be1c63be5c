/*
 * Windows strategy: it splits on backslashes, takes the root name from the drive path and reports
 * that names are not case sensitive.
 */
package com.epam.yplugin.browser.pathresolver;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class WindowsPathResolveStrategy extends PathResolveStrategy {

    @Override
    public List<String> splitPath(String rawPath) {
        // The result comes from Arrays.asList, so it is fixed-size: callers can set elements but
        // not add or remove them.
        return Arrays.asList(rawPath.split(ESCAPED_PATH_SEPARATOR));
    }

    @Override
    public String resolveRootNodeName(File root) {
        // Keeps everything before the last backslash, so a root path "C:\" gives "C:". A path with
        // no backslash makes lastIndexOf return -1, and substring then throws.
        return root.getPath().substring(0, root.getPath().lastIndexOf(PATH_SEPARATOR));
    }

    @Override
    public boolean isCaseSensitive() {
        return false;
    }

}
