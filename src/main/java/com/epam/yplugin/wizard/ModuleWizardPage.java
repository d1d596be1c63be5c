/*
 * Builds the wizard page that collects a new module's name, package, template and output location,
 * and packs them into GenerationOptions through buildModule. createControl lays the rows out on a
 * three-column grid, with each row ending in a filler label or the Browse button. Edits to the
 * name, package or location rerun updatePageComplete, which sets the page's complete flag and
 * error message. The name check also looks for a non-empty directory of that name under the custom
 * directory or the chosen location.
 */
package com.epam.yplugin.wizard;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.epam.yplugin.codegen.generator.GenerationOptions;
import com.epam.yplugin.generation.ExtensionScanner;
import com.epam.yplugin.generation.ProjectImporter;

/**
 * Wizard Page for add new module
 */
public class ModuleWizardPage extends WizardPage {
    /**
     * Preselected template; the read-only combo holds only names from ProjectImporter.
     */
    private static final String DEFAULT_TEMPLATE = "accelerator";
    private static final String DEFAULT_NAME = "training";
    private static final String DEFAULT_PACKAGE = "org.training";
    private Text moduleNameText;
    private Text packageText;
    private Combo templateCombo;
    /**
     * Package-private so ModuleLocationListener can start its dialog here and write the chosen
     * path back.
     */
    Text locationText;

    public ModuleWizardPage(final String pageName) {
        super(pageName);
        this.setDescription("Create new module");
    }

    @Override
    public void createControl(final Composite parent) {
        this.initializeDialogUnits(parent);
        final Composite container = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        container.setLayout(layout);

        addNameRow(container);
        addPackageRow(container);
        addTemplateRow(container);
        addLocationRow(container);

        // First validation with the defaults. It runs after every row exists because the name
        // check reads locationText. The text fields got their defaults before listeners were
        // attached, so nothing was validated earlier.
        updatePageComplete();

        Dialog.applyDialogFont(container);
        this.setControl(container);
    }

    /**
     * Copies the name to projectName, the package to sourceName, the template to targetName and
     * the location to outputPath; no other option is set.
     */
    public GenerationOptions buildModule() {
        final GenerationOptions options = new GenerationOptions();
        options.setProjectName(moduleNameText.getText());
        options.setSourceName(packageText.getText());
        options.setTargetName(templateCombo.getText());
        options.setOutputPath(locationText.getText());
        return options;
    }

    private void addNameRow(final Composite container) {
        new Label(container, SWT.NONE).setText("Module Name");
        this.moduleNameText = createTextField(container, DEFAULT_NAME);
        this.moduleNameText.addModifyListener(event -> updatePageComplete());
        new Label(container, SWT.NONE);
    }

    private void addPackageRow(final Composite container) {
        final Label label = new Label(container, SWT.NONE);
        label.setText("Module Package");
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        this.packageText = createTextField(container, DEFAULT_PACKAGE);
        this.packageText.addModifyListener(event -> updatePageComplete());
        new Label(container, SWT.NONE);
    }

    private void updatePageComplete() {
        // The package is checked first, and && skips the name check when it fails, so at most one
        // error shows. A name error replaces the message a passing package check cleared.
        if (isPackageValid() && isNameValid()) {
            setPageComplete(true);
        } else {
            setPageComplete(false);
        }
    }

    private boolean isPackageValid() {
        // Whole-text match of dotted segments, each starting with a lowercase letter or
        // underscore: org.training passes, Org.training and org..x fail.
        final Matcher matcher = Pattern.compile("([a-z_][a-z0-9_]*(\\.[a-z_][a-z0-9_]*)*)$").matcher(packageText.getText());
        if (!matcher.matches()) {
            return showError(new StringBuilder("Invalid value '").append(packageText.getText()).append("' of package module").toString());
        }
        return clearError();
    }

    private boolean isNameValid() {
        final String moduleName = this.moduleNameText.getText();

        final Matcher matcher = Pattern.compile("^[a-zA-Z0-9]*$").matcher(moduleName);
        // The pattern accepts an empty string, so isNotBlank rejects empty or whitespace-only
        // names; training2 passes, my-module fails.
        if (!StringUtils.isNotBlank(moduleName) || !matcher.matches()) {
            return showError(new StringBuilder("Invalid value '").append(moduleName).append("' of module name").toString());
        }
        if (moduleExists(moduleName)) {
            return showError("Project is exist");
        }
        return clearError();
    }

    /**
     * A name counts as taken when its directory lists at least one entry under the custom
     * directory (where modulegen writes and from where the module is moved) or under the chosen
     * module location. An existing empty directory does not block the name.
     */
    private boolean moduleExists(String moduleName) {
        return hasEntries(new File(ExtensionScanner.getCustomDir() + File.separator + moduleName))
                || hasEntries(new File(locationText.getText() + File.separator + moduleName));
    }

    private boolean hasEntries(File file) {
        final String[] entries = file.list();
        // File.list returns null when the path is not a directory or cannot be read, which counts
        // as no entries.
        return entries != null && entries.length != 0;
    }

    private void addTemplateRow(final Composite container) {
        new Label(container, SWT.NONE).setText("Module Template");
        this.templateCombo = new Combo(container, SWT.READ_ONLY);
        this.templateCombo.setItems(getTemplateNames());
        this.templateCombo.setText(DEFAULT_TEMPLATE);
        this.templateCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(container, SWT.NONE);
    }

    private void addLocationRow(final Composite container) {
        new Label(container, SWT.NONE).setText("Custom module location");
        this.locationText = createTextField(container, ExtensionScanner.getCustomDir().toString());
        this.locationText.setEditable(false);
        // A new location reruns validation because moduleExists checks under it.
        this.locationText.addModifyListener(event -> updatePageComplete());
        createBrowseButton(container).addSelectionListener(new ModuleLocationListener(this, container));
    }

    /**
     * The text is set before the caller adds its listener, so the defaults trigger no validation
     * while later rows are still missing.
     */
    private Text createTextField(final Composite container, final String content) {
        final Text text = new Text(container, SWT.BORDER | SWT.SINGLE);
        text.setText(content);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    private Button createBrowseButton(final Composite container) {
        final Button button = new Button(container, SWT.PUSH);
        button.setText("Browse...");
        button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        return button;
    }

    private String[] getTemplateNames() {
        // Template names come from ProjectImporter's module list, in its order.
        return new ProjectImporter().getModuleNames().stream().toArray(String[]::new);
    }

    /**
     * Returns false so a validator can report and fail in one statement; clearError is its
     * counterpart that returns true.
     */
    private boolean showError(final String message) {
        setErrorMessage(message);
        return false;
    }

    private boolean clearError() {
        setErrorMessage(null);
        return true;
    }

}
