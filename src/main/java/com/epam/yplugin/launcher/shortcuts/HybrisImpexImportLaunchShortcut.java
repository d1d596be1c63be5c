package com.epam.yplugin.launcher.shortcuts;

import com.epam.yplugin.impex.HybrisCommandMessages;
import com.epam.yplugin.impex.ImpexCommandHandler;

import java.text.MessageFormat;

import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Hybris Impex Import Command Launcher class. It acts as an entry point of the
 * Hybris Impex Import Functionality. Its entry point can be both an editor and
 * a selection. Class also does some basic level of validation and warns the
 * user when nothing suitable is selected.
 */
public class HybrisImpexImportLaunchShortcut implements ILaunchShortcut {

  private ImpexCommandHandler impexCmdHandler = new ImpexCommandHandler();

  /***
   * Hybris Impex Import command entry point for a selection.
   */
  @Override
  public void launch(final ISelection selection, final String mode) {
    final IWorkbenchWindow window =
        PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    // Checks selection to be eligible.
    if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
      // Only non-empty structured selections go on; anything else gets a warning that names it
      // "Non-Impex".
      MessageDialog.openWarning(window.getShell(),
          HybrisCommandMessages.CommandMessage_ImpexTitle,
          MessageFormat.format(HybrisCommandMessages.Warning_NoFileSelected,
              "Non-Impex"));
    } else {
      // The selection itself is not passed on; the handler gets only the window and the command
      // name.
      impexCmdHandler.handleImpexCommands(window,
          HybrisCommandMessages.CommandName_ImpexImport);
    }
  }

  /***
   * Hybris Impex Import command entry point for a file opened in the editor.
   */
  @Override
  public void launch(final IEditorPart editor, final String mode) {
    // This check must come before getSite(), which would fail on a null editor.
    if (editor == null) {
      MessageDialog.openWarning(
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          HybrisCommandMessages.CommandMessage_ImpexTitle,
          MessageFormat.format(HybrisCommandMessages.Warning_NoFileSelected,
              "Nothing"));
      return;
    }
    // The editor's own window is used here, not the active window.
    final IWorkbenchWindow window = editor.getSite().getWorkbenchWindow();
    impexCmdHandler.handleImpexCommands(window,
        HybrisCommandMessages.CommandName_ImpexImport);
  }
}
