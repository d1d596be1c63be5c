/*
 * Represents one extension directory as a leaf of the import tree, reads its requirements from
 * extensioninfo.xml, and checks those requirements when the node is checked. When setFile runs, it
 * unmarshals the XML with JAXB and keeps the declared requirement names plus config and platform.
 * On a check, setCheckedRecursive walks those names through resolveRequired and findExtension,
 * looks each one up under the scanned root nodes, and checks what it finds. A visited set shared
 * across the recursion stops requirement cycles. Equality is by directory file, and the hash is by
 * name.
 */
package com.epam.yplugin.importer;

import com.epam.yplugin.jaxb.extensioninfo.ExtensionType;
import com.epam.yplugin.jaxb.extensioninfo.Extensioninfo;
import com.epam.yplugin.jaxb.extensioninfo.RequiresExtensionType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXB;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.CheckboxTreeViewer;

public class ExtensionProject extends FileTreeNode {
	private static final String platformDir = "platform";
	private static final String configDir = "config";
	private static final String projectFileName = ".project";
	private static final String extensionInfoFileName = "extensioninfo.xml";
	
	private List requiredExtensions;
	private ExtensionType extensionInfo;

	/**
	 * The node stands for the directory that holds the given file, not for the file itself.
	 */
	public ExtensionProject(File file) {
		super(file.getParentFile());
	}

	protected void setFile(File file) {
		super.setFile(file);
		// Any failure in reading or parsing, such as a missing extensioninfo.xml, leaves
		// requiredExtensions empty. In that case checking this node pulls in nothing, not even
		// config and platform.
		try {
			String path = file.getAbsolutePath() + File.separator + extensionInfoFileName;
			extensionInfo = readExtensionInfo(new File(path)).getExtension();
			requiredExtensions = collectRequiredNames();
		} catch (Exception e) {
			requiredExtensions = Collections.emptyList();
		} 

	}

	/**
	 * A leaf, so the tree shows no expand control for an extension.
	 */
	public boolean hasChildren() {
		return false;
	}

	/**
	 * Unchecking clears only this node; extensions that were checked as requirements stay checked.
	 */
	public void setCheckedRecursive(CheckboxTreeViewer tree, boolean checked, Collection extensions) {
		tree.setChecked(this, checked);
		if (checked) {
			checkRequired(tree, extensions);
		}

	}

	private void checkRequired(CheckboxTreeViewer tree, Collection extensions) {
		checkRequired(tree, extensions, new HashSet(Collections.singleton(this)));
	}

	// visited holds the nodes already checked in this pass, so a requirement cycle ends.
	private void checkRequired(CheckboxTreeViewer tree, Collection extensions, Set visited) {
		// Example: if this node requires a, and a requires this node, then a is checked and
		// recursed into, and the way back to this node is skipped because this node was put in
		// visited at the start.
		Iterator iterator = resolveRequired(extensions).iterator();

		while (iterator.hasNext()) {
			FileTreeNode node = (FileTreeNode) iterator.next();
			// add returns false for a node already present; because the set uses equals and
			// hashCode below, two nodes for the same directory count as one.
			if (!visited.add(node)) {
				continue;
			}
			// Required extensions are checked and their own requirements are followed; any other
			// node type decides through its own setCheckedRecursive what checking it means.
			if (node instanceof ExtensionProject) {
				tree.setChecked(node, true);
				((ExtensionProject) node).checkRequired(tree, extensions, visited);
			} else {
				node.setCheckedRecursive(tree, true, extensions);
			}
		}

	}

	private List resolveRequired(Collection extensions) {
		List list = new ArrayList();
		Iterator iterator = requiredExtensions.iterator();

		while (iterator.hasNext()) {
			String s = (String) iterator.next();
			FileTreeNode node = findExtension(s, extensions);
			if (node != null) {
				list.add(node);
			}
		}

		return list;
	}

	/**
	 * Tries each root in iteration order and returns the first findByName match. It returns null
	 * when no root has the name, and resolveRequired then skips that requirement without notice.
	 */
	private FileTreeNode findExtension(String name, Collection extensions) {
		Iterator iterator = extensions.iterator();
		FileTreeNode node;
		do {
			if (!iterator.hasNext()) {
				return null;
			}
			FileTreeNode root = (FileTreeNode) iterator.next();
			node = root.findByName(name);
		} while (node == null);

		return node;
	}

	// Declared requirements plus config and platform, which every extension depends on
	private List collectRequiredNames() {
		List list = new ArrayList();

		RequiresExtensionType type;
		// The loop body assigns type before the update clause adds its name, so names are added in
		// declared order.
		for (Iterator iterator = extensionInfo.getRequiresExtension().iterator(); iterator.hasNext(); list.add(type.getName())) {
			 type = (RequiresExtensionType) iterator.next();
		}

		// config and platform are always appended last, so a declaration of [core] gives [core,
		// config, platform]; a name declared as well would appear twice.
		list.add(configDir);
		list.add(platformDir);
		return list;
	}

	/**
	 * Points at the .project inside the extension directory; ProjectImporter loads the project
	 * description from it.
	 */
	public Path getProjectFile() {
		return new Path(file.getPath() + File.separator + projectFileName);
	}

	public List getRequiredExtensions() {
		return requiredExtensions;
	}

	public File getParentDirectory() {
		return file.getParentFile();
	}

	public String getParentName() {
		return super.getParentName();
	}

	private Extensioninfo readExtensionInfo(File file) {
		return JAXB.unmarshal(file, Extensioninfo.class);
	}

	/**
	 * Equal nodes share a file, so they match here as long as getName is the same for the same
	 * file.
	 */
	public int hashCode() {
		return getName().hashCode();
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (this == obj) {
			return true;
		} else if (obj instanceof ExtensionProject && file.equals(((ExtensionProject) obj).file)) {
			return true;
		} else {
			return false;
		}
	}
}
