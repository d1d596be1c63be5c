/*
 * Wizard page where the user picks a localextensions.xml file or a folder, loads the extensions
 * into a checkbox tree and chooses which ones to import. A path from a combo, a chooser dialog or
 * the rescan button goes through onPathChanged, which runs an ExtensionScanner in the wizard
 * container and stores the grouped roots in extensions. refreshTree then redraws the tree with
 * every node checked. The content provider reads extensions through getItems, and check changes
 * cascade through setCheckedRecursive over the same collection. createControl must run first
 * because the other methods use its widgets; ImportHistory fills the combos and records the chosen
 * paths.
 */
package com.epam.yplugin.importer.wizard;

import com.epam.yplugin.dialog.FileChooserDialog;
import com.epam.yplugin.importer.ExtensionScanner;
import com.epam.yplugin.importer.FileTreeNode;
import com.epam.yplugin.importer.history.ImportHistory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ImportPage extends AbstractImportPage {

	private static final String missingFileMessage = "File doesn't exist";
	private static final String pageTitle = "Import hybris extensions";
	private static final String fileChooserMessage = "Choose localextensionxs.xml from your build";
	private static final String folderChooserMessage = "Choose folder to scan extensions";
	private static final String configFileName = "localextensions.xml";
	private static final String pageDescription = "Enter path to config/"
			+ configFileName
			+ " file to load all extensions from build or choose folder to start scaning all extensions";
	private static final String errorPrefix = "Failed to import with error (put your mouse here to see more details): ";
	private static final String analyzeModeLabel = "load by localextensions.xml file analyze";
	private static final String scanModeLabel = "load by scaning all extensions in folder";
	private static final String fileChooserTitle = "Choose localextensionxs.xml";
	private static final String folderChooserTitle = "Choose Extensions folder";

	private Button analyzeButton;
	private Button scanButton;
	private Combo fileCombo;
	private Combo folderCombo;
	private Button fileBrowseButton;
	private Button folderBrowseButton;
	/**
	 * Package-visible so that ClearSelectionListener can change its checks directly.
	 */
	CheckboxTreeViewer tree;
	private Button selectAllButton;
	private Button clearButton;
	private Button rescanButton;
	private String selectedPath;
	/**
	 * Starts empty so that getItems and check cascades work before any scan.
	 */
	private Collection extensions = Collections.emptyList();
	/**
	 * Created with the page, so the history file is read when the page is constructed.
	 */
	private ImportHistory history = new ImportHistory();

	protected ImportPage(String pageName) {
		super(pageName);
		setTitle(pageTitle);
		setDescription(pageDescription);
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		createControls(composite);
		Dialog.applyDialogFont(composite);
		addListeners();
		setControl(composite);
		// Finish starts disabled because nothing is loaded, so nothing is checked.
		updatePageComplete();
	}

	public List getSelectedProjects() {
		// Called from the wizard's finish, so the path is written to history only when an import
		// starts.
		commitPath();
		// Group folder nodes are included too; ProjectImporter skips them.
		return Arrays.asList(tree.getCheckedElements());
	}

	protected Object[] getItems() {
		return toExtensionArray();
	}

	private void createControls(Composite parent) {
		ImportWidgetFactory wigetFactory = new ImportWidgetFactory();

		SourceControls fileControls = wigetFactory.createSourceControls(parent);
		analyzeButton = fileControls.getCheckButton();
		fileCombo = fileControls.getCombo();
		fileBrowseButton = fileControls.getBrowseButton();

		SourceControls folderControls = wigetFactory.createSourceControls(parent);
		scanButton = folderControls.getCheckButton();
		folderCombo = folderControls.getCombo();
		folderBrowseButton = folderControls.getBrowseButton();

		// No listeners are attached yet, so preselecting the first entries does not start a scan.
		// The tree stays empty until the user picks a path or rescans.
		populateCombos();

		ImportTreeControls treeControls = wigetFactory.createImportTreeSection(parent);
		tree = treeControls.getViewer();
		// The refresh button is stored as rescanButton, since it rescans the path.
		selectAllButton = treeControls.getSelectAllButton();
		clearButton = treeControls.getDeselectAllButton();
		rescanButton = treeControls.getRefreshButton();

		layoutButtons();
	}

	private void populateCombos() {
		populateFolderCombo();
		populateFileCombo();
	}

	private void populateFolderCombo() {
		if (CollectionUtils.isNotEmpty(history.getHistory())) {
			for (String item : (Collection<String>) history.getHistory()) {
				folderCombo.add(item);
			}
			// Index 0 holds the folder that ImportHistory last moved to the front.
			folderCombo.select(0);
		}
	}

	private void populateFileCombo() {
		// The file combo shows only the single last selected file.
		if (StringUtils.isNotEmpty(history.getSelected())) {
			fileCombo.add(history.getSelected());
			fileCombo.select(0);
		}

	}

	private void addListeners() {
		fileBrowseButton.addSelectionListener(new ChooseFileListener(this));
		folderBrowseButton.addSelectionListener(new ChooseFolderListener(this));
		fileCombo.addListener(SWT.Selection, event -> onPathSelected(fileCombo));
		folderCombo.addListener(SWT.Selection, event -> onPathSelected(folderCombo));
		// Starts in file mode, matching the analyze button that is preselected below.
		setSourceMode(true);
		analyzeButton.addSelectionListener(new AnalyzeModeListener(this));
		analyzeButton.setSelection(true);
		analyzeButton.setText(analyzeModeLabel);

		scanButton.addSelectionListener(new ScanModeListener(this));
		scanButton.setText(scanModeLabel);

		tree.setContentProvider(new ExtensionContentProvider(this));
		tree.setLabelProvider(new ExtensionLabelProvider());
		tree.addCheckStateListener(this::onCheckStateChanged);
		// The input is the page itself; the content provider ignores it and asks getItems for the
		// roots.
		tree.setInput(this);
		tree.setComparator(new ViewerComparator());
		// refreshTree checks every loaded node again, which is why it serves as select all.
		selectAllButton.addSelectionListener(new RefreshListener(this));
		clearButton.addSelectionListener(new ClearSelectionListener(this));
		rescanButton.addSelectionListener(new RescanListener(this));
	}

	void setSourceMode(boolean fileMode) {
		fileBrowseButton.setEnabled(fileMode);
		fileCombo.setEnabled(fileMode);

		folderCombo.setEnabled(!fileMode);
		folderBrowseButton.setEnabled(!fileMode);
	}

	private void onPathSelected(Combo combo) {
		// The index is -1 when no list item is selected, for example when text was typed in, and
		// typed text is not loaded here.
		if(combo.getSelectionIndex() != -1) {
			selectedPath = combo.getItem(combo.getSelectionIndex());
			onPathChanged();
			refreshTree();
			if (combo == folderCombo) {
				// Only folder paths are stored here; a file path is stored by commitPath when the
				// wizard finishes.
				history.addPath(selectedPath);
			}
		}
	}

	private void onCheckStateChanged(CheckStateChangedEvent event) {
		((FileTreeNode) event.getElement()).setCheckedRecursive(tree, event.getChecked(), extensions);
		updatePageComplete();
	}

	final void chooseFile() {
		// The filter accepts only non-directories whose name ends with localextensions.xml, such
		// as config/localextensions.xml.
		String path = new FileChooserDialog(fileCombo.getShell(), fileChooserTitle,
				fileChooserMessage, (Predicate<File>) (file) -> !file.isDirectory() && file.getName().endsWith(configFileName))
				.showAndGetPath();
		fileCombo.setText(path);
		selectedPath = path;
		onPathChanged();
	}

	final void chooseFolder() {
		String path = new FileChooserDialog(fileCombo.getShell(), folderChooserTitle,
				folderChooserMessage, (Predicate<File>) File::isDirectory).showAndGetPath();
		folderCombo.setText(path);
		selectedPath = path;
		onPathChanged();
	}

	private Object[] toExtensionArray() {
		// toArray into FileTreeNode[] requires every element of extensions to be a FileTreeNode.
		return (FileTreeNode[]) this.extensions.toArray(new FileTreeNode[0]);
	}

	final void onPathChanged() {
		// Clears any earlier error so that an old message does not stay after a new path.
		setErrorMessage(null);
		// An empty or null path clears the tree instead of scanning.
		if (StringUtils.isEmpty(selectedPath)) {
			this.extensions = Collections.emptyList();
		} else {
			loadExtensions();
		}
		refreshTree();
	}

	private void loadExtensions() {
		try {
			File folder = new File(selectedPath);
			// A missing path keeps the previous extensions and shows the error; onPathChanged
			// still refreshes the tree afterwards.
			if (isMissing(folder)) {
				setErrorMessage(missingFileMessage);
				return;
			}

			ExtensionScanner scanner = new ExtensionScanner(folder);
			// Runs forked and cancelable and blocks until the scan ends, so the scanner's result
			// can be read right after.
			getContainer().run(true, true, scanner);
			this.extensions = scanner.getExtensions();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// Shows the scanner's own exception message after the prefix.
			setErrorMessage(errorPrefix + e.getTargetException().getLocalizedMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	final void refreshTree() {
		refreshTreeContents();
		updatePageComplete();
	}

	private void refreshTreeContents() {
		// refresh(true) also updates labels. setCheckedElements then replaces all checks with the
		// roots, and each subtree is checked, so earlier unchecks by the user are lost.
		tree.refresh(true);
		tree.setCheckedElements(toExtensionArray());
		Iterator iterator = extensions.iterator();

		while (iterator.hasNext()) {
			FileTreeNode n = (FileTreeNode) iterator.next();
			tree.setSubtreeChecked(n, true);
		}

	}

	private boolean isMissing(File file) {
		return !file.exists();
	}

	private void updatePageComplete() {
		// The page is complete only when at least one element is checked.
		setPageComplete(tree.getCheckedElements().length > 0);
	}

	private void layoutButtons() {
		setButtonLayoutData(analyzeButton);
		setButtonLayoutData(scanButton);
		setButtonLayoutData(fileBrowseButton);
		setButtonLayoutData(folderBrowseButton);
		setButtonLayoutData(selectAllButton);
		setButtonLayoutData(clearButton);
		setButtonLayoutData(rescanButton);
	}

	private void commitPath() {
		// A path is recorded only if the enabled combo still shows the loaded path. For example,
		// if another path was typed after loading, nothing is stored.
		if (fileCombo.isEnabled() && StringUtils.equals(selectedPath, fileCombo.getText())) {
			history.selectPath(selectedPath);
		} else if (folderCombo.isEnabled() && StringUtils.equals(selectedPath, folderCombo.getText())) {
			history.addPath(selectedPath);
		}
	}
}
