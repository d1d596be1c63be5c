/*
 * Base class for views that run a flexible-search query and show its rows. Each call to
 * executeFlexibleSearchQuery rebuilds the executor from the HAC preferences, runs the query and
 * then branches on the result map. It shows an error dialog for an "error" entry and opens or
 * refreshes the result view for "data". When asked, and only after a non-error result, it stores
 * the query through SaveQueryService. The result view is located by one view id in the active
 * workbench page and is either reused or created from the view registry.
 */
package com.epam.yplugin.flexsearch.view;

import com.epam.yplugin.Activator;
import com.epam.yplugin.flexsearch.editor.service.SaveQueryService;
import com.epam.yplugin.flexsearch.utils.FlexSearchExecutor;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

public abstract class AbstractExecutableFlexSearchView extends ViewPart {

    public static final String MSG_EMPTY_RESULT = "The table is empty.";
    public static final String MSG_EMPTY_QUERY = "Nothing to search, please provide your search query.";
    public static final String SEARCH_DIALOG_TITLE = "Flexible Search";
    private static final SimpleLog LOG = new SimpleLog(AbstractExecutableFlexSearchView.class.getName());

    /**
     * Replaced on every execution, so subclasses should not hold on to an earlier instance.
     */
    protected FlexSearchExecutor flexibleSearchExecutor;

    public void setFocus() {
    }

    /**
     * Reads host, user and password again on each run, so edited preferences apply to the next
     * query without reopening the view.
     */
    protected void initFlexSearchExecutor() {
        String hostname = getProperty("hacHostnamePreference");
        String username = getProperty("hacUsernamePreference");
        String password = getProperty("hacPasswordPreference");
        flexibleSearchExecutor = new FlexSearchExecutor(hostname, username, password);
    }

    private String getProperty( String preferenceKey) {
        IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
        return preferenceStore.getString(preferenceKey);
    }

    protected void openWarningDialog(final String message) {
        MessageDialog.openWarning(getSite().getShell(), SEARCH_DIALOG_TITLE, message);
    }

    protected void openErrorDialog(final String message) {
        MessageDialog.openError(getSite().getShell(), SEARCH_DIALOG_TITLE, message);
    }

    protected void openInfoDialog(final String message) {
        MessageDialog.openInformation(getSite().getShell(), SEARCH_DIALOG_TITLE, message);
    }

    protected void executeFlexibleSearchQuery(  String query,  boolean doSaveQuery) {
        initFlexSearchExecutor();
        Map<String, Object> result = flexibleSearchExecutor.executeQuery(query);
        // The key strings match FlexSearchExecutor's FLEX_SEARCH_RESULT_ERROR_LEVEL and
        // FLEX_SEARCH_RESULT_DATA constants.
        if (result.containsKey("error")) {
            openErrorDialog(getErrorMessage(result));
        } else {
            if (!result.containsKey("data")) {
                openInfoDialog(MSG_EMPTY_RESULT);
            } else {
                openSearchResultView(query, (List<List<String>>) result.get("data"));
            }
            // Saving happens only when no error came back; a failed save is logged and not shown
            // to the user.
            if (doSaveQuery) {
                saveQueryState(query);
            }
        }
    }

    private void saveQueryState(final String query) {
        try {
            Activator.getService(SaveQueryService.class).saveQuery(query);
        } catch (JsonSyntaxException | IOException e) {
            LOG.error("Failed to save query from query editor", e);
        }
    }

    private String getErrorMessage( Map<String, Object> result) {
        return (String) result.get("error");
    }

    protected void openSearchResultView(  String resultQuery,  List<List<String>> data) {
        try {
            // An empty list opens nothing. Because the executor always puts the header row first,
            // a query with zero result rows still yields one list and opens the view.
            if (CollectionUtils.isNotEmpty(data)) {
                openResultView(resultQuery, data);
            }
        } catch (CoreException e) {
            openErrorDialog(e);
        }
    }

    private void openErrorDialog(final CoreException e) {
        MessageDialog.openError(getSite().getShell(), SEARCH_DIALOG_TITLE, e.getMessage());
    }

    private void openResultView( String resultQuery,  List<List<String>> data) throws CoreException {
        // showView opens the view with this id, or brings it forward, before the check, so the
        // check then normally finds its reference and the existing view is updated.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().
                getActivePage().showView("com.epam.yplugin.ui.viewCategory.flexibleSearch");
        if (isFlexSearchResultViewOpened()) {
            updateOpenedFlexSearchResultView(resultQuery, data);
        } else {
            openCreatedFlexSearchResultView(resultQuery, data);
        }
    }

    private boolean isFlexSearchResultViewOpened() {
        if (getActivePage().findViewReference("com.epam.yplugin.ui.viewCategory.flexibleSearch") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * showView returns the existing part for the id; the cast needs that id to be registered with
     * the FlexSearchResultView class.
     */
    private void updateOpenedFlexSearchResultView(final String resultQuery, final List<List<String>> data) throws PartInitException {
        FlexSearchResultView viewPart = getOpenedFlexSearchResultView();
        viewPart.setData(resultQuery, data);
        getActivePage().activate(viewPart);
    }

    private IWorkbenchPage getActivePage() {
        return Activator.getActiveWorkbenchWindow().getActivePage();
    }

    private FlexSearchResultView getOpenedFlexSearchResultView() throws PartInitException {
        return (FlexSearchResultView) getActivePage().showView("com.epam.yplugin.ui.viewCategory.flexibleSearch");
    }

    /**
     * The table viewer must be initialized with this view's shell before setData fills it.
     */
    private FlexSearchResultView openCreatedFlexSearchResultView( String resultQuery,  List<List<String>> data) throws CoreException {
        FlexSearchResultView viewPart = createFlexSearchResultView();
        viewPart.initTableViewer(getSite().getShell());
        viewPart.setData(resultQuery, data);
        getActivePage().activate(viewPart);
        return viewPart;
    }

    private FlexSearchResultView createFlexSearchResultView() throws CoreException {
        IViewRegistry registry = Activator.getDefault().getWorkbench().getViewRegistry();
        IViewDescriptor descriptor = registry.find("com.epam.yplugin.ui.viewCategory.flexibleSearch");
        return (FlexSearchResultView) descriptor.createView();
    }
}
