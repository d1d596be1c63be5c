/*
 * Builds and maintains an SWT table in which each row edits one FlexSearchCondition of a
 * FlexibleSearch, with cells for logic, attribute, localization, operation and value. Each row's
 * editor controls are stored on its TableItem under string keys, and the condition is kept in
 * conditionList keyed by that item. Two side maps link an attribute combo to its localization
 * field and an operation combo to its value field, so combo listeners can enable or disable the
 * partner field. Controls write straight into the condition through listeners.
 * createConditionTable must run before any other public method, because it creates the table that
 * they all use.
 */
package com.epam.yplugin.flexsearch.builder.view;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition;
import com.epam.yplugin.flexsearch.builder.model.FlexibleSearch;
import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.utils.HybrisItemsUtil;

import java.util.Arrays;
import java.util.Collection;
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
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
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

public class ConditionComponentView {

    /**
     * Keys for TableItem.setData; each one stores the TableEditor that holds one cell's control,
     * so removal and relayout can find every control of a row.
     */
    private static final String LOGIC_COMBO_EDITOR = "logicComboEditor";
    private static final String ATTRIBUTE_COMBO_EDITOR = "attributeComboEditor";
    private static final String COMPARISON_COMBO_EDITOR = "comparisonComboEditor";
    private static final String VALUE_TEXT_EDITOR = "valueTextEditor";
    private static final String LOCALIZATION_TEXT_EDITOR = "localizationTextEditor";
    /**
     * Written into the localization field whenever a localized attribute is selected.
     */
    private static final String DEFAULT_LOCALIZATION = "en";
    private static final List<String> TABLE_HEADER_TEXT = Arrays.asList("Logic", "Attribute", "Localization", "Operation", "Value");
    private Composite composite;
    private Table table;

    private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
    /**
     * Row to condition, in insertion order; getFlexSearchConditions exposes these values in row
     * order, and the map's size decides whether a new row gets a logic combo.
     */
    private Map<TableItem, FlexSearchCondition> conditionList = new LinkedHashMap<>();
    /**
     * Attribute combo to the localization Text in the same row; the attribute listener looks it up
     * here.
     */
    private Map<CCombo, Text> localizationMap = new LinkedHashMap<>();
    /**
     * Comparison combo to the value Text in the same row; the operation listener disables that
     * Text for null operations.
     */
    private Map<CCombo, Text> nullOperationMap = new LinkedHashMap<>();

    private FlexibleSearch flexibleSearch;

    public ConditionComponentView(FlexibleSearch flexibleSearch, Composite composite) {
        this.flexibleSearch = flexibleSearch;
        this.composite = composite;
    }

    /**
     * Needs createConditionTable to have run, since table is dereferenced. Each row's editors and
     * controls are disposed, then the table and all three maps are emptied.
     */
    public void resetConditionData() {
        for (TableItem item : table.getItems()) {
            removeTableItemCondition(item);
        }
        table.setItemCount(0);
        conditionList.clear();
        localizationMap.clear();
        nullOperationMap.clear();
    }

    /**
     * Returns the map's live values view, in row order; later row additions and removals show
     * through it.
     */
    public Collection<FlexSearchCondition> getFlexSearchConditions() {
        return conditionList.values();
    }

    public void createConditionTable() {
        Label spaceLabel = new Label(composite, SWT.NONE);
        toolkit.adapt(spaceLabel, true, true);

        // SWT.CHECK gives each row the checkbox that removeConditions reads to pick rows to
        // delete.
        TableViewer tableViewer = new TableViewer(composite, SWT.BORDER | SWT.CHECK | SWT.MULTI);
        table = tableViewer.getTable();
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        table.setRedraw(true);
        toolkit.adapt(table);
        toolkit.paintBordersFor(table);
        // The toolkit lives as long as the table and is released when the table is disposed.
        table.addDisposeListener(e -> toolkit.dispose());
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        for (String columnHeaderText : TABLE_HEADER_TEXT) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(columnHeaderText);
            column.setWidth(150);

        }

        createLinks();
    }

    /**
     * Adds the Add and Remove buttons below the table. Both act only when the search has a
     * non-empty table name, because the attribute list of a new row is looked up by that name.
     */
    private void createLinks() {
        Composite compositeLink = new Composite(composite, SWT.NONE);
        toolkit.adapt(compositeLink);
        toolkit.paintBordersFor(compositeLink);
        compositeLink.setLayout(new GridLayout(2, false));

        Button addConditionButton = createButton(compositeLink, "Add Condition");
        // Both buttons respond to a mouse release only, through addMouseUpListener.
        addMouseUpListener(addConditionButton, e -> {
            if (StringUtils.isNotEmpty(flexibleSearch.getTableName())) {
                FlexSearchCondition flexSearchCondition = new FlexSearchCondition();
                createNewCondition(flexibleSearch, flexSearchCondition);
            }
        });

        Button removeConditionButton = createButton(compositeLink, "Remove Condition");
        addMouseUpListener(removeConditionButton, e -> {
            if (StringUtils.isNotEmpty(flexibleSearch.getTableName())) {
                TableItem[] items = table.getItems();
                removeConditions(items);
            }
        });

    }

    /**
     * Deletes each checked row, then relays out the editors of the rows that remain.
     */
    private void removeConditions(TableItem[] items) {
        for (TableItem item : items) {
            if (item.getChecked()) {
                // Map entries are removed before removeTableItemCondition disposes the editors,
                // since their controls are the keys and are still reachable here.
                localizationMap.remove(((TableEditor) item.getData(ATTRIBUTE_COMBO_EDITOR)).getEditor());
                nullOperationMap.remove(((TableEditor) item.getData(COMPARISON_COMBO_EDITOR)).getEditor());
                removeTableItemCondition(item);
                conditionList.remove(item);
            }
        }
        // Rows below a deleted one move up, so their editor controls must be repositioned to
        // match.
        updateTableEditors();
    }

    private void updateTableEditors() {
        for (TableItem item : table.getItems()) {
            TableEditor editor;
            editor = (TableEditor) item.getData(LOGIC_COMBO_EDITOR);
            updateEditorIfNotNull(editor);

            editor = (TableEditor) item.getData(ATTRIBUTE_COMBO_EDITOR);
            updateEditorIfNotNull(editor);

            editor = (TableEditor) item.getData(COMPARISON_COMBO_EDITOR);
            updateEditorIfNotNull(editor);

            editor = (TableEditor) item.getData(VALUE_TEXT_EDITOR);
            updateEditorIfNotNull(editor);

            editor = (TableEditor) item.getData(LOCALIZATION_TEXT_EDITOR);
            updateEditorIfNotNull(editor);

        }
    }

    /**
     * Repaints the cell control and calls layout so the control is placed over its row's current
     * bounds.
     */
    private void updateEditorIfNotNull(TableEditor editor) {
        if (editor != null) {
            if (editor.getEditor() != null) {
                editor.getEditor().update();
            }
            editor.layout();
        }
    }

    /**
     * Builds one row: a logic combo in column 0 except on the first row, then attribute,
     * localization, operation and value in columns 1 to 4. Each cell gets its own TableEditor,
     * stored on the item under its key. The row is registered in all maps before the attribute
     * combo fires a synthetic Selection, so that listener finds the localization field and sets it
     * for the preselected attribute. If the type has no attributes, the attribute combo has no
     * listener and the synthetic event does nothing.
     */
    private TableItem createNewCondition(FlexibleSearch flexibleSearch, FlexSearchCondition flexSearchCondition) {
        int column = 1;
        TableItem tableItem = new TableItem(table, SWT.NONE);
        TableEditor editor = new TableEditor(table);

        // Checked before this row is added to conditionList, so the first row gets no logic combo
        // and column 0 stays empty.
        if (isNotFirstCondition()) {
            CCombo logicCombo = createLogicCombo(table, flexSearchCondition);
            setTableEditor(editor, logicCombo, tableItem, 0);
            tableItem.setData(LOGIC_COMBO_EDITOR, editor);
            editor = new TableEditor(table);
        }

        CCombo attributeCombo = createAttributeCombo(flexibleSearch.getTableName(), table, flexSearchCondition);
        setTableEditor(editor, attributeCombo, tableItem, column++);
        tableItem.setData(ATTRIBUTE_COMBO_EDITOR, editor);
        editor = new TableEditor(table);

        Text localizationText = createLocalizationTextFiled(table,flexSearchCondition);
        setTableEditor(editor, localizationText, tableItem, column++);
        tableItem.setData(LOCALIZATION_TEXT_EDITOR, editor);
        editor = new TableEditor(table);

        CCombo operationCombo = createComparisonCombo(table, flexSearchCondition);
        setTableEditor(editor, operationCombo, tableItem, column++);
        tableItem.setData(COMPARISON_COMBO_EDITOR, editor);
        editor = new TableEditor(table);

        Text value = createValueTextFiled(table,flexSearchCondition);
        setTableEditor(editor, value, tableItem, column);
        tableItem.setData(VALUE_TEXT_EDITOR, editor);

        nullOperationMap.put(operationCombo,value);
        localizationMap.put(attributeCombo,localizationText);
        conditionList.put(tableItem, flexSearchCondition);
        attributeCombo.notifyListeners(SWT.Selection, new Event());
        return tableItem;
    }

    /**
     * grabHorizontal makes the control fill the whole cell width.
     */
    private void setTableEditor(TableEditor editor, Control control, TableItem tableItem, int column) {
        editor.grabHorizontal = true;
        editor.setEditor(control, tableItem, column);
    }

    private boolean isNotFirstCondition() {
        return conditionList.size() != 0;
    }

    /**
     * Disposes each stored editor and its control; keys with no editor, such as the logic key on a
     * first row, are skipped. Then the row is removed from the table.
     */
    private void removeTableItemCondition(TableItem item) {
        TableEditor editor;

        editor = (TableEditor) item.getData(LOGIC_COMBO_EDITOR);
        disposeEditorIfNotNull(editor);

        editor = (TableEditor) item.getData(ATTRIBUTE_COMBO_EDITOR);
        disposeEditorIfNotNull(editor);

        editor = (TableEditor) item.getData(COMPARISON_COMBO_EDITOR);
        disposeEditorIfNotNull(editor);

        editor = (TableEditor) item.getData(VALUE_TEXT_EDITOR);
        disposeEditorIfNotNull(editor);

        editor = (TableEditor) item.getData(LOCALIZATION_TEXT_EDITOR);
        disposeEditorIfNotNull(editor);

        table.remove(table.indexOf(item));

        // Once a row is gone, another row may now be first, and the first row must not show a
        // logic combo.
        editFirstItemCondition();
    }

    /**
     * Disposes the logic combo of whichever row is now at index 0. Nothing happens when the table
     * is empty.
     */
    private void editFirstItemCondition() {
        if (table.getItemCount() > 0) {
            TableItem item = table.getItem(0);
            TableEditor editor = (TableEditor) item.getData(LOGIC_COMBO_EDITOR);
            disposeEditorIfNotNull(editor);
        }
    }

    private void disposeEditorIfNotNull(TableEditor editor) {
        if (editor != null) {
            if (editor.getEditor() != null) {
                editor.getEditor().dispose();
            }
            editor.dispose();
        }
    }

    /**
     * Lists every Logic value and preselects the first, writing it into the condition so the row
     * has a logic operation before the user picks one.
     */
    private CCombo createLogicCombo(Table table,FlexSearchCondition flexSearchCondition) {
        CCombo combo = new CCombo(table, SWT.NONE);
        for (FlexSearchCondition.Logic logicOperator : FlexSearchCondition.Logic.values()) {
            combo.add(logicOperator.toString());
        }
        combo.select(0);
        flexSearchCondition.setLogicOperation(combo.getItem(0));
        addSelectionListenerToCCombo(combo, e -> {
            String selected = combo.getItem(((CCombo) e.getSource()).getSelectionIndex());
            flexSearchCondition.setLogicOperation(selected);
        });
        return combo;
    }

    /**
     * Offers the type's persistence attributes sorted by id ignoring case, for example "code",
     * "Name", "owner". The first one is preselected and its id and type id are written into the
     * condition. When the list is null or empty the combo stays blank and the condition is left
     * unchanged.
     */
    private CCombo createAttributeCombo(String type,Table table,FlexSearchCondition flexSearchCondition) {
        CCombo combo = new CCombo(table, SWT.NONE);
        List<Attribute> attributes = HybrisItemsUtil.getPersistenceAttributes(type);
        if (CollectionUtils.isNotEmpty(attributes)) {
            // Sorts the list returned by getPersistenceAttributes in place.
            attributes.sort((o1, o2) -> o1.getId().compareToIgnoreCase(o2.getId()));
            for (Attribute attribute : attributes) {
                combo.add(attribute.getId());
            }
            // The initial selection goes through setLocalization once the row is built.
            combo.select(0);
            flexSearchCondition.setAttribute(combo.getItem(0));
            Map<String, String> typedMap = covertAttributesToTypeMap(attributes);
            flexSearchCondition.setType(typedMap.get(combo.getItem(0)));
            addSelectionListenerToCCombo(combo, e -> {
                String selected = combo.getItem(((CCombo) e.getSource()).getSelectionIndex());
                flexSearchCondition.setAttribute(selected);
                // Runs before setType, and writes the localization as well as the enabled state
                // and text of the field.
                setLocalization(attributes, combo, flexSearchCondition, selected);
                flexSearchCondition.setType(typedMap.get(selected));
            });
        }
        return combo;
    }

    /**
     * A localized attribute enables the field and fills in "en"; any other attribute disables the
     * field and blanks it. The condition's localization is set to match; setText also fires the
     * field's modify listener with the same text.
     */
    private void setLocalization(List<Attribute> attributes, CCombo combo, FlexSearchCondition flexSearchCondition, String selected) {
        Map<String, Boolean> localizedMap = covertAttributesToLocalizedMap(attributes);
        Text text = localizationMap.get(combo);
        if(localizedMap.get(selected)){
            text.setEnabled(true);
            text.setText(DEFAULT_LOCALIZATION);
            flexSearchCondition.setLocalization(DEFAULT_LOCALIZATION);
        }else{
            text.setEnabled(false);
            text.setText(StringUtils.EMPTY);
            flexSearchCondition.setLocalization(StringUtils.EMPTY);
        }
    }

    /**
     * Attribute id to localized flag; with duplicate ids the first attribute in list order wins.
     */
    private Map<String, Boolean> covertAttributesToLocalizedMap(List<Attribute> attributes) {
        return attributes.stream()
                .collect(Collectors.toMap(Attribute::getId, Attribute::isLocalized, (id1, id2) -> id1));
    }

    /**
     * Attribute id to type id, with the same first-wins rule for duplicate ids.
     */
    private Map<String, String> covertAttributesToTypeMap(List<Attribute> attributes) {
        return attributes.stream()
                .collect(Collectors.toMap(Attribute::getId, Attribute::getTypeId, (id1, id2) -> id1));
    }

    /**
     * Lists every Comparison value and preselects the first. On a change the condition's operation
     * is updated, and the row's value field is disabled for null operations and enabled for all
     * others. Disabling keeps any text already typed.
     */
    private CCombo createComparisonCombo(Table table,FlexSearchCondition flexSearchCondition) {
        CCombo combo = new CCombo(table, SWT.NONE);
        FlexSearchCondition.Comparison[] comparisons = FlexSearchCondition.Comparison.values();
        for (FlexSearchCondition.Comparison comparison : comparisons) {
            combo.add(String.valueOf(comparison));
        }
        combo.select(0);
        flexSearchCondition.setOperation(combo.getItem(0));
        addSelectionListenerToCCombo(combo, e -> {
            String selected = combo.getItem(((CCombo) e.getSource()).getSelectionIndex());
            flexSearchCondition.setOperation(selected);
            Text text = nullOperationMap.get(combo);
            if(FlexSearchCondition.Comparison.isNullOperation(selected)){
                text.setEnabled(false);
            }  else {
                text.setEnabled(true);
            }
        });
        flexSearchCondition.setOperation(combo.getItem(0));
        return combo;
    }

    /**
     * Each edit copies the full text into the condition's value; no value is written until the
     * first edit.
     */
    private Text createValueTextFiled(Table table,FlexSearchCondition flexSearchCondition) {
        Text text = new Text(table, SWT.NONE);
        text.addModifyListener(e -> flexSearchCondition.setValue(text.getText()));
        return text;
    }

    /**
     * Starts disabled and is enabled only when the attribute listener picks a localized attribute.
     * Each edit copies the text into the condition.
     */
    private Text createLocalizationTextFiled(Table table,FlexSearchCondition flexSearchCondition) {
        Text text = new Text(table, SWT.NONE);
        text.setEnabled(false);
        text.addModifyListener(e -> flexSearchCondition.setLocalization(text.getText()));
        return text;
    }

    private Button createButton(Composite composite, String text) {
        Button button = new Button(composite, SWT.PUSH);
        toolkit.adapt(button, true, true);
        button.setText(text);
        return button;
    }

    /**
     * Adapts a consumer to MouseListener so that it runs on mouseUp only.
     */
    private void addMouseUpListener(Control control, Consumer<MouseEvent> consumer) {
        control.addMouseListener(new MouseListener() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                //do nothing
            }

            @Override
            public void mouseDown(MouseEvent e) {
                //do nothing
            }

            @Override
            public void mouseUp(MouseEvent e) {
                consumer.accept(e);
            }
        });
    }

    /**
     * Runs the consumer on widgetSelected only; default selection events are not forwarded.
     */
    private void addSelectionListenerToCCombo(CCombo combo, Consumer<SelectionEvent> consumer) {
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                consumer.accept(e);
            }
        });
    }

}
