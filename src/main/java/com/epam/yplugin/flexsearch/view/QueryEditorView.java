/*
 * A view that hosts a syntax-aware source viewer for typing flexible-search queries and running
 * them. On first creation it activates its key-binding context, restores the last saved query or a
 * sample query, installs highlighting and undo from FlexSourceViewerConfiguration and adds a row
 * with a link and Format and Run buttons. Key presses pass through handleKeyPress, which maps
 * bound commands to content assist, undo, redo or a Ctrl+Enter run. Running sends the document
 * text to executeQuery with saving on, so the query is stored when no error comes back.
 */
package com.epam.yplugin.flexsearch.view;

import com.epam.yplugin.Activator;
import com.epam.yplugin.constants.CareersInfo;
import com.epam.yplugin.flexsearch.contentassist.ContentAssistSourceViewer;
import com.epam.yplugin.flexsearch.contentassist2.FlexSourceViewerConfiguration;
import com.epam.yplugin.flexsearch.editor.format.FlexSearchQueryFormatter;
import com.epam.yplugin.flexsearch.editor.service.SaveQueryService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;

public class QueryEditorView extends AbstractFlexSearchView {

	private static final SimpleLog LOG = new SimpleLog(QueryEditorView.class.getName());
	/**
	 * Shown when no saved query can be restored or the saved text is empty.
	 */
	private static final String DEFAULT_QUERY = "SELECT {p:PK} FROM {Product AS p} WHERE {p:description} LIKE '%text%' OR {p:description} LIKE '%text%'";
	/**
	 * Context activated on the site so bindings declared for this scope apply while the view is in
	 * use.
	 */
	private static final String SCOPE_ID = "com.epam.yplugin.flexSearch.sourceViewerScope";
	private ContentAssistSourceViewer editor;
	private FlexSourceViewerConfiguration syntaxSupport;

	@Override
	public void createPartControl(Composite parent) {
		IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
		initEditor(parent, prefStore);

	}

	private void initEditor(Composite parent, IPreferenceStore prefStore) {
		IWorkbenchPartSite site = getSite();
		IContextService contextService = site.getService(IContextService.class);
		contextService.activateContext(SCOPE_ID);
		// Guard so a second createPartControl call does not build a second viewer and button row.
		if (editor == null) {
			parent.setLayout(new GridLayout());
			editor = createSourceViewer(parent, prefStore);
			String query = null;
			// A restore failure is logged and falls back to DEFAULT_QUERY through the emptiness
			// check below.
			try {
				query = Activator.getService(SaveQueryService.class).restoreQuery();
			} catch (IOException e) {
				LOG.error("Failed to restore query", e);
			}
			Document document = new Document(StringUtils.isEmpty(query) ? DEFAULT_QUERY : query);
			editor.setDocument(document);
			editor.appendVerifyKeyListener(createVerifyKeyListener());
			syntaxSupport = new FlexSourceViewerConfiguration();
			// The reconciler gets its damage-repair setup from the configuration; installing it on
			// the viewer is what makes highlighting appear.
			IPresentationReconciler presentationReconciler = syntaxSupport.getPresentationReconciler(editor);
			presentationReconciler.install(editor);
			// The same undo manager is connected to the viewer and set on it, so handleKeyPress
			// can reach it through getUndoManager.
			IUndoManager undoManager = syntaxSupport.getUndoManager(editor);
			undoManager.connect(editor);
			editor.setUndoManager(undoManager);

			Composite hyperlinkComposite = new Composite(parent, SWT.LEFT);
			GridLayout hyperLinkCompositeLayout = new GridLayout(3, false);
			hyperLinkCompositeLayout.marginWidth = 0;
			hyperlinkComposite.setLayout(hyperLinkCompositeLayout);
			hyperlinkComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

			Link careersLink = new Link(hyperlinkComposite, SWT.LEFT);
			careersLink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
			// Opens a fixed page in the external browser; failures to open it are only logged.
			careersLink.addListener(SWT.Selection, event -> {
                try {
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
                            .openURL(new URL("https://www.company.example/careers/hybris-talent"));
                } catch (PartInitException | MalformedURLException e2) {
                    LOG.error("Can't call browser", e2);
                }
            }); // Add listener to handle events
			careersLink.setText(CareersInfo.careersMessage);

			Button btnFormat = new Button(hyperlinkComposite, SWT.PUSH);
			btnFormat.setText("Format query (Ctrl+Shift+F)");
			btnFormat.addListener(SWT.Selection, this::formatQuery);

			Button btnRunQuery = new Button(hyperlinkComposite, SWT.PUSH);
			btnRunQuery.setText("Run query (Ctrl+Enter)");
			btnRunQuery.addListener(SWT.Selection, createRunListener());
		}
	}

	private void formatQuery(Event event) {
		String input = editor.getDocument().get();
		String formatted = FlexSearchQueryFormatter.format(input);
		// The formatter's output is trimmed and replaces the whole document in one set call.
		formatted = formatted.trim();
		editor.getDocument().set(formatted);
	}

	/**
	 * Creates the source viewer with vertical and overview rulers.
	 *
	 * @param parent
	 *            The parent composite
	 * @return The newly created source viewer
	 */
	private ContentAssistSourceViewer createSourceViewer(Composite parent, IPreferenceStore preferenceStore) {
		// Both rulers are 12 pixels wide; the overview ruler draws annotation colors from the
		// shared editor text colors.
		OverviewRuler overviewRuler = new OverviewRuler(new DefaultMarkerAnnotationAccess(), 12,
				EditorsPlugin.getDefault().getSharedTextColors());
		return new ContentAssistSourceViewer(createEditorContainer(parent),
				new VerticalRuler(12), overviewRuler, false, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	private Composite createEditorContainer(Composite parent) {
		Composite editorContainer = new Composite(parent, SWT.BORDER);

		// Fill and grab in both directions so the editor takes all space left over by the button
		// row.
		GridData gdSourceEditorCleanContainer = new GridData();
		gdSourceEditorCleanContainer.verticalAlignment = GridData.FILL;
		gdSourceEditorCleanContainer.grabExcessVerticalSpace = true;
		gdSourceEditorCleanContainer.horizontalAlignment = GridData.FILL;
		gdSourceEditorCleanContainer.grabExcessHorizontalSpace = true;
		editorContainer.setLayoutData(gdSourceEditorCleanContainer);

		// FillLayout makes the single source viewer cover the whole container.
		FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
		editorContainer.setLayout(fillLayout);

		return editorContainer;
	}

	private VerifyKeyListener createVerifyKeyListener() {
		return new VerifyKeyListener() {

			public void verifyKey(VerifyEvent event) {
				handleKeyPress(event);
			}

		};
	}

	private void handleKeyPress(KeyEvent event) {

		IBindingService bindingSvc = PlatformUI.getWorkbench().getAdapter(IBindingService.class);

		// The key code is upper-cased so a letter typed with modifiers matches the binding's
		// stroke, which names letters in upper case; e.g. Ctrl+z is looked up as Ctrl+Z.
		KeySequence keySequence = KeySequence
				.getInstance(KeyStroke.getInstance(event.stateMask, Character.toUpperCase(event.keyCode)));

		// Only a perfect match counts, so the first stroke of a multi-key binding is ignored here.
		Binding binding = bindingSvc.getPerfectMatch(keySequence);
		if (binding != null) {
			String commandId = binding.getParameterizedCommand().getId();
			if ("org.eclipse.ui.edit.text.contentAssist.proposals".equals(commandId)) {

				// Setting doit to false below keeps the triggering keystroke from also reaching
				// the text.
				editor.getUndoManager().beginCompoundChange();
				editor.getAssistant().showPossibleCompletions();
				editor.getUndoManager().endCompoundChange();
				// Cancel the event
				event.doit = false;

			} else if ("org.eclipse.ui.edit.undo".equals(commandId)) {
				editor.getUndoManager().undo();

			} else if ("org.eclipse.ui.edit.redo".equals(commandId)) {
				editor.getUndoManager().redo();

			} else if (event.stateMask == SWT.CTRL && event.keyCode == SWT.CR) {// ctrl+Enter

				runQuery();
				event.doit = false;
			}
		}
	}

	private Listener createRunListener() {
		return event -> {
			runQuery();
		};
	}

	private void runQuery() {

		String query = editor.getDocument().get();
		// Blank text, such as only spaces, gets a warning instead of being executed.
		if (StringUtils.isNotBlank(query)) {
			executeQuery(query, true);
		} else {
			showWarning(NOTHING_TO_SEARCH_MESSAGE);
		}
	}

	public ContentAssistSourceViewer getEditor() {
		return editor;
	}

	@Override
	public void setFocus() {
		editor.getControl().setFocus();
	}
}
