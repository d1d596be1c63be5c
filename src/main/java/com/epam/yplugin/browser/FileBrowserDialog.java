/*
 * Shows a modal dialog where the user picks a file, either from a lazily loaded file-system tree
 * or by typing a path into an address bar. The roots come from File.listRoots. Root names, path
 * splitting and case sensitivity come from a PathResolveStrategy. Each tree item carries its File
 * and its name as data. Directories get a placeholder child so they can be expanded, and the
 * expand listener swaps it for the real children. Tree selection, Enter in the address bar and the
 * find button all route through the same predicate check, which sets selectedFilepath and enables
 * Select only for accepted files. obtainFilePath opens the dialog and returns that path, or an
 * empty string when there is nothing to return.
 */
package com.epam.yplugin.browser;

import com.epam.yplugin.browser.pathresolver.PathResolveStrategy;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FileBrowserDialog extends Dialog {
  /**
   * Data keys on each TreeItem: KEY_FILE holds its File and KEY_NAME holds the name that path
   * lookup matches against.
   */
  private static final String KEY_NAME = "name";
  private static final String KEY_FILE = "file";
  private static final String SELECT_BUTTON_TEXT = "Select";
  private static final String CANCEL_BUTTON_TEXT = "Cancel";
  private static final int MIN_WIDTH = 450;
  private static final int MIN_HEIGHT = 300;
  private static final int INITIAL_WIDTH = 550;
  private static final int INITIAL_HEIGHT = 450;
  private static final String FIND_BUTTON_TOOLTIP = "Show path in tree";
  private static final String MAGNIFYING_GLASS = "\ud83d\udd0d";
  private final String dialogTitle;
  private final String dialogMessage;
  private final Predicate<File> fileAcceptanceCriteria;
  private PathResolveStrategy pathResolveStrategy;
  /**
   * Holds a path only while the predicate accepts it; it is null after a rejected tree click or
   * typed path.
   */
  private String selectedFilepath;
  private Text addressBar;
  private Tree tree;
  private Button okButton;
  private Button cancelButton;
  private Button findButton;

  public FileBrowserDialog(Shell parentShell, String dialogTitle, String dialogMessage,
      Predicate<File> fileAcceptanceCriteria) {
    super(parentShell);
    this.dialogTitle = dialogTitle;
    this.dialogMessage = dialogMessage;
    this.fileAcceptanceCriteria = fileAcceptanceCriteria;
    pathResolveStrategy = PathResolveStrategy.getStrategy();
  }

  /**
   * Blocks in open until the dialog closes and returns "" on cancel or when no accepted path is
   * held.
   */
  public String obtainFilePath() {
    if (super.open() == OK) {
      return Objects.isNull(selectedFilepath) ? "" : selectedFilepath;
    }
    return "";
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    okButton = getButton(OK);
    okButton.setText(SELECT_BUTTON_TEXT);
    // Stays disabled until a tree selection or a typed path passes the acceptance predicate.
    okButton.setEnabled(false);
    setButtonLayoutData(okButton);
    cancelButton = getButton(CANCEL);
    cancelButton.setText(CANCEL_BUTTON_TEXT);
    setButtonLayoutData(cancelButton);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
    Composite container = (Composite) super.createDialogArea(parent);

    FormLayout layout = new FormLayout();
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    container.setLayout(layout);

    CLabel message = new CLabel(container, SWT.NONE);
    message.setText(dialogMessage);
    FormData messageBarFormData = new FormData();
    messageBarFormData.height = 35;
    messageBarFormData.top = new FormAttachment(0, 3);
    messageBarFormData.left = new FormAttachment(0, 3);
    messageBarFormData.right = new FormAttachment(100, -3);
    message.setLayoutData(messageBarFormData);

    addressBar = new Text(container, SWT.BORDER | SWT.SEARCH);
    // Enter keeps the typed text as the selected path if the predicate accepts it, then reveals it
    // in the tree.
    addressBar.addListener(SWT.DefaultSelection, event -> {
      String typedPath = ((Text) event.widget).getText();
      if (fileAcceptanceCriteria.test(new File(typedPath))) {
        selectedFilepath = typedPath;
        okButton.setEnabled(true);
      } else {
        selectedFilepath = null;
        okButton.setEnabled(false);
      }
      treeJumpToPath(typedPath);
    });
    FormData addressBarFormData = new FormData();
    addressBarFormData.height = 20;
    addressBarFormData.top = new FormAttachment(message, 3);
    addressBarFormData.left = new FormAttachment(0, 3);
    // The -36 offset leaves space on the right for the find button, which attaches to the address
    // bar's right edge.
    addressBarFormData.right = new FormAttachment(100, -36);
    addressBar.setLayoutData(addressBarFormData);

    findButton = new Button(container, SWT.PUSH | SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
    findButton.addListener(SWT.Selection, event -> {
      // Same as Enter: the tree's programmatic selection fires no Selection event.
      addressBar.notifyListeners(SWT.DefaultSelection, new Event());
    });
    findButton.setText(MAGNIFYING_GLASS);
    findButton.setToolTipText(FIND_BUTTON_TOOLTIP);
    FormData findButtonFormData = new FormData();
    findButtonFormData.height = 28;
    findButtonFormData.top = new FormAttachment(message, 2);
    findButtonFormData.left = new FormAttachment(addressBar, 3);
    findButtonFormData.right = new FormAttachment(100, -3);
    findButton.setLayoutData(findButtonFormData);

    tree = new Tree(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    tree.addListener(SWT.Expand, this::treeItemExpandListener);
    tree.addListener(SWT.Selection, this::treeItemSelectionListener);
    addTreeRootItems(tree);
    FormData treeFormData = new FormData();
    treeFormData.top = new FormAttachment(addressBar, 3);
    treeFormData.left = new FormAttachment(0, 3);
    treeFormData.right = new FormAttachment(100, -3);
    // With top attached to the address bar and bottom to the container edge, the tree takes all
    // the height that remains.
    treeFormData.bottom = new FormAttachment(100, 0);
    tree.setLayoutData(treeFormData);
    return container;
  }

  @Override
  protected Point getInitialSize() {
    return new Point(INITIAL_WIDTH, INITIAL_HEIGHT);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(dialogTitle);
  }

  private void addTreeRootItems(Tree tree) {
    // Adds one top-level item per file-system root, named by the strategy rather than by
    // File.getName, which is empty for roots.
    Arrays.stream(File.listRoots()).forEach(root -> {
      TreeItem rootItem = new TreeItem(tree, SWT.NONE);
      rootItem.setData(KEY_FILE, root);
      String name = pathResolveStrategy.resolveRootNodeName(root);
      rootItem.setData(KEY_NAME, name);
      rootItem.setText(name);
      // placeholder child so the item can be expanded; real children are loaded on expand
      rootItem.setItemCount(1);
    });
  }

  private void addItem(File file, TreeItem parentItem) {
    TreeItem item = new TreeItem(parentItem, SWT.NONE);
    item.setData(KEY_FILE, file);
    item.setData(KEY_NAME, file.getName());
    item.setText(file.getName());
    // Only directories get a placeholder child, so plain files show no expand arrow.
    if (file.isDirectory()) {
      item.setItemCount(1);
    }
  }

  private void treeJumpToPath(String path) {
    if (Objects.isNull(path) || path.isEmpty()) {
      return;
    }
    // Walks the segments level by level, matching each against the current level's children by
    // name, lowercased when the strategy is case-insensitive. At the first segment with no match
    // it stops silently, leaving the deepest matched item selected.
    List<String> pathNodes = pathResolveStrategy.splitPath(path);
    Map<String, TreeItem> items = getChildItemsMap(tree.getItems());
    for (String nodeName : pathNodes) {
      TreeItem item = items.get(pathResolveStrategy.isCaseSensitive() ? nodeName : nodeName.toLowerCase());
      if (Objects.isNull(item)) {
        return;
      }
      tree.setSelection(item);
      tree.setTopItem(item);
      File file = (File) item.getData(KEY_FILE);
      if (file.isDirectory()) {
        // setExpanded sends no SWT.Expand event, so the listener is fired by hand. It loads the
        // children that getChildItemsMap reads next.
        item.setExpanded(true);
        Event expandEvent = new Event();
        expandEvent.item = item;
        tree.notifyListeners(SWT.Expand, expandEvent);
      }
      items = getChildItemsMap(item.getItems());
    }
  }

  /**
   * Keys items by their KEY_NAME data, lowercased for case-insensitive strategies. Two siblings
   * that give the same key, such as "A" and "a" under a case-insensitive strategy, make toMap
   * throw IllegalStateException.
   */
  private Map<String, TreeItem> getChildItemsMap(TreeItem[] items) {
    return Arrays.stream(items).collect(Collectors.toMap(i -> {
      String name = (String)i.getData(KEY_NAME);
      if (pathResolveStrategy.isCaseSensitive()) {
        return name;
      } else {
        return name.toLowerCase();
      }
    }, i -> i));
  }

  private void treeItemExpandListener(Event event) {
    TreeItem item = (TreeItem) event.item;
    File file = (File) item.getData(KEY_FILE);
    if (file.isDirectory()) {
      // Clearing the count removes the placeholder and any children loaded earlier, so each expand
      // reloads the directory from disk without duplicates.
      item.setItemCount(0);
      File[] childFiles = file.listFiles();
      // listFiles returns null on an I/O error, and an empty directory lists nothing; either way
      // the item is left with no children.
      if (childFiles != null && childFiles.length > 0) {
        Arrays.stream(childFiles).forEach(child -> addItem(child, item));
      }
    }
  }

  private void treeItemSelectionListener(Event event) {
    // The address bar always shows the clicked path, even when the predicate rejects it. Only
    // selectedFilepath is cleared on rejection, so obtainFilePath never returns a rejected file.
    File file = (File) event.item.getData(KEY_FILE);
    selectedFilepath = file.getAbsolutePath();
    addressBar.setText(selectedFilepath);
    if (fileAcceptanceCriteria.test(file)) {
      okButton.setEnabled(true);
    } else {
      okButton.setEnabled(false);
      selectedFilepath = null;
    }
  }
}
