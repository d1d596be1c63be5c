/*
 * Builds the middle column as a vertical sash with the filter-query table above the sort text, and
 * copies both into a SearchRequest. createView must run first, since it creates the widgets both
 * getters read. The sort text becomes an ordered field-to-direction map, and the filter queries
 * are the table's row texts.
 */
package com.epam.yplugin.solr.view.tabitem.builder.column;

import com.epam.yplugin.hac.model.SearchRequest;
import com.epam.yplugin.solr.view.widgets.table.TextTablePart;
import static com.epam.yplugin.utils.view.builders.Builder.FORM_TOOLKIT;
import com.epam.yplugin.utils.view.builders.GroupTitledTextBuilder;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Middle column: filter queries from a text table and the sort text; fills filter queries and sort
 * clauses into SearchRequest.
 */
public class SolrConsoleQueryBuilderSecondColumn extends SolrConsoleQueryBuilderColumn {
	private static final String SORT_TITLE = "sort=";
	private static final String SORT_TOOLTIP = "Sort field or function with asc|desc.";
	private static final String FILTER_QUERY_TITLE = "fq=";
	private static final String FILTER_QUERY_TOOLTIP = "Filter query.";
	private static final String SORT_PLACEHOLDER = "pk ASC";
	/**
	 * Clauses are cut at commas or semicolons, then each clause at runs of whitespace into field
	 * and direction.
	 */
	private static final String SORT_CLAUSE_PAIR_DELIMITER = "\\s+";
	private static final String SORT_CLAUSES_DELIMITER = "[,;]";
	private TextTablePart filterQueriesTextTablePart;
	private StyledText sortText;

	@Override
	public void createView(Composite parent) {
		SashForm secondRowSashForm = new SashForm(parent, SWT.VERTICAL);
		FORM_TOOLKIT.adapt(secondRowSashForm);
		FORM_TOOLKIT.paintBordersFor(secondRowSashForm);

		Group filterQueryComponentsGroup = new Group(secondRowSashForm, SWT.NONE);
		filterQueryComponentsGroup.setText(FILTER_QUERY_TITLE);
		filterQueryComponentsGroup.setLayout(new FillLayout());
		FORM_TOOLKIT.adapt(filterQueryComponentsGroup);
		FORM_TOOLKIT.paintBordersFor(filterQueryComponentsGroup);

		filterQueriesTextTablePart = new TextTablePart();
		filterQueriesTextTablePart.createView(filterQueryComponentsGroup);
		filterQueryComponentsGroup.setToolTipText(FILTER_QUERY_TOOLTIP);
		filterQueriesTextTablePart.setToolTipText(FILTER_QUERY_TOOLTIP);

		sortText = new GroupTitledTextBuilder(secondRowSashForm, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL)
				.title(SORT_TITLE)
				.toolTip(SORT_TOOLTIP)
				.placeholder(SORT_PLACEHOLDER)
				.build();

		// Equal weights split the height in half between the table group and the sort text, in the
		// order they were created.
		secondRowSashForm.setWeights(new int[] { 1, 1 });
	}

	@Override
	public void fillQueryData(SearchRequest queryData) {
		queryData.setFilterQueries(getFilterQueries());
		// getSort runs after the filter queries are set, so a repeated sort field throws with the
		// filter queries already in the request and no sort set.
		queryData.setSortFields(getSort());
	}

	/**
	 * "price desc, name" gives {price=desc, name=asc}, in the order typed: a missing direction means asc, tokens after
	 * the second are ignored, blank text gives an empty map, and a repeated field makes toMap
	 * throw IllegalStateException.
	 */
	public Map<String, String> getSort() {
		// The direction is passed on as typed and not checked, e.g. "name DESC" keeps "DESC" and
		// "name up" keeps "up"; spaces around a clause are trimmed before it is split.
		return Arrays.stream(sortText.getText().trim().split(SORT_CLAUSES_DELIMITER))
				.map(String::trim)
				.filter(s -> !s.isEmpty())
				.map(str -> str.split(SORT_CLAUSE_PAIR_DELIMITER))
				.filter(pair -> pair.length > 0)
				.collect(Collectors.toMap(pair -> pair[0], pair -> pair.length > 1 ? pair[1] : SolrQuery.ORDER.asc.name(),
						(first, second) -> { throw new IllegalStateException("Duplicate sort field"); }, LinkedHashMap::new));
	}

	public String[] getFilterQueries() {
		return filterQueriesTextTablePart.getRowTexts();
	}
}
