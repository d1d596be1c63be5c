/*
 * Exercises HierarchicalElement.checkState on a real CheckboxTreeViewer, so it needs an SWT
 * display. Elements come from a ProjectsFinder run; tree() wires them into the viewer through the
 * page's SimpleContentProvider, and checked() reads back the display names of whatever is checked.
 * checkState receives all found elements so required extensions in other groups can be checked
 * too.
 */
package com.epam.yplugin.extensionloader.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.epam.yplugin.extensionloader.HierarchicalElement;
import com.epam.yplugin.extensionloader.ProjectsFinder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The import page's tree: checking an extension checks what it requires (needs a display). */
class CheckRequiredExtensionsTest {

  /**
   * Checking cascades to required extensions, but unchecking one extension leaves what it required
   * checked.
   */
  @Test
  void checkingAnExtensionChecksWhatItRequiresUncheckingDoesNotCascade() throws Exception {
    // Relative to the working folder, like the other finder tests.
    ProjectsFinder finder = new ProjectsFinder(new File("stubs/platform/hybris/config/localextensions.xml"));
    finder.run(new NullProgressMonitor());
    Collection<HierarchicalElement> elements = finder.getFoundedRecords();

    Shell shell = new Shell(Display.getDefault());
    try {
      CheckboxTreeViewer tree = tree(shell, elements);

      HierarchicalElement facades = byName(elements, "myfacades");
      // All elements are passed so mycore, config and platform can be found in their own groups.
      facades.checkState(tree, true, elements);
      assertEquals(Set.of("myfacades", "mycore", "config", "platform"), checked(tree));

      facades.checkState(tree, false, elements);
      // Only myfacades is removed; the three it required stay checked.
      assertEquals(Set.of("mycore", "config", "platform"), checked(tree));

      byName(elements, "custom").checkState(tree, true, elements);
      // Checking the custom group checks each of its extensions and everything they require.
      assertEquals(Set.of("custom", "myfacades", "mycore", "mytools", "config", "platform"), checked(tree));
    } finally {
      shell.dispose();
    }
  }

  @Test
  void extensionsThatRequireEachOtherAreCheckedOnce(@TempDir Path tmp) throws Exception {
    // a requires b and b requires a, a cycle the cascade must get out of.
    for (String[] pair : new String[][] {{"a", "b"}, {"b", "a"}}) {
      Path extension = Files.createDirectories(tmp.resolve("custom").resolve(pair[0]));
      // A minimal extensioninfo.xml holding only the name and one requirement.
      Files.writeString(extension.resolve("extensioninfo.xml"), "<extensioninfo><extension name=\"" + pair[0]
          + "\"><requires-extension name=\"" + pair[1] + "\"/></extension></extensioninfo>");
    }
    // A folder scan, so no localextensions.xml, platform or config is involved.
    ProjectsFinder finder = new ProjectsFinder(tmp.resolve("custom").toFile());
    finder.run(new NullProgressMonitor());
    Collection<HierarchicalElement> elements = finder.getFoundedRecords();

    Shell shell = new Shell(Display.getDefault());
    try {
      CheckboxTreeViewer tree = tree(shell, elements);
      byName(elements, "a").checkState(tree, true, elements);
      // The call returning at all shows the cascade stops on the cycle; the set shows both ends
      // were checked.
      assertEquals(Set.of("a", "b"), checked(tree));
    } finally {
      shell.dispose();
    }
  }

  /**
   * An anonymous page whose createControl does nothing, so only its content provider and element
   * list are used.
   */
  private static CheckboxTreeViewer tree(Shell shell, Collection<HierarchicalElement> elements) {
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
    // page.new is needed because SimpleContentProvider is an inner class bound to a page instance.
    tree.setContentProvider(page.new SimpleContentProvider());
    // The page is the input; its override hands back the found elements.
    tree.setInput(page);
    return tree;
  }

  private static HierarchicalElement byName(Collection<HierarchicalElement> elements, String name) {
    // findFirst().get() throws NoSuchElementException when no group holds the name.
    return elements.stream().map(e -> e.getHierarhyElementByName(name)).filter(e -> e != null).findFirst().get();
  }

  private static Set<String> checked(CheckboxTreeViewer tree) {
    // getCheckedElements returns Objects, so each is cast back to HierarchicalElement before
    // taking its display name.
    return Arrays.stream(tree.getCheckedElements()).map(e -> ((HierarchicalElement) e).getDisplayName())
        .collect(Collectors.toSet());
  }
}
