/*
 * Builds the Solr console view: a tab folder filling the whole part with query builder, output and
 * config tabs, plus a link drawn over the top-right corner that opens an external browser. The
 * builder tab pulls connection settings from the config tab through a supplier. It pushes JSON
 * replies back through onResultHandler, which fills the output tab and brings it to the front.
 */
package com.epam.yplugin.solr.view;

import com.epam.yplugin.constants.RecruitmentHookConstants;
import com.epam.yplugin.solr.view.tabitem.ConfigTabItem;
import com.epam.yplugin.solr.view.tabitem.QueryBuilderTabItem;
import com.epam.yplugin.solr.view.tabitem.ResultTabItem;
import com.epam.yplugin.utils.view.builders.FormDataBuilder;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class SolrConsoleView extends ViewPart {

    private static final SimpleLog LOG = new SimpleLog(SolrConsoleView.class.getName());

    private TabFolder tabFolder;
    private QueryBuilderTabItem queryBuilderTabItem;
    private ResultTabItem resultTabItem;
    private ConfigTabItem configTabItem;

    @Override
    public void createPartControl(Composite parent) {
        // Both the tab wrapper and the link attach to this FormLayout, so they overlap; the
        // wrapper spans 0% to 100% on every side.
        parent.setLayout(new FormLayout());
        Composite tabFolderWrapper = new Composite(parent, SWT.NONE);
        tabFolderWrapper.setLayout(new FillLayout());
        tabFolderWrapper.setLayoutData(new FormDataBuilder()
                .top(new FormAttachment(0, 0))
                .left(new FormAttachment(0, 0))
                .bottom(new FormAttachment(100, 0))
                .right(new FormAttachment(100, 0))
                .build());
        tabFolder = new TabFolder(tabFolderWrapper, SWT.BORDER);

        // The config supplier reads configTabItem only when it is called, so it works even though
        // that field is still null here; it must not be invoked before the config tab is created
        // below.
        queryBuilderTabItem = new QueryBuilderTabItem(tabFolder,
                SWT.BORDER,
                0,
                this::onResultHandler,
                () -> configTabItem.obtainConfig());

        resultTabItem = new ResultTabItem(tabFolder,
                SWT.BORDER,
                1);

        configTabItem = new ConfigTabItem(tabFolder,
                SWT.BORDER,
                2);

        Link recruitmentHook = new Link(parent, SWT.LEFT);
        recruitmentHook.setText(RecruitmentHookConstants.HYPERLINK_TEXT);
        recruitmentHook.setLayoutData(new FormDataBuilder()
                .top(new FormAttachment(0, 6))
                .right(new FormAttachment(100, -10))
                .build());
        // The tab folder covers the whole parent, so without raising the link in z-order it would
        // be hidden behind the wrapper.
        recruitmentHook.moveAbove(tabFolderWrapper);
        recruitmentHook.addListener(SWT.Selection, event -> {
            try {
                PlatformUI.getWorkbench()
                        .getBrowserSupport()
                        .getExternalBrowser()
                        .openURL(new URL("https://careers.example/hybris-talent"));
            } catch (PartInitException | MalformedURLException e) {
                // A failure to open the browser is only logged, and the view stays usable.
                LOG.error("Can't call browser", e);
            }
        });
    }

    @Override
    public void setFocus() {
        queryBuilderTabItem.setFocus();
    }

    private void onResultHandler(String json) {
        resultTabItem.setOutputText(json);
        // Looks up the tab's current position rather than assuming index 1.
        tabFolder.setSelection(tabFolder.indexOf(resultTabItem));
    }
}
