/*
 * Builds a Flexible Search query editor inside a view: a source viewer filled with the saved
 * query, or a sample query when none is restored, plus a bottom bar with a link and Format and Run
 * buttons. The viewer configuration supplies syntax colouring and an undo manager, and both must
 * be attached before keys are handled, because the key listener relies on that undo manager. Key
 * presses in the editor are matched against workbench key bindings so that content assist, undo,
 * redo and Ctrl+Enter act on this viewer. Running a query passes non-blank text to the inherited
 * executeFlexibleSearchQuery; blank text shows a warning instead.
 */
package com.epam.yplugin.flexsearch.view;

import com.epam.yplugin.Activator;
import com.epam.yplugin.constants.RecruitmentHookConstants;
import com.epam.yplugin.flexsearch.editor.FlexSearchSourceViewer;
import com.epam.yplugin.flexsearch.editor.contentassist.FlexSearchViewerConfiguration;
import com.epam.yplugin.flexsearch.editor.format.FlexSearchQueryFormatter;
import com.epam.yplugin.flexsearch.editor.service.SaveQueryService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import lombok.Getter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;

/**
 * View that is a middle container for Flexible Search editor UI elements.
 * Contains buttons area at the bottom of the view.
 */
public class FlexSearchEditorView extends AbstractExecutableFlexSearchView {

    private static final SimpleLog LOG = new SimpleLog(FlexSearchEditorView.class.getName());
    /**
     * Used whenever the restored query is null or empty, including when restoring fails with an
     * IOException.
     */
    private static final String DEFAULT_DOCUMENT_TEXT = "SELECT {p:PK} FROM {Product AS p} WHERE " +
            "{p:description} LIKE '%text%' OR {p:description} LIKE '%text%'";
    /**
     * Context activated for this view so that key bindings scoped to the source viewer are in
     * effect.
     */
    private static final String CONTEXT_ID = "com.epam.yplugin.flexSearch.sourceViewerScope"; //$NON-NLS-1$

    @Getter
    private FlexSearchSourceViewer sourceViewer;
    private FlexSearchViewerConfiguration configuration;

    @Override
    public void createPartControl(Composite parent) {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        initView(parent, store);
    }

    private void initView(final Composite parent, IPreferenceStore store) {
        // The context is activated before the guard below, so a repeated call still activates it
        // even though the widgets are not rebuilt.
        IContextService contexts = getSite().getService(IContextService.class);
        contexts.activateContext(CONTEXT_ID);

        // The viewer is built once per view instance; a second call returns here and keeps the
        // existing widgets and document.
        if (sourceViewer != null) {
            return;
        }

        parent.setLayout(new GridLayout());

        sourceViewer = createSourceViewer(parent, store);
        String restoredQuery = null;

        // A restore failure is only logged; restoredQuery stays null and the default text is used.
        try {
            restoredQuery = Activator.getService(SaveQueryService.class).restoreQuery();
        } catch (IOException e) {
            LOG.error("Failed to restore query", e);
        }

        sourceViewer.setDocument(new Document(StringUtils.isEmpty(restoredQuery) ? DEFAULT_DOCUMENT_TEXT : restoredQuery));
        sourceViewer.appendVerifyKeyListener(createVerifyKeyListenerForSourceView());

        configuration = new FlexSearchViewerConfiguration();
        IPresentationReconciler reconciler = configuration.getPresentationReconciler(sourceViewer);
        reconciler.install(sourceViewer);
        // The undo manager is connected and also set on the viewer, because executeKeyListener
        // reaches it through sourceViewer.getUndoManager().
        IUndoManager manager = configuration.getUndoManager(sourceViewer);
        manager.connect(sourceViewer);
        sourceViewer.setUndoManager(manager);

        Composite lowerBar = new Composite(parent, SWT.LEFT);
        // Three columns hold the link, the Format button and the Run button; zero margin lines the
        // bar up with the editor pane above.
        GridLayout lowerGridLayout = new GridLayout(3, false);
        lowerGridLayout.marginWidth = 0;
        lowerBar.setLayout(lowerGridLayout);
        lowerBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Link message = new Link(lowerBar, SWT.LEFT);
        message.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        // Clicking the link opens it in the external browser; any failure is only logged.
        message.addListener(SWT.Selection, event -> {
            try {
                PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL("https://careers.example/talent"));
            } catch (PartInitException | MalformedURLException e) {
                LOG.error("Can't call browser", e);
            }
        });
        message.setText(RecruitmentHookConstants.HYPERLINK_TEXT);

        Button formatQueryButton = new Button(lowerBar, SWT.PUSH);
        formatQueryButton.setText("Format query (Ctrl+Shift+F)");
        formatQueryButton.addListener(SWT.Selection, this::formatListener);

        Button runQueryButton = new Button(lowerBar, SWT.PUSH);
        runQueryButton.setText("Run query (Ctrl+Enter)");

        runQueryButton.addListener(SWT.Selection, createExecuteListener());
    }

    /**
     * Formats the whole document text, trims it and replaces the document content in one set call.
     */
    private void formatListener(Event event) {
        String formatted = FlexSearchQueryFormatter.format(sourceViewer.getDocument().get()).trim();
        sourceViewer.getDocument().set(formatted);
    }

    private FlexSearchSourceViewer createSourceViewer(Composite parent, IPreferenceStore store) {
        // The overview ruler and the vertical ruler are both 12 pixels wide.
        IOverviewRuler ruler= new OverviewRuler(new DefaultMarkerAnnotationAccess(),
                12, EditorsPlugin.getDefault().getSharedTextColors());
        return new FlexSearchSourceViewer(createEditorPane(parent), new VerticalRuler(12),
                ruler, false, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    }

    private Composite createEditorPane(Composite parent) {
        // The pane grabs spare space in both directions, so the editor fills everything above the
        // bottom bar; FillLayout stretches the viewer across the pane.
        Composite editorPane = new Composite(parent, SWT.BORDER);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        editorPane.setLayoutData(gridData);

        FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
        editorPane.setLayout(fillLayout);

        return editorPane;
    }

    private VerifyKeyListener createVerifyKeyListenerForSourceView() {
        return this::executeKeyListener;
    }

    /**
     * Builds a key stroke from the modifier mask and the upper-cased key code and looks for a
     * binding that matches exactly. For example, if Ctrl+Space is bound to content assist,
     * proposals open inside one compound change, so an accepted proposal undoes in a single step.
     * Setting doit to false stops the key from also typing into the editor. Undo and redo leave
     * doit unchanged.
     */
    private void executeKeyListener(KeyEvent event) {
        IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        KeyStroke keyStroke = KeyStroke.getInstance(event.stateMask, Character.toUpperCase(event.keyCode));
        Binding binding = bindingService.getPerfectMatch(KeySequence.getInstance(keyStroke));

        if (binding != null) {
            String bindingId = binding.getParameterizedCommand().getId();
            if ("org.eclipse.ui.edit.text.contentAssist.proposals".equals(bindingId)) {
                sourceViewer.getUndoManager().beginCompoundChange();
                sourceViewer.getAssistant().showPossibleCompletions();
                sourceViewer.getUndoManager().endCompoundChange();
                event.doit = false;
            } else if ("org.eclipse.ui.edit.undo".equals(bindingId)) {
                sourceViewer.getUndoManager().undo();
            } else if ("org.eclipse.ui.edit.redo".equals(bindingId)) {
                sourceViewer.getUndoManager().redo();
            } else if (event.stateMask == SWT.CTRL && event.keyCode == SWT.CR) {
                runQuery();
                event.doit = false;
            }
        }
    }

    private Listener createExecuteListener() {
        return event -> runQuery();
    }

    private void runQuery() {
        String query = sourceViewer.getDocument().get();

        // A query of only whitespace counts as blank and triggers the warning.
        if (StringUtils.isNotBlank(query)) {
            executeFlexibleSearchQuery(query, true);
        } else {
            openWarningDialog("Nothing to search, please provide your search query.");
        }
    }

    @Override
    public void setFocus() {
        sourceViewer.getControl().setFocus();
    }

}
