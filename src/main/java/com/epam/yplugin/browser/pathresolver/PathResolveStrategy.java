/*
 * Supplies platform-specific path handling. getStrategy picks the Windows or the Unix subclass
 * from the running OS. The subclasses split raw path strings on the separator, name the root node
 * and report whether names are case sensitive.
 */
package com.epam.yplugin.browser.pathresolver;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class PathResolveStrategy {

    String PATH_SEPARATOR = File.separator;

    /**
     * split treats its argument as a regex, so the separator is escaped: a Windows backslash
     * becomes a doubled backslash that matches one backslash, while "/" stays unchanged.
     */
    String ESCAPED_PATH_SEPARATOR = StringEscapeUtils.escapeJava(PATH_SEPARATOR);

    public abstract List<String> splitPath(String rawPath);

    public abstract String resolveRootNodeName(File root);

    public abstract boolean isCaseSensitive();

    public static PathResolveStrategy getStrategy() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return new WindowsPathResolveStrategy();
        } else {
            return new UnixPathResolveStrategy();
        }
    }
}
