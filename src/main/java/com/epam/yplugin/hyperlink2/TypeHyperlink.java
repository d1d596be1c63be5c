/*
 * Links to an itemtype or relation declaration in an XML file. open() opens the file through
 * IDE.openEditor, then highlightMatch runs the regex from buildPattern() over the document text
 * and moves the editor's highlight to the first match. Subclasses only override buildPattern() to
 * aim at another spot, and highlightMatch applies their pattern unchanged. If the editor cannot be
 * created, an error dialog shows the exception message, with one child status for each frame of
 * the current thread's stack.
 */
package com.epam.yplugin.hyperlink2;

import com.epam.yplugin.model.ItemGroup;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Hyperlink to the declaration of an itemtype or relation.
 */

public class TypeHyperlink extends BaseHyperlink {

    /**
     * %1$s receives the type name as raw regex text, so regex metacharacters in a name are not
     * escaped. [^>]* keeps the code attribute inside the same opening tag, and the lazy \s runs
     * allow spaces around the equals sign.
     */
    private static final String PATTERN_TEMPLATE = "<(itemtype|relation)[^>]*code(\\s)*?=(\\s)*?\"%1$s\"";
    protected final ItemGroup descriptor;

    public TypeHyperlink(IRegion region, IFile file, ItemGroup descriptor) {
    	// super runs before the assertion below, so descriptor.getName() is evaluated first and a
    	// null descriptor surfaces as a NullPointerException there.
    	super(region, file, descriptor.getName());
        Assert.isNotNull(descriptor);
    	
        this.descriptor = descriptor;
    }

    /**
     * Open the file selected within a new editor and highlight match
     */
    @Override
	public void open() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		try {
            IEditorPart part = IDE.openEditor(page, file);
			if (part instanceof ITextEditor) {
				highlightMatch((ITextEditor)part);
			} else if (part instanceof MultiPageEditorPart) {
				Object selectedPage = ((MultiPageEditorPart)part).getSelectedPage();
				if (selectedPage instanceof ITextEditor) {
					highlightMatch(((ITextEditor)selectedPage));
				}
			}
		} catch (PartInitException e) {
			final String groupName = this.getClass().getPackage().getName();
			
			Status[] children = Arrays.stream(Thread.currentThread().getStackTrace())
				.map(frame -> new Status(Status.ERROR, groupName, frame.toString()))
				.toArray(Status[]::new);
			
			ErrorDialog.openError(null,
				"Error", // dialog title
				"Error occurred while open Editor",
				new MultiStatus(groupName, IStatus.ERROR,
					children, 
					e.getMessage(), e));
		}
	}
	
	/**
	 * Build regex for pattern types.
	 * For <pre>itemtype</pre> patterns is:
	 * <div>pattern = &lt;(itemtype|relation)[^&gt;]*code(\s)*?=(\s)*?&quot;<i>TypeName</i>&quot;
	 * <div>matched:
	 * <li> &lt;itemtype code=&quot;<i>TypeName</i>&quot; extends=&quot;Product&quot;&gt;
	 * <li> &lt;itemtype code=&quot;<i>TypeName</i>&quot;&gt;
	 * <li> &lt;<i>someContainerTag</i>&gt;&lt;itemtype code=&quot;<i>TypeName</i>&quot;&gt;
	 * <li> &lt;<i>someContainerTag</i>&gt;&lt;itemtype code=&quot;<i>TypeName</i>&quot; extends=&quot;Product&quot;&gt;
	 * <li> &lt;itemtype code = &quot;<i>TypeName</i>&quot; extends=&quot;Product&quot;&gt;
	 * @return as explained above.
	 */
	protected String buildPattern() {
		return String.format(PATTERN_TEMPLATE, this.descriptor.getName());
	}

	protected void highlightMatch(ITextEditor editor) {
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// DOTALL lets the .*? that subclass patterns put between pieces cross line breaks.
		Pattern p = Pattern.compile(buildPattern(), Pattern.DOTALL);
		Matcher matcher = p.matcher(document.get());
		// Only the first match is used; with no match the editor keeps its current position.
		if (matcher.find()) {
			// The one-character range starts right after the match. Example: for <itemtype
			// code="Product"> at offset 100, the match is 24 characters long, so the highlight
			// lands on the > at 124, and true also moves the cursor there.
			editor.setHighlightRange(matcher.end(), 1, true);
		}
	}
	
}
