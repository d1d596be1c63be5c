/*
 * Builds the wizard page for a new module, which asks for a name, a package, a template and a
 * target location. The page uses a three-column grid in which each row holds a label, an input and
 * either an empty filler or a Browse button. Edits to the name, the package or the location re-run
 * validateFields, which sets page completeness and the error message. Validation first checks the
 * format and then whether the module directory already exists. getExtensionMetaInfo reads the
 * widgets directly, so it can only be called after createControl has built them.
 */
package com.epam.yplugin.generation.wizards.pages;

import com.epam.yplugin.extension.manager.HybrisTemplateExtensionManager;
import com.epam.yplugin.extension.manager.HybrisTemplateModuleManager;
import com.epam.yplugin.generation.beans.ExtensionMetaInfo;

import java.io.File;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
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
import org.eclipse.swt.widgets.Text;

public class NewModuleWizardPage extends WizardPage {

    private static final String DEFAULT_TEMPLATE = "accelerator";
    private static final String DEFAULT_NAME = "training";
    private static final String DEFAULT_PACKAGE = "org.training";

    private Text moduleNameText;
    private Text modulePackageText;
    private Combo moduleTemplateDropDown;
    private Text moduleLocationText;

    public NewModuleWizardPage(String pageName) {
        super(pageName);
        setDescription("Create new module");
    }

    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        Composite compositeArea = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Three columns so that every row can end with a third cell: an empty Label, or the Browse
        // button for the location row.
        layout.numColumns = 3;
        compositeArea.setLayout(layout);
        setModuleName(compositeArea);
        setModulePackage(compositeArea);
        showAllowedModuleTemplates(compositeArea);
        changeModuleLocation(compositeArea);
        // Validates the default values once, so the page starts out complete or shows its error
        // before any edit.
        validateFields();
        Dialog.applyDialogFont(compositeArea);
        setControl(compositeArea);
    }

    public ExtensionMetaInfo getExtensionMetaInfo() {
        ExtensionMetaInfo extensionMetaInfo = new ExtensionMetaInfo();
        extensionMetaInfo.setName(moduleNameText.getText());
        extensionMetaInfo.setPackage(modulePackageText.getText());
        extensionMetaInfo.setTemplate(moduleTemplateDropDown.getText());
        extensionMetaInfo.setLocation(moduleLocationText.getText());
        return extensionMetaInfo;
    }

    private void setModuleName(Composite container) {
        Label moduleNameLabel = new Label(container, SWT.NONE);
        moduleNameLabel.setText("Module Name");
        moduleNameText = createTextField(container, DEFAULT_NAME);
        moduleNameText.addModifyListener(e -> validateFields());
        new Label(container, SWT.NONE);
    }

    private void setModulePackage(Composite container) {
        Label modulePackageLabel = new Label(container, SWT.NONE);
        modulePackageLabel.setText("Module Package");
        modulePackageLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        modulePackageText = createTextField(container, DEFAULT_PACKAGE);
        modulePackageText.addModifyListener(e -> validateFields());
        new Label(container, SWT.NONE);
    }

    private void validateFields() {
        // The checks short-circuit. When the package is invalid the name is not checked, so the
        // package error stays visible. When the package is valid, its cleared message may then be
        // replaced by a name error.
        if (isValidPackageField() && isValidNameField()) {
            setPageComplete(true);
        } else {
            setPageComplete(false);
        }
    }

    private boolean isValidPackageField() {
        // Requires dot-separated segments that each start with a lowercase letter or underscore,
        // followed by lowercase letters, digits or underscores. For example "org.training" passes,
        // while "Org.training" and "org..training" fail.
        Pattern pattern = Pattern.compile("([a-z_][a-z0-9_]*(\\.[a-z_][a-z0-9_]*)*)$");
        Matcher matcher = pattern.matcher(modulePackageText.getText());
        if (matcher.matches()) {
            return setValid();
        }
        return setNotValid("Invalid value '" + modulePackageText.getText() + "' of package module");
    }

    private boolean isValidNameField() {
        String moduleName = moduleNameText.getText();
        // Letters and digits only; the pattern also accepts an empty name, so the isNotBlank check
        // below is what rejects it.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
        Matcher matcher = pattern.matcher(moduleName);
        if (StringUtils.isNotBlank(moduleName) && matcher.matches()) {
            // The file system is checked only after the name format is valid, so an existing
            // directory is never reported for a malformed name.
            if (isNotValidDirectory(moduleName)) {
                return setNotValid("Project is exist");
            }
            return setValid();
        }
        return setNotValid("Invalid value '" + moduleName + "' of module name");
    }

    /**
     * Rejects a name whose directory exists and is not empty under the custom folder (where
     * modulegen writes and from where the module is moved) or under the chosen module location
     * (where it is moved to). An existing empty directory is accepted.
     */
    private boolean isNotValidDirectory(String directoryName) {
        return isNotEmptyDirectory(new File(HybrisTemplateExtensionManager.getCustomFolderPath() + File.separator + directoryName))
                || isNotEmptyDirectory(new File(moduleLocationText.getText() + File.separator + directoryName));
    }

    private boolean isNotEmptyDirectory(File file) {
        // File.list returns null for a path that is missing or not a directory, and such a path is
        // treated as empty, so the name is accepted.
        String[] entries = file.list();
        return entries != null && entries.length != 0;
    }

    private void showAllowedModuleTemplates(Composite container) {
        Label moduleTemplateLabel = new Label(container, SWT.NONE);
        moduleTemplateLabel.setText("Module Template");
        moduleTemplateDropDown = new Combo(container, SWT.READ_ONLY);
        moduleTemplateDropDown.setItems(createTemplateItems());
        moduleTemplateDropDown.setText(DEFAULT_TEMPLATE);
        moduleTemplateDropDown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(container, SWT.NONE);
    }

    private void changeModuleLocation(Composite container) {
        Label moduleLocationLabel = new Label(container, SWT.NONE);
        moduleLocationLabel.setText("Custom module location");
        moduleLocationText = createTextField(container, HybrisTemplateExtensionManager.getCustomFolderPath().toString());
        // The location changes only through the Browse dialog. Its listener still re-validates,
        // because the existing-directory check depends on the location.
        moduleLocationText.setEditable(false);
        moduleLocationText.addModifyListener(e -> validateFields());
        Button browse = createButton(container);
        browse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(container.getShell(), SWT.NONE);
                dialog.setFilterPath(moduleLocationText.getText());
                String path = dialog.open();
                // A null path means the dialog was cancelled, and the previous location is kept.
                if (path != null) {
                    moduleLocationText.setText(path);
                }
            }
        });
    }

    private Text createTextField(Composite composite, String value) {
        Text text = new Text(composite, SWT.SINGLE | SWT.BORDER);
        text.setText(value);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    private Button createButton(Composite composite) {
        Button button = new Button(composite, SWT.PUSH);
        button.setText("Browse...");
        button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        return button;
    }

    private String[] createTemplateItems() {
        HybrisTemplateModuleManager hybrisTemplateModuleManager = new HybrisTemplateModuleManager();
        Set<String> templates = hybrisTemplateModuleManager.getModulesTemplates();
        // The templates appear in the iteration order of the returned set.
        return templates.stream().toArray(String[]::new);
    }

    /**
     * Sets the page error message and returns false, so a validator can report the failure with a
     * single return statement.
     */
    private boolean setNotValid(String message) {
        setErrorMessage(message);
        return false;
    }

    /**
     * Clears any page error message and returns true. A later failing check in the same validation
     * pass can still set a new message.
     */
    private boolean setValid() {
        setErrorMessage(null);
        return true;
    }

}
