/*
 * Launch shortcut that runs the validation action of ImpexCommand. Any non-empty selection or
 * non-null editor leads to runCommand. runCommand then collects files from the window's current
 * selection, and for a text selection it uses the active editor's file.
 */
package com.epam.yplugin.launch.shortcut;

import com.epam.yplugin.impex.HybrisCommandMessages;
import com.epam.yplugin.impex.ImpexCommand;

import java.text.MessageFormat;

import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Command for the Impex scripts validation.
 */
public class ImpexValidationLaunchShortcut implements ILaunchShortcut{

	private ImpexCommand command;
	
	public ImpexValidationLaunchShortcut(){
		this.command = new ImpexCommand();
	}
	
	@Override
	public void launch(ISelection selection, String mode) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Any selection kind passes, including a text selection, because runCommand can fall back
		// to the active editor's file.
		if(!selection.isEmpty()) {
			command.runCommand(window, HybrisCommandMessages.CommandName_ImpexValidation);
		} else {
			// when no selection is available
			MessageDialog.openWarning(window.getShell(), 
							HybrisCommandMessages.CommandMessage_ImpexTitle, 
							MessageFormat.format(HybrisCommandMessages.Warning_NoFileSelected, "Nothing"));
		}
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		if (editor == null) {
			MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					HybrisCommandMessages.CommandMessage_ImpexTitle,
					MessageFormat.format(HybrisCommandMessages.Warning_NoFileSelected, "Nothing"));
			return;
		}
		// Uses the editor's own window so that runCommand reads that window's active page and
		// active editor.
		IWorkbenchWindow window=editor.getSite().getWorkbenchWindow();
		command.runCommand(window, HybrisCommandMessages.CommandName_ImpexValidation);
	}
}
