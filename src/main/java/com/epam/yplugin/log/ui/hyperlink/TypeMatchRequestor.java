/*
 * Receives the matches of the type-name search and opens each matched type's file at the frame's
 * line through the owning HyperlinkOpener.
 */
package com.epam.yplugin.log.ui.hyperlink;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;

import com.epam.yplugin.log.view.hyperlinks.HyperLinkData;

class TypeMatchRequestor extends TypeNameMatchRequestor {

    final HyperlinkOpener owner;
    private final HyperLinkData target;

    TypeMatchRequestor(HyperlinkOpener owner, HyperLinkData target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void acceptTypeNameMatch(TypeNameMatch match) {
        // The type's workspace path is turned into a file handle under the workspace root before
        // it is opened.
        IPath path = match.getType().getPath();
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        // The frame's line number is 1-based, document lines are 0-based.
        owner.openFileAtLine(file, target.getLineNumber() - 1);
    }
}
