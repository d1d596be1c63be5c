/*
 * Action bar contributor that adds content-assist commands to the Impex editor's Edit menu and
 * forwards them to the active text editor. The constructor builds a RetargetAction and two
 * RetargetTextEditorAction instances, each tied to a standard content-assist command id. init
 * registers the retarget actions as page part listeners and installs a global handler.
 * setActiveEditor points the forwarding actions at the current editor's own actions. dispose
 * undoes the registration and detaches the editor.
 */
package com.epam.yplugin.impex.editor.contentassist;

import com.epam.yplugin.impex.editor.actions.ImpexEditorActionConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;

public class BasicImpexEditorActionContributor extends BasicTextEditorActionContributor {
	
	/** The list of part listeners */
	private List<RetargetAction> partListeners = new ArrayList<RetargetAction>();
	
	protected RetargetAction retargetContentAssist = new RetargetAction(
			ImpexEditorActionConstants.CONTENT_ASSIST, ImpexEditorMessages.ContentAssistProposal_label);

	protected RetargetTextEditorAction contentAssist;
	
	protected RetargetTextEditorAction contextInformation;
	
	public BasicImpexEditorActionContributor() {
		// The standard proposals command id lets the content-assist key binding reach this
		// retarget action.
		retargetContentAssist.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals"); 
		markAsPartListener(retargetContentAssist);
		
		// The prefix selects the bundle keys, such as the label and tooltip, for this action.
		contentAssist = new RetargetTextEditorAction(ImpexEditorMessages.getBundleForConstructedKeys(), "ContentAssistProposal."); 
		contentAssist.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals"); 

		contextInformation = new RetargetTextEditorAction(ImpexEditorMessages.getBundleForConstructedKeys(), "ContentAssistContextInformation."); 
		contextInformation.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.contextInformation"); 
	}
	
	/*
	 * @see org.eclipse.ui.part.EditorActionBarContributor#init(org.eclipse.ui.IActionBars, org.eclipse.ui.IWorkbenchPage)
	 */
	@Override
	public void init(IActionBars bars, IWorkbenchPage page) {
		// Only actions marked before init are registered, so markAsPartListener must run first, as
		// the constructor does.
		for (Iterator<RetargetAction> it= partListeners.iterator(); it.hasNext();)
			page.addPartListener(it.next());

		super.init(bars, page);
		bars.setGlobalActionHandler(ImpexEditorActionConstants.CONTENT_ASSIST, contentAssist);
	}

	/*
	 * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToMenu(org.eclipse.jface.action.IMenuManager)
	 */
	@Override
	public void contributeToMenu(IMenuManager menu) {
		super.contributeToMenu(menu);
		// If the menu bar has no Edit menu, nothing is added.
		IMenuManager editMenu = menu.findMenuUsingPath(IWorkbenchActionConstants.M_EDIT);
		if (editMenu != null) {
			editMenu.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, retargetContentAssist);
			editMenu.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, contextInformation);
		}
	}

	/*
	 * @see org.eclipse.ui.part.EditorActionBarContributor#setActiveEditor(org.eclipse.ui.IEditorPart)
	 */
	@Override
	public void setActiveEditor(IEditorPart part) {
		
		super.setActiveEditor(part);
		
		ITextEditor textEditor= null;
		// Any part that is not an ITextEditor leaves textEditor null, so getAction finds no action
		// and both forwarding actions are cleared instead of staying bound to a previous editor.
		if (part instanceof ITextEditor)
			textEditor= (ITextEditor) part;
		
		contentAssist.setAction(getAction(textEditor, "ContentAssistProposal")); //$NON-NLS-1$
		contextInformation.setAction(getAction(textEditor, "ContentAssistContextInformation")); //$NON-NLS-1$
	}

	/*
	 * @see org.eclipse.ui.part.EditorActionBarContributor#dispose()
	 */
	@Override
	public void dispose() {
		// Nulling the field after disposal makes a second dispose skip this step.
		if (retargetContentAssist != null){
			retargetContentAssist.dispose();
			retargetContentAssist = null;
		}
		for (Iterator<RetargetAction> it= partListeners.iterator(); it.hasNext();) {
			getPage().removePartListener(it.next());			
		}
		partListeners.clear();
		// Passing null detaches both forwarding actions from the last editor.
		setActiveEditor(null);
		super.dispose();
	}

	/**
	 * Remembers the action so that it can be disposed and the retarget
	 * action be removed as a part listener on <code>dispose</code>.
	 * 
	 * @param action
	 *            the action to remember.
	 */
	protected final void markAsPartListener(RetargetAction action) {
		partListeners.add(action);
	}
	

}
