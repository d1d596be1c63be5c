/*
 * Builds the main query panel: a top bar with a site combo and an execute button, a query editor
 * in the middle, and start and rows fields along the bottom. It then writes the query, site, start
 * and rows into a SearchRequest. The execute button stays disabled until a site is selected.
 * Opening the combo reloads sites from the supplier and selects the first one, and the Selection
 * listener then enables the button and swaps the tooltip. Pressing the button passes the SWT event
 * to the onExecute consumer. createControl must run before fillRequest, activate or the getters.
 */
package com.epam.yplugin.solr.ui.panel;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;

import com.epam.yplugin.hac.model.SearchRequest;
import com.epam.yplugin.ui.form.widget.Buildable;
import com.epam.yplugin.utils.view.builders.FormDataBuilder;
import com.epam.yplugin.ui.form.widget.StyledTextPanel;

public class SelectQueryPanel extends AbstractQueryPanel {

    private static final String SITE_REQUIRED_TIP = "Please select site first";
    private static final String EXECUTE_TIP = "Execute query";

    //query control
    private static final String QUERY_PREFIX = "q=";
    private static final String QUERY_LABEL = "Query";
    private static final String DEFAULT_QUERY = "*:*";
    private static final String DEFAULT_FILTER = "pk : [ 0 TO * ]";

    //start control
    private static final String START_PARAM = "start";
    private static final String START_TIP = "Number of leading documents to skip";
    private static final String DEFAULT_START = "0";
    private static final String START_VALUE = "0";

    //rows control
    private static final String ROWS_PARAM = "rows";
    private static final String ROWS_TIP = "Number of documents to return after 'start'";
    private static final String DEFAULT_ROWS = "10";
    private static final String ROWS_VALUE = "10";
    private static final String INTEGER_PATTERN = "\\d+";
    /**
     * Called with the execute button's Selection event.
     */
    private final Consumer onExecute;
    /**
     * Must supply a Set<String> of site names, because refreshSites casts the result and any other
     * type fails there with ClassCastException.
     */
    private final Supplier sites;
    private StyledText queryField;
    private StyledText startField;
    private StyledText rowsField;
    private CCombo siteCombo;
    private Button executeButton;

    public SelectQueryPanel(Consumer onExecute, Supplier sites) {
        this.onExecute = onExecute;
        this.sites = sites;
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FormLayout());

        Buildable.toolkit.adapt(container);
        Buildable.toolkit.paintBordersFor(container);

        Composite optionBar = new Composite(container, SWT.NONE);
        optionBar.setLayout(new FormLayout());
        Buildable.toolkit.adapt(optionBar);
        Buildable.toolkit.paintBordersFor(optionBar);
        optionBar.setLayoutData(new FormDataBuilder().left(new FormAttachment(0, 3))
                .right(new FormAttachment(100, -3))
                .height(27)
                .build());

        // Holds the execute button, and its tooltip, not the button's, switches between the
        // site-required and execute texts.
        Composite executePanel = new Composite(optionBar, SWT.NONE);
        executePanel.setLayout(new FillLayout());
        executePanel.setToolTipText(SITE_REQUIRED_TIP);
        Buildable.toolkit.adapt(executePanel);
        Buildable.toolkit.paintBordersFor(executePanel);
        executePanel.setLayoutData(new FormDataBuilder().top(new FormAttachment(0, 3))
                .bottom(new FormAttachment(100, -3))
                .right(new FormAttachment(100, -3))
                .build());

        executeButton = new Button(executePanel, SWT.PUSH);
        executeButton.setText(EXECUTE_TIP);
        executeButton.addListener(SWT.Selection, onExecute::accept);
        // Starts disabled, and updateExecuteState enables it once the combo has a non-empty
        // selection.
        executeButton.setEnabled(false);
        Buildable.toolkit.adapt(executeButton, true, true);
        executeButton.setBackground(new Color(Display.getCurrent(), 0, 205, 0));
        // Shared workbench images exist only inside a running workbench, so the icon is skipped
        // elsewhere.
        if (PlatformUI.isWorkbenchRunning()) {
            executeButton.setImage(PlatformUI.getWorkbench()
                    .getSharedImages()
                    .getImage("IMG_TOOL_FORWARD"));
        }

        siteCombo = new CCombo(optionBar, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);
        // Refreshes on mouse down, before the drop-down list opens.
        siteCombo.addListener(SWT.MouseDown, this::refreshSites);
        siteCombo.addListener(SWT.Selection, event -> updateExecuteState(event, executePanel));

        Buildable.toolkit.paintBordersFor(siteCombo);
        Buildable.toolkit.adapt(siteCombo);
        // Fills the bar from the left edge up to 3 pixels before the execute panel.
        siteCombo.setLayoutData(new FormDataBuilder().top(new FormAttachment(0, 3))
                .left(new FormAttachment(0, 3))
                .bottom(new FormAttachment(100, -3))
                .right(new FormAttachment(executePanel, -3))
                .build());

        Composite rowNumPanel = new Composite(container, SWT.NONE);
        rowNumPanel.setLayout(new FillLayout(SWT.HORIZONTAL));
        Buildable.toolkit.adapt(rowNumPanel);
        Buildable.toolkit.paintBordersFor(rowNumPanel);
        rowNumPanel.setLayoutData(new FormDataBuilder().left(new FormAttachment(0, 3))
                .bottom(new FormAttachment(100, -3))
                .right(new FormAttachment(100, -3))
                .height(37)
                .build());
        startField = new StyledTextPanel(rowNumPanel, SWT.BORDER | SWT.H_SCROLL).setTitle(START_PARAM)
                .decorate(START_VALUE)
                .setTooltip(START_TIP)
                .setText(DEFAULT_START)
                .complete();
        // Hides the bar created by the H_SCROLL style.
        startField.getHorizontalBar().setVisible(false);
        // Allows digits only, or empty text. A minus sign or any other character cancels the edit,
        // so negative values can't be typed.
        startField.addVerifyListener(createVerifyListener((Predicate<String>)
                s -> s.isEmpty() || s.matches(INTEGER_PATTERN)));
        rowsField = new StyledTextPanel(rowNumPanel, SWT.BORDER | SWT.H_SCROLL).setTitle(ROWS_PARAM)
                .decorate(ROWS_VALUE)
                .setTooltip(ROWS_TIP)
                .setText(DEFAULT_ROWS)
                .complete();
        rowsField.getHorizontalBar().setVisible(false);
        rowsField.addVerifyListener(createVerifyListener((Predicate<String>)
                s -> s.isEmpty() || s.matches(INTEGER_PATTERN)));

        // Fills the space between the option bar and the start and rows row.
        queryField = new StyledTextPanel(container, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL)
                .setLayoutData(new FormDataBuilder().top(new FormAttachment(optionBar, 3))
                        .left(new FormAttachment(0, 3))
                        .bottom(new FormAttachment(rowNumPanel, -3))
                        .right(new FormAttachment(100, -3))
                        .build())
                .setTitle(QUERY_PREFIX)
                .decorate(DEFAULT_QUERY)
                .setTooltip(QUERY_LABEL)
                .setText(DEFAULT_FILTER)
                .complete();
    }

    @Override
    public void fillRequest(SearchRequest request) {
        request.setQuery(getQuery());
        // The combo's current text is sent as the collection, even when it is empty because no
        // site was picked.
        request.setCollection(siteCombo.getText());
        request.setStart(getStart());
        request.setRows(getRows());
    }

    @Override
    public void activate() {
        queryField.setFocus();
    }

    /**
     * Enables the button only when the combo has a selected item with non-empty text. Otherwise it
     * disables the button and restores the site-required tooltip.
     */
    private void updateExecuteState(Event event, Composite executePanel) {
        CCombo site = (CCombo) event.widget;
        if (site.getSelectionIndex() >= 0 && !site.getText().isEmpty()) {
            executePanel.setToolTipText(EXECUTE_TIP);
            executeButton.setEnabled(true);
        } else {
            executeButton.setEnabled(false);
            executePanel.setToolTipText(SITE_REQUIRED_TIP);
        }
    }

    private void refreshSites(Event event) {
        CCombo sitesCombo = (CCombo) event.widget;
        // Reloads only while the list is closed, so a click on an open list does not clear its
        // items.
        if (!sitesCombo.getListVisible()) {
            sitesCombo.removeAll();
            Set<String> sites = (Set<String>) SelectQueryPanel.this.sites.get();
            sites.forEach(sitesCombo::add);
            // With an empty set there is no index 0, so the selection index stays -1 after
            // removeAll and the button stays disabled.
            sitesCombo.select(0);
            // Fires the Selection listeners by hand, since select does not send that event, so
            // updateExecuteState sees the new selection.
            sitesCombo.notifyListeners(SWT.Selection, event);
        }
    }

    public String getQuery() {
        return queryField.getText();
    }

    public Integer getStart() {
        // Returns null for an empty field. The verify listener permits digits only, so a number
        // past Integer.MAX_VALUE, for example "2147483648", gives Integer.MAX_VALUE.
        return parseCount(startField.getText());
    }

    public Integer getRows() {
        // Same rule as getStart.
        return parseCount(rowsField.getText());
    }

    private static Integer parseCount(String text) {
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

}
