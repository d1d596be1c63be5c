/*
 * Builds an Eclipse view with a tab folder holding a request builder, an output viewer and a
 * connection settings form, plus a link pinned to the top-right corner. The builder tab reads
 * connection settings from the config tab through a supplier and passes each search result as text
 * to showOutput. showOutput fills the output tab and switches the folder to it. Focus requests go
 * to the builder tab.
 */
package com.epam.yplugin.solr.view;

import com.epam.yplugin.constants.CareersInfo;
import com.epam.yplugin.solr.view.tab.ConfigTab;
import com.epam.yplugin.solr.view.tab.OutputTab;
import com.epam.yplugin.solr.view.tab.SolrRequestTab;
import com.epam.yplugin.ui.form.widget.FormDataBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.function.Consumer;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.part.ViewPart;

public class SolrView extends ViewPart {

    /**
     * Used only to log a failure to open the external browser from the link.
     */
    private static final SimpleLog logger = new SimpleLog(SolrView.class.getName());

    private TabFolder tabFolder;
    private SolrRequestTab requestTab;
    private OutputTab outputTab;
    private ConfigTab configTab;

    @Override
    public void createPartControl(Composite parent) {
        // FormLayout lets the link and the tab content share the same area: the content fills the
        // parent and the link sits over its top-right corner.
        parent.setLayout(new FormLayout());

        Composite contentGroup = new Composite(parent, SWT.NONE);
        contentGroup.setLayout(new FillLayout());
        // Attachments at 0% and 100% with zero offsets stretch the content to every edge of the
        // parent.
        FormData layoutData = new FormDataBuilder()
            .withTop(new FormAttachment(0, 0))
            .withLeft(new FormAttachment(0, 0))
            .withBottom(new FormAttachment(100, 0))
            .withRight(new FormAttachment(100, 0))
            .getFormData();
        contentGroup.setLayoutData(layoutData);

        tabFolder = new TabFolder(contentGroup, SWT.BORDER);

        // The settings lambda reads configTab only when it is invoked, so it works even though
        // configTab is still null here, as long as it is not called during construction. The cast
        // picks a Consumer<String> target for the method reference because the constructor takes a
        // raw Consumer. The indexes 0, 1 and 2 fix the tab order.
        requestTab = new SolrRequestTab(tabFolder, SWT.BORDER, 0, (Consumer<String>) this::showOutput, () -> configTab.getSettings());
        outputTab = new OutputTab(tabFolder, SWT.BORDER, 1);
        configTab = new ConfigTab(tabFolder, SWT.BORDER, 2);

        Link linkCareers = new Link(parent, SWT.LEFT);
        linkCareers.setText(CareersInfo.careersMessage);
        // Places the link 6 px below the top edge with its right edge 10 px in from the right.
        layoutData = new FormDataBuilder()
            .withTop(new FormAttachment(0, 6))
            .withRight(new FormAttachment(100, -10))
            .getFormData();
        linkCareers.setLayoutData(layoutData);
        // Raising the link above contentGroup in z-order keeps it drawn on top of the tab folder
        // that covers the same area.
        linkCareers.moveAbove(contentGroup);
        linkCareers.addListener(SWT.Selection, e -> {
            try {
                IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
                // Opens a fixed address in the workbench's external browser; any failure is only
                // logged.
                browser.openURL(new URL("https://careers.example/hybris-talent"));
            } catch (PartInitException | MalformedURLException ex) {
                logger.error("Can't call browser", ex);
            }
        });
    }

    @Override
    public void setFocus() {
        // Relies on createPartControl having already created requestTab.
        requestTab.focus();
    }

    private void showOutput(String result) {
        outputTab.setOutputText(result);

        // Looks up the tab's index instead of assuming position 1.
        tabFolder.setSelection(tabFolder.indexOf(outputTab));
    }
}
