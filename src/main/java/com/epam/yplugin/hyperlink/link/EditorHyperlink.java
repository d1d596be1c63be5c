/*
 * Base for hyperlinks that open a workspace file: it keeps the source region, the target file and
 * a label, and subclasses supply open(). Subclasses can replace the label once their own fields
 * are set.
 */
package com.epam.yplugin.hyperlink.link;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public abstract class EditorHyperlink implements IHyperlink{
	
	private static final String HYPERLINK_TEXT_FORMAT = "Open \"%s\" in \"%s\".";
	protected final IRegion region;
	protected final IFile file;
	private String label;
	
	/**
	 * @param region
	 * @param file
	 * @param label
	 */
	public EditorHyperlink(IRegion region, IFile file, String label){
		Assert.isNotNull(region);
		Assert.isNotNull(file);
		
		this.region = region;
		this.file = file;
		this.label = label;
	}

	public IRegion getHyperlinkRegion() {
		return this.region;
	}

	public String getTypeLabel() {
		return this.label;
	}

	/**
	 * For label "Product" and a file named "items.xml" this returns: Open "Product" in
	 * "items.xml".
	 */
	public String getHyperlinkText() {
		return String.format(HYPERLINK_TEXT_FORMAT, this.label, this.file.getName());
	}

	public void setLabel(String label){
		this.label=label;
	}
}
