/*
 * A form-based view that builds a flexible search from choices instead of typed text. Picking a
 * type in the combo fills the attribute table and enables Execute; checking rows and filling the
 * condition table update the shared FlexibleSearch model, which the package listeners reach
 * through the package-private fields. Execute turns that model into query text with
 * FlexSearchQueryBuilder and runs it without saving it.
 */
package com.epam.yplugin.flexsearch.view;

import com.epam.yplugin.core.OperatorHelper;
import com.epam.yplugin.flexsearch.condition.ConditionTable;
import com.epam.yplugin.flexsearch.model.FlexibleSearch;
import com.epam.yplugin.flexsearch.query.FlexSearchQueryBuilder;
import com.epam.yplugin.model.ProjectItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.swt.SWT;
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

public class QueryBuilderView extends AbstractFlexSearchView {

	private static final List COLUMN_NAMES = Arrays.asList("Name", "Type");
	private FlexSearchQueryBuilder queryGenerator = new FlexSearchQueryBuilder();
	/**
	 * The model shared with ConditionTable and both listeners; it carries the table name, checked
	 * attributes and conditions.
	 */
	FlexibleSearch query = new FlexibleSearch();
	/**
	 * Toolkit tied to the current display; disposed in dispose before the view itself.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getCurrent());
	ConditionTable conditionTable;

	Table attributeTable;
	Button executeButton;

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		formToolkit.adapt(container);
		formToolkit.paintBordersFor(container);
		container.setLayout(new GridLayout(1, false));

		createSelectorRow(container);
		createAttributeTable(container);

		// The condition table is created after the selector row and attribute table, so it sits
		// below them in the one-column grid.
		conditionTable = new ConditionTable(query, container);
		conditionTable.createTable();
	}

	@Override
	public void dispose() {
		formToolkit.dispose();
		super.dispose();
	}

	private void createSelectorRow(Composite container) {
		Composite selectorRow = new Composite(container, SWT.NONE);
		formToolkit.adapt(selectorRow);
		formToolkit.paintBordersFor(selectorRow);
		// Three columns hold, left to right, the label, the type combo and the Execute button.
		selectorRow.setLayout(new GridLayout(3, false));

		Label selectLabel = new Label(selectorRow, SWT.NONE);
		selectLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(selectLabel, true, true);
		selectLabel.setText("Select item for search");

		Combo typeCombo = createTypeCombo(selectorRow);
		formToolkit.adapt(typeCombo);
		formToolkit.paintBordersFor(typeCombo);

		createExecuteButton(selectorRow);

		// An empty label placed in the outer container as a spacer below the row.
		Label lineSeparator = new Label(container, SWT.NONE);
		formToolkit.adapt(lineSeparator, true, true);
	}

	private void createExecuteButton(Composite parent) {
		executeButton = new Button(parent, SWT.NONE);
		formToolkit.adapt(executeButton, true, true);
		executeButton.setText("Execute query");
		// Stays disabled until the combo listener enables it after a type is picked.
		executeButton.setEnabled(false);
		executeButton.addListener(SWT.Selection, event -> executeBuiltQuery());
	}

	private void executeBuiltQuery() {
		// Any RuntimeException from reading conditions or building the query shows one generic
		// error dialog.
		try {
			query.setConditions(conditionTable.getConditions());
			executeQuery(queryGenerator.buildQuery(query), false);
		} catch (RuntimeException e) {
			showError("Incompatible types or operation");
		}
	}

	private Combo createTypeCombo(Composite parent) {
		Combo typeCombo = new Combo(parent, SWT.DROP_DOWN);
		List typeNames = OperatorHelper.listTypeNames();
		if (CollectionUtils.isNotEmpty(typeNames)) {
			// The list from OperatorHelper is sorted in place; when it is null or empty the combo
			// has no items and only shows a notice text.
			Collections.sort(typeNames);
			typeCombo.setItems((String[]) typeNames.toArray(new String[0]));
		} else {
			typeCombo.setText("ItemTypes are not uploaded yet or not exist");
		}

		typeCombo.addSelectionListener(new ComboSelectionListener(this, typeCombo));
		return typeCombo;
	}

	void fillAttributeTable(String name) {
		// Removing all rows first keeps rows from an earlier type from mixing with the new ones.
		attributeTable.setItemCount(0);
		List<ProjectItem> propertyDescriptors = OperatorHelper.listSearchableAttributes(name);

		propertyDescriptors = propertyDescriptors.stream()
				.sorted((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName())).collect(Collectors.toList());

		// A '*' row with an empty type comes first, ahead of attributes sorted by name ignoring
		// case; e.g. code, Name, price.
		TableItem all = new TableItem(attributeTable, SWT.NONE);
		all.setText(new String[] { "*", "" });
		for (ProjectItem propertyDescriptor : propertyDescriptors) {
			TableItem item = new TableItem(attributeTable, SWT.NONE);
			item.setText(new String[] { propertyDescriptor.getName(), propertyDescriptor.getPath() });
		}
	}

	private void createAttributeTable(Composite parent) {
		// The null check keeps the table and its listener from being created twice.
		if (Objects.isNull(attributeTable)) {
			attributeTable = formToolkit.createTable(parent, SWT.BORDER | SWT.CHECK | SWT.MULTI);
			GridData attributeTableData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			attributeTableData.heightHint = 100;
			attributeTable.setLayoutData(attributeTableData);
			formToolkit.paintBordersFor(attributeTable);
			attributeTable.setHeaderVisible(true);
			attributeTable.setLinesVisible(true);
			for (Object COLUMN_NAME : COLUMN_NAMES) {
				TableColumn attributeTableColumn = new TableColumn(attributeTable, SWT.NONE);
				attributeTableColumn.setMoveable(true);
				attributeTableColumn.setWidth(350);
				attributeTableColumn.setText((String) COLUMN_NAME);
			}

			attributeTable.addSelectionListener(new TableSelectionListener(this));
		}

	}
}
