/*
 * Adds interceptor-specific controls to a new-type wizard page and turns their values into an
 * InterceptorGenerator. createControl first loads Spring bean definitions, whose typeCode and
 * interceptor properties refill the replaced-interceptor combo whenever the target type changes.
 * Every combo or text edit calls updateAllStatus, and getExtraStatuses answers with one OK or
 * ERROR status each for target, type, order and replaced selection. buildInterceptorGenerator,
 * also returned by getNewClassDescriptor, maps the chosen interface to its callback method and
 * resolves the target's model class. It tries two package forms before a plain fallback.
 */
package com.epam.yplugin.wizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.core.PatternMatcher;
import com.epam.yplugin.core.SpringResourceParser;
import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.codegen.generator.GeneratorBase;
import com.epam.yplugin.codegen.generator.InterceptorGenerator;
import com.epam.yplugin.combo.ComboField;

public class InterceptorWizardPage extends BaseNewTypeWizardPage {
    private static final String MODEL_SUFFIX = "Model";
    private static final String MODEL_SEGMENT = ".model.";
    private static final String CORE_MODEL_SEGMENT = ".core.model.";
    private static final String JALO_SEGMENT = ".jalo.";
    private static final String LABEL_REPLACED = "Select replaced Interceptor";
    private static final String LABEL_TYPE = "Type of Interceptor";
    private static final String LABEL_TARGET = "Target type";
    private static final String LABEL_ORDER = "Order number";
    private static final String DEFAULT_TYPE_NAME = "MyInterceptor";
    private static final String DESCRIPTION_TEXT = "Create hybris Interceptor";
    private static final String ORDER_PATTERN = "^\\d*$";
    private static final String ERROR_REPLACED_MISSING = "Select correct replaced interceptors";
    private static final String ERROR_TYPE_MISSING = "Select correct type of interceptor";
    private static final String ERROR_TARGET_MISSING = "Select correct target type for interceptor";
    private static final String ERROR_ORDER_INVALID = "Enter correct order number";

    /**
     * Maps an interface name to the callback method the generator writes; LinkedHashMap keeps
     * insertion order, so the type combo lists ValidateInterceptor first.
     */
    private static final Map METHOD_BY_INTERCEPTOR = new LinkedHashMap();

    static {
        METHOD_BY_INTERCEPTOR.put("ValidateInterceptor", "onValidate");
        METHOD_BY_INTERCEPTOR.put("PrepareInterceptor", "onPrepare");
        METHOD_BY_INTERCEPTOR.put("LoadInterceptor", "onLoad");
        METHOD_BY_INTERCEPTOR.put("RemoveInterceptor", "onRemove");
        METHOD_BY_INTERCEPTOR.put("InitDefaultsInterceptor", "onInitDefaults");
    }

    /**
     * Starts empty, so findInterceptorsForType finds nothing if loading fails.
     */
    private List interceptorDefinitions = new ArrayList();
    private ComboField typeSelector;
    private ComboField targetSelector;
    private Text orderText;
    private ComboField replacedSelector;

    public InterceptorWizardPage(final String pageName) {
        super(pageName);
        setDescription(DESCRIPTION_TEXT);
    }

    private void loadInterceptorDefinitions() {
        try {
            final SpringResourceParser parser = SpringResourceParser.getInstance();
            this.interceptorDefinitions = parser.parseBeanRefs(parser.findSpringResources());
        } catch (final CoreException cex) {
            cex.printStackTrace();
        }
    }

    @Override
    public void createControl(final Composite parent) {
        // The definitions and the default type name are set before the base page builds its
        // controls.
        loadInterceptorDefinitions();
        reportSpringErrors(parent.getShell());
        setTypeName(DEFAULT_TYPE_NAME, true);
        super.createControl(parent);
    }

    public InterceptorGenerator buildInterceptorGenerator() {
        // Must call super: this class overrides getNewClassDescriptor to return this method's
        // result, so a plain call would recurse without end.
        final InterceptorGenerator desc = new InterceptorGenerator(super.getNewClassDescriptor());
        final String interceptorType = getSelectedText(typeSelector);
        desc.setInterfaceName(interceptorType);
        // Passed as typed; checkOrderStatus only admits digits or an empty text.
        desc.setOrderNumber(orderText.getText());
        desc.setReplacedInterceptor(getSelectedText(replacedSelector));
        // Yields null when the typed type is not a key of the map.
        desc.setMethodName((String) METHOD_BY_INTERCEPTOR.get(interceptorType));
        desc.setTargetType(resolveModelClassName());
        desc.setTypeCode(getSelectedText(targetSelector));
        return desc;
    }

    /**
     * Tries the model class in the .model. package, then in .core.model., loading each through
     * getClassLoader(). Any exception, including a target missing from the cache, moves on to the
     * next step. Example: a description com.x.jalo.Product gives com.x.model.ProductModel, then
     * com.x.core.model.ProductModel, and finally the bare target text plus Model, such as
     * ProductModel.
     */
    private String resolveModelClassName() {
        try {
            final String clsName = buildModelClassName(MODEL_SEGMENT);
            return getClassLoader().loadClass(clsName).getName();
        } catch (final Exception exx) {
            try {
                final String clsName = buildModelClassName(CORE_MODEL_SEGMENT);
                return getClassLoader().loadClass(clsName).getName();
            } catch (final Exception ex) {
                return getSelectedText(targetSelector).concat(MODEL_SUFFIX);
            }
        }
    }

    private String buildModelClassName(final String modelSegment) {
        // Rewrites the description of the ItemGroup cached under the selected target.
        final String jaloClassName = ((ItemGroup) CacheManager.getInstance()
                .getMap().get(getSelectedText(targetSelector)))
                .getDescription();
        return jaloClassName
                .replaceAll(JALO_SEGMENT, modelSegment)
                .concat(MODEL_SUFFIX);
    }

    @Override
    protected IStatus[] getExtraStatuses() {
        // One status per check, in the order target, type, order, replaced.
        final List list = new ArrayList();
        list.add(checkTargetStatus());
        list.add(checkTypeStatus());
        list.add(checkOrderStatus());
        list.add(checkReplacedStatus());
        return (IStatus[]) list.toArray(new IStatus[list.size()]);
    }

    private IStatus checkReplacedStatus() {
        if (isReplacedValid()) {
            return okStatus();
        } else {
            return errorStatus(ERROR_REPLACED_MISSING);
        }
    }

    private boolean isReplacedValid() {
        // Invalid only when the combo exists and is enabled, and its text is non-empty but not
        // among its items. An empty selection is allowed. Example: with items [a, b], text c
        // fails, whitespace-only text fails because it is neither empty nor listed, and empty text
        // passes.
        if (!Objects.isNull(replacedSelector) && replacedSelector.getCombo().isEnabled() && !isReplacedEmpty() && !isReplacedListed()) {
            return false;
        }
        return true;
    }

    private boolean isReplacedListed() {
        if (replacedSelector.getCombo().isEnabled() && StringUtils.isNotBlank(getSelectedText(replacedSelector))
                && Arrays.asList(getComboItems(replacedSelector)).contains(getSelectedText(replacedSelector))) {
            return true;
        }
        return false;
    }

    private boolean isReplacedEmpty() {
        if (replacedSelector.getCombo().isEnabled() && getSelectedText(replacedSelector).isEmpty()) {
            return true;
        }
        return false;
    }

    private IStatus checkTypeStatus() {
        if (isTypeValid()) {
            return okStatus();
        } else {
            return errorStatus(ERROR_TYPE_MISSING);
        }
    }

    private boolean isTypeValid() {
        // Text typed into the drop-down must exactly match a key of METHOD_BY_INTERCEPTOR, because
        // buildInterceptorGenerator looks up the method by it.
        if (!Objects.isNull(typeSelector) && !METHOD_BY_INTERCEPTOR.containsKey(getSelectedText(typeSelector))) {
            return false;
        }
        return true;
    }

    private IStatus checkTargetStatus() {
        if (isTargetValid()) {
            return okStatus();
        } else {
            return errorStatus(ERROR_TARGET_MISSING);
        }
    }

    private boolean isTargetValid() {
        // The target must be non-blank and exactly one of the combo's items, which are the cache's
        // keys.
        if (!Objects.isNull(targetSelector) && (!StringUtils.isNotBlank(getSelectedText(targetSelector))
                || !Arrays.asList(getComboItems(targetSelector)).contains(getSelectedText(targetSelector)))) {
            return false;
        }
        return true;
    }

    private String[] getComboItems(final ComboField selector) {
        return selector.getCombo().getItems();
    }

    private String getSelectedText(final ComboField selector) {
        return selector.getCombo().getText();
    }

    private IStatus checkOrderStatus() {
        if (isOrderValid()) {
            return okStatus();
        } else {
            return errorStatus(ERROR_ORDER_INVALID);
        }
    }

    private boolean isOrderValid() {
        // Digits only, with empty allowed: 10 and empty pass, -1 and 1.5 fail. As in the other
        // checks, a control that is still null counts as valid.
        if (!Objects.isNull(orderText) && !orderText.getText().matches(ORDER_PATTERN)) {
            return false;
        }
        return true;
    }

    private Status okStatus() {
        // Every status carries the plugin id; an OK status has an empty message.
        return new Status(IStatus.OK, "com.epam.yplugin", "");
    }

    private IStatus errorStatus(final String errorMessage) {
        return new Status(IStatus.ERROR, "com.epam.yplugin", errorMessage);
    }

    @Override
    protected void createExtraControls(final Composite composite, final int nColumns) {
        // All rows go into one modifiers group, with the target row first.
        final Group group = createModifiersGroup(composite, nColumns);
        addTargetRow(group);
        addTypeRow(group);
        addOrderRow(group);
        addReplacedRow(group);
    }

    private void addReplacedRow(final Group group) {
        createLabel(group, LABEL_REPLACED);
        // Starts without items; the target row's listener supplies them.
        replacedSelector = new ComboField(group, SWT.DROP_DOWN, new String[]{});
        replacedSelector.setLayoutData(createDefaultSpanData());
        replacedSelector.addModifyListener(event -> updateAllStatus());
        setComboItems(replacedSelector, new ArrayList());
    }

    private void addOrderRow(final Group group) {
        createLabel(group, LABEL_ORDER);
        orderText = new Text(group, SWT.BORDER);
        orderText.addModifyListener(event -> updateAllStatus());
        orderText.setLayoutData(createDefaultSpanData());
    }

    private void addTypeRow(final Group group) {
        createLabel(group, LABEL_TYPE);
        typeSelector = new ComboField(group, SWT.DROP_DOWN, getTypeNames());
        typeSelector.addModifyListener(event -> updateAllStatus());
        typeSelector.setLayoutData(createDefaultSpanData());
    }

    private void addTargetRow(final Group group) {
        createLabel(group, LABEL_TARGET);
        targetSelector = new ComboField(group, SWT.DROP_DOWN, getTargetTypes());
        targetSelector.addModifyListener(event -> updateAllStatus());
        // Refreshes the replaced combo on every target change. The field is read when the event
        // fires, and by then addReplacedRow has set it, even though this row is built first.
        targetSelector.addModifyListener(event -> updateReplacedItems(event, replacedSelector));
        targetSelector.setLayoutData(createDefaultSpanData());
    }

    private String[] getTargetTypes() {
        // The cache map's keys are the selectable target types, in the map's iteration order.
        final Map map = CacheManager.getInstance().getMap();
        return (String[]) map.keySet().toArray(new String[map.keySet().size()]);
    }

    private void updateReplacedItems(final ModifyEvent event, final ComboField selector) {
        // The event's source is the target combo, so its current text is the type code to match.
        setComboItems(selector, findInterceptorsForType(((Combo) event.getSource()).getText()));
    }

    private ArrayList findInterceptorsForType(final String typeCode) {
        final ArrayList interceptors = new ArrayList();
        for (final Iterator tors = this.interceptorDefinitions.iterator(); tors.hasNext(); ) {
            final BeanDefinition tor = (BeanDefinition) tors.next();
            // Keeps a definition when its typeCode property value matches the given type code by
            // PatternMatcher. The interceptor property's ref attribute is collected, in definition
            // order.
            if (PatternMatcher.matchesPattern(tor.findProperty("typeCode").getValue(), typeCode)) {
                interceptors.add(tor.findProperty("interceptor").getAttribute("ref"));
            }
        }
        return interceptors;
    }

    private String[] getTypeNames() {
        final Set interceptorNames = METHOD_BY_INTERCEPTOR.keySet();
        return (String[]) interceptorNames.toArray(new String[interceptorNames.size()]);
    }

    @Override
    public GeneratorBase getNewClassDescriptor() {
        return buildInterceptorGenerator();
    }
}
