/*
 * Builds the wizard page for a new populator class and turns its inputs into a PopulatorMetaInfo.
 * createControl first scans workspace Spring resources for converter bean definitions, and the
 * converter combo later filters them by the target class text. Editing the target class refills
 * that combo and revalidates, while editing the source class only revalidates.
 * getAdditionalStatusesToCheck reports the package, then the source class, then the target class,
 * and stops at the first failure. getNewJavaClassMetaInfo reads the widgets, so the controls must
 * exist before it is called.
 */
package com.epam.yplugin.generation.wizards.pages;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import com.epam.yplugin.generation.beans.PopulatorMetaInfo;
import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.generation.wizards.components.ComboProposalField;
import com.epam.yplugin.utils.SpringResourceUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class NewPopulatorWizardPage extends AbstractNewHybrisClassWizardPage {

    private static final String ERROR_PACKAGE_NAME_MESSAGE = "Please select correct package";
    private static final String ERROR_SOURCE_CLASS_MESSAGE = "Enter existing source class";
    private static final String ERROR_TARGET_CLASS_MESSAGE = "Enter existing target class";
    private static final String SELECT_DECLARED_CONVERTER_LABEL_TEXT = "Converter to extend";
    private static final String EXTEND_ABSTRACT_CONVERTER_LABEL_TEXT = "Extend the AbstractConverter";
    private static final String SELECT_TARGET_CLASS_LABEL_TEXT = "Target class";
    private static final String SELECT_SOURCE_CLASS_LABEL_TEXT = "Source class";
    private static final String DEFAULT_SOURCE_CLASS = "de.hybris.platform.core.model.product.ProductModel";
    private static final String DEFAULT_TARGET_CLASS = "de.hybris.platform.commercefacades.product.data.ProductData";
    private static final String DEFAULT_PAGE_DESCRIPTION = "Create new hybris Populator";
    private static final String DEFAULT_POPULATOR_NAME = "MyPopulator";

    /**
     * Drop-down of converter bean names whose target class equals the target class text. Its text
     * also selects the converter that getConverter returns.
     */
    private ComboProposalField convertersProposalField;
    /**
     * Converter beans from the workspace scan. Both getConverter and getProposalsForField iterate
     * this list, so it has to be set before the controls are built.
     */
    private List<BeanDefinition> beanDefinitions;
    private Button extendsConverterCheckBox;
    private Text targetClass;
    private Text sourceClass;

    public NewPopulatorWizardPage(final String pageName) {
        super(pageName);
        setDescription(DEFAULT_PAGE_DESCRIPTION);
    }

    @Override
    public void createControl(final Composite parent) {
        // Converter beans are scanned before the controls are built because filling the converter
        // proposals iterates beanDefinitions. If the scan throws CoreException, the trace is
        // printed and beanDefinitions keeps its previous value, or becomes empty if it had none.
        scanBeanDefinitions();
        setTypeName(DEFAULT_POPULATOR_NAME, true);
        findErrorsDuringParsing(parent.getShell());
        super.createControl(parent);
    }

    @Override
    public PopulatorMetaInfo getNewJavaClassMetaInfo() {
        // Starts from the superclass values and adds the populator ones. Source and target names
        // are trimmed here, so spaces typed around them in the fields do not reach the meta info.
        final PopulatorMetaInfo populatorMetaInfo = new PopulatorMetaInfo(super.getNewJavaClassMetaInfo());
        populatorMetaInfo.setExtendsAbstractConverter(getExtendsAbstractPopulator());
        populatorMetaInfo.setConverter(getConverter());
        populatorMetaInfo.setSourceClass(sourceClass.getText().trim());
        populatorMetaInfo.setTargetClass(targetClass.getText().trim());
        populatorMetaInfo.setConverter(getConverter());
        populatorMetaInfo.setClassLoader(getClassLoader());
        return populatorMetaInfo;
    }

    /**
     * Returns the first bean whose name or id equals the combo text, ignoring case, so typing
     * "productconverter" still picks a bean named "productConverter". With no match, including
     * empty text, it returns null.
     */
    private BeanDefinition getConverter() {
        for (final BeanDefinition beanDefinition : beanDefinitions) {
            if (convertersProposalField.getCombo().getText().equalsIgnoreCase(beanDefinition.getNameOrId())) {
                return beanDefinition;
            }
        }
        return null;
    }

    /**
     * Replaces beanDefinitions on success. On CoreException it only ensures a non-null list, so a
     * failed rescan keeps the beans from the previous scan.
     */
    private void scanBeanDefinitions() {
        try {
            final Deque<IResource> resources = SpringResourceUtils.getInstance().findSpringResourcesInWorkspace();
            beanDefinitions = SpringResourceUtils.getInstance().getConverterBeanDefinitionsFromResources(resources);
        } catch (final CoreException exception) {
            exception.printStackTrace();
            if (isNull(beanDefinitions)) {
                beanDefinitions = new ArrayList<>();
            }
        }
    }

    @Override
    protected void createAdditionalControls(final Composite parent, final int numbColumns) {
        // The converter field is built last because its initial fill reads targetClass, which must
        // already exist.
        final Group group = getDefaultGroupComposite(parent, numbColumns);
        createExtendsConverterCheckBoxField(group);
        createSourceClassField(group);
        createTargetClassField(group);
        createConvertersProposalField(group);
    }

    private void createConvertersProposalField(final Group group) {
        createLabel(group, SELECT_DECLARED_CONVERTER_LABEL_TEXT);
        // Starts with no items; updateProposals below fills it from the default target class.
        convertersProposalField = new ComboProposalField(group, SWT.DROP_DOWN, new String[0]);
        convertersProposalField.setLayoutData(getDefaultFieldGridData());
        updateProposals(targetClass.getText(), convertersProposalField);
    }

    private void createTargetClassField(final Group group) {
        createLabel(group, SELECT_TARGET_CLASS_LABEL_TEXT);
        targetClass = createJavaTypeField(group, DEFAULT_TARGET_CLASS);
        // Each edit of the target class both refills the converter proposals and reruns
        // validation.
        targetClass.addModifyListener(createTargetClassModifyListener());
        targetClass.addModifyListener(event -> doStatusUpdate());
        targetClass.setLayoutData(getDefaultFieldGridData());
    }

    private void createSourceClassField(final Group group) {
        createLabel(group, SELECT_SOURCE_CLASS_LABEL_TEXT);
        sourceClass = createJavaTypeField(group, DEFAULT_SOURCE_CLASS);
        sourceClass.addModifyListener(event -> doStatusUpdate());
        sourceClass.setLayoutData(getDefaultFieldGridData());
    }

    private void createExtendsConverterCheckBoxField(final Group group) {
        extendsConverterCheckBox = new Button(group, SWT.CHECK);
        extendsConverterCheckBox.setText(EXTEND_ABSTRACT_CONVERTER_LABEL_TEXT);
        extendsConverterCheckBox.setLayoutData(getDefaultFieldGridData(4));
    }

    @Override
    protected IStatus[] getAdditionalStatusesToCheck() {
        // Starts empty, so if neither field exists yet the method reports no extra statuses.
        IStatus[] status = new IStatus[0];
        if (isPackageMissing()) {
            return new IStatus[] {new Status(IStatus.ERROR, "com.epam.yplugin", ERROR_PACKAGE_NAME_MESSAGE)};
        }
        // The null checks let validation run before createAdditionalControls has built the fields.
        if (nonNull(sourceClass)) {
            status = createStatusMessageForClassTypeField(sourceClass, ERROR_SOURCE_CLASS_MESSAGE);
        }
        // The target class is checked only when the source check gave exactly one non-error
        // status. Otherwise the source result is returned, so at most one class error shows at a
        // time.
        if (nonNull(targetClass) && sourceClassStatusIsOk(status)) {
            status = createStatusMessageForClassTypeField(targetClass, ERROR_TARGET_CLASS_MESSAGE);
        }
        return status;
    }

    /**
     * Treats the package as missing when the workspace root or the package fragment is null, or
     * when the fragment's path has no member in the workspace.
     */
    private boolean isPackageMissing() {
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        final IResource resource =
            root != null && getPackageFragment() != null ? root.findMember(getPackageFragment().getPath()) : null;
        return isNull(resource);
    }

    /**
     * True only for a single status that is not ERROR. An empty array or more than one status
     * counts as not ok, which keeps the target check from running.
     */
    private boolean sourceClassStatusIsOk(final IStatus[] resultStatus) {
        if (resultStatus.length == 1 && resultStatus[0].getSeverity() != IStatus.ERROR) {
            return true;
        }
        return false;
    }

    private ModifyListener createTargetClassModifyListener() {
        // Reads the text from the widget that fired the event, which is the target class field
        // this listener is attached to.
        return event -> updateProposals(((Text) event.getSource()).getText(), convertersProposalField);
    }

    private void updateProposals(final String fieldValue, final ComboProposalField proposalField) {
        final ArrayList<String> resultList = getProposalsForField(fieldValue);
        updateProposalFieldBasedOnResultList(proposalField, resultList);
    }

    /**
     * Compares the raw field text with each bean's target class using case-sensitive equals,
     * without trimming. For example, "...ProductData " with a trailing space matches no bean and
     * leaves the list empty.
     */
    private ArrayList<String> getProposalsForField(final String fieldValue) {
        final ArrayList<String> resultList = new ArrayList<>();
        for (final BeanDefinition beanDefinition : beanDefinitions) {
            if (fieldValue.equals(SpringResourceUtils.getInstance().getTargetClassFromBean(beanDefinition))) {
                resultList.add(beanDefinition.getNameOrId());
            }
        }
        return resultList;
    }

    /**
     * Returns the check box state, which getNewJavaClassMetaInfo stores as the
     * extends-AbstractConverter flag.
     */
    protected boolean getExtendsAbstractPopulator() {
        return extendsConverterCheckBox.getSelection();
    }

}
