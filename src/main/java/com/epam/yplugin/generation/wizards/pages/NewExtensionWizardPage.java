/*
 * Wizard page that gathers the settings for a new extension (name, package, template, target
 * folder, required projects and a few options) and hands them over as an ExtensionMetaInfo.
 * createControl builds the widgets row by row in a three-column grid, and each helper fills one or
 * more complete rows, so their call order is the on-screen order. Edits to the name or package
 * fields rerun validation, which sets the page's error message and completion flag. Template
 * selection toggles the backoffice-only checkboxes through a shared flag that getExtensionMetaInfo
 * reads later, so that method is only meaningful after createControl has built the widgets.
 */
package com.epam.yplugin.generation.wizards.pages;

import com.epam.yplugin.extension.manager.HybrisTemplateExtensionManager;
import com.epam.yplugin.generation.beans.ExtensionMetaInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class NewExtensionWizardPage extends WizardPage {

    private static final String DEFAULT_EXTENSION = "yempty";
    private static final String DEFAULT_NAME = "training";
    private static final String DEFAULT_PACKAGE = "org.training";

    private Text extensionNameText;
    private Text extensionPackageText;
    private Combo extensionTemplateDropDown;
    private Text extensionLocationText;
    private Table requiredExtensionsList;
    private Button createWidgetCheckbox;
    private Button createStylesheetCheckbox;
    private Button addToLocalExtensionsCheckbox;

    /**
     * Mirrors the last template choice; set only by changeViewForYBackOfficeTemplate and read when
     * building the meta info.
     */
    private boolean isBackOfficeTemplate;

    /**
     * Kept as fields so their colour can be switched between black and gray whenever the template
     * changes.
     */
    private Label createWidgetLabel;
    private Label createStyleSheetLabel;

    public NewExtensionWizardPage(String pageName) {
        super(pageName);
        setDescription("Create new extension");
    }

    @Override
    public void createControl(Composite parent) {
        // Needed before any dialog-unit conversions and ties font metrics to the parent.
        initializeDialogUnits(parent);

        Composite compositeArea = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        // Each row is label, control, filler; the helpers below add an empty Label as the third
        // cell to keep columns aligned.
        layout.numColumns = 3;
        compositeArea.setLayout(layout);

        setExtensionName(compositeArea);
        setExtensionPackage(compositeArea);

        showAllowedExtensionTemplates(compositeArea);
        changeExtensionLocation(compositeArea);

        selectRequiredExtensions(compositeArea);

        addToLocalExtensions(compositeArea);

        // First validation; the modify listeners are attached after the default text is set, so
        // nothing validated during construction. It must run after both text fields exist, because
        // the checks read both.
        validateFields();
        Dialog.applyDialogFont(compositeArea);
        setControl(compositeArea);
    }

    /**
     * Snapshot of the current widget values. The two checkbox values are copied only for the
     * backoffice template; otherwise the ExtensionMetaInfo keeps whatever defaults it has for
     * them.
     */
    public ExtensionMetaInfo getExtensionMetaInfo() {
        ExtensionMetaInfo extensionMetaInfo = new ExtensionMetaInfo();
        extensionMetaInfo.setName(extensionNameText.getText());
        extensionMetaInfo.setPackage(extensionPackageText.getText());
        extensionMetaInfo.setTemplate(extensionTemplateDropDown.getText());
        extensionMetaInfo.setLocation(extensionLocationText.getText());
        // Names appear in table row order.
        extensionMetaInfo.setRequiredExtensions(getRequiredExtensions());

        if(isBackOfficeTemplate) {
            extensionMetaInfo.setCreateStylesheet(createStylesheetCheckbox.getSelection());
            extensionMetaInfo.setCreateWidget(createWidgetCheckbox.getSelection());
        }

        extensionMetaInfo.setToLocalExtension(addToLocalExtensionsCheckbox.getSelection());
        return extensionMetaInfo;
    }

    private void addToLocalExtensions(Composite container) {
        Label addToLocalExtensionsLabel = new Label(container, SWT.NONE);
        addToLocalExtensionsLabel.setText("Add to localextensions file");
        addToLocalExtensionsCheckbox = new Button(container, SWT.CHECK);
        // Checked by default, so the extension is added to localextensions unless the user opts
        // out.
        addToLocalExtensionsCheckbox.setSelection(true);

        new Label(container, SWT.NONE);
    }


    private void setExtensionName(Composite container) {
        Label extensionNameLabel = new Label(container, SWT.NONE);
        extensionNameLabel.setText("Extension Name");

        extensionNameText = createTextField(container, DEFAULT_NAME);
        extensionNameText.addModifyListener(e -> validateFields());

        new Label(container, SWT.NONE);
    }

    private void setExtensionPackage(Composite container) {
        Label extensionPackageLabel = new Label(container, SWT.NONE);
        extensionPackageLabel.setText("Extension Package");
        extensionPackageLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        extensionPackageText = createTextField(container, DEFAULT_PACKAGE);
        extensionPackageText.addModifyListener(e -> validateFields());

        new Label(container, SWT.NONE);
    }

    /**
     * Package is checked first and the && short-circuits: with an invalid package the name is not
     * checked and the package error stays shown. With a valid package, setValid clears the message
     * and the name check then sets or clears it again.
     */
    private void validateFields() {
        if (isValidPackageField()
                && isValidNameField()) {
            setPageComplete(true);
        } else {
            setPageComplete(false);
        }
    }

    private boolean isValidPackageField() {
        // Lowercase dot-separated segments, each starting with a letter or underscore:
        // "org.training" and "my_pkg.v2" match, "Org.training", "org..x", "1org" and the empty
        // string do not. matches() already requires a full match, so the trailing $ changes
        // nothing.
        Pattern pattern = Pattern.compile("([a-z_][a-z0-9_]*(\\.[a-z_][a-z0-9_]*)*)$");
        Matcher matcher = pattern.matcher(extensionPackageText.getText());
        if (matcher.matches()) {
            return setValid();
        }

        return setNotValid(new StringBuilder("Invalid value '").append(extensionPackageText.getText()).append("' of package extension").toString());
    }

    private boolean isValidNameField() {
        final String extensionName = extensionNameText.getText();
        // Letters and digits only; "training" and "Ext2" pass, "my-ext" or "my ext" fail. The
        // pattern also accepts "", which the isNotBlank check below rejects.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
        Matcher matcher = pattern.matcher(extensionName);

        if (StringUtils.isNotBlank(extensionName) && matcher.matches()) {
            // The name doubles as the workspace project name, so an existing project of that name
            // blocks the page.
            if (ResourcesPlugin.getWorkspace().getRoot().getProject(extensionName).exists()) {
                return setNotValid("Project is exist");
            }
            return setValid();

        }

        return setNotValid(new StringBuilder("Invalid value '").append(extensionName).append("' of extension name").toString());
    }

    private void showAllowedExtensionTemplates(Composite container) {
        Label extensionTemplateLabel = new Label(container, SWT.NONE);
        extensionTemplateLabel.setText("Extension Template");

        // Read-only, so only listed template names can be chosen.
        extensionTemplateDropDown = new Combo(container, SWT.READ_ONLY);
        extensionTemplateDropDown.setItems(createTemplateItems());
        extensionTemplateDropDown.setText(DEFAULT_EXTENSION);
        extensionTemplateDropDown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Closes the combo row; the next two rows put a label and checkbox in the first two cells
        // and a filler in the third.
        new Label(container, SWT.NONE);
        createWidgetLabel = new Label(container, SWT.NONE);
        createWidgetLabel.setText("Create a sample widget");
        createWidgetCheckbox = new Button(container, SWT.CHECK);

        new Label(container, SWT.NONE);
        createStyleSheetLabel = new Label(container, SWT.NONE);
        createStyleSheetLabel.setText("Create a sample style sheet");
        createStylesheetCheckbox = new Button(container, SWT.CHECK);

        new Label(container, SWT.NONE);
        // Starts with both option checkboxes disabled and their labels gray; the initial template
        // is not checked against "ybackoffice" here.
        changeViewForYBackOfficeTemplate(false, container);


        extensionTemplateDropDown.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Resolves the chosen name through the selection index rather than the combo text.
                String selected = extensionTemplateDropDown.getItem(((Combo) e.getSource()).getSelectionIndex());

                if ("ybackoffice".equals(selected)) {
                    changeViewForYBackOfficeTemplate(true, container);
                } else {
                    changeViewForYBackOfficeTemplate(false, container);
                }
            }
        });
    }

    private void changeExtensionLocation(Composite container) {
        Label extensionLocationLabel = new Label(container, SWT.NONE);
        extensionLocationLabel.setText("Custom extension location");

        // Starts at the manager's custom folder path; the field is read-only so the folder can
        // only change through the dialog.
        extensionLocationText = createTextField(container, HybrisTemplateExtensionManager.getCustomFolderPath().toString());
        extensionLocationText.setEditable(false);

        Button browse = createButton(container, "Browse...");

        browse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(container.getShell(), SWT.NONE);
                // The dialog opens at the current location.
                dialog.setFilterPath(extensionLocationText.getText());

                String path = dialog.open();

                // open() returns null when the dialog is cancelled, leaving the previous path in
                // place.
                if (path != null) {
                    extensionLocationText.setText(path);
                }
            }
        });
    }

    private void selectRequiredExtensions(Composite container) {
        Label chooseRequiredExtensionLabel = new Label(container, SWT.NONE);
        chooseRequiredExtensionLabel.setText("Required Extensions");

        // A single column holds the project names; it is packed after each add so the widest name
        // fits.
        requiredExtensionsList = new Table(container, SWT.BORDER | SWT.V_SCROLL);

        new TableColumn(requiredExtensionsList, SWT.NONE);

        requiredExtensionsList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Third grid cell: a margin-free column of buttons aligned to the top of the table row.
        final Composite buttonsComposite = new Composite(container, SWT.NONE);
        final GridLayout buttonsLayout = new GridLayout();
        buttonsLayout.marginWidth = 0;
        buttonsLayout.marginHeight = 0;
        buttonsComposite.setLayout(buttonsLayout);
        buttonsComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        final Button chooseRequiredExtensionButton = createButton(buttonsComposite, "Add...");

        addMouseListenerToButton(chooseRequiredExtensionButton, mouseEvent -> {
            // Lists the workspace root's children, which are the projects cast to IProject in
            // addExtensionToRequired.
            final ListSelectionDialog projectsListDialog = new ListSelectionDialog(container.getShell(),
                    ResourcesPlugin.getWorkspace().getRoot(), new BaseWorkbenchContentProvider(),
                    new WorkbenchLabelProvider(), "Select the Project:");
            projectsListDialog.setTitle("Project Selection");
            // Blocks until closed; getResult is read afterwards.
            projectsListDialog.open();

            addExtensionToRequired(projectsListDialog.getResult());
            requiredExtensionsList.getColumn(0).pack();
        });

        final Button removeRequiredExtensionButton = createButton(buttonsComposite, "Remove...");

        addMouseListenerToButton(removeRequiredExtensionButton, mouseEvent -> {
            // -1 means no row is selected, in which case nothing is removed; only one row goes per
            // click.
            int selectedIndex = requiredExtensionsList.getSelectionIndex();

            if (selectedIndex != -1) {
                requiredExtensionsList.remove(selectedIndex);
            }
        });

        final Button removeAllRequiredExtensionButton = createButton(buttonsComposite, "Clear All");

        // Dropping the item count to zero removes every row.
        addMouseListenerToButton(removeAllRequiredExtensionButton, mouseEvent -> requiredExtensionsList.setItemCount(0));
    }

    private Text createTextField(Composite composite, String value) {
        Text text = new Text(composite, SWT.SINGLE | SWT.BORDER);
        text.setText(value);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    private Button createButton(Composite composite, String text) {
        final Button button = new Button(composite, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        return button;
    }

    private void addMouseListenerToButton(Button button, Consumer<SelectionEvent> mouseEvent) {
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Runs once per selection: a click released over the button, or Space/Enter.
                mouseEvent.accept(e);
            }
        });
    }

    /**
     * Disabling the options also clears their selection, so switching away from "ybackoffice"
     * leaves no stale choices behind. The labels are recoloured to match enabled or disabled
     * checkboxes.
     */
    private void changeViewForYBackOfficeTemplate(boolean isBackOfficeTemplate, Composite container) {
        this.isBackOfficeTemplate = isBackOfficeTemplate;
        createWidgetCheckbox.setEnabled(isBackOfficeTemplate);
        createStylesheetCheckbox.setEnabled(isBackOfficeTemplate);

        if (!isBackOfficeTemplate) {
            createWidgetCheckbox.setSelection(false);
            createStylesheetCheckbox.setSelection(false);
        }
        createWidgetLabel.setForeground((isBackOfficeTemplate) ? container.getDisplay().getSystemColor(SWT.COLOR_BLACK) : container.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        createStyleSheetLabel.setForeground((isBackOfficeTemplate) ? container.getDisplay().getSystemColor(SWT.COLOR_BLACK) : container.getDisplay().getSystemColor(SWT.COLOR_GRAY));
    }

    /**
     * A new manager is created per call; the combo items follow the set's iteration order.
     */
    private String[] createTemplateItems() {
        final HybrisTemplateExtensionManager hybrisTemplateExtensionManager = new HybrisTemplateExtensionManager();

        Set<String> templates = hybrisTemplateExtensionManager.getExtensionTemplates();

        return templates.stream().toArray(String[]::new);
    }

    private List<String> getRequiredExtensions() {
        return Arrays.stream(requiredExtensionsList.getItems())
                .map(TableItem::getText)
                .collect(Collectors.toList());
    }

    private void addExtensionToRequired(Object[] result) {
        // the dialog returns no result when it was cancelled
        if (result == null) {
            return;
        }

        ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();

        // Projects already in the table are skipped, so adding the same project twice keeps one
        // row.
        for (Object selectedProject : result) {
            String projectName = ((IProject) selectedProject).getName();

            if (!isRequiredExtensionAdded(projectName)) {
                TableItem item = new TableItem(requiredExtensionsList, SWT.NONE);
                item.setText(projectName);
                item.setImage(sharedImages.getImage(ISharedImages.IMG_OBJ_PROJECT));
            }
        }
    }

    /**
     * Sets the page error message and returns false so validators can return its result directly.
     */
    private boolean setNotValid(String message) {
        setErrorMessage(message);
        return false;
    }

    /**
     * Clears the page error message and returns true.
     */
    private boolean setValid() {
        setErrorMessage(null);
        return true;
    }

    /**
     * True when the name is already in the table. The match is exact and case-sensitive.
     */
    private boolean isRequiredExtensionAdded(String name) {
        TableItem[] items = requiredExtensionsList.getItems();
        return Arrays.stream(items)
                .anyMatch(item -> item.getText().equals(name));
    }
}
