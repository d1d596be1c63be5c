/*
 * Unix strategy: it splits on "/", always names the root "/", and reports that names are case
 * sensitive.
 */
package com.epam.yplugin.browser.pathresolver;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class UnixPathResolveStrategy extends PathResolveStrategy {

    private static final String UNIX_ROOT = "/";

    @Override
    public List<String> splitPath(String rawPath) {
        // An absolute path starts with the separator, so the split yields an empty first element:
        // "/home/u" gives ["", "home", "u"], and this becomes ["/", "home", "u"]. An empty rawPath
        // gives [""], which becomes ["/"].
        final List<String> pathNodes = Arrays.stream(rawPath
                .split(ESCAPED_PATH_SEPARATOR))
                .collect(Collectors.toList());

        // replace empty name root node with "/"
        pathNodes.set(0, UNIX_ROOT);

        return pathNodes;
    }

    @Override
    public String resolveRootNodeName(File root) {
        return UNIX_ROOT;
    }

    @Override
    public boolean isCaseSensitive() {
        return true;
    }

}
