package com.epam.yplugin.generation.file;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opens a file that TemplateFileWriter has written in an editor of the active workbench page. The
 * writer posts it to the UI thread, since it runs on the wizard container's worker thread.
 */
class FileOpenTask implements Runnable {

    private final IFile file;

    FileOpenTask(TemplateFileWriter writer, IFile file) {
        this.file = file;
    }

    @Override
    public void run() {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            // The file is already written, so failing to open the editor undoes nothing.
            IDE.openEditor(page, file, true);
        } catch (PartInitException e) {
            // ignored
        }
    }
}
