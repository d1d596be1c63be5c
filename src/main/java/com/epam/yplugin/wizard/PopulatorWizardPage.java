/*
 * Wizard page that collects the settings for a new Populator class and hands them to a
 * ConverterGenerator. Converter bean definitions parsed from the Spring resources are loaded when
 * the page's control is created. The converter combo lists only those beans whose target class
 * equals the text in the target field, and it is refilled on every edit of that field.
 * getExtraStatuses checks the package, then the source class, then the target class, and reports
 * the first problem. buildConverterGenerator, which getNewClassDescriptor also returns, copies the
 * checkbox, combo and text field values onto a descriptor built from the base page.
 */
package com.epam.yplugin.wizard;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

import com.epam.yplugin.codegen.generator.ConverterGenerator;
import com.epam.yplugin.codegen.generator.GeneratorBase;
import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.combo.ComboField;
import com.epam.yplugin.core.SpringResourceParser;

public class PopulatorWizardPage extends BaseNewTypeWizardPage {

    private static final String PACKAGE_ERROR = "Please select correct package";
    private static final String SOURCE_ERROR = "Enter existing source class";
    private static final String TARGET_ERROR = "Enter existing target class";
    private static final String CONVERTER_LABEL = "Converter to extend";
    private static final String EXTEND_LABEL = "Extend the AbstractConverter";
    private static final String TARGET_LABEL = "Target class";
    private static final String SOURCE_LABEL = "Source class";
    /**
     * Default texts for the source and target fields. The target default also decides which
     * converters the combo lists at first.
     */
    private static final String SOURCE_MODEL_TYPE = "de.hybris.platform.core.model.product.ProductModel";
    private static final String TARGET_MODEL_TYPE = "de.hybris.platform.commercefacades.product.data.ProductData";
    private static final String DESCRIPTION = "Create new hybris Populator";
    private static final String DEFAULT_TYPE_NAME = "MyPopulator";

    private ComboField converterSelector;
    /**
     * Holds BeanDefinition objects; it starts empty and stays empty if loading the Spring beans
     * fails.
     */
    private List converters = new ArrayList();

    private Button extendCheckbox;
    private Text targetText;
    private Text sourceText;

    public PopulatorWizardPage(String pageName) {
        super(pageName);
        setDescription(DESCRIPTION);
    }

    @Override
    public void createControl(Composite parent) {
        // Converters are loaded before the controls are built, so the first fill of the combo can
        // already find them.
        loadConverters();
        setTypeName(DEFAULT_TYPE_NAME, true);
        reportSpringErrors(parent.getShell());
        super.createControl(parent);
    }

    public ConverterGenerator buildConverterGenerator() {
        // Each call builds a new generator, and the source and target texts are trimmed before
        // use.
        ConverterGenerator newClassDescriptor = new ConverterGenerator(super.getNewClassDescriptor());
        newClassDescriptor.setExtendsAbstract(isExtendsAbstract());
        newClassDescriptor.setConverterModel(findSelectedConverter());
        newClassDescriptor.setSourceType(sourceText.getText().trim());
        newClassDescriptor.setTargetType(targetText.getText().trim());
        newClassDescriptor.setConverterModel(findSelectedConverter());
        newClassDescriptor.setClassLoader(getClassLoader());
        return newClassDescriptor;
    }

    private BeanDefinition findSelectedConverter() {
        for (BeanDefinition definition : (List<BeanDefinition>) converters) {
            // Matching is case-insensitive on the bean id or name; with no matching entry the
            // method returns null.
            if (converterSelector.getCombo().getText().equalsIgnoreCase(definition.getIdOrName())) {
                return definition;
            }
        }
        return null;
    }

    private void loadConverters() {
        try {
            Deque resources = SpringResourceParser.getInstance().findSpringResources();
            converters = SpringResourceParser.getInstance().parseBeans(resources);
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void createExtraControls(Composite parent, int nColumns) {
        // The source and target sections are built before the converter section, which reads
        // targetText when the combo is filled for the first time.
        Group group = createModifiersGroup(parent, nColumns);
        createExtendCheckbox(group);
        createSourceSection(group);
        createTargetSection(group);
        createConverterSection(group);
    }

    private void createConverterSection(Group group) {
        createLabel(group, CONVERTER_LABEL);
        converterSelector = new ComboField(group, SWT.DROP_DOWN, new String[0]);
        converterSelector.setLayoutData(createDefaultSpanData());
        updateConverterSelection(targetText.getText(), converterSelector);
    }

    private void createTargetSection(Group group) {
        createLabel(group, TARGET_LABEL);

        targetText = createTextField(group, TARGET_MODEL_TYPE);
        // This listener reads the converterSelector field when an edit occurs, not when the
        // listener is added.
        targetText.addModifyListener(createTargetModifyListener());
        targetText.addModifyListener(e -> updateAllStatus());
        targetText.setLayoutData(createDefaultSpanData());
    }

    private void createSourceSection(Group group) {
        createLabel(group, SOURCE_LABEL);

        sourceText = createTextField(group, SOURCE_MODEL_TYPE);
        sourceText.addModifyListener(e -> updateAllStatus());
        sourceText.setLayoutData(createDefaultSpanData());
    }

    private void createExtendCheckbox(Group group) {
        extendCheckbox = new Button(group, SWT.CHECK);
        extendCheckbox.setText(EXTEND_LABEL);
        extendCheckbox.setLayoutData(createHorizontalGridData(4));
    }

    @Override
    protected IStatus[] getExtraStatuses() {
        IStatus[] result = new IStatus[0];

        // A missing package returns at once with a single error, so the source and target checks
        // are not run.
        if (isPackageMissing()) {
            return new IStatus[]{new Status(IStatus.ERROR, "com.epam.yplugin", PACKAGE_ERROR)};
        }
        // The text fields are null until the extra controls exist. In that case the empty array is
        // returned, and because an empty result fails hasSingleNonErrorStatus, the target check is
        // skipped too.
        if (Objects.nonNull(sourceText)) {
            result = validateClassName(sourceText, SOURCE_ERROR);
        }
        // The target is checked only when the source check gave exactly one status that is not an
        // error, so a source error is what the page shows.
        if (Objects.nonNull(targetText) && hasSingleNonErrorStatus(result)) {
            result = validateClassName(targetText, TARGET_ERROR);
        }

        return result;
    }

    private boolean isPackageMissing() {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IPackageFragment fragment = getPackageFragment();
        IResource packageFragmentResource = null;
        // The package counts as missing when no package fragment is selected or no workspace
        // resource exists at its path.
        if (root != null && fragment != null) {
            packageFragmentResource = root
                    .findMember(fragment.getPath());
        }
        return Objects.isNull(packageFragmentResource);
    }

    private boolean hasSingleNonErrorStatus(IStatus[] result) {
        return result.length == 1 && result[0].getSeverity() != IStatus.ERROR;
    }

    private ModifyListener createTargetModifyListener() {
        return event -> updateConverterSelection(((Text) event.getSource()).getText(), converterSelector);
    }

    private void updateConverterSelection(String target, ComboField converterField) {
        setComboItems(converterField, findConvertersByTarget(target));
    }

    private ArrayList findConvertersByTarget(String target) {
        ArrayList<String> currentConverters = new ArrayList<>();

        for (BeanDefinition bean : (List<BeanDefinition>) converters) {
            // The raw field text is compared, so a bean is listed only when its target class name
            // equals the text exactly. The combo is refilled on every keystroke through the target
            // field's listener.
            if (target.equals(SpringResourceParser.getInstance().getTargetClassName(bean))) {
                currentConverters.add(bean.getIdOrName());
            }
        }
        return currentConverters;
    }

    protected boolean isExtendsAbstract() {
        return extendCheckbox.getSelection();
    }

    @Override
    public GeneratorBase getNewClassDescriptor() {
        return buildConverterGenerator();
    }
}
