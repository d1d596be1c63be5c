/*
 * Runs as a progress operation that scans a root directory for extensions and groups them under
 * one FileTreeNode per parent directory. run builds an ExtensionSource for the root, collects its
 * projects, and stores the grouped roots. getExtensions returns null until run has finished.
 */
package com.epam.yplugin.importer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ExtensionScanner implements IRunnableWithProgress {

	private static final String scanTitle = "Scanning extensions paths";
	private Collection extensions;
	private File rootDirectory;

	public ExtensionScanner(File rootDirectory) {
		this.rootDirectory = rootDirectory;
	}

	public void run(IProgressMonitor monitor) {
		// Of the 100 units, 10 are reported after the source is created, and the rest only through
		// done.
		monitor.beginTask(scanTitle, 100);
		ExtensionSource source = ExtensionSource.create(rootDirectory, monitor);
		monitor.worked(10);
		extensions = toProjects(source.collectProjects());
		monitor.done();
	}

	/**
	 * Example: projects x and y under folder a and z under folder b give two roots, a holding x
	 * and y, and b holding z. The match is by name, not full path, so two parents with the same
	 * name share one root.
	 */
	private Collection toProjects(Collection projects) {
		List list = new ArrayList();

		for (Iterator iterator = projects.iterator(); iterator.hasNext();) {
			ExtensionProject p = (ExtensionProject) iterator.next();
			FileTreeNode parentNode = findGroup(list, p);
			if (parentNode == null) {
				FileTreeNode parent = new FileTreeNode(p.getParentDirectory());
				list.add(parent);
				parent.addChild(p);
			} else {
				parentNode.addChild(p);
			}
		}

		return list;
	}

	private FileTreeNode findGroup(List parents, ExtensionProject p) {

		for (Iterator iterator = parents.iterator(); iterator.hasNext();) {
			FileTreeNode ftNode = (FileTreeNode) iterator.next();
			if (ftNode.getName().equals(p.getParentName())) {
				return ftNode;
			}
		}

		return null;
	}

	public Collection getExtensions() {
		return extensions;
	}
}
