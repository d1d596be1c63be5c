/*
 * Links to a type or to one of its attributes by reusing TypeHyperlink's open-and-highlight flow,
 * but it picks the regular expression according to the target. With no attribute name the link
 * points at the type's own declaration. A relation attribute points at the declaration of the type
 * named by its relation code. Any other attribute points at its qualifier inside the declaring
 * type. The constructor resolves the attribute and sets the label before open() can be called.
 */
package com.epam.yplugin.hyperlink.link;

import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.typesystem.entity.Type;

import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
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
import org.eclipse.ui.texteditor.ITextEditor;

public class TypeAttributeHyperlink extends TypeHyperlink{
	
	private final Attribute attribute;

	/**
	 * 
	 * @param region
	 * @param file
	 * @param type
	 * @param attributeName
	 */
	public TypeAttributeHyperlink(IRegion region, IFile file, Type type, String attributeName) {
		super(region, file, type);
		
		// A null, empty or whitespace-only name makes the link target the type itself, which is
		// marked by a null attribute.
		if(StringUtils.isNotBlank(attributeName)){			
			this.attribute = getAttribute(type, attributeName);
		} else{
			this.attribute = null;
		}
		
		// Replaces the type id that the superclass set as label with the attribute id, or keeps
		// the type id when no attribute was given.
		super.setLabel(getDisplayName());
	}

	/**
	 * Runs the same flow as TypeHyperlink.open(); openInSpecificRange then calls this class's
	 * getPatternString().
	 */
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
	
	@Override
	protected String getPatternString(){
		if(isHyperlinkToType()){
			return makePatternToTypeDeclaration(this.type.getId());
		} else if(isRelationAttribute()){
			return makePatternToTypeDeclaration(attribute.getRelationCode());
		} else{
			return makePatternToCommonAttribute();
		}
	}
	
	/**
	 * Takes the first attribute whose id equals the name exactly; if there is none, it throws
	 * IllegalArgumentException and no link is built.
	 */
	private Attribute getAttribute(Type type, String attributeName){
		final Optional<Attribute> optional = 
				type.getAttributes().stream()
				.filter( attr -> attr.getId().equals(attributeName) )
				.findFirst();
		if(optional.isPresent()){
			return optional.get();
		} else{			
			throw new IllegalArgumentException(
					new StringBuilder("Type ").append(type.getId())
					.append(" has no any attribute with name ").append(attributeName).toString());
		}
	}
	
	private String makePatternToCommonAttribute(){
		// For declaring type "Product" and attribute "code" this yields the type pattern followed
		// by .*?<attribute[^>]*qualifier="code"; because .*? is lazy, it stops at the first such
		// attribute after the declaration.
		return new StringBuilder(makePatternToTypeDeclaration(attribute.getDeclaredItemTypeCode()))
				.append(".*?<attribute[^>]*qualifier=\"").append(attribute.getId()).append("\"").toString();
	}
	
	private boolean isRelationAttribute(){
		return this.attribute.isRelation();
	}
	
	private boolean isHyperlinkToType(){
		return this.attribute==null;
	}
	
	private String getDisplayName(){
		return isHyperlinkToType() ? this.type.getId() : this.attribute.getId();
	}
	
	private String makePatternToTypeDeclaration(String typeName){
		return new StringBuilder("<(itemtype|relation)[^>]*code(\\s)*?=(\\s)*?\"").append(typeName).append("\"").toString();
	}
}
