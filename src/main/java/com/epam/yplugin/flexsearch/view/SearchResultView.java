/*
 * Shows a flexible search result as a read-only query line above a table whose columns come from
 * the first row of the result list. createPartControl builds the query area and then the table
 * inside one single-column grid, and showResult later fills both. resultViewer, queryText and
 * mainComposite are shared between these steps, so showResult and setFocus need createPartControl
 * to have run first.
 */
package com.epam.yplugin.flexsearch.view;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

/**
 * @description View that shows the executed query and its result table.
 *
 */
public class SearchResultView extends ViewPart {

    public static final String VIEW_ID="com.epam.yplugin.ui.viewCategory.flexibleSearch";
    
    private TableViewer resultViewer;
    private StyledText queryText;
    private Composite mainComposite;
    private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
    
    
    @Override
    public void createPartControl(Composite parent) {
        Composite composite = toolkit.createComposite(parent, SWT.NONE);
        toolkit.paintBordersFor(composite);
        composite.setLayout(new GridLayout(1, false));
        // Set before createQueryArea, which builds its composite on mainComposite.
        mainComposite = composite;
        // The call order sets the grid rows: the query area lands in the first row and the table
        // in the second.
        createQueryArea();
        createTable(composite);
    }
    

    @Override
    public void dispose() {
        toolkit.dispose();
        super.dispose();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    @Override
    public void setFocus() {
        resultViewer.getControl().setFocus();
        queryText.getParent().update();
        queryText.getParent().pack();         
    }

    /**
     * @description Method createTable creates the result table once.
     * @param composite
     */
    public void createTable(Composite composite) {
        // The null check keeps a second call from adding another table.
        if(resultViewer==null){
            resultViewer = new TableViewer(composite, SWT.FULL_SELECTION |SWT.V_SCROLL|SWT.H_SCROLL);
            resultViewer.setContentProvider(ArrayContentProvider.getInstance());        
            resultViewer.getTable().setHeaderVisible(true);
            resultViewer.getTable().setLinesVisible(true);
            resultViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
            toolkit.paintBordersFor(resultViewer.getTable());   
        }
    }
   
    /**
     * @description Method showResult displays the query and the result table.
     * The first row of resultList holds the column headers.
     * @param query
     * @param resultList
     */
    public void showResult(final String query,final List resultList){
        // The query must not be null, as trim is called on it.
        queryText.setText(query.trim());
        queryText.setToolTipText(query.trim());
        queryText.getParent().update();
        queryText.getParent().pack();         
        // On a null or empty list only the query text changes; the earlier columns and rows stay
        // in the table.
        if (resultList == null || resultList.isEmpty()) {

        } else {
            // Old columns are disposed first so the new headers replace them instead of adding to
            // them.
            clearColumns();
            List headerColumns = (List) resultList.get(0);
            for (int i = 0; i < headerColumns.size(); i++) {
                new ResultColumnFactory(this).createColumn(resultViewer,
                        (String) headerColumns.get(i), i);
            }
            // Drops the header row from the caller's own list, so that list must allow removal;
            // for [[PK, code], [1, a]] the table gets columns PK and code and one row 1, a.
            resultList.remove(0);
            resultViewer.setInput(resultList);
            resultViewer.refresh();
            mainComposite.layout();
        }
    }
    
    /**
     * 
     * @description Method clearColumns
     */
    private void clearColumns(){
        TableColumn aColumns[] = resultViewer.getTable().getColumns();
        for(TableColumn aColumn:aColumns){
            aColumn.dispose();
        }
    }
    
    /**
     * @description Method createQueryArea
     */
    private void createQueryArea() {
        Composite composite = new Composite(mainComposite, SWT.NONE);
        toolkit.adapt(composite);
        toolkit.paintBordersFor(composite);
        composite.setLayout(new GridLayout(1, false));
        // Grabs spare width but not height, so the table, which grabs both, takes the remaining
        // height.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

        queryText = new StyledText(composite, SWT.NONE);
        queryText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        queryText.setEditable(false);
        queryText.setCaret(null);
                      
        toolkit.adapt(queryText);
    }

}
