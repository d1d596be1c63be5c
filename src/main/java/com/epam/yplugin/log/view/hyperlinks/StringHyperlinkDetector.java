/*
 * Turns a parsed stack-trace frame into an open editor. tryOpenHyperlink runs a JDT type-name
 * search over the workspace, and each matching type's resource is passed to open. open shows it in
 * the active workbench page and, for a text editor or a multi-page editor showing a text page,
 * highlights the frame's line through openInSpecificRange.
 */
package com.epam.yplugin.log.view.hyperlinks;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;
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
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class StringHyperlinkDetector {

  public void tryOpenHyperlink(HyperLinkData linkData, Display display) {

    SearchEngine search = new SearchEngine();
    NullProgressMonitor monitor = new NullProgressMonitor();

    // Called once per matching type, so a frame without a package whose class name exists in
    // several packages opens each of those files.
    TypeNameMatchRequestor collector =
        new TypeNameMatchRequestor() {
          @Override
          public void acceptTypeNameMatch(TypeNameMatch typeNameMatch) {
            // The type's path is used as a workspace path and turned into a file handle for the
            // editor.
            IPath path = typeNameMatch.getType().getPath();
            // The frame's line number is 1-based, document lines are 0-based.
            StringHyperlinkDetector.this.open(
                ResourcesPlugin.getWorkspace().getRoot().getFile(path), linkData.getLineNumber() - 1);
          }
        };

    try {
      // Exact, case-sensitive match on both the package and the simple class name; a frame
      // without a package matches the class in any package. The search scope covers the whole
      // workspace.
      search.searchAllTypeNames(
          linkData.getPackageName() == null ? null : linkData.getPackageName().toCharArray(),
          SearchPattern.R_EXACT_MATCH,
          linkData.getClassName().toCharArray(),
          SearchPattern.R_EXACT_MATCH,
          IJavaSearchConstants.TYPE,
          SearchEngine.createWorkspaceScope(),
          collector,
          IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH,
          monitor);
    } catch (JavaModelException e) {
      // Search failures are reported in a dialog, and nothing is opened.
      ErrorDialog.openError(null, "Error", "Error occurred while searching for type", e.getStatus());
    }
  }

  private void open(IFile file, int line) {
    final IWorkbenchPage page =
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try {

      final IEditorPart editor = IDE.openEditor(page, file);
      if (editor instanceof ITextEditor) {
        ITextEditor txtEditor = (ITextEditor) editor;
        openInSpecificRange(txtEditor, line);
      } else if (editor instanceof MultiPageEditorPart) {
        MultiPageEditorPart multi = (MultiPageEditorPart) editor;
        Object selectedPage = multi.getSelectedPage();
        if (selectedPage instanceof ITextEditor) {
          openInSpecificRange((ITextEditor) selectedPage, line);
        }
      }
    } catch (PartInitException e) {
      // The package name serves as the plug-in id in the statuses.
      String pluginId = getClass().getPackage().getName();
      // The details list the current thread's stack at the moment of failure, one error status per
      // frame, with the exception attached to the parent status.
      Status[] traceStatuses =
          Arrays.stream(Thread.currentThread().getStackTrace())
              .map(stackTraceElement -> new Status(IStatus.ERROR, pluginId, stackTraceElement.toString()))
              .toArray(Status[]::new);
      final MultiStatus status =
          new MultiStatus(pluginId, IStatus.ERROR, traceStatuses, e.getMessage(), e);
      ErrorDialog.openError(null, "Error", "Error occurred while open Editor", status);
    }
  }

  /**
   * line is a zero-based document line, so line 41 highlights the 42nd line. The whole line,
   * delimiter included, becomes the highlight range.
   */
  protected void openInSpecificRange(ITextEditor editor, int line) {
    // A frame line of 0 becomes -1 here, and a line past the document's end also fails; both throw
    // BadLocationException, which is printed, leaving the editor open without a highlight.
    try {
      IDocumentProvider docProvider = editor.getDocumentProvider();
      IDocument doc = docProvider.getDocument(editor.getEditorInput());
      int start = doc.getLineOffset(line);
      int length = doc.getLineLength(line);
      editor.setHighlightRange(start, length, true);
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
  }
}
