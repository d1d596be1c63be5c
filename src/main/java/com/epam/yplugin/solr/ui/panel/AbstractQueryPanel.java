/*
 * Base for query panels that build widgets in createControl and write their values into a
 * SearchRequest in fillRequest.
 */
package com.epam.yplugin.solr.ui.panel;

import java.util.function.Predicate;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

import com.epam.yplugin.hac.model.SearchRequest;

public abstract class AbstractQueryPanel {

    public abstract void createControl(Composite parent);

    public abstract void fillRequest(SearchRequest request);

    protected VerifyListener createVerifyListener(final Predicate pred) {
        return event -> {
            String text = ((StyledText) event.getSource()).getText();
            // Tests the text as it would read after the edit, and a false result cancels the edit.
            event.doit = pred.test(text.substring(0, event.start) + event.text + text.substring(event.end));
        };
    }

    public void activate() {
        // default implementation is empty
    }
}
