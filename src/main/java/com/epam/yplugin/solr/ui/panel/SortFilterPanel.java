/*
 * Builds a vertical split with a RowList of filter queries above a sort editor, and writes the
 * filters and a parsed sort map into a SearchRequest. createControl must run before fillRequest or
 * the getters, since it creates both editors.
 */
package com.epam.yplugin.solr.ui.panel;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import com.epam.yplugin.hac.model.SearchRequest;
import com.epam.yplugin.rows.RowList;
import com.epam.yplugin.ui.form.widget.Buildable;
import com.epam.yplugin.ui.form.widget.StyledTextPanel;

public class SortFilterPanel extends AbstractQueryPanel {
    //sort
    private static final String SORT_PREFIX = "sort=";
    private static final String SORT_TIP = "Sort field or function with asc|desc.";
    //filter
    private static final String FILTER_PREFIX = "fq=";
    private static final String FILTER_TIP = "Filter query.";
    private static final String DEFAULT_SORT = "pk ASC";
    private static final String WHITESPACE_PATTERN = "\\s+";
    private static final String SEPARATOR_PATTERN = "[,;]";
    private RowList filterEditor;
    private StyledText sortField;

    @Override
    public void createControl(Composite parent) {
        SashForm container = new SashForm(parent, SWT.VERTICAL);
        Buildable.toolkit.adapt(container);
        Buildable.toolkit.paintBordersFor(container);

        Group filterGroup = new Group(container, SWT.NONE);
        filterGroup.setText(FILTER_PREFIX);
        filterGroup.setLayout(new FillLayout());
        Buildable.toolkit.adapt(filterGroup);
        Buildable.toolkit.paintBordersFor(filterGroup);
        // RowList builds its widgets inside the group, which its FillLayout stretches to fill.
        filterEditor = new RowList();
        filterEditor.createControls(filterGroup);
        filterGroup.setToolTipText(FILTER_TIP);
        filterEditor.setTooltip(FILTER_TIP);

        sortField = new StyledTextPanel(container, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL)
                .setTitle(SORT_PREFIX)
                .setTooltip(SORT_TIP)
                .setText(DEFAULT_SORT)
                .complete();

        // Filters and sort share the height equally.
        container.setWeights(new int[]{1, 1});
    }

    @Override
    public void fillRequest(SearchRequest request) {
        request.setFilterQueries(getFilters());
        request.setSortFields(getSortOrders());
    }

    /**
     * Splits the sort text on commas or semicolons, trims the pieces and drops empty ones, then
     * splits each piece on whitespace into field and direction, so "pk ASC, name" gives {pk=ASC,
     * name=asc}. The direction is kept as typed, words after the second are ignored, and a
     * repeated field makes Collectors.toMap throw IllegalStateException. The map from
     * Collectors.toMap guarantees no order, so entry order need not follow the text.
     */
    public Map getSortOrders() {
        return Arrays.stream(sortField.getText()
                .trim()
                .split(SEPARATOR_PATTERN))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .map(s -> s.split(WHITESPACE_PATTERN))
                .filter(s -> s.length > 0)
                .collect(Collectors.toMap(
                        s -> s[0],
                        s -> (s.length > 1) ? s[1] : SolrQuery.ORDER.asc.name()
                ));
    }

    public String[] getFilters() {
        return filterEditor.getValues();
    }
}
