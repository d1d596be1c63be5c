package com.epam.yplugin.extensionloader.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.epam.yplugin.extensionloader.HierarchicalElement;
import com.epam.yplugin.extensionloader.ProjectsFinder;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The import page's tree: checking an extension checks what it requires (needs a display). */
class CheckRequiredExtensionsTest {

  @Test
  void checkingAnExtensionChecksWhatItRequiresUncheckingDoesNotCascade() throws Exception {
    ProjectsFinder finder = new ProjectsFinder(new File("stubs/platform/hybris/config/localextensions.xml"));
    finder.run(new NullProgressMonitor());
    Collection<HierarchicalElement> elements = finder.getFoundedRecords();

    Shell shell = new Shell(Display.getDefault());
    try {
      AbstractProjectsImportWizardPage page = new AbstractProjectsImportWizardPage("test") {
        @Override
        protected Object[] getElementsForContentProvider() {
          return elements.toArray();
        }

        @Override
        public void createControl(org.eclipse.swt.widgets.Composite parent) {
        }
      };
      CheckboxTreeViewer tree = new CheckboxTreeViewer(shell);
      tree.setContentProvider(page.new SimpleContentProvider());
      tree.setInput(page);

      HierarchicalElement facades = byName(elements, "myfacades");
      facades.checkState(tree, true, elements);
      assertEquals(Set.of("myfacades", "mycore", "config", "platform"), checked(tree));

      facades.checkState(tree, false, elements);
      assertEquals(Set.of("mycore", "config", "platform"), checked(tree));

      byName(elements, "custom").checkState(tree, true, elements);
      assertEquals(Set.of("custom", "myfacades", "mycore", "mytools", "config", "platform"), checked(tree));
    } finally {
      shell.dispose();
    }
  }

  private static HierarchicalElement byName(Collection<HierarchicalElement> elements, String name) {
    return elements.stream().map(e -> e.getHierarhyElementByName(name)).filter(e -> e != null).findFirst().get();
  }

  private static Set<String> checked(CheckboxTreeViewer tree) {
    return Arrays.stream(tree.getCheckedElements()).map(e -> ((HierarchicalElement) e).getDisplayName())
        .collect(Collectors.toSet());
  }
}
