/*
 * Wizard page where the user picks either a localextensions.xml file or a root folder, scans it
 * for projects and checks which ones to import. Choosing a path by browsing or from a history
 * combo sets enteredPath, runs a ProjectsFinder in the wizard container, replaces
 * hierarchicalElements and checks every tree element. The tree's content provider reads those
 * elements back through getElementsForContentProvider. The radio buttons enable one combo and
 * browse button at a time, and the enabled combo decides where a path is stored in the history.
 */
package com.epam.yplugin.extensionloader.wizards;

import com.epam.yplugin.browser.FileBrowserDialog;
import com.epam.yplugin.extensionloader.HierarchicalElement;
import com.epam.yplugin.extensionloader.ProjectsFinder;
import com.epam.yplugin.extensionloader.service.ImportHistoryService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Extension of {@link WizardPage} for import hybris project with provided path
 *
 */
public class HybrisProjectsImportWizardPage extends AbstractProjectsImportWizardPage {

    private static final String FILE_DOES_NOT_EXIST = "File doesn't exist";
    private static final String IMPORT_HYBRIS_EXTENSIONS = "Import hybris extensions";
    private static final String FILE_DIALOG_BROWSE_MESSAGE = "Choose localextensionxs.xml from your build";
    private static final String DIRECTORY_DIALOG_BROWSE_MESSAGE = "Choose folder to scan extensions";
    private static final String FILE_DIALOG_FILTER_EXTENSIONS = "localextensions.xml";
    private static final String HYBRIS_IMPORT_PAGE_DESCRIPTION = "Enter path to config/localextensions.xml file to load all" +
            " extensions from build or choose folder to start scaning all extensions";
    private static final String IMPORT_ERROR = "Failed to import with error (put your mouse here to see more details): ";
    private static final String LOCALEXTENSIONS_VARIANT_BUTTON_TEXT = "load by localextensions.xml file analyze";
    private static final String RADIO_BUTTON_VARIANT_BUTTON_TEXT = "load by scaning all extensions in folder";
    private static final String FILE_DIALOG_BROWSE_TITLE = "Choose localextensionxs.xml";
    private static final String DIRECTORY_DIALOG_BROWSE_TITLE = "Choose Extensions folder";

    private Button localextensionsRadio;
    private Button rootFolderRadio;

    /**
     * Each combo lists history entries of its variant; only the enabled one takes part in saving
     * history.
     */
    private Combo localextensionsXMLPath;
    private Combo rootFolderPath;
    private Button localextensionsBrowseButton;
    private Button rootFolderBrowseButton;

    private CheckboxTreeViewer projectsList;

    private Button selectAll;
    private Button deselectAll;
    private Button refresh;

    /**
     * Last path chosen by browsing or combo selection; scans and refreshes work from it, not from
     * the combo text.
     */
    private String enteredPath;

    /**
     * Top-level groups from the last successful scan; starts empty and is left unchanged when the
     * path does not exist or the scan fails.
     */
    private Collection<HierarchicalElement> hierarchicalElements = Collections.emptyList();

    private ImportHistoryService importHistory;

    protected HybrisProjectsImportWizardPage(String pageName) {
        super(pageName);
        setTitle(IMPORT_HYBRIS_EXTENSIONS);
        setDescription(HYBRIS_IMPORT_PAGE_DESCRIPTION);
        // Loads the stored history from disk before the combos that show it are created.
        importHistory = new ImportHistoryService();
    }

    @Override
    public void createControl(Composite parent) {
        // Order matters: widgets are built and filled from history before listeners are attached,
        // and completion is evaluated last, so the page starts incomplete while nothing is
        // checked.
        initializeDialogUnits(parent);

        Composite wizardArea = new Composite(parent, SWT.NONE);
        wizardArea.setLayout(new GridLayout());
        wizardArea.setLayoutData(new GridData(GridData.FILL_BOTH));

        drawWizardPage(wizardArea);
        Dialog.applyDialogFont(wizardArea);
        addBehaviorToComponents();
        setControl(wizardArea);
        updatePageCompletion();
    }

    public List<Object> getProjectsToImport() {
        // Saving here records a path that was only browsed, since browsing alone does not store
        // it. The checked elements can include group elements as well as projects.
        saveHistory();
        return Arrays.asList(projectsList.getCheckedElements());
    }


    @Override
    protected Object[] getElementsForContentProvider() {
        return getHierarchicalElements();
    }

    private void drawWizardPage(Composite workArea) {
        HybrisProjectsImportWizardPageFragmentFactory fragmentFactory = new HybrisProjectsImportWizardPageFragmentFactory();

        // Both fragments come from the same factory; the first serves the localextensions.xml
        // variant and the second the folder variant.
        HybrisProjectsImportWizardPageFragmentFactory.RootFragment descriptorPathFragment = fragmentFactory.createRootFragment(workArea);
        localextensionsRadio = descriptorPathFragment.getRadioButton();
        localextensionsXMLPath = descriptorPathFragment.getRootPathCombo();
        localextensionsBrowseButton = descriptorPathFragment.getBrowseButton();

        HybrisProjectsImportWizardPageFragmentFactory.RootFragment rootFolderFragment = fragmentFactory.createRootFragment(workArea);
        rootFolderRadio = rootFolderFragment.getRadioButton();
        rootFolderPath = rootFolderFragment.getRootPathCombo();
        rootFolderBrowseButton = rootFolderFragment.getBrowseButton();

        loadHistory();

        HybrisProjectsImportWizardPageFragmentFactory.ProjectListComponent projectListComponent = fragmentFactory.createProjectsListComponent(workArea);
        projectsList = projectListComponent.getProjectList();
        selectAll = projectListComponent.getSelectAll();
        deselectAll = projectListComponent.getDeselectAll();
        refresh = projectListComponent.getRefresh();

        applyStylesToButtons();
    }

    private void loadHistory() {
        loadImportFolderExtensionsHistory();
        loadLocalExtensionsPathHistory();
    }

    private void loadImportFolderExtensionsHistory() {
        // Folders are added in stored order, which puts the most recently used one first, and that
        // one is preselected.
        if (CollectionUtils.isNotEmpty(importHistory.getExtensionsFoldersPaths())) {
            for (String path : importHistory.getExtensionsFoldersPaths()) {
                rootFolderPath.add(path);
            }
            rootFolderPath.select(0);
        }
    }

    private void loadLocalExtensionsPathHistory() {
        // Only one localextensions.xml path is kept, so this combo gets at most one history entry.
        if (StringUtils.isNotEmpty(importHistory.getLocalExtensionPath())) {
            localextensionsXMLPath.add(importHistory.getLocalExtensionPath());
            localextensionsXMLPath.select(0);
        }
    }

    private void addBehaviorToComponents() {
        // enable buttons to specify the localextensions.xml file
        localextensionsBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleBrowseLocalextensionsButtonPressed();
            }
        });

        // enable buttons to specify the directory with extensions, which will be found
        rootFolderBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleBrowseDirectoryButtonPressed();
            }
        });

        // radio buttons logic
        enableLocalExtensionsVariant(true);
        // Picking an entry from either combo's list rescans that path and stores it in history.
        localextensionsXMLPath.addListener(SWT.Selection, event -> loadExtensions(localextensionsXMLPath));
        rootFolderPath.addListener(SWT.Selection, event -> loadExtensions(rootFolderPath));
        localextensionsRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                enableLocalExtensionsVariant(true);
            }
        });
        // Matches the earlier enableLocalExtensionsVariant(true) call, so the local extensions
        // variant starts selected and enabled.
        localextensionsRadio.setSelection(true);
        localextensionsRadio.setText(LOCALEXTENSIONS_VARIANT_BUTTON_TEXT);

        rootFolderRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                enableLocalExtensionsVariant(false);
            }
        });
        rootFolderRadio.setText(RADIO_BUTTON_VARIANT_BUTTON_TEXT);

        // project list
        projectsList.setContentProvider(new SimpleContentProvider());
        projectsList.setLabelProvider(new ProjectLabelProvider());
        projectsList.addCheckStateListener(this::handleCheckStateChange);
        // The input object is not read by the content provider, which pulls elements from this
        // page instead.
        projectsList.setInput(this);
        // Sorts tree items by the label provider's text.
        projectsList.setComparator(new ViewerComparator());

        // "selectAll" button behavior
        selectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only re-checks what is already shown; the path is not rescanned.
                refreshProjectListAndCheckAllElements();
            }
        });

        // "deselectAll" button behavior
        deselectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                projectsList.setCheckedElements(new Object[0]);
                setPageComplete(false);
            }
        });

        refresh.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Rescans enteredPath and checks every result again, which discards the user's
                // manual choices.
                updateProjectList();
            }
        });
    }

    /**
     * Make enabled or disabled corresponding UI components by radio button selection
     *
     * @param isLocalExtensionsShouldBeEnabled use this flag to enable local extension file or choose import root folder
     */
    private void enableLocalExtensionsVariant(boolean isLocalExtensionsShouldBeEnabled) {
        localextensionsBrowseButton.setEnabled(isLocalExtensionsShouldBeEnabled);
        localextensionsXMLPath.setEnabled(isLocalExtensionsShouldBeEnabled);

        rootFolderPath.setEnabled(!isLocalExtensionsShouldBeEnabled);

        rootFolderBrowseButton.setEnabled(!isLocalExtensionsShouldBeEnabled);
    }

    private void loadExtensions(Combo combo) {
        // An index of -1 means no item is selected, so nothing is scanned or saved. Otherwise the
        // selected entry becomes the path, is scanned and is saved; for a folder, saving moves it
        // to the front of the history list.
        int selectedIndex = combo.getSelectionIndex();

        if (selectedIndex != -1) {
            enteredPath = combo.getItem(combo.getSelectionIndex());
            updateProjectList();
            refreshProjectListAndCheckAllElements();
            saveHistory();
        }
    }

    /**
     * Tree items are hierarchical elements from the content provider. Updating check states is
     * left to the element, which gets the viewer and the full top-level list.
     */
    private void handleCheckStateChange(CheckStateChangedEvent event) {
        HierarchicalElement element = (HierarchicalElement) event.getElement();
        element.checkState(projectsList, event.getChecked(), hierarchicalElements);
        updatePageCompletion();
    }

    /**
     * Open file dialog and set resulted path to combo box
     */
    private void handleBrowseLocalextensionsButtonPressed() {
        // The filter accepts only non-directory files whose name ends with localextensions.xml.
        FileBrowserDialog dialog = new FileBrowserDialog(localextensionsXMLPath.getShell(), FILE_DIALOG_BROWSE_TITLE,
                FILE_DIALOG_BROWSE_MESSAGE, (File file) -> !file.isDirectory() && file.getName().endsWith(FILE_DIALOG_FILTER_EXTENSIONS));
        String selectedFilePath = dialog.obtainFilePath();
        // The chosen path is scanned at once but not saved to history; saving happens on combo
        // selection or on finish.
        localextensionsXMLPath.setText(selectedFilePath);
        enteredPath = selectedFilePath;
        updateProjectList();
    }

    private void handleBrowseDirectoryButtonPressed() {
        // Uses the localextensions combo's shell as parent too; only directories are offered.
        FileBrowserDialog dialog = new FileBrowserDialog(localextensionsXMLPath.getShell(), DIRECTORY_DIALOG_BROWSE_TITLE,
                DIRECTORY_DIALOG_BROWSE_MESSAGE, File::isDirectory);
        String selectedFolderPath = dialog.obtainFilePath();
        rootFolderPath.setText(selectedFolderPath);
        enteredPath = selectedFolderPath;
        updateProjectList();
    }

    private Object[] getHierarchicalElements() {
        // Copied into a new array on each call, so every refresh hands the viewer a fresh array.
        return hierarchicalElements.toArray(new HierarchicalElement[0]);
    }

    /**
     * Using for updating project list after entering a path, updates them tree by fetching data from the build and checking all elements
     */
    private void updateProjectList() {
        // A null or empty path clears the tree instead of scanning.
        if (StringUtils.isEmpty(enteredPath)) {
            hierarchicalElements = Collections.emptyList();
        } else {
            tryToRunProjectBuildAnalyzing();
        }

        // Runs even when the scan failed, so the tree is redrawn from whatever elements remain.
        refreshProjectListAndCheckAllElements();
    }

    /**
     * Validate the entered path and run project build analyzing
     */
    private void tryToRunProjectBuildAnalyzing() {
        try {
            File path = new File(enteredPath);

            // A missing file leaves the previous results in place and shows an error message.
            if (isFileNotExist(path)) {
                setErrorMessage(FILE_DOES_NOT_EXIST);
                return;
            }

            ProjectsFinder finder = new ProjectsFinder(path);
            // Runs forked and cancelable and blocks until done. The finder's grouped result then
            // replaces the page's elements, and any error is cleared.
            getContainer().run(true, true, finder);
            hierarchicalElements = finder.getFoundedRecords();
            setErrorMessage(null);

        } catch (InvocationTargetException e) {
            e.printStackTrace();
            // The message of the exception thrown inside the finder is appended to the error text.
            setErrorMessage(IMPORT_ERROR + e.getTargetException().getLocalizedMessage());
            return;
        } catch (InterruptedException e) {
            // An interruption keeps the old elements and leaves the error message as it was.
            e.printStackTrace();
        }
    }

    private void refreshProjectListAndCheckAllElements() {
        setAllTreesChecked();
        updatePageCompletion();
    }

    private void setAllTreesChecked() {
        // The refresh re-reads the top-level elements through the content provider. The next lines
        // check every group and then every descendant of each group, so after a scan all found
        // projects are checked.
        projectsList.refresh(true);
        projectsList.setCheckedElements(getHierarchicalElements());
        for (HierarchicalElement element : hierarchicalElements) {
            projectsList.setSubtreeChecked(element, true);
        }
    }

    private boolean isFileNotExist(File localextensionsXML) {
        return !localextensionsXML.exists();
    }

    private void updatePageCompletion() {
        // At least one checked item makes the page complete, which lets the wizard finish.
        setPageComplete(projectsList.getCheckedElements().length > 0);
    }

    private void applyStylesToButtons() {
        setButtonLayoutData(localextensionsRadio);
        setButtonLayoutData(rootFolderRadio);
        setButtonLayoutData(localextensionsBrowseButton);
        setButtonLayoutData(rootFolderBrowseButton);
        setButtonLayoutData(selectAll);
        setButtonLayoutData(deselectAll);
        setButtonLayoutData(refresh);
    }

    private void saveHistory() {
        // History is saved only for the enabled variant, and only when its combo text still equals
        // enteredPath. With the folder radio selected and a folder browsed, the folder goes to the
        // folder list; if the user then edits the combo text, nothing is stored.
        if (localextensionsXMLPath.isEnabled() && StringUtils.equals(enteredPath, localextensionsXMLPath.getText())) {
            importHistory.addLocalExtensionPath(enteredPath);
        } else if (rootFolderPath.isEnabled() && StringUtils.equals(enteredPath, rootFolderPath.getText())) {
            importHistory.addExtensionFolder(enteredPath);
        }
    }

}
