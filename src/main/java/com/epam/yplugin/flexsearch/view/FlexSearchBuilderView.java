/*
 * Lets the user build a flexible-search query without typing it. Picking an item type in the combo
 * fills a checkbox table with that type's persistent attributes, sorted by id, and clears earlier
 * choices. Checked rows are mirrored into the shared FlexibleSearch model, and
 * ConditionComponentView adds conditions to the same model. The Execute button gathers the
 * conditions, has FlexibleSearchBuilderService build the query text and runs it through the
 * inherited execution path without saving the query.
 */
package com.epam.yplugin.flexsearch.view;

import com.epam.yplugin.flexsearch.builder.model.FlexibleSearch;
import com.epam.yplugin.flexsearch.builder.service.FlexibleSearchBuilderService;
import com.epam.yplugin.flexsearch.builder.view.ConditionComponentView;
import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.utils.HybrisItemsUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FlexSearchBuilderView extends AbstractExecutableFlexSearchView {

    private static final List<String> ATTRIBUTE_HEADER_TABLE = Arrays.asList("Name", "Type");
    private FlexibleSearchBuilderService flexibleSearchBuilderService = new FlexibleSearchBuilderService();
    /**
     * Single model shared by the combo, the attribute table and the condition view; each of them
     * writes to it directly.
     */
    private FlexibleSearch flexibleSearch = new FlexibleSearch();
    /**
     * Bound to the display current at construction and released in dispose.
     */
    private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
    private ConditionComponentView conditionComponentView;
    private Table tableWithAttributes;
    private Button executeQueryButton;

    @Override
    public void createPartControl(  Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        toolkit.adapt(composite);
        toolkit.paintBordersFor(composite);
        composite.setLayout(new GridLayout(1, false));
        // The combo's listener uses tableWithAttributes and conditionComponentView, which are
        // assigned after this call; this works because the listener only runs on a user selection,
        // after this method has finished.
        createItemsDropDownMenu(composite);
        createTableWithAttributes(composite);
        conditionComponentView = new ConditionComponentView(flexibleSearch, composite);
        conditionComponentView.createConditionTable();
    }

    @Override
    public void dispose() {
        toolkit.dispose();
        super.dispose();
    }

    private void createItemsDropDownMenu(final Composite composite) {
        Composite dropDownComposite = new Composite(composite, SWT.NONE);
        toolkit.adapt(dropDownComposite);
        toolkit.paintBordersFor(dropDownComposite);
        dropDownComposite.setLayout(new GridLayout(3, false));

        Label attributeNameLabel = new Label(dropDownComposite, SWT.NONE);
        attributeNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        toolkit.adapt(attributeNameLabel, true, true);
        attributeNameLabel.setText("Select item for search");

        Combo itemsComboList = createItemsCombo(dropDownComposite);
        toolkit.adapt(itemsComboList);
        toolkit.paintBordersFor(itemsComboList);
        craeteExecuteQueryButton(dropDownComposite);
        Label emptySpace = new Label(composite, SWT.NONE);
        toolkit.adapt(emptySpace, true, true);
    }

    private void craeteExecuteQueryButton(final Composite dropDownComposite) {
        executeQueryButton = new Button(dropDownComposite, SWT.NONE);
        toolkit.adapt(executeQueryButton, true, true);
        executeQueryButton.setText("Execute query");
        // Stays disabled until an item type is selected, so a query is never built without a table
        // name.
        executeQueryButton.setEnabled(false);
        executeQueryButton.addListener(SWT.Selection, event -> executeFlexibleSearchQuery());

    }

    /**
     * Any RuntimeException from building or running the query shows one generic message, and the
     * query text is not saved because false is passed.
     */
    private void executeFlexibleSearchQuery() {
        try {
            flexibleSearch.setConditions(conditionComponentView.getFlexSearchConditions());
            String query = flexibleSearchBuilderService.buildQuery(this.flexibleSearch);
            executeFlexibleSearchQuery(query, false);
        } catch (RuntimeException e) {
            openErrorDialog("Incompatible types or operation");
        }
    }

    private Combo createItemsCombo(final Composite dropDownComposite) {
        Combo combo = new Combo(dropDownComposite, SWT.DROP_DOWN);
        List<String> items = HybrisItemsUtil.getItems();
        if (CollectionUtils.isNotEmpty(items)) {
            // Sorts the list returned by getItems in place before filling the combo.
            Collections.sort(items);
            combo.setItems(items.toArray(new String[0]));
        } else {
            // The combo then has no entries, so no selection event can fire and the button stays
            // disabled.
            combo.setText("ItemTypes are not uploaded yet or not exist");
        }

        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(  SelectionEvent e) {
                String tableName = combo.getItem(combo.getSelectionIndex());
                flexibleSearch.setTableName(tableName);
                // Attributes checked for the previous type are dropped, because its rows are
                // replaced below.
                flexibleSearch.getAttributes().clear();
                fillAttributeTable(tableName);
                conditionComponentView.resetConditionData();
                executeQueryButton.setEnabled(true);
            }
        });
        return combo;
    }

    private void fillAttributeTable(final String tableName) {
        // Setting the count to zero removes the previous type's rows before the new ones are
        // added.
        tableWithAttributes.setItemCount(0);
        // Sorts by id ignoring case, so "code" comes before "Name".
        List<Attribute> sortedAttributes = HybrisItemsUtil.
                getPersistenceAttributes(tableName).
                stream().sorted((o1, o2) -> o1.
                getId().
                compareToIgnoreCase(o2.getId())).
                collect(Collectors.toList());
        // The first row, "*" with an empty type, lets the user select every column; checking it
        // adds "*" to the model's attributes.
        TableItem allTableItem = new TableItem(tableWithAttributes, SWT.NONE);
        allTableItem.setText(new String[]{"*", ""});
        for (Attribute attribute : sortedAttributes) {
            TableItem tableItem = new TableItem(tableWithAttributes, SWT.NONE);
            tableItem.setText(new String[]{attribute.getId(), attribute.getTypeId()});
        }
    }

    private void createTableWithAttributes(final Composite composite) {
        // The table and its listener are created only once, even if this method is called again.
        if (Objects.isNull(tableWithAttributes)) {
            tableWithAttributes = toolkit.createTable(composite, SWT.CHECK | SWT.BORDER | SWT.MULTI);
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
            // heightHint gives the table a starting height of 100 pixels.
            gridData.heightHint = 100;
            tableWithAttributes.setLayoutData(gridData);
            toolkit.paintBordersFor(tableWithAttributes);
            tableWithAttributes.setHeaderVisible(true);
            tableWithAttributes.setLinesVisible(true);
            for (String headerTitle : ATTRIBUTE_HEADER_TABLE) {
                TableColumn attributeColumn = new TableColumn(tableWithAttributes, SWT.NONE);
                attributeColumn.setMoveable(true);
                attributeColumn.setWidth(350);
                attributeColumn.setText(headerTitle);
            }
            tableWithAttributes.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(  SelectionEvent e) {
                    for (TableItem item : tableWithAttributes.getItems()) {
                        if (item.getChecked()) {
                            flexibleSearch.getAttributes().add(item.getText());
                        } else if (flexibleSearch.getAttributes().contains(item.getText())) {
                            flexibleSearch.getAttributes().remove(item.getText());
                        }
                    }
                }
            });
        }
    }
}
