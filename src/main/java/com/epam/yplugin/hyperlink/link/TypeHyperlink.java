/*
 * Opens the target file in an editor and moves the highlight to a type declaration found by a
 * regular expression. open() asks the IDE for an editor; if it is a text editor, or a multi-page
 * editor whose selected page is one, openInSpecificRange reads the whole document, matches
 * getPatternString() against it and highlights after the first match. Subclasses retarget the link
 * by overriding getPatternString().
 */
package com.epam.yplugin.hyperlink.link;

import com.epam.yplugin.typesystem.entity.Type;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class TypeHyperlink extends EditorHyperlink {
	
	/**
	 * %1$s takes the type id; for "Product" the pattern matches <itemtype code="Product" or
	 * <relation ... code = "Product", with other attributes allowed before code and spaces around
	 * the equals sign.
	 */
	private static final String TYPE_PATTERN_FORMAT = "<(itemtype|relation)[^>]*code(\\s)*?=(\\s)*?\"%1$s\"";
	protected final Type type;

	public TypeHyperlink(IRegion region, IFile file, Type type) {
		super(region, file, type.getId());
		
		Assert.isNotNull(type);
		this.type = type;
	}

	@Override
	public void open() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			IEditorPart editorPart = IDE.openEditor(activePage, this.file);
			if(editorPart instanceof ITextEditor){
				openInSpecificRange((ITextEditor) editorPart);
			} else if(editorPart instanceof MultiPageEditorPart){
				final MultiPageEditorPart multiPageEditorPart = (MultiPageEditorPart) editorPart;
				final Object selectedPage = multiPageEditorPart.getSelectedPage();
				if(selectedPage instanceof ITextEditor){
					openInSpecificRange((ITextEditor) selectedPage);
				}
			}
		} catch (PartInitException e) {
			// The dialog details hold one ERROR status per frame of the current thread's stack as
			// taken in this catch block, with the package name as plugin id.
			final String bundleId = this.getClass().getPackage().getName();
			final IStatus[] traceStatuses = Arrays.stream(Thread.currentThread().getStackTrace())
			.map(stackTraceElement -> new Status(IStatus.ERROR, bundleId, stackTraceElement.toString()))
			.toArray(size -> new IStatus[size]);
			final MultiStatus errorStatus = 
					new MultiStatus
						(bundleId, IStatus.ERROR, traceStatuses, e.getMessage(), e);
			ErrorDialog.openError(null, "Error", "Error occurred while open Editor", errorStatus);
			
		}
	}
	
	protected String getPatternString(){
		return String.format(TYPE_PATTERN_FORMAT, this.type.getId());
	}
	
	protected void openInSpecificRange(ITextEditor textEditor){
		final IDocumentProvider provider = textEditor.getDocumentProvider();
		final String text = provider.getDocument(textEditor.getEditorInput()).get();
		final String pattern = getPatternString();
		// DOTALL lets subclass patterns that contain .*? cross the line breaks between a type and
		// its attributes.
		final Pattern re = Pattern.compile(pattern, Pattern.DOTALL);
		final Matcher matcher = re.matcher(text);
		if(matcher.find()){
			// Highlights one character right after the match, that is after the closing quote.
			// When nothing matches, the editor stays where it opened. The range is reset first, as
			// setting the same range again would not move the caret.
			textEditor.resetHighlightRange();
			textEditor.setHighlightRange(matcher.end(), 1, true);
		}
	}

}
