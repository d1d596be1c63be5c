/*
 * Provides the Builder tab, which turns the three column widgets' input into a Solr query.
 * Connection settings are fetched through configSupplier for every query or site lookup, so the
 * adapter is obtained from the config tab's current values each time. The first column receives
 * callbacks both to run the query and to list site names. Adapter and Solr failures are logged and
 * shown in an error dialog, after which the query passes nothing to resultConsumer and the site
 * lookup returns an empty set.
 */
package com.epam.yplugin.solr.view.tabitem;

import com.epam.yplugin.hac.model.HacConnection;
import com.epam.yplugin.hac.model.SearchRequest;
import com.epam.yplugin.solr.solj.SolrjAdapter;
import com.epam.yplugin.solr.view.tabitem.builder.column.SolrConsoleQueryBuilderFirstColumn;
import com.epam.yplugin.solr.view.tabitem.builder.column.SolrConsoleQueryBuilderSecondColumn;
import com.epam.yplugin.solr.view.tabitem.builder.column.SolrConsoleQueryBuilderThirdColumn;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.logging.impl.SimpleLog;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.CoreAdminResponse;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Builder tab: three column widgets in a sash fill a SearchRequest. The query runs through
 * SolrjAdapter, and the JSON reply goes to resultConsumer.
 */
public class QueryBuilderTabItem extends SolrConsoleTabItem {

    private static final String TITLE = "Builder";

    private static final SimpleLog LOG = new SimpleLog(QueryBuilderTabItem.class.getName());
    /**
     * A single toolkit shared by every instance, created on the default display when the class
     * first loads.
     */
    private static final FormToolkit FORM_TOOLKIT = new FormToolkit(Display.getDefault());

    private static final String REMOTE_ERROR = "Error occurred during request solr server";
    private static final String INTERNAL_ERROR = "Error occurred during create solr request";

    private SolrConsoleQueryBuilderFirstColumn firstColumn;
    private SolrConsoleQueryBuilderSecondColumn secondColumn;
    private SolrConsoleQueryBuilderThirdColumn thirdColumn;

    private Consumer<String> resultConsumer;
    private Supplier<HacConnection> configSupplier;

    public QueryBuilderTabItem(TabFolder parent,
                               int style,
                               Consumer<String> resultConsumer,
                               Supplier<HacConnection> configSupplier) {
        // The base constructor runs createView before the two fields below are set; the handlers
        // bound there read them only when fired, so nothing may trigger them during construction.
        super(parent, style);
        this.resultConsumer = resultConsumer;
        this.configSupplier = configSupplier;
    }

    public QueryBuilderTabItem(TabFolder parent,
                               int style,
                               int index,
                               Consumer<String> resultConsumer,
                               Supplier<HacConnection> configSupplier) {
        super(parent, style, index);
        this.resultConsumer = resultConsumer;
        this.configSupplier = configSupplier;
    }

    @Override
    protected void createView() {
        setText(TITLE);

        ScrolledComposite scrolledComposite = new ScrolledComposite(getParent(), SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        setControl(scrolledComposite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // Initial minimum; below this size the scrolled composite shows scroll bars instead of
        // shrinking the sash.
        scrolledComposite.setMinSize(new Point(534, 175));

        SashForm sashForm = new SashForm(scrolledComposite, SWT.NONE);
        FORM_TOOLKIT.adapt(sashForm);
        FORM_TOOLKIT.paintBordersFor(sashForm);
        scrolledComposite.setContent(sashForm);

        firstColumn = new SolrConsoleQueryBuilderFirstColumn(this::executeQueryHandler,
                this::obtainSites);
        firstColumn.createView(sashForm);
        secondColumn = new SolrConsoleQueryBuilderSecondColumn();
        secondColumn.createView(sashForm);
        thirdColumn = new SolrConsoleQueryBuilderThirdColumn();
        thirdColumn.createView(sashForm);
        // Widths split 3:2:1 across the sash, so 600 pixels gives 300, 200 and 100.
        sashForm.setWeights(new int[]{3, 2, 1});
        Point contentSize = sashForm.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Recomputes the minimum from the columns' preferred size but never goes below 534x175; a
        // preferred 480x300 becomes 534x300.
        scrolledComposite.setMinSize(Math.max(contentSize.x, 534), Math.max(contentSize.y, 175));
    }

    @Override
    public void setFocus() {
        firstColumn.setFocus();
    }


    private Set<String> obtainSites() {
        SolrjAdapter adapter = obtainSolrjAdapter();

        try {
            CoreAdminResponse response = adapter.getSites();
            Set<String> sites = new HashSet<>();
            // Each core reported in the core admin status becomes one site name; the set drops
            // duplicates and keeps no order.
            for (int i = 0; i < response.getCoreStatus().size(); i++) {
                sites.add(response.getCoreStatus().getName(i));
            }
            return sites;
        } catch (HttpSolrClient.RemoteSolrException e) {
            LOG.error(REMOTE_ERROR, e);
            showErrorDialog(REMOTE_ERROR, e);
        } catch (NoSuchAlgorithmException | IOException | KeyManagementException | SolrServerException e) {
            LOG.error(e.getMessage(), e);
            showErrorDialog(INTERNAL_ERROR, e);
        }
        // Reached only after a caught failure, so the first column gets an empty set rather than
        // an exception.
        return Collections.emptySet();
    }

    /**
     * The event itself is ignored. The adapter and query data are obtained outside the try, so
     * only exceptions from the request and its JSON conversion become dialogs; on failure the
     * output tab keeps its previous text.
     */
    private void executeQueryHandler(Event event) {
        SolrjAdapter solrjAdapter = obtainSolrjAdapter();
        SearchRequest queryData = extractQueryData();

        try {
            // Executes the request, turns the response into a JSON string and hands it to the
            // consumer.
            resultConsumer.accept(solrjAdapter.obtainJsonOfQueryResponse(solrjAdapter.makeRequest(queryData)));
        } catch (HttpSolrClient.RemoteSolrException e) {
            LOG.error(REMOTE_ERROR, e);
            showErrorDialog(REMOTE_ERROR, e);
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException | SolrServerException e) {
            LOG.error(INTERNAL_ERROR, e);
            showErrorDialog(INTERNAL_ERROR, e);
        }
    }

    private SolrjAdapter obtainSolrjAdapter() {
        // Calls the supplier each time, so the adapter uses whatever the config tab holds at that
        // moment.
        return SolrjAdapter.obtainAdapter(configSupplier.get());
    }

    /**
     * All columns write into one shared SearchRequest, in the order first, second, third.
     */
    private SearchRequest extractQueryData() {
        // A new request per query, so no values carry over from a previous run.
        SearchRequest data = new SearchRequest();

        firstColumn.fillQueryData(data);
        secondColumn.fillQueryData(data);
        thirdColumn.fillQueryData(data);

        return data;
    }

    private void showErrorDialog(String title, Throwable e) {
        String packageName = getClass().getPackage().getName();
        // One ERROR status per frame of the current thread's stack, which is where the dialog is
        // opened, not the exception's own trace; the exception itself goes into the MultiStatus.
        Status[] traceStatuses = Arrays
                .stream(Thread.currentThread().getStackTrace())
                .map(stackTraceElement -> new Status(IStatus.ERROR, packageName, stackTraceElement.toString()))
                .toArray(Status[]::new);
        MultiStatus status = new MultiStatus(packageName,
                IStatus.ERROR,
                traceStatuses,
                e.getMessage(),
                e);
        // The title serves as both the dialog title and its message; the exception text becomes
        // the status message, with the frames as details.
        ErrorDialog.openError(getParent().getShell(), title, title, status);
    }

}
