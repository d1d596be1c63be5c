/*
 * Represents one extension folder as a leaf in the checkbox tree. It is built from a file inside
 * the folder, such as extensioninfo.xml or .project, and keeps that file's parent as its path and
 * display name. During construction it reads the folder's extensioninfo.xml to list required
 * extensions, appending config and platform. Checking a record in the tree also checks,
 * transitively, every dependency that can be found by display name in the given hierarchy.
 */
package com.epam.yplugin.extensionloader;

import com.epam.yplugin.jaxb.extensioninfo.ExtensionType;
import com.epam.yplugin.jaxb.extensioninfo.Extensioninfo;
import com.epam.yplugin.jaxb.extensioninfo.RequiresExtensionType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXB;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.CheckboxTreeViewer;

public class ProjectRecord extends HierarchicalElement {
	private static final String PLATFORM = "platform";
	private static final String CONFIG = "config";
	private static final String ECLIPSE_PROJECT_DESCRIPTOR = ".project";
	private static final String EXTENSIONINFO_XML = "extensioninfo.xml";

	/**
	 * Neither field has an initialiser because both are assigned from the superclass constructor's
	 * hook; an initialiser would run afterwards and overwrite them.
	 */
	private List<String> dependencies;

	private ExtensionType info;

	public ProjectRecord(File path) {
		// Passing the parent folder makes path and display name describe the extension folder,
		// e.g. .../custom/myext for .../custom/myext/extensioninfo.xml.
		super(path.getParentFile());
	}

	@Override
	protected void parseInfoFromFileInConstructor(File path) {
		super.parseInfoFromFileInConstructor(path);
		// Any failure, such as a folder with no readable extensioninfo.xml, leaves an empty
		// dependency list instead of failing construction.
		try {
			String pathToExtensionInfo = path.getAbsolutePath() + File.separator + EXTENSIONINFO_XML;
			info = unmarshallExtensionInfo(new File(pathToExtensionInfo)).getExtension();
			dependencies = createDependencies();
		} catch (Exception e) {
			dependencies = Collections.emptyList();
		}
	}

	@Override
	public boolean hasChildredn() {
		return false;
	}

	@Override
	public void checkState(CheckboxTreeViewer tree, boolean checked,
			Collection<HierarchicalElement> hierarhy) {
		tree.setChecked(this, checked);
		// Unchecking affects only this record; its dependencies stay checked.
		if (checked) {
			checkDependencies(tree, hierarhy);
		}
	}

	private void checkDependencies(CheckboxTreeViewer tree, Collection<HierarchicalElement> hierarhy) {
		// The visited set starts with this record, so a requires chain leading back to it is not
		// followed again.
		checkDependencies(tree, hierarhy, new HashSet<HierarchicalElement>(Collections.singleton(this)));
	}

	private void checkDependencies(CheckboxTreeViewer tree, Collection<HierarchicalElement> hierarhy,
			Set<HierarchicalElement> visited) {
		for (HierarchicalElement record : getDependencies(hierarhy)) {
			// Set.add returns false for an element already seen, using equality by path, which
			// stops endless recursion on cyclic requires.
			if (!visited.add(record)) {
				continue;
			}
			if (record instanceof ProjectRecord) {
				tree.setChecked(record, true);
				((ProjectRecord) record).checkDependencies(tree, hierarhy, visited);
			} else {
				// An element that is not a record is checked through
				// HierarchicalElement.checkState, which checks its whole subtree.
				record.checkState(tree, true, hierarhy);
			}
		}

	}

	private List<HierarchicalElement> getDependencies(Collection<HierarchicalElement> hierarchicalElements) {
		List<HierarchicalElement> dependenciesElements = new ArrayList<>();
		for (String dependencie : dependencies) {
			HierarchicalElement record = getRecordByName(dependencie, hierarchicalElements);
			// A name with no element of that display name anywhere in the hierarchy is dropped.
			if (record != null) {
				dependenciesElements.add(record);
			}
		}
		return dependenciesElements;
	}

	private HierarchicalElement getRecordByName(String dependencie, Collection<HierarchicalElement> hierarhy) {
		for (HierarchicalElement element : hierarhy) {
			HierarchicalElement neededElement = element.getHierarhyElementByName(dependencie);
			if (neededElement != null) {
				return neededElement;
			}
		}
		return null;
	}

	private List<String> createDependencies() {
		List<String> dependencies = new ArrayList<>();
		for (RequiresExtensionType req : info.getRequiresExtension()) {
			dependencies.add(req.getName());
		}
		// Example: requires core and commerceservices give [core, commerceservices, config,
		// platform].
		dependencies.add(CONFIG);
		dependencies.add(PLATFORM);
		return dependencies;
	}

	public Path getProjectPath() {
		// Example: folder /x/hybris/bin/custom/myext gives /x/hybris/bin/custom/myext/.project.
		return new Path(path.getPath() + File.separator + ECLIPSE_PROJECT_DESCRIPTOR);
	}

	public List<String> getDependencies() {
		return dependencies;
	}

	public File getParentFolder() {
		return path.getParentFile();
	}

	@Override
	public String getParentName() {
		return super.getParentName();
	}

	private Extensioninfo unmarshallExtensionInfo(File extensionInfoFile) {
		return JAXB.unmarshal(extensionInfoFile, Extensioninfo.class);
	}

	@Override
	public int hashCode() {
		return getDisplayName().hashCode();
	}

	@Override
	public boolean equals(Object oth) {
		if (oth == null) {
			return false;
		}
		if (this == oth) {
			return true;
		}
		// Equal only to another ProjectRecord with the same folder; hashCode uses the folder name,
		// which equal folders share.
		if ((oth instanceof ProjectRecord) && path.equals(((ProjectRecord) oth).path)) {
			return true;
		}
		return false;
	}
}
