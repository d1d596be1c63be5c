/*
 * Shows the last executed query as read-only text above a table of results. setData takes rows of
 * strings whose first row holds the column headers. It removes any existing columns, creates one
 * column per header and uses the remaining rows as the table input. The widgets live in a
 * composite made by a FormToolkit, which is disposed together with the view.
 */
package com.epam.yplugin.flexsearch.view;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

public class FlexSearchResultView extends ViewPart{

	public static final String ID = "com.epam.yplugin.ui.viewCategory.flexibleSearch";
	private TableViewer viewer; 
	private StyledText styledText;
	private Composite container;
	/**
	 * Display.getCurrent() returns a display only on the UI thread, so the view must be
	 * constructed there.
	 */
	private final FormToolkit  toolkit = new FormToolkit(Display.getCurrent());
	
	

	@Override
	public void createPartControl(Composite parent) {
		final Composite container = toolkit.createComposite(parent, SWT.NONE);
		toolkit.paintBordersFor(container);
		container.setLayout(new GridLayout(1, false));
		
		// The field must be assigned before initResultQueyLabel, which creates its composite
		// inside this.container; creating that composite first also places the text above the
		// table in the one-column grid.
		this.container = container;

		initResultQueyLabel();
		initTableViewer(container);
		
	}

	@Override
	public void dispose() {
		toolkit.dispose();
		super.dispose();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
		styledText.getParent().update();
		styledText.getParent().pack();
	}

	public void initTableViewer(Composite container) {
		// The table is created once; later calls keep the same viewer.
		if (viewer == null) {
			viewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.getTable().setHeaderVisible(true);
			viewer.getTable().setLinesVisible(true);
			viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			toolkit.paintBordersFor(viewer.getTable());
		}
	}

	/**
	 * The query text is always updated, but null or empty data returns early and leaves the
	 * previous table as it was. For example, with [["PK","code"],["1","a"]] the table gets columns
	 * PK and code and one row holding 1 and a. The header row is removed from the list that was
	 * passed in.
	 */
	public void setData(final String resultQuery, final List<List<String>> data) {
		styledText.setText(resultQuery.trim());
		styledText.setToolTipText(resultQuery.trim());
		styledText.getParent().update();
		styledText.getParent().pack();
		
		if (data == null || data.isEmpty()) {
			return;
		}
		cleanTable();
		
		List<String> headers = data.get(0);
		for (int i = 0; i< headers.size(); i++) {
			// Each column gets its own label provider that reads the cell at that column's index
			// from the row list.
			new FlexibleSearchColumnLabelProvider().addColumn(viewer, headers.get(i), i);
		}
		
		
		data.remove(0);		
		viewer.setInput(data);
		viewer.refresh();		
		container.layout();
	}
	
	
	private class FlexibleSearchColumnLabelProvider extends ColumnLabelProvider {

		final int defaultWidth = 150;

		public TableViewerColumn addColumn(TableViewer tableViewer, final String text, final int col) {
			TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn column = viewerColumn.getColumn();
			column.setMoveable(true);
			column.setResizable(true);
			column.setText(text);
			column.setWidth(defaultWidth);
			viewerColumn.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					if (element instanceof List<?>) {
						String value = ((List<String>)element).get(col);
						// A null cell, or an element that is not a list, is shown as an empty
						// string.
						return  value == null ? "" : value;
					}
					return "";
				}
			});
			return viewerColumn;
		}
	}

	/**
	 * Disposes only the columns; the rows are replaced when setData sets the new input.
	 */
	private void cleanTable() {
		Table table = viewer.getTable();
		TableColumn[] columns = table.getColumns();
		for(TableColumn column: columns) {
			column.dispose();
		}
	}
	
	private void initResultQueyLabel() {
		final Composite composite = new Composite(container, SWT.NONE);
		toolkit.adapt(composite);
		toolkit.paintBordersFor(composite);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		
		styledText = new StyledText(composite, SWT.NONE);		
		styledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		styledText.setEditable(false);
		// Removing the caret makes the read-only text show no insertion cursor.
		styledText.setCaret(null);
		toolkit.adapt(styledText);
	}

}
