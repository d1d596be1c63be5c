/*
 * Holds the region and target file that the plugin's XML hyperlinks share, and builds their hover
 * text from a type label that can change after construction. The constructor asserts that region
 * and file are non-null, while the label may be null at first and replaced later through
 * setTypeLabel.
 */
package com.epam.yplugin.hyperlink2;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

/**
 * Base of any hyperlink's types for supported custom xml.
 */
public abstract class BaseHyperlink implements IHyperlink {

    private static final String TEXT_FORMAT = "Open \"%s\" in \"%s\".";
    protected final IRegion   region;
    protected final IFile     file;
    private		    String    typeLabel;

    public BaseHyperlink(IRegion region, IFile file, String typeLabel) {
    	Assert.isNotNull(region);
        Assert.isNotNull(file);
        this.region = region;
        this.file = file;
        this.typeLabel = typeLabel;
    }

    @Override
    public IRegion getHyperlinkRegion() {
        return region;
    }

    public String getTypeLabel() {
		return typeLabel;
	}
    
    @Override
    public String getHyperlinkText() {
        // Example: label Product and file items.xml give the text Open "Product" in "items.xml".
        return String.format(TEXT_FORMAT, this.typeLabel, file.getName());
    }

	public void setTypeLabel(String typeLabel) {
		this.typeLabel = typeLabel;
	}

}
