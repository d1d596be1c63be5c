/*
 * Base for the flexible-search views: it runs a query through an executor built from plug-in
 * preferences, then routes the result map to an error dialog, the result view or an info message.
 * An error skips saving; otherwise the query can be stored through SaveQueryService. Rows are
 * shown in the result view registered under a fixed ID, reusing an open instance when the page has
 * one or creating one from the view registry.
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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.IViewRegistry;

public abstract class AbstractFlexSearchView extends ViewPart {

	private static final SimpleLog LOG = new SimpleLog(AbstractFlexSearchView.class.getName());
	public static final String EMPTY_TABLE_MESSAGE = "The table is empty.";
	public static final String NOTHING_TO_SEARCH_MESSAGE = "Nothing to search, please provide your search query.";
	protected FlexSearchExecutor connection;
	/**
	 * Used as the title of every dialog this class opens.
	 */
	public static final String     TITLE                   = "Flexible Search";


	public void setFocus() {

	}

	/**
	 * A new executor is built on each query, so host, user and password edits in preferences apply
	 * to the next run.
	 */
	protected void initConnection() {
		String host = getPreference("hacHostnamePreference");
		String user = getPreference("hacUsernamePreference");
		String password = getPreference("hacPasswordPreference");
		connection = new FlexSearchExecutor(host, user, password);
	}

	private String getPreference(String name) {
		return Activator.getDefault().getPreferenceStore().getString(name);
	}

	protected void showWarning(String message) {
		MessageDialog.openWarning(getSite().getShell(), TITLE, message);
	}

	protected void showError(String message) {
		MessageDialog.openError(getSite().getShell(), TITLE, message);
	}

	protected void showInfo(String message) {
		MessageDialog.openInformation(getSite().getShell(), TITLE, message);
	}

	protected void executeQuery(String query, boolean saveQuery) {
		initConnection();
		Map resultMap = connection.executeQuery(query);
		// An error key wins over data; for example a map holding both shows only the error and
		// does not save the query.
		if (resultMap.containsKey("error")) {
			showError(getErrorMessage(resultMap));
		} else {
			if (resultMap.containsKey("data")) {
				List allData = (List) resultMap.get("data");
				showResults(query, allData);
			} else {
				showInfo(EMPTY_TABLE_MESSAGE);
			}
			// Saving also happens when the result had no data key, since only the error branch
			// skips it.
			if (saveQuery) {
				saveQuery(query);
			}
		}
	}

	private void saveQuery(String query) {
		try {
			Activator.getService(SaveQueryService.class).saveQuery(query);
		} catch (JsonSyntaxException | IOException e) {
			LOG.error("Failed to save query from query editor", e);
		}
	}

	private String getErrorMessage(Map resultMap) {
		return (String) resultMap.get("error");
	}

	protected void showResults(String query, List rows) {
		try {
			// A null or empty row list shows nothing, not even the empty-table message.
			if (CollectionUtils.isNotEmpty(rows)) {
				showInView(query, rows);
			}
		} catch (CoreException e) {
			showCoreError(e);
		}
	}

	private void showCoreError(CoreException e) {
		MessageDialog.openError(getSite().getShell(), TITLE, e.getMessage());
	}

	private void showInView(String query, List rows) throws CoreException {
		// showView opens the view or brings it to front first, so the lookup below usually finds
		// it; a failure surfaces as a CoreException and an error dialog.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("com.epam.yplugin.ui.viewCategory.flexibleSearch");
		if (isViewOpen()) {
			showInExistingView(query, rows);
		} else {
			openNewView(query, rows);
		}
	}

	private boolean isViewOpen() {
		if (getActivePage().findViewReference("com.epam.yplugin.ui.viewCategory.flexibleSearch") != null) {
			return true;
		}
		return false;
	}

	private void showInExistingView(String query, List rows) throws CoreException {
		FlexSearchResultView view = getQueryView();
		view.setData(query, rows);
		IWorkbenchPage activePage = getActivePage();
		activePage.activate(view);
	}

	private IWorkbenchPage getActivePage() {
		return Activator.getActiveWorkbenchWindow().getActivePage();
	}

	private FlexSearchResultView getQueryView() throws CoreException {
		return (FlexSearchResultView) getActivePage().showView("com.epam.yplugin.ui.viewCategory.flexibleSearch");
	}

	private FlexSearchResultView openNewView(String query, List rows) throws CoreException {

		FlexSearchResultView view = createView();
		// An instance made from the registry gets its table viewer built here on this view's shell
		// before data is set.
		view.initTableViewer(getSite().getShell());
		view.setData(query, rows);

		IWorkbenchPage activePage = getActivePage();
		activePage.activate(view);
		return view;
	}

	private FlexSearchResultView createView() throws CoreException {
		IWorkbench workbench = Activator.getDefault().getWorkbench();
		IViewRegistry viewRegistry = workbench.getViewRegistry();
		return (FlexSearchResultView) viewRegistry
				.find("com.epam.yplugin.ui.viewCategory.flexibleSearch").createView();
	}
}
