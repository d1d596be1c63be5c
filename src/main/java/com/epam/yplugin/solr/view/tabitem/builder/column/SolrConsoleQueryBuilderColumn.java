/*
 * Base for the query builder's columns: subclasses build widgets under a parent, then copy their
 * values into a SearchRequest.
 */
package com.epam.yplugin.solr.view.tabitem.builder.column;

import com.epam.yplugin.hac.model.SearchRequest;

import java.util.function.Predicate;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

public abstract class SolrConsoleQueryBuilderColumn {
	public abstract void createView(Composite parent);

	public abstract void fillQueryData(SearchRequest queryData);

	protected VerifyListener createTextVerifyHandler(Predicate<String> validator) {
		return event -> {
			StyledText text = (StyledText) event.getSource();
			String currentValue = text.getText();
			// Previews the text as it would read after the edit, e.g. "12" with start 1, end 1 and
			// text "5" gives "152"; a failing predicate cancels the edit through doit.
			String newValue = currentValue.substring(0, event.start) + event.text + currentValue.substring(event.end);
			event.doit = validator.test(newValue);
		};
	}

	public void setFocus() {
	}
}
