package com.epam.yplugin.launcher.shortcuts;

import com.epam.yplugin.impex.HybrisCommandMessages;
import com.epam.yplugin.impex.ImpexCommandHandler;

import java.text.MessageFormat;

import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Hybris Impex Validation Command Launcher class. It acts as an entry point of
 * the Hybris Impex Validation Functionality. Its entry point can be both an
 * editor and a selection. Class also does some basic level of validation and
 * warns the user when nothing is selected.
 */
public class HybrisImpexValidationLaunchShortcut implements ILaunchShortcut {

  private ImpexCommandHandler impexCmdHandler = new ImpexCommandHandler();

  /***
   * Hybris Impex Validation command entry point for a selection.
   */
  @Override
  public void launch(final ISelection selection, final String mode) {
    final IWorkbenchWindow window =
        PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    // Checks selection to be eligible.
    if (selection.isEmpty()) {
      // Unlike the import shortcut, any non-empty selection passes, whether or not it is
      // structured.
      MessageDialog.openWarning(window.getShell(),
          HybrisCommandMessages.CommandMessage_ImpexTitle,
          MessageFormat.format(HybrisCommandMessages.Warning_NoFileSelected,
              "Nothing"));
    } else {
      // The handler receives only the window and the command name, not the selection.
      impexCmdHandler.handleImpexCommands(window,
          HybrisCommandMessages.CommandName_ImpexValidation);
    }
  }

  /***
   * Hybris Impex Validation command entry point for a file opened in the
   * editor.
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
    // The window comes from the editor's site, so it is the one that hosts this editor.
    final IWorkbenchWindow window = editor.getSite().getWorkbenchWindow();
    impexCmdHandler.handleImpexCommands(window,
        HybrisCommandMessages.CommandName_ImpexValidation);
  }
}
