/*
 * Runs ImpEx import or validation against the hybris console, either for the selected files or for
 * the file behind the active text editor, and reports the outcome. execute() passes the command's
 * name to handleImpexCommands. That method fills selectedFiles from the page selection, sends each
 * file's text through the shared HybrisImpexExecutor, and sorts files into success and failure
 * lists by the keys of each result map. A summary dialog follows, and error details go to a reused
 * "Impex Console".
 */
package com.epam.yplugin.impex;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.handlers.HandlerUtil;

public class ImpexCommandHandler extends HybrisCommandHandler {	
	/**
	 * Static, so each new handler replaces the executor for all instances; it is built from the
	 * settings loaded by the superclass constructor.
	 */
	private static HybrisImpexExecutor impexExecutor;	
	/**
	 * Refilled on each run with raw selection elements, so entries that are not files are skipped
	 * later.
	 */
	private List<IFile> selectedFiles;
	private static final String IMPEX_CMD_TITLE = HybrisCommandMessages.CommandMessage_ImpexTitle;
	private static final String IMPEX_CONSOLE_NAME = "Impex Console";
	
	private static final String KEY_ERROR = "error";
	private static final String LINE_SEPARATOR = "\n=================================================\n";
	
	public ImpexCommandHandler() {
		super();
		selectedFiles = new ArrayList<IFile>();

		impexExecutor = new HybrisImpexExecutor(super.getHostname(), super.getUsername(), super.getPassword());
	}
	
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {		
		refreshHybrisConnection();
		// Throws ExecutionException when there is no active workbench window.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		
		try {
			// getName() throws NotDefinedException for an undefined command, and that is shown as
			// an error dialog.
			handleImpexCommands(window, event.getCommand().getName());
		}catch(NotDefinedException e) {
			MessageDialog.openError(window.getShell(), IMPEX_CMD_TITLE, 
					MessageFormat.format(HybrisCommandMessages.Error_UnexpectedIssue4CommandProcessing, e.getLocalizedMessage()));
		}
		return null;
	}
	
	public void handleImpexCommands(IWorkbenchWindow window, String commandName) {
		// Refreshed here too, since this public method can be called without execute().
		refreshHybrisConnection();
		
		if (!extractResourceFromInitiatingEvent(window)) {
			return;
		}
		
		try {
			StringBuilder successFiles = new StringBuilder("");
			StringBuilder errorFiles = new StringBuilder("");
			StringBuilder errorMessages = new StringBuilder("");
			
			// Command names are compared ignoring case; any other name gets a warning and no
			// request is sent.
			if (HybrisCommandMessages.CommandName_ImpexImport.equalsIgnoreCase(commandName)) {
				for (Object selection : selectedFiles) {
					if (!(selection instanceof IFile)) {
						continue;
					}
					IFile file = (IFile) selection;
					Map<String, String> result;
					try (InputStream contents = file.getContents()) {
						// IOUtils.toString(InputStream) decodes with the platform default charset;
						// try-with-resources closes the stream.
						result = impexExecutor.importImpexData(IOUtils.toString(contents));
					}
					extractResultMessages(file.getName(), result, successFiles, errorFiles, errorMessages);
				}
			} else if (HybrisCommandMessages.CommandName_ImpexValidation.equalsIgnoreCase(commandName)) {
				for (Object selection : selectedFiles) {
					if (!(selection instanceof IFile)) {
						continue;
					}
					IFile file = (IFile) selection;
					Map<String, String> result;
					try (InputStream contents = file.getContents()) {
						result = impexExecutor.validateImpex(IOUtils.toString(contents));
					}
					extractResultMessages(file.getName(), result, successFiles, errorFiles, errorMessages);
				}
			} else {
				MessageDialog.openWarning(window.getShell(), IMPEX_CMD_TITLE, MessageFormat.format(
						HybrisCommandMessages.ImpexCommand_NotSupported, commandName));
				return;
			}
			
			// Example: if a.impex succeeded and b.impex failed, the message is the success text
			// for "a.impex; ", then the separator line, then the failure text for "b.impex; ".
			String displayMsg = successFiles.length() == 0 ?
					"" :
					MessageFormat.format(HybrisCommandMessages.ImpexCommand_Result_Success, successFiles.toString());
			if (errorFiles.length() > 0) {
				displayMsg += (displayMsg.trim().isEmpty() ? "" : LINE_SEPARATOR);
				displayMsg += MessageFormat.format(HybrisCommandMessages.ImpexCommand_Result_Failure, errorFiles.toString());
				// The console view is opened only when some file failed.
				showLogInConsole(window.getActivePage(), errorMessages.toString());
			}
						
			// No dialog is shown when no file produced a result, e.g. when no selected element was
			// a file.
			if (!displayMsg.isEmpty()) {
				MessageDialog.openInformation(window.getShell(), IMPEX_CMD_TITLE,
						MessageFormat.format(HybrisCommandMessages.ImpexCommand_Result, super.getHostname(), commandName, displayMsg));
			}

		} catch (IOException | CoreException e) {
			MessageDialog.openError(window.getShell(), IMPEX_CMD_TITLE, 
					MessageFormat.format(HybrisCommandMessages.Error_UnexpectedIssue4CommandProcessing, e.getLocalizedMessage()));
		}
	}
	
	/**
	 * 
	 * @param window
	 * @return true when there is selected resource.
	 */
	private boolean extractResourceFromInitiatingEvent(IWorkbenchWindow window) {
		IWorkbenchPage activePage = window.getActivePage();
		ISelection selection = activePage.getSelection();
		// Cleared first so that files from a previous run are not sent again.
		this.selectedFiles.clear();
		if (selection.isEmpty()) {
			MessageDialog.openWarning(window.getShell(), IMPEX_CMD_TITLE, 
					MessageFormat.format(HybrisCommandMessages.Warning_NoFileSelected, "Nothing"));
			return false;
		} else if (selection instanceof IStructuredSelection) {
			this.selectedFiles.addAll(((StructuredSelection)selection).toList());
		} else if (selection instanceof ITextSelection) {
			// A text selection means an editor has focus, so the file behind that editor is used
			// instead.
			return getInfoFromActiveEditor(window.getShell(), activePage);
		} else {
			MessageDialog.openWarning(window.getShell(), IMPEX_CMD_TITLE, 
					MessageFormat.format(HybrisCommandMessages.Warning_NoFileSelected, "Non-Impex file"));
			return false;
		}
		
		return true;
	}

	private boolean getInfoFromActiveEditor(Shell shell, IWorkbenchPage activePage) {
		IEditorPart curEditor = activePage.getActiveEditor();
		if (curEditor != null && curEditor.getEditorInput() instanceof IFileEditorInput) {
			if (curEditor.isDirty()) {
				// The true argument asks the user to confirm the save; the file is then read from
				// the workspace, so edits reach the server only if saved.
				activePage.saveEditor(curEditor, true);
			}
			this.selectedFiles.add(((IFileEditorInput)curEditor.getEditorInput()).getFile());
			return true;
		}
		// When the editor has no workspace file, no dialog is shown and the command simply ends.
		return false;
	}
	
	private void extractResultMessages(String filename, Map<String, String> result, StringBuilder successFiles, StringBuilder errorFiles, StringBuilder errorMessages) {
		if (result == null) {
			return; // no result block in the response: listed nowhere, like an empty result
		}
		for (String key : result.keySet()) {
			// Any key containing "error" counts as a failure. For {"error": "bad header"} on
			// a.impex, errorFiles gains "a.impex; " and errorMessages gains "> a.impex", a
			// newline, a tab and "bad header".
			if (key.contains(KEY_ERROR)) {
				errorFiles.append(filename).append("; ");
				errorMessages.append("> ").append(filename).append("\n\t").append(result.get(key)).append("\n");
			} else {
				successFiles.append(filename).append("; ");
			}
		}
	}
	
	private void showLogInConsole(IWorkbenchPage activePage, String message) throws PartInitException {

		MessageConsole impexConsole = findConsole(IMPEX_CONSOLE_NAME);
		MessageConsoleStream out = impexConsole.newMessageStream();

		out.println(message);
		// showView opens or activates the console view, and display then brings this console to
		// the front.
		IConsoleView view = (IConsoleView)activePage.showView(IConsoleConstants.ID_CONSOLE_VIEW);
		view.display(impexConsole);
	}

	private MessageConsole findConsole(String name) {
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager consoleMgr = plugin.getConsoleManager();
		IConsole[] existingConsoles = consoleMgr.getConsoles();
		for (IConsole existingConsole : existingConsoles) {
			if (IMPEX_CONSOLE_NAME.equals(existingConsole.getName())) {
				MessageConsole msgConsole = (MessageConsole)existingConsole;
				// An existing console is cleared so that it shows only this run's errors.
				msgConsole.clearConsole();
				return msgConsole;
			}
		}
		//no console found, so create a new one
		MessageConsole impexConsole = new MessageConsole(IMPEX_CONSOLE_NAME, null);
		// Registered with the console manager so that later runs find it by name.
		consoleMgr.addConsoles(new IConsole[]{impexConsole});
		return impexConsole;
	}

}
