/*
 * Builds the left column and reads the query text, chosen site, start and rows back out of it.
 * createView must run before fillQueryData, setFocus or any getter, since it creates every widget
 * they read. The execute button starts disabled. Clicking the closed site combo refills it from
 * the site provider and selects its first entry, and the resulting Selection event enables the
 * button when that entry is non-empty. Button clicks go straight to the supplied handler, while
 * start and rows accept only digits and read back as Integer.
 */
package com.epam.yplugin.solr.view.tabitem.builder.column;

import com.epam.yplugin.hac.model.SearchRequest;
import static com.epam.yplugin.utils.view.builders.Builder.FORM_TOOLKIT;
import com.epam.yplugin.utils.view.builders.FormDataBuilder;
import com.epam.yplugin.utils.view.builders.GroupTitledTextBuilder;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;

/**
 * Left column: site selector, execute button, q= text and start/rows fields; fills query, site,
 * start and rows into SearchRequest.
 */
public class SolrConsoleQueryBuilderFirstColumn extends SolrConsoleQueryBuilderColumn {
	private static final String CHOOSE_SITE_BUTTON_TOOLTIP = "Please select site first";
	private static final String EXECUTE_QUERY = "Execute query";
	private static final String QUERY_TITLE = "q=";
	private static final String QUERY_TOOLTIP = "Query";
	private static final String DEFAULT_QUERY = "*:*";
	private static final String QUERY_PLACEHOLDER = "pk : [ 0 TO * ]";
	private static final String START_TITLE = "start";
	private static final String START_TOOLTIP = "Number of leading documents to skip";
	private static final String START_DEFAULT = "0";
	private static final String START_PLACEHOLDER = "0";
	private static final String ROWS_TITLE = "rows";
	private static final String ROWS_TOOLTIP = "Number of documents to return after 'start'";
	private static final String ROWS_DEFAULT = "10";
	private static final String ROWS_PLACEHOLDER = "10";
	private static final String INTEGER_PATTERN = "\\d+";
	/**
	 * Receives the button's Selection event unchanged; this class does nothing else on click.
	 */
	private final Consumer<Event> executeHandler;
	/**
	 * Called on every click of the closed combo; its iteration order becomes the order of the
	 * combo items.
	 */
	private final Supplier<Set<String>> siteSetProvider;
	private StyledText queryText;
	private StyledText startText;
	private StyledText rowText;
	private CCombo siteCombo;
	private Button executeButton;

	public SolrConsoleQueryBuilderFirstColumn(Consumer<Event> executeHandler, Supplier<Set<String>> siteSetProvider) {
		this.executeHandler = executeHandler;
		this.siteSetProvider = siteSetProvider;
	}

	@Override
	public void createView(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());
		FORM_TOOLKIT.adapt(composite);
		FORM_TOOLKIT.paintBordersFor(composite);

		Composite buttonSiteComposite = new Composite(composite, SWT.NONE);
		buttonSiteComposite.setLayout(new FormLayout());
		FORM_TOOLKIT.adapt(buttonSiteComposite);
		FORM_TOOLKIT.paintBordersFor(buttonSiteComposite);
		buttonSiteComposite.setLayoutData(new FormDataBuilder()
				.left(new FormAttachment(0, 3))
				.right(new FormAttachment(100, -3))
				.height(27)
				.build());

		// The wrapper, not the button, carries the tool tip, which comboSelectionListener switches
		// between the site hint and the execute label.
		Composite executeButtonToolTipComposite = new Composite(buttonSiteComposite, SWT.NONE);
		executeButtonToolTipComposite.setLayout(new FillLayout());
		executeButtonToolTipComposite.setToolTipText(CHOOSE_SITE_BUTTON_TOOLTIP);
		FORM_TOOLKIT.adapt(executeButtonToolTipComposite);
		FORM_TOOLKIT.paintBordersFor(executeButtonToolTipComposite);
		executeButtonToolTipComposite.setLayoutData(new FormDataBuilder()
				.top(new FormAttachment(0, 3))
				.bottom(new FormAttachment(100, -3))
				.right(new FormAttachment(100, -3))
				.build());

		executeButton = new Button(executeButtonToolTipComposite, SWT.PUSH);
		executeButton.setText(EXECUTE_QUERY);
		executeButton.addListener(SWT.Selection, executeHandler::accept);
		// Only comboSelectionListener enables it, once a non-empty site is selected.
		executeButton.setEnabled(false);
		FORM_TOOLKIT.adapt(executeButton, true, true);
		// The colour and the image below are freed by Dispose listeners on the button, so they
		// live exactly as long as it does.
		Color executeButtonColor = new Color(Display.getCurrent(), 0, 205, 0);
		executeButton.setBackground(executeButtonColor);
		executeButton.addListener(SWT.Dispose, e -> executeButtonColor.dispose());
		// Without a running workbench the image step is skipped and the button shows text only.
		if (PlatformUI.isWorkbenchRunning()) {
			Image executeButtonImage =
					PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_TOOL_FORWARD").createImage();
			executeButton.setImage(executeButtonImage);
			executeButton.addListener(SWT.Dispose, e -> executeButtonImage.dispose());
		}

		siteCombo = new CCombo(buttonSiteComposite, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);
		siteCombo.addListener(SWT.MouseDown, this::comboDropDownListener);
		// The lambda passes the wrapper composite in so the listener can change its tool tip.
		siteCombo.addListener(SWT.Selection, event -> comboSelectionListener(event, executeButtonToolTipComposite));
		FORM_TOOLKIT.paintBordersFor(siteCombo);
		FORM_TOOLKIT.adapt(siteCombo);
		// Stretches from the left edge up to the button wrapper, so the combo takes whatever width
		// the button leaves.
		siteCombo.setLayoutData(new FormDataBuilder()
				.top(new FormAttachment(0, 3))
				.left(new FormAttachment(0, 3))
				.bottom(new FormAttachment(100, -3))
				.right(new FormAttachment(executeButtonToolTipComposite, -3))
				.build());

		Composite startRowComposite = new Composite(composite, SWT.NONE);
		startRowComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		FORM_TOOLKIT.adapt(startRowComposite);
		FORM_TOOLKIT.paintBordersFor(startRowComposite);
		// Pinned to the bottom at height 37; queryText later fills the gap between this row and
		// the site row.
		startRowComposite.setLayoutData(new FormDataBuilder()
				.left(new FormAttachment(0, 3))
				.bottom(new FormAttachment(100, -3))
				.right(new FormAttachment(100, -3))
				.height(37)
				.build());
		startText = new GroupTitledTextBuilder(startRowComposite, SWT.BORDER | SWT.H_SCROLL)
				.title(START_TITLE)
				.text(START_DEFAULT)
				.toolTip(START_TOOLTIP)
				.placeholder(START_PLACEHOLDER)
				.build();
		startText.getHorizontalBar().setVisible(false);
		// Any edit whose result is neither empty nor only digits is refused, e.g. typing "-" or
		// pasting "1a"; empty stays allowed so the field can be cleared and then read as null.
		startText.addVerifyListener(createTextVerifyHandler(s -> s.isEmpty() || s.matches(INTEGER_PATTERN)));

		rowText = new GroupTitledTextBuilder(startRowComposite, SWT.BORDER | SWT.H_SCROLL)
				.title(ROWS_TITLE)
				.text(ROWS_DEFAULT)
				.toolTip(ROWS_TOOLTIP)
				.placeholder(ROWS_PLACEHOLDER)
				.build();
		rowText.getHorizontalBar().setVisible(false);
		rowText.addVerifyListener(createTextVerifyHandler(s -> s.isEmpty() || s.matches(INTEGER_PATTERN)));

		// Made last because its layout attaches to both buttonSiteComposite above and
		// startRowComposite below.
		queryText = new GroupTitledTextBuilder(composite, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL)
				.layoutData(new FormDataBuilder()
						.top(new FormAttachment(buttonSiteComposite, 3))
						.left(new FormAttachment(0, 3))
						.bottom(new FormAttachment(startRowComposite, -3))
						.right(new FormAttachment(100, -3))
						.build())
				.title(QUERY_TITLE)
				.text(DEFAULT_QUERY)
				.toolTip(QUERY_TOOLTIP)
				.placeholder(QUERY_PLACEHOLDER)
				.build();
	}

	@Override
	public void fillQueryData(SearchRequest queryData) {
		// The site is sent as the collection; the combo text is empty if no site was loaded, and
		// start and rows may be null.
		queryData.setQuery(getQuery());
		queryData.setCollection(siteCombo.getText());
		queryData.setStart(getStart());
		queryData.setRows(getRows());
	}

	@Override
	public void setFocus() {
		queryText.setFocus();
	}

	/**
	 * Enables execution only for a selected, non-empty entry; e.g. if the provider returns no
	 * sites, select(0) leaves index -1 and empty text, so the button stays disabled with the site
	 * hint.
	 */
	private void comboSelectionListener(Event event, Composite executeButtonToolTipComposite) {
		CCombo combo = (CCombo) event.widget;
		if (combo.getSelectionIndex() >= 0 && !combo.getText().isEmpty()) {
			executeButtonToolTipComposite.setToolTipText(EXECUTE_QUERY);
			executeButton.setEnabled(true);
		} else {
			executeButton.setEnabled(false);
			executeButtonToolTipComposite.setToolTipText(CHOOSE_SITE_BUTTON_TOOLTIP);
		}
	}

	// reloads the site list whenever the closed combo is clicked
	private void comboDropDownListener(Event event) {
		CCombo combo = (CCombo) event.widget;
		// Runs only while the list is closed, so clicks made with the list open keep its items;
		// each reload replaces any earlier choice with the first site.
		if (!combo.getListVisible()) {
			combo.removeAll();
			siteSetProvider.get().forEach(combo::add);
			combo.select(0);
			// select() raises no Selection event by itself, so one is fired by hand to run
			// comboSelectionListener and update the button.
			combo.notifyListeners(SWT.Selection, event);
		}
	}

	public String getQuery() {
		return queryText.getText();
	}

	public Integer getStart() {
		return parseCount(startText.getText());
	}

	public Integer getRows() {
		return parseCount(rowText.getText());
	}

	/**
	 * Empty text gives null. Since the verify listener lets only digits in, a parse failure here
	 * means the number exceeds int range, e.g. "99999999999", and it is capped to
	 * Integer.MAX_VALUE instead of failing.
	 */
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
