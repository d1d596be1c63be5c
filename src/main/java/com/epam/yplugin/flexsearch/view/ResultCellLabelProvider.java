/*
 * Supplies the text of one table cell by reading a fixed column index from a row list, showing an
 * empty string for null cells and for elements that are not lists.
 */
package com.epam.yplugin.flexsearch.view;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ResultCellLabelProvider extends ColumnLabelProvider {    
    
    private final int columnIndex;
    final ResultColumnFactory factory;
    
    ResultCellLabelProvider(final ResultColumnFactory factory,final int columnIndex) {
        this.factory = factory;
        this.columnIndex = columnIndex;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String getText(Object element) {
        if(element instanceof List){
            List row = (List) element;
            // Each row must hold a String or null at columnIndex.
            String result = (String)row.get(columnIndex);       
            return (result==null) ? "" : result;
        }
        return "";
    }
}
