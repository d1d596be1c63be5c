/*
 * Launch shortcut that runs the import action of ImpexCommand. Both launch variants only check
 * that something is selected or open, then hand over to runCommand. runCommand reads the window's
 * current workbench selection itself and does not use the selection that was passed in.
 */
package com.epam.yplugin.launch.shortcut;

import com.epam.yplugin.impex.HybrisCommandMessages;
import com.epam.yplugin.impex.ImpexCommand;

import java.text.MessageFormat;

import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Command for importing an Impex file into the destination hybris hac console. 
 */
public class ImpexImportLaunchShortcut implements ILaunchShortcut{

	private ImpexCommand command;
	
	public ImpexImportLaunchShortcut(){
		// Built once for each shortcut instance. Like every ImpexCommand construction, it replaces
		// the shared static executor with one that uses the settings current at that time.
		this.command = new ImpexCommand();
	}
	
	@Override
	public void launch(ISelection selection, String mode) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		// Only structured selections pass here. A text selection gets the Non-Impex warning, while
		// the validation shortcut accepts any non-empty selection.
		if(!selection.isEmpty() && (selection instanceof IStructuredSelection)) {
			command.runCommand(window, HybrisCommandMessages.CommandName_ImpexImport);
		} else {
			// when no usable selection is available
			MessageDialog.openWarning(window.getShell(), 
							HybrisCommandMessages.CommandMessage_ImpexTitle, 
							MessageFormat.format(HybrisCommandMessages.Warning_NoFileSelected, "Non-Impex"));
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
		
		// Uses the editor's own window so that runCommand reads that window's active page.
		IWorkbenchWindow window=editor.getSite().getWorkbenchWindow();
		command.runCommand(window, HybrisCommandMessages.CommandName_ImpexImport);
	}	
}
