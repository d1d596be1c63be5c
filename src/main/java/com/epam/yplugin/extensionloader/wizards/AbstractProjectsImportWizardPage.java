/*
 * Base wizard page that supplies tree viewer helpers for showing found projects. A label provider
 * prints each element's display name, and a content provider asks the concrete page for its
 * top-level elements through getElementsForContentProvider. Children and parent links are resolved
 * through the hierarchical elements themselves.
 */
package com.epam.yplugin.extensionloader.wizards;

import com.epam.yplugin.extensionloader.HierarchicalElement;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Basic extension of {@link WizardPage} for projects importing
 *
 */
public abstract class AbstractProjectsImportWizardPage extends WizardPage {

    protected AbstractProjectsImportWizardPage(String pageName) {
        super(pageName);
    }

    protected abstract Object[] getElementsForContentProvider();

    protected static class ProjectLabelProvider extends LabelProvider {

        /**
         * Elements that are not hierarchical get an empty label.
         */
        @Override
        public String getText(Object element) {
            if (element instanceof HierarchicalElement) {
                return ((HierarchicalElement) element).getDisplayName();
            }
            return "";
        }
    }

    protected class SimpleContentProvider implements ITreeContentProvider {

        private Object[] elements;

        @Override
        public Object[] getElements(Object inputElement) {
            // Fetched anew on each call and cached, so getParent searches the same top-level array
            // the viewer was given.
            this.elements = getElementsForContentProvider();
            return elements;
        }

        @Override
        public Object[] getChildren(Object object) {
            if (object instanceof HierarchicalElement) {
                return ((HierarchicalElement) object).getChildrens();
            }
            return null;
        }

        /**
         * Finds the parent by matching the element's parent name against the display names of the
         * cached top-level elements; a name with no match gives null.
         */
        @Override
        public Object getParent(Object object) {
            if (object instanceof HierarchicalElement) {
                String parentName = ((HierarchicalElement) object).getParentName();
                for (Object element : elements) {
                    if (element instanceof HierarchicalElement &&
                            parentName.equals(((HierarchicalElement) element).getDisplayName())) {
                        return element;
                    }
                }
                return null;
            }
            return null;
        }

        @Override
        public boolean hasChildren(Object object) {
            if (object instanceof HierarchicalElement) {
                return ((HierarchicalElement) object).hasChildredn();
            }
            return false;
        }
    }
}
