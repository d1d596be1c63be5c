/*
 * Sends the user's selected files to the server for import or validation and reports the outcome.
 * execute, the workbench command entry point, and the launch shortcuts both reach runCommand.
 * runCommand gathers files from the current selection or from the active editor, reads each file
 * as text, passes it to the shared ImpexExecutor and sorts file names into success and failure
 * lists from the returned maps. One summary dialog shows both lists, and failure details also go
 * to a console that is cleared before each use. The executor is static, so every new instance
 * replaces it for all instances, built from the connection settings loaded at that moment.
 */
package com.epam.yplugin.impex;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

/**
 * Base command for Impex files.
 * 
 */
public class ImpexCommand extends HacCommandBase {

	private static ImpexExecutor executor;
	
	/**
	 * Refilled by collectSelection on each run with raw selection elements; entries that are not
	 * IFile are skipped by the loops in runCommand.
	 */
	private List files = new ArrayList();
	
    private static final String DIALOG_TITLE = HybrisCommandMessages.CommandMessage_ImpexTitle;
    private static final String CONSOLE_NAME = "Impex Console";

    private static final String ERROR_KEY = "error";

    /**
     * Placed between the success and failure sections only when both have text.
     */
    private static final String SEPARATOR = "\n" + "=================================================" + "\n";
    
    /**
     * Create new instance of hac importer with the current server settings.
     */
    public ImpexCommand() {
    	// The base constructor either loads host, user and password from preferences or, when an
    	// earlier load left any of them empty, shows a warning and keeps the old values. The
    	// executor is then built from whatever the getters return.
    	super();
    	ImpexCommand.executor = new ImpexExecutor(super.getHostname(), super.getUsername(), super.getPassword());
    }

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
    	// Reloads settings only when the preference listener flagged a change. The flag is cleared
    	// afterwards, so the second call inside runCommand does nothing unless a change arrived in
    	// between.
    	syncConnection();
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

		try {
			// The command's display name picks the action. getName throws NotDefinedException for
			// an undefined command, which is reported in an error dialog.
			this.runCommand(window, event.getCommand().getName());
		} catch (NotDefinedException e) {
			MessageDialog.openError(window.getShell(), DIALOG_TITLE, 
					MessageFormat.format(HybrisCommandMessages.Error_UnexpectedIssue4CommandProcessing, e.getLocalizedMessage()));
		}
		return null;
	}

	/**
     * Executes a command with the selected Impex files.
     * Result will be visible. In case of error, it also will be logged into console.
     * @param window - the window in which this command processor is running
     * @param commandName - the name of command to be proceeded
     */
    public void runCommand(IWorkbenchWindow window, String commandName) {
    	syncConnection();
    	// Stops when no files were collected; collectSelection has already shown a warning in most
    	// of these cases, but not when the active editor has no file input.
    	if(!collectSelection(window)) {
    		return;
    	}
    	
		try {
			StringBuilder success = new StringBuilder("");
			StringBuilder failed = new StringBuilder("");
			StringBuilder logs = new StringBuilder("");
			
			// Names are compared case-insensitively with the localized command names. A name that
			// matches neither falls through to the unsupported-command warning.
			if(HybrisCommandMessages.CommandName_ImpexImport.equalsIgnoreCase(commandName)){
				for(Object aFile : files){
					if(!(aFile instanceof IFile) ) continue;
					IFile file = (IFile) aFile;
					String scriptContent = readContents(file);
						// importScript validates first and returns the validation map when it
						// holds the key "error", so that file is not posted for import.
						Map result = executor.importScript(scriptContent);
						appendResults(file.getName(), result, success, failed, logs);
				}
			} else if(HybrisCommandMessages.CommandName_ImpexValidation.equalsIgnoreCase(commandName)) {
				for(Object aFile : files){
					if(!(aFile instanceof IFile) ) continue;
					IFile file = (IFile) aFile;
					String scriptContent = readContents(file);
						Map result = executor.validate(scriptContent);
						appendResults(file.getName(), result, success, failed, logs);
				}
			} else {
				MessageDialog.openWarning(window.getShell(), DIALOG_TITLE, 
					MessageFormat.format(HybrisCommandMessages.ImpexCommand_NotSupported, commandName));
				return;
			}

			// An empty success list gives an empty string, which lets the separator step below
			// tell whether anything comes before the failure section.
			String messageText = success.length() == 0 ? "" : MessageFormat.format(HybrisCommandMessages.ImpexCommand_Result_Success, success.toString());

			if (failed.length() > 0) {
				// Example: if a.impex succeeded and b.impex failed, the text is the success part,
				// then SEPARATOR, then the failure part; with no successes the failure part stands
				// alone.
				messageText = messageText + ( messageText.trim().isEmpty() ? "" : SEPARATOR );
				messageText = messageText + MessageFormat.format(HybrisCommandMessages.ImpexCommand_Result_Failure, failed.toString());
				// Only a run with failures writes to the console and brings it to the front.
				showInConsole(window.getActivePage(), logs.toString());
			}
			// When every file returned an empty map or null, both lists are empty and no dialog
			// appears.
			if(!messageText.isEmpty()) {
				MessageDialog.openInformation(window.getShell(), DIALOG_TITLE, 
						MessageFormat.format(HybrisCommandMessages.ImpexCommand_Result, super.getHostname(), commandName, messageText));
			}
		} catch (IOException | CoreException e) {
			// IOException comes from reading a file and CoreException from getContents or from
			// opening the console view. Either one skips the files that are still left.
			MessageDialog.openError(window.getShell(), DIALOG_TITLE, 
					MessageFormat.format(HybrisCommandMessages.Error_UnexpectedIssue4CommandProcessing, e.getLocalizedMessage()));
		}
    }

	private boolean collectSelection(IWorkbenchWindow window) {
		IWorkbenchPage page = window.getActivePage();
		ISelection selection = page.getSelection();
		// Cleared first so that files from an earlier run never carry over.
		files.clear();
		// see if there is selection...
		if (selection.isEmpty()){
			MessageDialog.openWarning(window.getShell(), DIALOG_TITLE, 
					MessageFormat.format(HybrisCommandMessages.Warning_NoFileSelected, "Nothing"));
			return false;
		}
		// collect selection files
		if (selection instanceof IStructuredSelection) {
			// Adds every selected element, including ones that are not files; those are filtered
			// out later.
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			files.addAll(structuredSelection.toList());
			return true;
		}
		// see if there are any opened editors, if yes, get content of current, save it to file and check it
		if (selection instanceof ITextSelection){
			// Returns false without a warning when the active editor has no file input.
			return addActiveEditorFile(window.getShell(), page);
		}
		MessageDialog.openWarning(window.getShell(), DIALOG_TITLE, 
				MessageFormat.format(HybrisCommandMessages.Warning_NoFileSelected, "Non-Impex file"));
		return false;
	}

	private boolean addActiveEditorFile(Shell shell, IWorkbenchPage page) {
		IEditorPart editor = page.getActiveEditor();
		if(editor != null && editor.getEditorInput() instanceof IFileEditorInput){
			if(editor.isDirty()) {
				// The file is read from disk rather than from the editor buffer, so unsaved
				// changes are saved first. true makes the user confirm the save; if they decline,
				// the older text on disk is sent.
				page.saveEditor(editor, true);
			}
			files.add(((IFileEditorInput) editor.getEditorInput()).getFile());
			return true;
		}
		return false;
	}

	private String readContents(IFile file) throws IOException, CoreException {
		try (InputStream in = file.getContents()) {
			// IOUtils.toString without a charset decodes with the platform default;
			// try-with-resources closes the stream.
			return IOUtils.toString(in);
		}
	}

	private void appendResults(String fileName, Map result, StringBuilder success, StringBuilder failed, StringBuilder logs) {
        // Each key is judged on its own. A key containing "error" marks the file failed; any other
        // key marks it succeeded. An empty map, or none (no result block in the response), lists
        // the file nowhere.
        if (result == null) {
            return;
        }
        for (String level : (Set<String>) result.keySet()) {
            if (level.contains(ERROR_KEY)) {
                failed.append(fileName).append("; ");
                logs.append("> ").append(fileName).append("\n\t").append((String) result.get(level)).append("\n");
            } else {
                success.append(fileName).append("; ");
            }
        }        
    }

    private void showInConsole(IWorkbenchPage page, String message) throws PartInitException {
        MessageConsole console = getOrCreateConsole(CONSOLE_NAME);
        MessageConsoleStream stream = console.newMessageStream();
        stream.println(message);
        // showView opens or activates the console view, and display then switches that view to
        // this console.
        IConsoleView view = (IConsoleView) page.showView(IConsoleConstants.ID_CONSOLE_VIEW);
        view.display(console);
    }
    
    /**
     * Reuses the console named CONSOLE_NAME, clearing it so only this run's failures show; if none
     * exists, a new one is created and registered with the console manager.
     */
    private MessageConsole getOrCreateConsole(String name) {
        ConsolePlugin plugin = ConsolePlugin.getDefault();
        IConsoleManager conMan = plugin.getConsoleManager();
        IConsole[] existingConsoles = conMan.getConsoles();
        for (IConsole existingConsole : existingConsoles) {
            if (CONSOLE_NAME.equals(existingConsole.getName())) {
            	MessageConsole result = (MessageConsole)existingConsole;
            	result.clearConsole();
                return result;
            }
        }
        MessageConsole result = new MessageConsole(CONSOLE_NAME, null);
        conMan.addConsoles(new IConsole[] {result});
        return result;
    }
}
