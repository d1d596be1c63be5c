/*
 * Text editor for Impex files that builds an ImpexFileViewer with folding and supplies outline,
 * folding-provider and encoding adapters. Setup runs through base-class hooks: initializeEditor
 * creates the color manager, setPreferenceStore installs the viewer configuration,
 * createSourceViewer installs projection support and the folding provider, and createActions
 * installs encoding support. getAdapter hands out these objects. Each save refreshes the last
 * outline page handed out, and dispose releases everything.
 */
package com.epam.yplugin.impex.editor.contentassist;

import com.epam.yplugin.impex.editor.adapters.ImpexEditorOutlineAdapter;
import com.epam.yplugin.impex.editor.folding.DefaultImpexFoldingStructureProvider;
import com.epam.yplugin.impex.editor.folding.IImpexFoldingStructureProvider;
import com.epam.yplugin.impex.editor.syntax.text.ColorManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.DefaultEncodingSupport;
import org.eclipse.ui.editors.text.IEncodingSupport;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Editor for impex content files. 
 * 
 */
@SuppressWarnings("restriction")
public class ImpexFileEditor extends AbstractDecoratedTextEditor {

	/**
	 * Created in initializeEditor and disposed in dispose with no null check, so initializeEditor
	 * must have run before dispose.
	 */
	private ColorManager colorManager;
	/**
	 * Holds the outline page most recently created by getAdapter; doSave refreshes only that page.
	 */
	private ImpexEditorOutlineAdapter impexOutlinePage;
	private ProjectionSupport projectionSupport;
	private IImpexFoldingStructureProvider projectionModelUpdater;
	private DefaultEncodingSupport encodingSupport;

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
	}
	
	@Override
	public <T> T getAdapter(Class<T> required) {
		// Every request builds a new outline page and replaces the stored reference.
		if (IContentOutlinePage.class.equals(required)) {
			impexOutlinePage = new ImpexEditorOutlineAdapter(this);
			return ((T)impexOutlinePage);
		}
		
		// Null until createSourceViewer has installed the folding provider.
		if (IImpexFoldingStructureProvider.class.equals(required)) {
			return (T) projectionModelUpdater;
		}
		
		if (IEncodingSupport.class.equals(required))
			return (T) encodingSupport;
		
		// Lets projection support answer for its own adapter types before the request falls back
		// to the base editor.
		if (projectionSupport != null) {
			T adapter= projectionSupport.getAdapter(getSourceViewer(), required);
			if (adapter != null)
				return adapter;
		}
		return super.getAdapter(required);
	}
	
	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		super.doSave(progressMonitor);
		// Refreshing after the save reparses the text, so the outline entries match the saved
		// content.
		if (impexOutlinePage != null) impexOutlinePage.refresh();
	}
	
	public void dispose() {
		colorManager.dispose();
		
		// Each helper is released only if it is present and is then nulled, so a repeated dispose
		// skips it.
		if (projectionModelUpdater != null) {
			projectionModelUpdater.uninstall();
			projectionModelUpdater= null;
		}
		
		if (projectionSupport != null) {
			projectionSupport.dispose();
			projectionSupport= null;
		}
		
		if (encodingSupport != null) {
			encodingSupport.dispose();
			encodingSupport= null;
		}
		
		super.dispose();
	}

	public ColorManager getColorManager() {
		return colorManager;
	}
	
	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		colorManager = new ColorManager();
	}
	
	@Override
	protected void setPreferenceStore(IPreferenceStore store) {
		super.setPreferenceStore(store);
		// A fresh configuration is built from the new store. A viewer that already exists as an
		// ImpexFileViewer also receives that store. Before the viewer is created, the instanceof
		// check fails and only the configuration changes.
		setSourceViewerConfiguration(createImpexFileViewerConfiguration(store));
		if (getSourceViewer() instanceof ImpexFileViewer)
			((ImpexFileViewer)getSourceViewer()).setPreferenceStore(store);
	}
	
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler verticalRuler, int styles) {
		getAnnotationAccess(); // forces creation of the annotation access
		
		ISourceViewer sourceViewer= createImpexFileViewer(parent, verticalRuler, styles);
		// The cast holds because createImpexFileViewer returns an ImpexFileViewer, which is a
		// ProjectionViewer subclass.
		projectionSupport= new ProjectionSupport((ProjectionViewer)sourceViewer, getAnnotationAccess(), getSharedColors());
		projectionSupport.install();

		// The folding provider is installed after projection support, on the same viewer, and is
		// later served through getAdapter.
		projectionModelUpdater= new DefaultImpexFoldingStructureProvider();
		projectionModelUpdater.install(this, (ProjectionViewer)sourceViewer);

		getSourceViewerDecorationSupport(sourceViewer);
		
		return sourceViewer;
	}

	protected void createActions() {
		// Installing encoding support first means encodingSupport is already set when the base
		// actions are created.
		installEncodingSupport();
		super.createActions();
	}
	
	protected void installEncodingSupport() {
		encodingSupport= new DefaultEncodingSupport();
		encodingSupport.initialize(this);
	}
	
	protected void updatePropertyDependentActions() {
		super.updatePropertyDependentActions();
		// reset runs only once createActions has installed encoding support.
		if (encodingSupport != null)
			encodingSupport.reset();
	}

	/*
	 * @see org.eclipse.ui.texteditor.StatusTextEditor#getStatusHeader(org.eclipse.core.runtime.IStatus)
	 */
	protected String getStatusHeader(IStatus status) {
		// The encoding support's status text wins when it has one; otherwise the base editor's
		// text is used.
		if (encodingSupport != null) {
			String message= encodingSupport.getStatusHeader(status);
			if (message != null)
				return message;
		}
		return super.getStatusHeader(status);
	}

	/*
	 * @see org.eclipse.ui.texteditor.StatusTextEditor#getStatusBanner(org.eclipse.core.runtime.IStatus)
	 */
	protected String getStatusBanner(IStatus status) {
		// Same precedence as for the status header.
		if (encodingSupport != null) {
			String message= encodingSupport.getStatusBanner(status);
			if (message != null)
				return message;
		}
		return super.getStatusBanner(status);
	}

	/*
	 * @see org.eclipse.ui.texteditor.StatusTextEditor#getStatusMessage(org.eclipse.core.runtime.IStatus)
	 */
	protected String getStatusMessage(IStatus status) {
		// Same precedence for the status message.
		if (encodingSupport != null) {
			String message= encodingSupport.getStatusMessage(status);
			if (message != null)
				return message;
		}
		return super.getStatusMessage(status);
	}
	
	private ISourceViewer createImpexFileViewer(Composite parent, IVerticalRuler verticalRuler, int styles) {
		// The viewer takes the editor's overview ruler, that ruler's visibility and the current
		// preference store.
		return new ImpexFileViewer(parent, verticalRuler, 
				getOverviewRuler(), isOverviewRulerVisible(), styles, getPreferenceStore());
	}

	private ImpexFileViewerConfiguration createImpexFileViewerConfiguration(IPreferenceStore store) {
		// The editor reference lets the configuration pass the editor on to the completion
		// processor.
		return new ImpexFileViewerConfiguration(store, this);
	}
	
}
