/*
 * Builds an editable grid of search conditions in SWT, with one row per FlexSearchCondition. Each
 * cell holds a combo or text field placed by a TableEditor, and every edit is written straight
 * into that row's condition object. Two buttons add rows and remove checked rows, and both do
 * nothing until the search context has a table name. Three maps carry shared state: row to
 * condition, attribute combo to its localization field, and comparison combo to its value field,
 * so that listeners can reach sibling widgets in the same row. createTable must run before clear
 * or any button use, because it assigns the table.
 */
package com.epam.yplugin.flexsearch.condition;

import com.epam.yplugin.core.OperatorHelper;
import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Comparison;
import com.epam.yplugin.flexsearch.model.FlexSearchCondition;
import com.epam.yplugin.flexsearch.model.FlexibleSearch;
import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Logic;
import com.epam.yplugin.model.ProjectItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ConditionTable {

    /**
     * Keys under which each row stores its TableEditors through setData, so that removal and
     * relayout can find them again.
     */
    private static final String logicEditorKey = "logicComboEditor";
    private static final String attributeEditorKey = "attributeComboEditor";
    private static final String comparisonEditorKey = "comparisonComboEditor";
    private static final String valueEditorKey = "valueTextEditor";
    private static final String localizationEditorKey = "localizationTextEditor";
    /**
     * Qualifier filled in when an attribute that allows localization is chosen.
     */
    private static final String defaultLanguage = "en";
    /**
     * The order matches the column indexes used in addItem: 0 logic, 1 attribute, 2 localization,
     * 3 operation, 4 value.
     */
    private static final List columnTitles = Arrays.asList(new String[]{"Logic", "Attribute", "Localization", "Operation", "Value"});

    private Composite parent;
    private Table table;

    private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
    /**
     * Insertion-ordered, so getConditions returns conditions in the order their rows were added.
     */
    private Map itemConditions = new LinkedHashMap();
    /**
     * Lets the attribute listener find the localization field of its own row; addItem fills it
     * before the first selection event fires.
     */
    private Map attributeLocalizationTexts = new LinkedHashMap();
    private Map comparisonValueTexts = new LinkedHashMap();
    private FlexibleSearch context;


    public ConditionTable(final FlexibleSearch context, final Composite parent) {
        this.context = context;
        this.parent = parent;
        // The toolkit is disposed together with the parent composite.
        parent.addDisposeListener(event -> toolkit.dispose());
    }

    /**
     * Disposes each row's editors before emptying the table and all three maps, so no combos stay
     * drawn over an empty table.
     */
    public void clear() {
        for (final TableItem tableItem : table.getItems()) {
            removeItem(tableItem);
        }
        table.setItemCount(0);
        itemConditions.clear();
        attributeLocalizationTexts.clear();
        comparisonValueTexts.clear();
    }

    /**
     * This is a view of the map values, so it follows later additions and removals.
     */
    public Collection getConditions() {
        return itemConditions.values();
    }

    public void createTable() {
        // The label gets no text; it is only adapted to the toolkit's look.
        final Label tableLabel = new Label(parent, SWT.NONE);
        toolkit.adapt(tableLabel, true, true);

        // SWT.CHECK gives each row a check box, and Remove Condition uses these boxes to pick
        // rows.
        final TableViewer tableViewer = new TableViewer(parent, SWT.BORDER | SWT.CHECK | SWT.MULTI);
        table = tableViewer.getTable();
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        table.setRedraw(true);

        toolkit.adapt(table);
        toolkit.paintBordersFor(table);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        for (final String columnTitle : (List<String>) columnTitles) { // creates the columns
            final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
            tableColumn.setText(columnTitle);
            tableColumn.setWidth(150);
        }
        // The buttons are created after the table, so they come after it in the parent's child
        // order.
        createButtons();

    }

    private void createButtons() {
        final Composite composite = new Composite(parent, SWT.NONE);
        toolkit.adapt(composite);
        toolkit.paintBordersFor(composite);
        composite.setLayout(new GridLayout(2, false));

        final Button addButton = createButton(composite, "Add Condition");
        // Runs on mouse-up; the new condition starts with whatever defaults the editors set in
        // addItem.
        addMouseAction(addButton, (Consumer<MouseEvent>) event -> {
            if (StringUtils.isNotEmpty(context.getTableName())) {
                final FlexSearchCondition condition = new FlexSearchCondition();
                addItem(context, condition);
            }
        });

        final Button removeButton = createButton(composite, "Remove Condition");
        addMouseAction(removeButton, (Consumer<MouseEvent>) event -> {
            if (StringUtils.isNotEmpty(context.getTableName())) {
                // Passes every row; removeItems itself acts only on the checked ones.
                removeItems(table.getItems());
            }
        });

    }

    /**
     * Iterates the array taken before any removal, so deleting rows during the loop skips none.
     * Map entries are dropped through the editors still stored on the row, which is why that
     * happens before removeItem disposes them.
     */
    private void removeItems(final TableItem[] tableItems) {
        for (final TableItem tableItem : tableItems) {
            if (tableItem.getChecked()) {
                attributeLocalizationTexts.remove(((TableEditor) tableItem.getData(attributeEditorKey)).getEditor());
                comparisonValueTexts.remove(((TableEditor) tableItem.getData(comparisonEditorKey)).getEditor());
                removeItem(tableItem);
                itemConditions.remove(tableItem);
            }
        }
        // The remaining editors are refreshed so they move up into the rows left behind.
        layoutEditors();
    }

    private void layoutEditors() {
        for (final TableItem tableItem : table.getItems()) {
            layoutEditor((TableEditor) tableItem.getData(logicEditorKey));
            layoutEditor((TableEditor) tableItem.getData(attributeEditorKey));
            layoutEditor((TableEditor) tableItem.getData(comparisonEditorKey));
            layoutEditor((TableEditor) tableItem.getData(valueEditorKey));
            layoutEditor((TableEditor) tableItem.getData(localizationEditorKey));
        }
    }

    private void layoutEditor(final TableEditor editor) {
        if (editor != null) {
            if (editor.getEditor() != null) {
                editor.getEditor().update();
            }
            editor.layout();
        }
    }

    /**
     * Builds the editors of one row in column order, and colIndex starts at 1 because column 0
     * holds the logic combo. Example: with two conditions already present, the new row gets logic
     * at 0, attribute at 1, localization at 2, operation at 3 and value at 4. For the very first
     * row, column 0 stays empty.
     */
    private TableItem addItem(final FlexibleSearch context, final FlexSearchCondition condition) {
        int colIndex = 1;
        final TableItem tableItem = new TableItem(table, SWT.NONE);

        TableEditor tableEditor = new TableEditor(table);
        // The logic combo joins this row to the one above, so it is made only when a condition
        // already exists; a fresh TableEditor is then needed for the attribute cell.
        if (hasItems()) {
            final CCombo logicCombo = createLogicCombo(table, condition);
            attachEditor(tableEditor, logicCombo, tableItem, 0);
            tableItem.setData(logicEditorKey, tableEditor);
            tableEditor = new TableEditor(table);
        }

        final CCombo attributeCombo = createAttributeCombo(context.getTableName(), table, condition);
        attachEditor(tableEditor, attributeCombo, tableItem, colIndex++);
        tableItem.setData(attributeEditorKey, tableEditor);

        final TableEditor localizationTextEditor = new TableEditor(table);
        final Text localizationText = createLocalizationText(table, condition);
        attachEditor(localizationTextEditor, localizationText, tableItem, colIndex++);
        tableItem.setData(localizationEditorKey, localizationTextEditor);

        final TableEditor comparisonEditor = new TableEditor(table);
        final CCombo comparisonCombo = createComparisonCombo(table, condition);
        attachEditor(comparisonEditor, comparisonCombo, tableItem, colIndex++);
        tableItem.setData(comparisonEditorKey, comparisonEditor);

        final TableEditor valueTextEditor = new TableEditor(table);
        final Text valueText = createValueText(table, condition);
        attachEditor(valueTextEditor, valueText, tableItem, colIndex);
        tableItem.setData(valueEditorKey, valueTextEditor);

        // These puts must come before the notify below, since the attribute listener looks up the
        // localization field through attributeLocalizationTexts.
        comparisonValueTexts.put(comparisonCombo, valueText);
        attributeLocalizationTexts.put(attributeCombo, localizationText);
        itemConditions.put(tableItem, condition);
        // Fires the attribute listener once so that the localization field and qualifier match the
        // preselected first attribute; with no attributes the combo has no listener and nothing
        // happens.
        attributeCombo.notifyListeners(SWT.Selection, new Event());
        return tableItem;
    }

    private void attachEditor(final TableEditor editor, final Control control, final TableItem tableItem, final int colIndex) {
        // grabHorizontal stretches the control to the full cell width.
        editor.grabHorizontal = true;
        editor.setEditor(control, tableItem, colIndex);
    }

    private boolean hasItems() {
        // Counts conditions, not table rows; addItem checks it before storing its own condition,
        // so the result tells whether an earlier row exists.
        return itemConditions.size() != 0;
    }

    private void removeItem(final TableItem tableItem) {
        disposeEditor((TableEditor) tableItem.getData(logicEditorKey));
        disposeEditor((TableEditor) tableItem.getData(attributeEditorKey));
        disposeEditor((TableEditor) tableItem.getData(comparisonEditorKey));
        disposeEditor((TableEditor) tableItem.getData(valueEditorKey));
        disposeEditor((TableEditor) tableItem.getData(localizationEditorKey));
        table.remove(table.indexOf(tableItem));
        // After a removal the new top row has nothing above it, so its logic combo is disposed to
        // keep the first row without one.
        disposeFirstLogicEditor();
    }

    private void disposeFirstLogicEditor() {
        if (table.getItemCount() > 0) {
            disposeEditor((TableEditor) table.getItem(0).getData(logicEditorKey));
        }
    }

    /**
     * Disposes both the control and its editor; null is skipped because first rows never get a
     * logic editor.
     */
    private void disposeEditor(final TableEditor editor) {
        if (editor != null) {
            if (editor.getEditor() != null) {
                editor.getEditor().dispose();
            }
            editor.dispose();
        }
    }

    private CCombo createLogicCombo(final Table table, final FlexSearchCondition condition) {
        final CCombo logicCombo = new CCombo(table, SWT.NONE);
        for (final Logic logicOperator : Logic.values()) {
            logicCombo.add(logicOperator.toString());
        }

        // The first Logic value is the default and is written into the condition at once, so an
        // untouched combo still yields a value.
        logicCombo.select(0);
        condition.setLogicOperation(logicCombo.getItem(0));
        addSelectionAction(logicCombo, (Consumer<SelectionEvent>) event -> condition.setLogicOperation(logicCombo.getItem(((CCombo) event.getSource()).getSelectionIndex())));
        return logicCombo;
    }

    private CCombo createAttributeCombo(final String typeName, final Table table, final FlexSearchCondition condition) {
        final CCombo attributeCombo = new CCombo(table, SWT.NONE);
        // Attributes come from the type named by the search context; an empty or missing list
        // leaves the combo empty and the condition's attribute unset.
        final List models = OperatorHelper.listSearchableAttributes(typeName);

        if (CollectionUtils.isNotEmpty(models)) {
            // Sorted in place, ignoring case: "code", "Name", "active" become "active", "code",
            // "Name", so index 0 is "active".
            models.sort((Comparator<ProjectItem>) (first, second) -> first.getName().compareToIgnoreCase(second.getName()));

            for (final ProjectItem projectItem : (List<ProjectItem>) models) {
                attributeCombo.add(projectItem.getName());
            }

            attributeCombo.select(0);
            condition.setAttribute(attributeCombo.getItem(0));
            // The combo shows names, stored as the attribute; the path (the Java type) is the value
            // type. When names repeat, every entry with that name maps to the first path.
            final Map paths = getPaths(models);
            String valueType = (String) paths.get(attributeCombo.getItem(0));
            condition.setValueType(valueType);
            addSelectionAction(attributeCombo, (Consumer<SelectionEvent>) event -> {
                final String selectedAttribute = attributeCombo.getItem(((CCombo) event.getSource()).getSelectionIndex());
                condition.setAttribute(selectedAttribute);
                // Runs on a user selection, and once for the first attribute when the row is added.
                updateLocalizationState(models, attributeCombo, condition, selectedAttribute);
                final String selectedValueType = (String) paths.get(selectedAttribute);
                condition.setValueType(selectedValueType);
            });
        }
        return attributeCombo;
    }


    /**
     * Driven by the isEnabled flag of the chosen attribute. When the flag is set, the field is
     * enabled and prefilled with the default language; otherwise it is disabled and emptied. The
     * qualifier follows in either case.
     */
    private void updateLocalizationState(final List models, final CCombo attributeCombo, final FlexSearchCondition condition, final String selectedAttribute) {
        final Map localizationFlags = getLocalizationFlags(models);
        final Text localizationText = (Text) attributeLocalizationTexts.get(attributeCombo);
        if ((Boolean) localizationFlags.get(selectedAttribute)) {
            localizationText.setEnabled(true);
            // setText also fires the field's modify listener, which writes the same qualifier.
            localizationText.setText(defaultLanguage);
            condition.setQualifier(defaultLanguage);
        } else {
            localizationText.setEnabled(false);
            localizationText.setText("");
            condition.setQualifier("");
        }
    }

    private Map getLocalizationFlags(final List models) {
        // Duplicate names keep the flag of the first entry, just as getPaths keeps the first path.
        return ((List<ProjectItem>) models).stream().collect(Collectors.toMap(ProjectItem::getName, ProjectItem::isEnabled, (b1, b2) -> b1));

    }

    private Map getPaths(final List models) {
        return ((List<ProjectItem>) models).stream().collect(Collectors.toMap(ProjectItem::getName, ProjectItem::getPath, (p1, p2) -> p1));
    }

    /**
     * Each operator selection also turns the row's value field on or off through
     * comparisonValueTexts.
     */
    private CCombo createComparisonCombo(final Table table, final FlexSearchCondition condition) {
        final CCombo comparisonCombo = new CCombo(table, SWT.NONE);

        for (final Comparison operator : Comparison.values()) {
            comparisonCombo.add(String.valueOf(operator));
        }

        // The first Comparison value is preselected and stored; the value field starts enabled
        // whatever that operator is.
        comparisonCombo.select(0);
        condition.setOperation(comparisonCombo.getItem(0));
        addSelectionAction(comparisonCombo, (Consumer<SelectionEvent>) event -> {
            final String selectedText = comparisonCombo.getItem(((CCombo) event.getSource()).getSelectionIndex());
            condition.setOperation(selectedText);
            final Text valueText = (Text) comparisonValueTexts.get(comparisonCombo);
            if (Comparison.isNullOperation(selectedText)) { // null checks take no value
                valueText.setEnabled(false);
            } else {
                valueText.setEnabled(true);
            }
        });
        condition.setOperation(comparisonCombo.getItem(0));
        return comparisonCombo;
    }


    private Text createValueText(final Table table, final FlexSearchCondition condition) {
        final Text valueText = new Text(table, SWT.NONE);

        // Each edit copies the whole text into the condition, so the stored value follows the
        // field.
        valueText.addModifyListener(event -> condition.setValue(valueText.getText()));
        return valueText;
    }

    private Text createLocalizationText(final Table table, final FlexSearchCondition condition) {
        final Text localizationText = new Text(table, SWT.NONE);
        // Starts disabled; only updateLocalizationState turns it on, for attributes whose flag is
        // set.
        localizationText.setEnabled(false);
        localizationText.addModifyListener(event -> condition.setQualifier(localizationText.getText()));
        return localizationText;
    }

    private Button createButton(final Composite parent, final String text) {
        final Button button = new Button(parent, SWT.PUSH);
        toolkit.adapt(button, true, true);
        button.setText(text);
        return button;
    }

    private void addMouseAction(final Control target, final Consumer consumer) {
        // The consumer runs on mouse-up only; see ConsumerMouseListener.
        target.addMouseListener(new ConsumerMouseListener(consumer));
    }

    private void addSelectionAction(final CCombo target, final Consumer consumer) {
        target.addSelectionListener(new ConsumerSelectionListener(consumer));
    }
}
