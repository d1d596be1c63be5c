/*
 * Builds the wizard page that collects an interceptor's target type, interceptor interface, order
 * number and an optional replaced interceptor, on top of the shared new-class page. createControl
 * first scans Spring resources in the workspace for interceptor bean definitions, and only then
 * lets the superclass build the page. Typing in the target type field filters those definitions
 * into the proposals of the replaced-interceptor field. Each field's modify listener triggers a
 * status update, and getAdditionalStatusesToCheck supplies one status per field.
 * getNewJavaClassMetaInfo reads the finished widgets into an InterceptorMetaInfo and resolves the
 * model class the interceptor targets.
 */
package com.epam.yplugin.generation.wizards.pages;

import com.epam.yplugin.generation.beans.InterceptorMetaInfo;
import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.generation.wizards.components.ComboProposalField;
import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.typesystem.entity.Type;
import com.epam.yplugin.utils.SearchUtil;
import com.epam.yplugin.utils.SpringResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class NewInterceptorWizardPage extends AbstractNewHybrisClassWizardPage {

    private static final String MODEL_SUFFIX = "Model";
    private static final String MODEL_PACKAGE_FRAGMENT = ".model.";
    private static final String CORE_MODEL_PACKAGE_FRAGMENT = ".core.model.";
    private static final String JALO_PACKAGE_FRAGMENT = ".jalo.";
    private static final String SELECT_REPLACED_INTERCEPTORS_LABEL_TEXT = "Select replaced Interceptor";
    private static final String SELECT_INTERCEPTOR_LABEL_TEXT = "Type of Interceptor";
    private static final String SELECT_TARGET_TYPE_LABEL_TEXT = "Target type";
    private static final String ORDER_NUMBER_LABEL_TEXT = "Order number";
    private static final String DEFAULT_INTERCEPTOR_NAME = "MyInterceptor";
    private static final String DEFAULT_PAGE_DESCRIPTION = "Create hybris Interceptor";
    /**
     * Accepts digits only; the empty string also matches, so the order number may be left blank.
     */
    private static final String ORDER_NUMBER_PATTERN = "^\\d*$";
    private static final String ERROR_REPLACED_INTERCEPTORS_MESSAGE = "Select correct replaced interceptors";
    private static final String ERROR_INTERCEPTOR_MESSAGE = "Select correct type of interceptor";
    private static final String ERROR_TYPE_MESSAGE = "Select correct target type for interceptor";
    private static final String ERROR_ORDER_NUMBER_MESSAGE = "Enter correct order number";
    /**
     * Maps each interceptor interface name to the method the generated class implements, for
     * example "PrepareInterceptor" to "onPrepare"; the linked map keeps insertion order, which is
     * the order shown in the interface combo.
     */
    private static final Map<String, String> INTERCEPTORS_MAP = new LinkedHashMap<>();

    static {
        INTERCEPTORS_MAP.put("ValidateInterceptor", "onValidate");
        INTERCEPTORS_MAP.put("PrepareInterceptor", "onPrepare");
        INTERCEPTORS_MAP.put("LoadInterceptor", "onLoad");
        INTERCEPTORS_MAP.put("RemoveInterceptor", "onRemove");
        INTERCEPTORS_MAP.put("InitDefaultsInterceptor", "onInitDefaults");
    }

    /**
     * Bean definitions found by scanInterceptors; an empty list if scanning fails, so
     * getProposalsForTypeCode can always iterate it.
     */
    private List<BeanDefinition> interceptorsMapping;
    private ComboProposalField interceptorType;
    private ComboProposalField targetType;
    private Text orderNumber;
    private ComboProposalField replacedInterceptor;

    public NewInterceptorWizardPage(String pageName) {
        super(pageName);
        setDescription(DEFAULT_PAGE_DESCRIPTION);
    }

    private void scanInterceptors() {
        try {
            SpringResourceUtils resourceUtils = SpringResourceUtils.getInstance();
            Deque<IResource> resources = resourceUtils.findSpringResourcesInWorkspace();
            interceptorsMapping = resourceUtils.getInterceptorBeanDefinitionsFromResources(resources);
        } catch (CoreException e) {
            e.printStackTrace();
            interceptorsMapping = new ArrayList<>();
        }
    }

    @Override
    public void createControl(Composite parent) {
        // Scanning runs before super.createControl so that interceptorsMapping is set before any
        // target type change reaches getProposalsForTypeCode.
        scanInterceptors();
        findErrorsDuringParsing(parent.getShell());
        setTypeName(DEFAULT_INTERCEPTOR_NAME, true);
        super.createControl(parent);
    }

    @Override
    public InterceptorMetaInfo getNewJavaClassMetaInfo() {
        InterceptorMetaInfo interceptorMetaInfo = new InterceptorMetaInfo(super.getNewJavaClassMetaInfo());
        String interceptorInterface = getText(interceptorType);
        interceptorMetaInfo.setImplementedInterceptorInterface(interceptorInterface);
        interceptorMetaInfo.setOrderNumber(orderNumber.getText());
        interceptorMetaInfo.setReplacedInterceptor(getText(replacedInterceptor));
        // The lookup yields null for text outside the map, which getInterceptorTypeStatus reports
        // as an error.
        interceptorMetaInfo.setInterceptorMethodName(INTERCEPTORS_MAP.get(interceptorInterface));
        interceptorMetaInfo.setTargetTypeClass(getInterceptorTargetClass());
        interceptorMetaInfo.setTargetType(getText(targetType));
        return interceptorMetaInfo;
    }

    /**
     * Tries the ".model." package and then the ".core.model." package, and keeps the first name
     * the class loader can load. Any exception, including a type code missing from the cache,
     * moves on to the next step. For a jalo class "x.jalo.Foo" it tries "x.model.FooModel", then
     * "x.core.model.FooModel", and finally falls back to the bare type code plus "Model".
     */
    private String getInterceptorTargetClass() {
        try {
            String className = getModelClass(MODEL_PACKAGE_FRAGMENT);
            return getClassLoader().loadClass(className).getName();
        } catch (Exception e) {
            try {
                String className = getModelClass(CORE_MODEL_PACKAGE_FRAGMENT);
                return getClassLoader().loadClass(className).getName();
            } catch (Exception e1) {
                return getText(targetType).concat(MODEL_SUFFIX);
            }
        }
    }

    /**
     * Throws if the typed code is not a key of the type cache; getInterceptorTargetClass catches
     * this and falls back.
     */
    private String getModelClass(String modelPackageFragment) {
        return TypeSystemCache.getInstance()
            .getTypes()
            .get(getText(targetType))
            .getJaloClass()
            .replaceAll(JALO_PACKAGE_FRAGMENT, modelPackageFragment)
            .concat(MODEL_SUFFIX);
    }

    @Override
    protected IStatus[] getAdditionalStatusesToCheck() {
        // One status per added field, in the order target type, interceptor type, order number,
        // replaced interceptor.
        List<IStatus> statuses = new ArrayList<>();
        statuses.add(getTargetTypeCodeStatus());
        statuses.add(getInterceptorTypeStatus());
        statuses.add(getOrderNumberStatus());
        statuses.add(getReplacedInterceptorsStatus());
        return statuses.toArray(new IStatus[statuses.size()]);
    }

    private IStatus getReplacedInterceptorsStatus() {
        if (isReplacedInterceptorsFieldValid()) {
            return createOkStatus();
        }
        return createErrorStatus(ERROR_REPLACED_INTERCEPTORS_MESSAGE);
    }

    /**
     * Invalid only when the field exists, is enabled, holds text, and that text is not one of its
     * current proposals. An empty or disabled field counts as valid, which makes replacing an
     * interceptor optional. A null field, before the controls are built, also counts as valid.
     */
    private boolean isReplacedInterceptorsFieldValid() {
        if (!Objects.isNull(replacedInterceptor)
            && replacedInterceptor.getCombo().isEnabled()
            && !isReplacedInterceptorFieldEmpty()
            && !isReplacedInterceptorFieldContainsProposalValue()) {
            return false;
        }
        return true;
    }

    private boolean isReplacedInterceptorFieldContainsProposalValue() {
        if (replacedInterceptor.getCombo().isEnabled()
            && StringUtils.isNotBlank(getText(replacedInterceptor))
            && Arrays.asList(getItems(replacedInterceptor)).contains(getText(replacedInterceptor))) {
            return true;
        }
        return false;
    }

    private boolean isReplacedInterceptorFieldEmpty() {
        if (replacedInterceptor.getCombo().isEnabled()
            && getText(replacedInterceptor).isEmpty()) {
            return true;
        }
        return false;
    }

    private IStatus getInterceptorTypeStatus() {
        if (isInterceptorTypeFieldValid()) {
            return createOkStatus();
        }
        return createErrorStatus(ERROR_INTERCEPTOR_MESSAGE);
    }

    /**
     * Before the combo exists the field counts as valid; afterwards its text must be exactly one
     * of the map's keys.
     */
    private boolean isInterceptorTypeFieldValid() {
        if (!Objects.isNull(interceptorType) && !INTERCEPTORS_MAP.containsKey(getText(interceptorType))) {
            return false;
        }
        return true;
    }

    private IStatus getTargetTypeCodeStatus() {
        if (isTargetTypeCodeFieldValid()) {
            return createOkStatus();
        }
        return createErrorStatus(ERROR_TYPE_MESSAGE);
    }

    /**
     * The target type must be non-blank and must equal one of the combo's items exactly; a partial
     * or camel-case entry fails.
     */
    private boolean isTargetTypeCodeFieldValid() {
        if (!Objects.isNull(targetType)
            && (!StringUtils.isNotBlank(getText(targetType))
            || !Arrays.asList(getItems(targetType)).contains(getText(targetType)))) {
            return false;
        }
        return true;
    }

    private String[] getItems(ComboProposalField comboProposalField) {
        return comboProposalField.getCombo().getItems();
    }

    private String getText(ComboProposalField comboProposalField) {
        return comboProposalField.getCombo().getText();
    }

    private IStatus getOrderNumberStatus() {
        if (isOrderNumberFieldValid()) {
            return createOkStatus();
        }
        return createErrorStatus(ERROR_ORDER_NUMBER_MESSAGE);
    }

    private boolean isOrderNumberFieldValid() {
        if (!Objects.isNull(orderNumber) && !orderNumber.getText().matches(ORDER_NUMBER_PATTERN)) {
            return false;
        }
        return true;
    }

    private Status createOkStatus() {
        return new Status(IStatus.OK, "com.epam.yplugin", "");
    }

    private IStatus createErrorStatus(String errorTypeMessage) {
        return new Status(IStatus.ERROR, "com.epam.yplugin", errorTypeMessage);
    }

    @Override
    protected void createAdditionalControls(Composite parent, int numbColumns) {
        // The fields are created in row order. The target type listener reads replacedInterceptor
        // only when an event fires, so that field must exist before the first edit of the target
        // type.
        Group group = getDefaultGroupComposite(parent, numbColumns);
        createTargetTypeField(group);
        createInterceptorTypeField(group);
        createOrderNumberField(group);
        createReplacedInterceptorField(group);
    }

    private void createReplacedInterceptorField(Group group) {
        createLabel(group, SELECT_REPLACED_INTERCEPTORS_LABEL_TEXT);
        // Starts with no proposals; it is filled only after the target type changes.
        replacedInterceptor = new ComboProposalField(group, SWT.DROP_DOWN, new String[0]);
        replacedInterceptor.setLayoutData(getDefaultFieldGridData());
        replacedInterceptor.addModifyListener(event -> doStatusUpdate());
        // The empty list puts the field in the same state as a target type that matches no
        // interceptor.
        updateProposalFieldBasedOnResultList(replacedInterceptor, new ArrayList<>());
    }

    private void createOrderNumberField(Group group) {
        createLabel(group, ORDER_NUMBER_LABEL_TEXT);
        orderNumber = new Text(group, SWT.BORDER);
        orderNumber.addModifyListener(event -> doStatusUpdate());
        orderNumber.setLayoutData(getDefaultFieldGridData());
    }

    private void createInterceptorTypeField(Group group) {
        createLabel(group, SELECT_INTERCEPTOR_LABEL_TEXT);
        interceptorType = new ComboProposalField(group, SWT.DROP_DOWN, createInterfaceItems());
        interceptorType.addModifyListener(event -> doStatusUpdate());
        interceptorType.setLayoutData(getDefaultFieldGridData());
    }

    private void createTargetTypeField(Group group) {
        createLabel(group, SELECT_TARGET_TYPE_LABEL_TEXT);
        targetType = new ComboProposalField(group, SWT.DROP_DOWN, getTargetTypeCodes());
        targetType.addModifyListener(event -> doStatusUpdate());
        // A second listener on the same field refilters the replaced-interceptor proposals after
        // each edit.
        targetType.addModifyListener(event -> updateProposals(event, replacedInterceptor));
        targetType.setLayoutData(getDefaultFieldGridData());
    }

    private String[] getTargetTypeCodes() {
        // Offers every type code in the type cache, in the map's iteration order.
        Map<String, Type> types = TypeSystemCache.getInstance().getTypes();
        return types.keySet().toArray(new String[types.keySet().size()]);
    }

    private void updateProposals(ModifyEvent event, ComboProposalField proposalField) {
        String fieldValue = ((Combo) event.getSource()).getText();
        ArrayList<String> resultList = getProposalsForTypeCode(fieldValue);
        updateProposalFieldBasedOnResultList(proposalField, resultList);
    }

    /**
     * Keeps each scanned bean whose "typeCode" property value camel-case matches the typed text,
     * and collects the "ref" attribute of its "interceptor" property. Duplicate refs are kept, and
     * an empty mapping gives an empty list.
     */
    private ArrayList<String> getProposalsForTypeCode(String fieldValue) {
        ArrayList<String> resultList = new ArrayList<>();
        for (BeanDefinition interceptor : interceptorsMapping) {
            String typeCode = interceptor.getProperty("typeCode").getValue();
            if (SearchUtil.matchesWithCamelCase(typeCode, fieldValue)) {
                resultList.add(interceptor.getProperty("interceptor").getAttribute("ref"));
            }
        }
        return resultList;
    }

    private String[] createInterfaceItems() {
        Set<String> interfaces = INTERCEPTORS_MAP.keySet();
        return interfaces.toArray(new String[interfaces.size()]);
    }

}
