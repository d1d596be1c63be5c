package com.epam.yplugin.dialog;

import com.epam.yplugin.filechooser.path.PathHandler;
import com.epam.yplugin.ui.SystemIcons;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Custom modal dialog.
 */
public class FileChooserDialog extends Dialog {

    /**
     * These are the keys for TreeItem.setData: NAME_KEY holds the label used for path lookup, and
     * FILE_KEY holds the java.io.File.
     */
    private static final String NAME_KEY = "name";
    private static final String FILE_KEY = "file";
    private static final String SELECT_LABEL = "Select";
    private static final String CANCEL_LABEL = "Cancel";
    private static final int DIALOG_MIN_WIDTH = 450;
    private static final int DIALOG_MIN_HEIGHT = 300;
    private static final int INITIAL_WIDTH = 550;
    private static final int INITIAL_HEIGHT = 450;
    private static final String SHOW_PATH_TOOLTIP = "Show path in tree";
    private static final String SEARCH_BUTTON_TEXT = "\uD83D\uDD0D";

    private final String title;
    private final String message;
    /**
     * The filter is tested with the item's java.io.File and decides whether Select is enabled.
     */
    private final Predicate filter;
    private PathHandler pathHandler;

    private String selectedPath;
    private Text pathText;
    private Tree tree;
    private Button selectButton;
    private Button cancelButton;
    private Button searchButton;

    public FileChooserDialog(Shell parentShell, String title, String message, Predicate validator) {
        super(parentShell);
        this.title = title;
        this.message = message;
        this.filter = validator;
        this.pathHandler = PathHandler.forCurrentOs();
    }

    public String showAndGetPath() {
        int result = super.open();
        if (result == OK) {
            // An empty string comes back both for Cancel and for OK with no accepted selection.
            return Objects.isNull(selectedPath) ? "" : selectedPath;
        }
        return "";
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        selectButton = getButton(IDialogConstants.OK_ID);
        selectButton.setText(SELECT_LABEL);
        // Select stays disabled until onItemSelected or selectPathInTree finds a file that the
        // filter accepts.
        selectButton.setEnabled(false);
        setButtonLayoutData(selectButton);
        cancelButton = getButton(IDialogConstants.CANCEL_ID);
        cancelButton.setText(CANCEL_LABEL);
        setButtonLayoutData(cancelButton);
    }

    /**
     * Builds the dialog content: message label, path field with search button and the file tree.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setMinimumSize(DIALOG_MIN_WIDTH, DIALOG_MIN_HEIGHT);
        Composite container = (Composite) super.createDialogArea(parent);
        FormLayout layout = new FormLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        container.setLayout(layout);

        CLabel label = new CLabel(container, SWT.NONE);
        label.setText(message);
        label.setImage(SystemIcons.FOLDER_ICON);
        FormData formData = new FormData();
        formData.height = 35;
        formData.top = new FormAttachment(0, 3);
        formData.left = new FormAttachment(0, 3);
        formData.right = new FormAttachment(100, -3);
        label.setLayoutData(formData);

        pathText = new Text(container, SWT.BORDER | SWT.SEARCH);
        // Pressing Enter in the field reveals the typed text in the tree, and selectPathInTree
        // keeps it as selectedPath only if the filter accepts it.
        pathText.addListener(SWT.DefaultSelection, event -> {
            selectedPath = ((Text) event.widget).getText();
            selectPathInTree(selectedPath);
        });
        formData = new FormData();
        formData.height = 20;
        formData.top = new FormAttachment(label, 3);
        formData.left = new FormAttachment(0, 3);
        // The 36 px right offset leaves room for the search button, which is attached to the
        // field's right edge.
        formData.right = new FormAttachment(100, -36);
        pathText.setLayoutData(formData);

        searchButton = new Button(container, SWT.PUSH | SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
        searchButton.addListener(SWT.Selection, event -> selectPathInTree(pathText.getText()));
        searchButton.setText(SEARCH_BUTTON_TEXT);
        searchButton.setToolTipText(SHOW_PATH_TOOLTIP);
        formData = new FormData();
        formData.height = 28;
        formData.top = new FormAttachment(label, 2);
        formData.left = new FormAttachment(pathText, 3);
        formData.right = new FormAttachment(100, -3);
        searchButton.setLayoutData(formData);

        tree = new Tree(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // Children are loaded lazily: the expand listener fills an item only when it is opened.
        tree.addListener(SWT.Expand, this::expandItem);
        tree.addListener(SWT.Selection, this::onItemSelected);
        populateRoots(tree);
        formData = new FormData();
        formData.top = new FormAttachment(pathText, 3);
        formData.left = new FormAttachment(0, 3);
        formData.right = new FormAttachment(100, -3);
        formData.bottom = new FormAttachment(100, 0);
        tree.setLayoutData(formData);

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
        newShell.setText(title);
    }

    /**
     * Fill the tree with filesystem roots. For Unix systems there'll be only one tree root, for
     * Windows - one tree root per drive.
     *
     * @param tree A tree that holds the filesystem.
     */
    private void populateRoots(Tree tree) {
        Arrays.stream(File.listRoots()).forEach(file -> {
            TreeItem root = new TreeItem(tree, SWT.NONE);
            root.setData(FILE_KEY, file);
            String rootLabel = pathHandler.getRootLabel(file);
            root.setData(NAME_KEY, rootLabel);
            root.setText(rootLabel);
            // A single placeholder child makes the expand arrow appear. expandItem replaces it
            // with the real entries.
            root.setItemCount(1);
            root.setImage(SystemIcons.getFileIcon(file, Display.getCurrent()));
        });
    }

    /**
     * Add item to the tree which triggered expand event.
     *
     * @param file File that'll be added to the tree.
     * @param item Item which triggered expand event.
     */
    private void addChildItem(File file, TreeItem item) {
        TreeItem newItem = new TreeItem(item, SWT.NONE);
        newItem.setData(FILE_KEY, file);
        newItem.setData(NAME_KEY, file.getName());
        newItem.setText(file.getName());
        // Only directories get a placeholder, so plain files show no expand arrow.
        if (file.isDirectory()) {
            newItem.setItemCount(1);
        }
        newItem.setImage(SystemIcons.getFileIcon(file, Display.getCurrent()));
    }

    /**
     * Split path and check if it's a valid one. If path exists then iteratively expand tree items
     * and de-reference every folder in the path chain.
     *
     * @param path Path, that user has entered into the text field.
     */
    private void selectPathInTree(String path) {
        selectedPath = null;
        selectButton.setEnabled(false);
        if (Objects.isNull(path) || path.isEmpty()) {
            return;
        }
        TreeItem matched = null;
        int matchedCount = 0;
        // Components are matched one tree level at a time, and the first component must equal a
        // root label.
        List<String> files = pathHandler.splitPath(path);
        Map<String, TreeItem> itemNameMap = mapItemsByName(tree.getItems());
        for (String fileName : files) {
            // On case-insensitive systems the name is lowercased to match the keys built in
            // mapItemsByName.
            TreeItem item = itemNameMap.get(pathHandler.isCaseSensitive() ? fileName : fileName.toLowerCase());
            if (Objects.isNull(item)) {
                // The walk stops at the first unmatched component, which leaves the deepest
                // matched item selected.
                break;
            }
            tree.setSelection(item);
            tree.setTopItem(item);
            matched = item;
            matchedCount++;
            if (((File) item.getData(FILE_KEY)).isDirectory()) {
                item.setExpanded(true);
                // setExpanded does not fire SWT.Expand, so the event is sent by hand to load the
                // children before descending.
                Event event = new Event();
                event.item = item;
                tree.notifyListeners(SWT.Expand, event);
            }
            itemNameMap = mapItemsByName(item.getItems());
        }
        if (!Objects.isNull(matched) && matchedCount == files.size() && filter.test(matched.getData(FILE_KEY))) {
            selectedPath = ((File) matched.getData(FILE_KEY)).getAbsolutePath();
            selectButton.setEnabled(true);
        }
    }

    /**
     * Convert all TreeItems into Map in which key - item name, value - item object.
     *
     * @param items Array of TreeItems.
     * @return TreeItems arranged in a Map.
     */
    private Map<String, TreeItem> mapItemsByName(TreeItem[] items) {
        // Collectors.toMap throws IllegalStateException on duplicate keys, for example two names
        // that differ only in case when the system is case-insensitive.
        return Arrays.stream(items).collect(Collectors.toMap(item -> {
            String name = (String) item.getData(NAME_KEY);
            return pathHandler.isCaseSensitive() ? name : name.toLowerCase();
        }, item -> item));

    }

    /**
     * Used when user clicks on the expand arrow. Add child items of the clicked item into the tree.
     */
    private void expandItem(Event event) {
        TreeItem item = (TreeItem) event.item;
        File file = (File) item.getData(FILE_KEY);

        if (file.isDirectory()) {
            // Setting the count to 0 disposes the placeholder and any earlier children, so
            // expanding again does not duplicate entries.
            item.setItemCount(0);

            File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be read, and the item is then left
            // with no children.
            if (children != null && children.length > 0) {
                Arrays.stream(children).forEach(child -> addChildItem(child, item));
            }
        }
    }

    /**
     * Used when user clicks on the item. Fill the text field with full file path, enable the select button if
     * chosen file fits the validation criteria.
     */
    private void onItemSelected(Event event) {
        File file = (File) event.item.getData(FILE_KEY);
        selectedPath = file.getAbsolutePath();
        pathText.setText(selectedPath);
        // A rejected file leaves Select disabled and clears selectedPath, but the field still
        // shows its path.
        if (filter.test(file)) {
            selectButton.setEnabled(true);
        } else {
            selectButton.setEnabled(false);
            selectedPath = null;
        }
    }

}
