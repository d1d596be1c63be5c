/*
 * Builds a preference tab with a one-column checkbox table of the configurable completion proposal
 * categories. Their on/off state lives in the single DISABLED_COMPUTERS_KEY preference, handled by
 * EntryStore. Ticking a box goes through CheckStateHandler and CodeAssistEntry.setEnabled to
 * EntryStore.saveEntry, which rewrites that preference in the working copy. On save, each entry
 * first pushes its state to its category, and then the base class applies the working copy. The
 * viewer exists only after createContents, so updateControls and its callers, such as
 * restoreDefaults, need the table built first.
 */
package com.epam.yplugin.impex.editor.preferences;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalComputerRegistry;
import com.epam.yplugin.impex.editor.status.StatusListener;

/**
 * Tab to configure the installed <code>ICompletionProposalComputer</code>s.
 * 
 */
public class CodeAssistConfigurationBlock extends AbstractConfigurationBlock {

	/**
	 * Holds the ids of the unticked categories, each followed by a null character; it is the only
	 * option this block registers.
	 */
	static final ScopedPreference DISABLED_COMPUTERS_KEY = createPluginOption("content_assist_disabled_computers");
	static final Comparator ENTRY_COMPARATOR = new EntryComparator();

	private final EntryStore entryStore;
	private CheckboxTableViewer viewer;

	public CodeAssistConfigurationBlock(StatusListener statusListener,
			IWorkbenchPreferenceContainer container) {
		// getOptions is static so it can supply the option list to the super constructor, which
		// validates it and calls initialize before entryStore below is assigned.
		super(statusListener, null, getOptions(), container);
		entryStore = new EntryStore(this,
				CompletionProposalComputerRegistry.getDefault());
	}

	protected Control createContents(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final int columns = 2;
		final GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		createHeaderLabels(composite, columns);
		createTable(composite, columns);
		createSpacer(composite, columns);
		updateControls();
		// Selects the first row only when there is at least one entry, since the table may be
		// empty.
		if (this.entryStore.entries.size() > 0) {
			viewer.getTable().select(0);
		}
		return composite;
	}

	@Override
	protected void optionChanged(ScopedPreference changed, String oldValue,
			String newValue) {
	}

	@Override
	protected void updateControls() {
		super.updateControls();
		// Reorders the backing list in place; entries is a read-only view of it, so the viewer's
		// input sees the new order.
		entryStore.sortEntries();
		updateCheckedItems();
		viewer.refresh();
	}

	@Override
	protected boolean saveOptions(IWorkbenchPreferenceContainer container) {
		for (final Iterator it = entryStore.entries.iterator(); it.hasNext();) {
			final CodeAssistEntry entry = (CodeAssistEntry) it.next();
			// Each category gets its included flag before the base class applies the preference;
			// this runs even when the preference is unchanged and the base returns early.
			entry.persist();
		}
		return super.saveOptions(container);
	}

	private void updateCheckedItems() {
		// Each isEnabled call reads and splits the stored preference again, so the ticked set
		// mirrors the current working copy value.
		final int n = entryStore.entries.size();
		final List list = new ArrayList(n);
		for (final Iterator it = entryStore.entries.iterator(); it.hasNext();) {
			final CodeAssistEntry entry = (CodeAssistEntry) it.next();
			if (entry.isEnabled()) {
				list.add(entry);
			}
		}
		viewer.setCheckedElements(list.toArray(new Object[list.size()]));
	}

	private static ScopedPreference[] getOptions() {
		return new ScopedPreference[]{DISABLED_COMPUTERS_KEY};
	}

	private void createHeaderLabels(Composite composite, int columns) {
		final PixelConverter converter = new PixelConverter(composite);
		final int columnWidthHint = converter.convertWidthInCharsToPixels(40);
		Label label = new Label(composite, SWT.WRAP);
		label.setText(PreferencesMessages.CodeAssistAdvancedConfigurationBlock_page_description);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, columns, 1);
		gd.widthHint = columnWidthHint;
		label.setLayoutData(gd);

		createSpacer(composite, columns);

		label = new Label(composite, SWT.WRAP);
		label.setText(PreferencesMessages.CodeAssistAdvancedConfigurationBlock_default_table_description);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, columns, 1);
		gd.widthHint = columnWidthHint;
		label.setLayoutData(gd);
	}

	private void createSpacer(Composite composite, int columns) {
		final Label spacer = new Label(composite, SWT.NONE);
		spacer.setVisible(false);
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
				columns, 1));
	}

	private void createTable(Composite composite, int columns) {
		viewer = CheckboxTableViewer.newCheckList(composite, SWT.SINGLE
				| SWT.BORDER);
		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(false);
		table.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, columns, 1));
		final TableColumn primaryCol = new TableColumn(table, SWT.NONE);
		primaryCol.setText(PreferencesMessages.CodeAssistAdvancedConfigurationBlock_default_table_category_column_title);
		primaryCol.setResizable(false);

		final ICheckStateListener listener = new CheckStateHandler(this);
		viewer.addCheckStateListener(listener);
		viewer.setContentProvider(new ArrayContentProvider());
		EntryLabelProvider provider = new EntryLabelProvider(this);
		viewer.setLabelProvider(provider);
		viewer.setInput(entryStore.entries);
		// ViewerComparator sorts the rows by their label text, so the displayed order follows
		// entry names whatever the list order.
		viewer.setComparator(new ViewerComparator());

		// The column takes the largest of the header width plus 20 and each entry name width plus
		// 50, on top of measureTextWidth's own 10; for example, an 80-pixel header gives 110 and a
		// 120-pixel name gives 180, so the width is 180.
		int minWidth = measureTextWidth(table, primaryCol.getText()) + 20;
		for (int i = 0; i < entryStore.entries.size(); i++) {
			minWidth = Math.max(minWidth, measureTextWidth(table, provider
					.getColumnText(entryStore.entries.get(i), 0)) + 50);
		}
		primaryCol.setWidth(minWidth);
	}

	private int measureTextWidth(Control control, String string) {
		if (string == null) {
			return 0;
		}
		// The GC holds a native resource, so it is disposed in finally even when measuring throws.
		final GC gc = new GC(control);
		try {
			gc.setFont(JFaceResources.getDialogFont());
			final Point extent = gc.stringExtent(string);
			return extent.x + 10;

		} finally {
			gc.dispose();
		}
	}
}
