/*
 * Builds the request tab: a scrollable sash form holding a query panel, a sort and filter panel
 * and a request parameter panel. When the query panel fires, executeRequest gets a SolrService for
 * the connection from the settings supplier, has each panel fill one SearchRequest, runs the
 * search and passes the response as JSON text to the result consumer. The query panel can also ask
 * for the server's core names through fetchCoreNames. Caught Solr and connection errors are logged
 * and shown in an error dialog instead of being thrown.
 */
package com.epam.yplugin.solr.view.tab;

import com.epam.yplugin.solr.SolrService;
import com.epam.yplugin.hac.model.HacConnection;
import com.epam.yplugin.hac.model.SearchRequest;
import com.epam.yplugin.solr.ui.panel.RequestParamsPanel;
import com.epam.yplugin.solr.ui.panel.SelectQueryPanel;
import com.epam.yplugin.solr.ui.panel.SortFilterPanel;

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

public class SolrRequestTab extends BaseTab {
    private static final String TITLE = "Builder";

    private static final SimpleLog logger = new SimpleLog(SolrRequestTab.class.getName());
    /**
     * One FormToolkit on the default display is shared by every instance of this tab.
     */
    private static final FormToolkit toolkit = new FormToolkit(Display.getDefault());

    private static final String REQUEST_ERROR_MESSAGE = "Error occurred during request solr server";
    private static final String CREATE_REQUEST_ERROR_MESSAGE = "Error occurred during create solr request";

    private SelectQueryPanel queryPanel;
    private SortFilterPanel sortFilterPanel;
    private RequestParamsPanel requestParamsPanel;

    /**
     * Assigned after createControl has run, so they may only be read from callbacks such as
     * executeRequest, never while the controls are being built.
     */
    private Consumer resultConsumer;
    private Supplier settingsSupplier;

    public SolrRequestTab(TabFolder parent, int style, Consumer resultConsumer, Supplier settingsSupplier) {
        super(parent, style);
        this.resultConsumer = resultConsumer;
        this.settingsSupplier = settingsSupplier;
    }

    public SolrRequestTab(TabFolder parent, int style, int index, Consumer resultConsumer, Supplier settingsSupplier) {
        super(parent, style, index);
        this.resultConsumer = resultConsumer;
        this.settingsSupplier = settingsSupplier;
    }

    @Override
    protected void createControl() {
        setText(TITLE);

        ScrolledComposite scrolledComposite = new ScrolledComposite(getParent(), SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        setControl(scrolledComposite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // Below 534 by 175 pixels the content stops shrinking and scrollbars appear instead.
        scrolledComposite.setMinSize(new Point(534, 175));

        SashForm sashForm = new SashForm(scrolledComposite, SWT.NONE);
        toolkit.adapt(sashForm);
        toolkit.paintBordersFor(sashForm);

        scrolledComposite.setContent(sashForm);

        // The cast picks a Consumer<Event> target for the method reference. The lambda defers
        // fetchCoreNames until the panel asks for it, after the constructor has set
        // settingsSupplier.
        queryPanel = new SelectQueryPanel((Consumer<Event>) this::executeRequest, () -> fetchCoreNames());
        queryPanel.createControl(sashForm);
        sortFilterPanel = new SortFilterPanel();
        sortFilterPanel.createControl(sashForm);
        requestParamsPanel = new RequestParamsPanel();
        requestParamsPanel.createControl(sashForm);

        // Splits the width in ratio 3:2:1, for example 300, 200 and 100 px of a 600 px sash.
        sashForm.setWeights(new int[] { 3, 2, 1 });
    }

    @Override
    public void focus() {
        queryPanel.activate();
    }

    private Set fetchCoreNames() {
        // Gets a client for whatever settings the config tab holds at this moment.
        SolrService solrClient = createClient();
        try {
            CoreAdminResponse response = solrClient.getStatus();
            Set coreNames = new HashSet<>();
            // Core statuses form an indexed list; names go into a HashSet, so duplicates collapse
            // and order is not kept.
            for (int idx = 0; idx < response.getCoreStatus().size(); idx++) {
                coreNames.add(response.getCoreStatus().getName(idx));
            }
            return coreNames;
        } catch (HttpSolrClient.RemoteSolrException e) {
            logger.error(REQUEST_ERROR_MESSAGE, e);
            reportError(REQUEST_ERROR_MESSAGE, e);
        } catch (NoSuchAlgorithmException | IOException | KeyManagementException | SolrServerException e) {
            logger.error(e.getMessage(), e);
            reportError(CREATE_REQUEST_ERROR_MESSAGE, e);
        }
        // Reached only after an error has been reported; the caller gets an empty set instead of
        // an exception.
        return Collections.emptySet();
    }

    private void executeRequest(Event event) {
        SolrService solrClient = createClient();
        // The request is built outside the try, so exceptions thrown while the panels fill it are
        // not caught here.
        SearchRequest request = buildRequest();

        try {
            // In the view, the consumer puts this JSON text into the output tab and selects that
            // tab.
            resultConsumer.accept(solrClient.toJson(solrClient.search(request)));
        } catch (HttpSolrClient.RemoteSolrException e) {
            logger.error(REQUEST_ERROR_MESSAGE, e);
            reportError(REQUEST_ERROR_MESSAGE, e);
        } catch (SolrServerException e) {
            logger.error(CREATE_REQUEST_ERROR_MESSAGE, e);
            reportError(CREATE_REQUEST_ERROR_MESSAGE, e);
        }
    }

    private SolrService createClient() {
        // The cast is needed because the supplier is raw; the view supplies the config tab's
        // getSettings.
        return SolrService.getInstance((HacConnection) settingsSupplier.get());
    }

    private SearchRequest buildRequest() {
        SearchRequest request = new SearchRequest();

        // All three panels write into the same request, in this order.
        queryPanel.fillRequest(request);
        sortFilterPanel.fillRequest(request);
        requestParamsPanel.fillRequest(request);

        return request;
    }

    private void reportError(String message, Throwable e) {
        // The package name serves as the plugin id for every status.
        String pluginID = getClass().getPackage().getName();

        // Each frame of the current thread's stack at reporting time becomes one ERROR child
        // status, listed in the dialog's details.
        Status[] errStatuses = Arrays.stream(Thread.currentThread().getStackTrace())
            .map(el -> new Status(IStatus.ERROR, pluginID, el.toString())).toArray(Status[]::new);

        // The exception's message becomes the status text, with the exception attached.
        IStatus status = new MultiStatus(pluginID, IStatus.ERROR, errStatuses, e.getMessage(), e);

        // The given message is both the dialog title and its text; the dialog opens on the tab
        // folder's shell.
        ErrorDialog.openError(getParent().getShell(), message, message, status);
    }
}
