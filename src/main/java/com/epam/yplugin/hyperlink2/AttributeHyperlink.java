package com.epam.yplugin.hyperlink2;

import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.model.ProjectItem;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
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
 * Hyperlink to an attribute declaration inside a type. Without an attribute it targets the type
 * itself, as TypeHyperlink does.
 */
public class AttributeHyperlink extends TypeHyperlink {

	private final ProjectItem attribute;
	
	/**
	 * 
	 * @param region - area on interactive element
	 * @param file - target file to open
	 * @param descriptor - type group
	 * @param attributeName - attribute name (can be {@code null}).
	 */
	public AttributeHyperlink(IRegion region, IFile file, ItemGroup descriptor, String attributeName){
		super(region, file, descriptor);
		// A null or blank name gives a type link. A non-blank name that is not among the
		// descriptor's items makes this constructor throw IllegalArgumentException.
		this.attribute = StringUtils.isNotBlank(attributeName) ? findAttribute(descriptor, attributeName) : null;
		// This must run after attribute is assigned, because label() reads it. It replaces the
		// type name set by the super constructor.
		this.setTypeLabel(label());
	}
	
	/**
	 * Open the file selected within a new editor and highlight match
	 */
	@Override
	public void open() {
		// This is the same flow as TypeHyperlink.open. highlightMatch calls this class's
		// buildPattern through the override.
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
	 * Build regex for pattern.
	 * See rules: {@link TypeHyperlink#buildPattern()}
	 * @see #hasNoAttribute()
	 * @see #isItemType()
	 */
	@Override
	protected String buildPattern() {
		// This check must come first, since isItemType dereferences attribute.
		if(hasNoAttribute()){
			return typePattern(this.descriptor.getName());
		}
		if(isItemType()){
			// An attribute with a parent name links to the parent type's declaration, not to the
			// attribute line.
			return typePattern(this.attribute.getParentName());
		}
		// Build pattern for attribute. 
		// Sample: <(itemtype|relation)[^>]*code(\s)*?=(\s)*?"<type>".*?<attribute[^>]*qualifier="<attribute-name>"
		return typePattern(attribute.getCategory())
				+ ".*?"
				+ "<attribute[^>]*qualifier=\""+attribute.getName()+"\"";
	}

	/**
	 * Extract {@link ProjectItem} from definition
	 * @param descriptor {@link ItemGroup} to search in.
	 * @param attributeName given attribute name.
	 * @return the attribute with the given name.
	 * @throws IllegalArgumentException if the type has no attribute with the given name.
	 */
	private ProjectItem findAttribute(ItemGroup descriptor, String attributeName) {
		for (ProjectItem attr : descriptor.getItems()) {
			// Matching is exact and case-sensitive. If names repeat, the first item wins.
			if(attr.getName().equals(attributeName)){
				return attr;
			}
		}
		throw new IllegalArgumentException("Type "+descriptor.getName()+" has no any attribute with name "+attributeName);
	}
	
	/**
	 * @return true if there is no specified attribute.
	 */
	private boolean hasNoAttribute() {
		return this.attribute == null;
	}
	
	/**
	 * @return true if the specified attribute has a parent name.
	 */
	private boolean isItemType() {
		return this.attribute.hasParentName();
	}

	private String typePattern(String typeName) {
		// This is the same text as TypeHyperlink.PATTERN_TEMPLATE. typeName is inserted as regex,
		// unescaped.
		return "<(itemtype|relation)[^>]*code(\\s)*?=(\\s)*?\"" + typeName + "\"";
	}

	private String label() {
		return hasNoAttribute() ? descriptor.getName() : attribute.getName();
	}
	
}
