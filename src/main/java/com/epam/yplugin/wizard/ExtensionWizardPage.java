/*
 * Builds the wizard page that collects a new extension's name, package, template, output location,
 * required workspace projects and localextensions flag, then packs them into GenerationOptions
 * through buildExtension. createControl lays the rows out on a three-column grid, and each row
 * ends in a filler label or a button so the next row starts in the first column. Name and package
 * edits rerun updatePageComplete, which sets the page's complete flag and error message. The
 * template combo's listener toggles the two option checkboxes through setWidgetOptionsEnabled,
 * whose optionsEnabled flag buildExtension reads, and three buttons wired through
 * ConsumerMouseListener fill and empty the required-extensions table.
 */
package com.epam.yplugin.wizard;

import java.util.Arrays;
import java.util.List;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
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

import com.epam.yplugin.codegen.generator.GenerationOptions;
import com.epam.yplugin.generation.ExtensionScanner;

/**
 * Wizard Page for add new Extension project
 */
public class ExtensionWizardPage extends WizardPage {
    /**
     * Preselected template; the sample options start disabled and only turn on once ybackoffice is
     * chosen.
     */
    private static final String EMPTY_TEMPLATE = "yempty";
    private static final String DEFAULT_NAME = "training";
    private static final String DEFAULT_PACKAGE = "org.training";
    private Text extensionNameText;
    private Text packageText;
    /**
     * Package-private so ExtensionTemplateListener can read the item at a selection index.
     */
    Combo templateCombo;
    /**
     * Package-private so ExtensionLocationListener can start its dialog here and write the chosen
     * path back.
     */
    Text locationText;
    private Table requiredTable;
    private Button sampleWidgetButton;
    private Button styleSheetButton;
    private Button localExtensionsButton;
    /**
     * Mirrors the enabled state of the two sample checkboxes; buildExtension copies their
     * selections only while this is true.
     */
    private boolean optionsEnabled;
    private Label sampleWidgetLabel;
    private Label styleSheetLabel;

    public ExtensionWizardPage(final String pageName) {
        super(pageName);
        this.setDescription("Create new extension");
    }

    @Override
    public void createControl(final Composite parent) {
        this.initializeDialogUnits(parent);
        final Composite container = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        container.setLayout(layout);

        // Each row fills exactly three grid cells, so dropping a row's filler label would shift
        // every later row.
        addNameRow(container);
        addPackageRow(container);
        addTemplateRow(container);
        addLocationRow(container);
        addRequiredExtensionsRow(container);
        addLocalExtensionsRow(container);

        // Runs once with the default texts, because createTextField sets them before the modify
        // listeners are attached. With the defaults the page starts complete unless a workspace
        // project named training already exists.
        updatePageComplete();

        // Called after all rows exist so every child widget receives the dialog font.
        Dialog.applyDialogFont(container);
        this.setControl(container);
    }

    /**
     * Copies the current widget values into a fresh GenerationOptions: the name goes to
     * projectName, the package to sourceName, the template to targetName, the location to
     * outputPath and the required project names to properties.
     */
    public GenerationOptions buildExtension() {
        final GenerationOptions options = new GenerationOptions();
        options.setProjectName(extensionNameText.getText());
        options.setSourceName(packageText.getText());
        options.setTargetName(templateCombo.getText());
        options.setOutputPath(locationText.getText());
        options.setProperties(getRequiredExtensionNames());

        // The style sheet checkbox feeds setGenerateDoc and the sample widget checkbox feeds
        // setGenerateTest; while the options are disabled neither setter is called.
        if (optionsEnabled) {
            options.setGenerateDoc(styleSheetButton.getSelection());
            options.setGenerateTest(sampleWidgetButton.getSelection());
        }
        // Read for every template; the checkbox starts checked.
        options.setOverwrite(localExtensionsButton.getSelection());

        return options;
    }

    private void addLocalExtensionsRow(final Composite container) {
        new Label(container, SWT.NONE).setText("Add to localextensions file");
        this.localExtensionsButton = new Button(container, SWT.CHECK);
        this.localExtensionsButton.setSelection(true);
        // Empty label filling the third column so the row stays three cells wide.
        new Label(container, SWT.NONE);
    }

    private void addNameRow(final Composite container) {
        new Label(container, SWT.NONE).setText("Extension Name");
        this.extensionNameText = createTextField(container, DEFAULT_NAME);
        // Each edit rechecks both fields, since they share the page's single error message.
        this.extensionNameText.addModifyListener(event -> updatePageComplete());
        new Label(container, SWT.NONE);
    }

    private void addPackageRow(final Composite container) {
        final Label label = new Label(container, SWT.NONE);
        label.setText("Extension Package");
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        this.packageText = createTextField(container, DEFAULT_PACKAGE);
        this.packageText.addModifyListener(event -> updatePageComplete());
        new Label(container, SWT.NONE);
    }

    /**
     * The package is checked first. When it fails, && skips the name check, so the package error
     * stays shown. When it passes, any name error replaces its cleared message. Example: package
     * Org with name a-b shows only the package error.
     */
    private void updatePageComplete() {
        if (isPackageValid() && isNameValid()) {
            setPageComplete(true);
        } else {
            setPageComplete(false);
        }
    }

    private boolean isPackageValid() {
        // matches() requires the whole text to fit. Each dotted segment starts with a lowercase
        // letter or underscore, followed by lowercase letters, digits or underscores. Example:
        // org.training passes, while Org.x, org..x, 1org and the empty string fail.
        final Matcher matcher = Pattern.compile("([a-z_][a-z0-9_]*(\\.[a-z_][a-z0-9_]*)*)$").matcher(packageText.getText());
        if (!matcher.matches()) {
            return showError(new StringBuilder("Invalid value '").append(packageText.getText()).append("' of package extension").toString());
        }
        return clearError();
    }

    private boolean isNameValid() {
        final String extensionName = this.extensionNameText.getText();

        // The pattern accepts an empty string, so the isNotBlank check is what rejects empty or
        // whitespace-only names; myext2 passes, my ext and my-ext fail.
        final Matcher matcher = Pattern.compile("^[a-zA-Z0-9]*$").matcher(extensionName);
        if (!StringUtils.isNotBlank(extensionName) || !matcher.matches()) {
            return showError(new StringBuilder("Invalid value '").append(extensionName).append("' of extension name").toString());
        }
        // The workspace root returns a project handle even for an unknown name, so exists()
        // decides whether the name is already taken.
        if (ResourcesPlugin.getWorkspace().getRoot().getProject(extensionName).exists()) {
            return showError("Project is exist");
        }
        return clearError();
    }

    private void addTemplateRow(final Composite container) {
        new Label(container, SWT.NONE).setText("Extension Template");
        // Read-only, so only the scanned template names can be chosen.
        this.templateCombo = new Combo(container, SWT.READ_ONLY);
        this.templateCombo.setItems(getTemplateNames());
        this.templateCombo.setText(EMPTY_TEMPLATE);
        this.templateCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(container, SWT.NONE);

        // Each option checkbox gets its own three-cell row under the template: a label, the box
        // and a filler.
        this.sampleWidgetLabel = new Label(container, SWT.NONE);
        this.sampleWidgetLabel.setText("Create a sample widget");
        this.sampleWidgetButton = new Button(container, SWT.CHECK);
        new Label(container, SWT.NONE);

        this.styleSheetLabel = new Label(container, SWT.NONE);
        this.styleSheetLabel.setText("Create a sample style sheet");
        this.styleSheetButton = new Button(container, SWT.CHECK);
        new Label(container, SWT.NONE);
        // Must run after both checkboxes and both labels exist, since it touches all four; it
        // starts the options disabled to match the yempty default.
        setWidgetOptionsEnabled(false, container);
        // The listener receives the same container so it can fetch display colors when toggling
        // the labels.
        this.templateCombo.addSelectionListener(new ExtensionTemplateListener(this, container));
    }

    private void addLocationRow(final Composite container) {
        new Label(container, SWT.NONE).setText("Custom extension location");
        // Defaults to the scanner's custom directory and is not editable, so only the Browse
        // dialog changes it.
        this.locationText = createTextField(container, ExtensionScanner.getCustomDir().toString());
        this.locationText.setEditable(false);
        // The Browse button occupies the row's third cell.
        createButton(container, "Browse...").addSelectionListener(new ExtensionLocationListener(this, container));
    }

    private void addRequiredExtensionsRow(final Composite container) {
        new Label(container, SWT.NONE).setText("Required Extensions");

        // A single column is created so it can be packed to the widest project name after each
        // addition.
        this.requiredTable = new Table(container, SWT.BORDER | SWT.V_SCROLL);
        new TableColumn(this.requiredTable, SWT.NONE);
        this.requiredTable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The three buttons stack vertically in the third cell, inside a nested one-column grid
        // without margins so they align with the table's top.
        final Composite buttonsComposite = new Composite(container, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttonsComposite.setLayout(layout);
        buttonsComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        bindMouseAction(createButton(buttonsComposite, "Add..."), event -> {
            final ListSelectionDialog selectionDialog = new ListSelectionDialog(
                    container.getShell(), ResourcesPlugin.getWorkspace().getRoot(),
                    new BaseWorkbenchContentProvider(), new WorkbenchLabelProvider(),
                    "Select the Project:");
            selectionDialog.setTitle("Project Selection");
            // open() blocks until the dialog closes; getResult() is null after a cancel, which
            // addProjects handles.
            selectionDialog.open();
            addProjects(selectionDialog.getResult());
            requiredTable.getColumn(0).pack();
        });

        bindMouseAction(createButton(buttonsComposite, "Remove..."), event -> {
            // getSelectionIndex returns -1 when no row is selected, and the button then does
            // nothing.
            final int selectedIndex = requiredTable.getSelectionIndex();
            if (selectedIndex != -1) {
                requiredTable.remove(selectedIndex);
            }
        });

        // Setting the item count to zero drops every row at once.
        bindMouseAction(createButton(buttonsComposite, "Clear All"), event -> requiredTable.setItemCount(0));
    }

    /**
     * The text is set before callers attach their modify listeners, so building the rows triggers
     * no validation.
     */
    private Text createTextField(final Composite container, final String content) {
        final Text text = new Text(container, SWT.BORDER | SWT.SINGLE);
        text.setText(content);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    private Button createButton(final Composite container, final String text) {
        final Button button = new Button(container, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        return button;
    }

    /**
     * Wraps the consumer in ConsumerMouseListener so each selection event of the button is passed
     * to it.
     */
    private void bindMouseAction(final Button button, final Consumer event) {
        button.addSelectionListener(new ConsumerMouseListener(this, event));
    }

    /**
     * Called once with false while building the template row, then by ExtensionTemplateListener on
     * each template choice; container supplies the display for the system colors.
     */
    void setWidgetOptionsEnabled(final boolean enabled, final Composite container) {
        this.optionsEnabled = enabled;
        this.sampleWidgetButton.setEnabled(enabled);
        this.styleSheetButton.setEnabled(enabled);
        // Disabling also unchecks both boxes, so choosing ybackoffice again starts with both
        // unchecked.
        if (!enabled) {
            this.sampleWidgetButton.setSelection(false);
            this.styleSheetButton.setSelection(false);
        }
        // Labels are grayed or blackened by hand to match the checkboxes' enabled state.
        this.sampleWidgetLabel.setForeground(enabled ? container.getDisplay().getSystemColor(SWT.COLOR_BLACK) : container.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        this.styleSheetLabel.setForeground(enabled ? container.getDisplay().getSystemColor(SWT.COLOR_BLACK) : container.getDisplay().getSystemColor(SWT.COLOR_GRAY));
    }

    /**
     * Template names come from ExtensionScanner, in the order its list holds them.
     */
    private String[] getTemplateNames() {
        return new ExtensionScanner().getExtensionNames()
                .stream()
                .toArray(String[]::new);
    }

    /**
     * One name per table row, in table order; an empty table gives an empty list.
     */
    private List getRequiredExtensionNames() {
        return Arrays.stream(requiredTable.getItems())
                .map(TableItem::getText).collect(Collectors.toList());
    }

    private void addProjects(final Object[] dialogResult) {
        // the dialog returns no result when it was cancelled
        if (dialogResult == null) {
            return;
        }
        final ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
        // Each result is cast to IProject, relying on the dialog listing the workspace root's
        // projects. Names already in the table, including ones added earlier in this loop, are
        // skipped: with table [a] and result [a, b], only b is added.
        for (final Object result : dialogResult) {
            final String projectName = ((IProject) result).getName();
            if (!isRequiredExtensionAdded(projectName)) {
                final TableItem item = new TableItem(requiredTable, SWT.NONE);
                item.setText(projectName);
                item.setImage(sharedImages.getImage("IMG_OBJ_PROJECT"));
            }
        }
    }

    /**
     * Returns false so a validator can report and fail in one statement.
     */
    private boolean showError(final String message) {
        setErrorMessage(message);
        return false;
    }

    /**
     * Passing null removes the error message; returns true so a validator can pass in one
     * statement.
     */
    private boolean clearError() {
        setErrorMessage(null);
        return true;
    }

    /**
     * Compares the exact text of each row, so matching is case-sensitive.
     */
    private boolean isRequiredExtensionAdded(final String extensionName) {
        return Arrays.stream(requiredTable.getItems())
                .anyMatch(i -> i.getText().equals(extensionName));
    }

}
