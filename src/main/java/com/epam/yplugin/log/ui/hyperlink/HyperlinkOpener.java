/*
 * Opens the source of a stack frame in an editor. openSource runs a blocking workspace search for
 * the exact package and class names. TypeMatchRequestor is called for each type that matches and
 * calls back openFileAtLine. That method opens the file and highlights the 0-based line in the
 * text editor, or in the selected page of a multi-page editor. Search failures are shown through
 * the display's async queue; editor failures are shown straight away.
 */
package com.epam.yplugin.log.ui.hyperlink;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import com.epam.yplugin.log.view.hyperlinks.HyperLinkData;

public class HyperlinkOpener {

    public void openSource(HyperLinkData target, Display display) {
        SearchEngine engine = new SearchEngine();
        NullProgressMonitor monitor = new NullProgressMonitor();
        // The requestor keeps this opener and the target so it can call openFileAtLine with the
        // frame's line number for each match.
        TypeMatchRequestor requestor = new TypeMatchRequestor(this, target);
        try {
            // Both names need exact matches, the scope is the whole workspace, and the call waits
            // until indexes are ready before it returns.
            engine.searchAllTypeNames(target.getPackageName().toCharArray(),
                    SearchPattern.R_EXACT_MATCH,
                    target.getClassName().toCharArray(),
                    SearchPattern.R_EXACT_MATCH,
                    IJavaSearchConstants.TYPE,
                    SearchEngine.createWorkspaceScope(),
                    requestor,
                    IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH,
                    monitor);
        } catch (JavaModelException e) {
            // The dialog is queued on the UI thread and not opened from inside the catch block.
            display.asyncExec(() -> ErrorDialog.openError(null, "Error",
                    "Error occurred while searching type", e.getStatus()));
        }
    }

    void openFileAtLine(IFile file, int lineNumber) {
        // Uses the active window's active page, so this needs a workbench window to be active.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            IEditorPart editor = IDE.openEditor(page, file);
            if (editor instanceof ITextEditor) {
                this.highlightLine((ITextEditor) editor, lineNumber);
            } else if (editor instanceof MultiPageEditorPart) {
                Object selectedPage = ((MultiPageEditorPart) editor).getSelectedPage();
                if (selectedPage instanceof ITextEditor) {
                    this.highlightLine((ITextEditor) selectedPage, lineNumber);
                }
            }
        } catch (PartInitException e) {
            String packageName = this.getClass().getPackage().getName();
            // Each child status holds one frame of the current thread's stack at this catch site,
            // while the exception itself goes into the MultiStatus.
            Status[] statuses = Arrays.stream(Thread.currentThread().getStackTrace())
                    .map(frame -> new Status(IStatus.ERROR, packageName, frame.toString()))
                    .toArray(Status[]::new);
            ErrorDialog.openError(null, "Error", "Error occurred while open Editor",
                    new MultiStatus(packageName, IStatus.ERROR, statuses, e.getMessage(), e));
        }
    }

    protected void highlightLine(ITextEditor editor, int lineNumber) {
        IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        try {
            // Highlights the whole line and moves the cursor to it; a line outside the document
            // raises BadLocationException, which is only printed.
            editor.setHighlightRange(document.getLineOffset(lineNumber), document.getLineLength(lineNumber), true);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }
}
