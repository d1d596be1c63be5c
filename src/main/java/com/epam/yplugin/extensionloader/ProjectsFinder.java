/*
 * Scans a given file or folder for projects inside a progress-reporting runnable and groups the
 * found records under one parent element per parent folder. The caller creates it with a path,
 * runs it through a runnable context such as a wizard container, and reads the grouped result
 * afterwards. The result field stays null until run has finished.
 */
package com.epam.yplugin.extensionloader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Projects enumerator
 *
 */
public class ProjectsFinder implements IRunnableWithProgress {

    private static final String SCANNING_EXTENSIONS_PATHS = "Scanning extensions paths";
    private File localextensions;
    private Collection<HierarchicalElement> hierarhyStructure;

    public ProjectsFinder(File path) {
        this.localextensions = path;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Ten of the 100 units are reported once a strategy is chosen for the path, and the
        // strategy receives the same monitor.
        monitor.beginTask(SCANNING_EXTENSIONS_PATHS, 100);

        ProjectFinderStrategy strategy = ProjectFinderStrategy.getStrategy(localextensions, monitor);
        monitor.worked(10);
        Collection<ProjectRecord> records = strategy.getProjectRecords();

        hierarhyStructure = createHierarhy(records);
        monitor.done();
    }

    /**
     * Groups records in one pass. Each record joins the first existing group whose display name
     * equals the record's parent name; otherwise a new group built from its parent folder is
     * appended. Records with parents A, B, A give two groups: A with two children and B with one.
     */
    private Collection<HierarchicalElement> createHierarhy(Collection<ProjectRecord> records) {
        List<HierarchicalElement> hierarhy = new ArrayList<>();

        for (ProjectRecord record : records) {
            HierarchicalElement parentHierarhyElement = getHierarhyElementToWhichRecordCanBeAdded(hierarhy, record);

            if (parentHierarhyElement == null) {
                parentHierarhyElement = new HierarchicalElement(record.getParentFolder());
                hierarhy.add(parentHierarhyElement);
            }

            parentHierarhyElement.addToChildren(record);

        }

        return hierarhy;
    }

    private HierarchicalElement getHierarhyElementToWhichRecordCanBeAdded(List<HierarchicalElement> hierarhy, ProjectRecord record) {
        for (HierarchicalElement hierarhyElement : hierarhy) {
            if (hierarhyElement.getDisplayName().equals(record.getParentName())) {
                return hierarhyElement;
            }
        }

        return null;
    }

    public Collection<HierarchicalElement> getFoundedRecords() {
        return hierarhyStructure;
    }
}
