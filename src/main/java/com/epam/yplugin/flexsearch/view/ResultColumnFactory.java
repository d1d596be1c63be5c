/*
 * Creates a movable, resizable result-table column with a title and a label provider bound to one
 * cell index, so column i shows element i of each row.
 */
package com.epam.yplugin.flexsearch.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

class ResultColumnFactory extends ColumnLabelProvider {
    /**
     * Starting width in pixels of each created column; users can still resize it.
     */
    final int COLUMN_WIDTH=150;
    final SearchResultView view;
    
    ResultColumnFactory(SearchResultView view){
        this.view=view;
    }
    
    /**
     * @description Method createColumn creates Column and labelProvider for it.
     * @param viewer
     * @param columnTitle
     * @param index
     * @return the created column
     */
    public TableViewerColumn createColumn(final TableViewer viewer,String columnTitle,int index){
        final TableViewerColumn viewerColumn = new TableViewerColumn(
                viewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setMoveable(true);
        column.setResizable(true);       
        column.setText(columnTitle);
        column.setWidth(COLUMN_WIDTH);
        // The index ties this column to a position in each row list, so it must match the header's
        // position.
        viewerColumn.setLabelProvider(new ResultCellLabelProvider(this,index));
        return viewerColumn;
        
    }
}
