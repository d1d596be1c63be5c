package com.epam.yplugin.impex.editor.adapters;

import com.epam.yplugin.impex.editor.contentassist.ImpexFileEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * Provides both real content of editor tab <b>Outline</b> as well as interaction with
 * controls on the left. Refreshed upon each document save.
 * 
 *
 */
public class ImpexEditorOutlineAdapter extends ContentOutlinePage {
	
	/**
	 * Used to parse document content to find out which areas of text corresponds to
	 * most top-left level of elements in the outline. 
	 */
	private static final String SPLIT_REGEXP = "(INSERT_UPDATE|INSERT|UPDATE|REMOVE)[^;]*;"; //$NON-NLS-1$

	/**
	 * Needed to retrieve text of editor and to highlight range upon selection in the outline.
	 */
	private ImpexFileEditor impexFileEditor;

	public ImpexEditorOutlineAdapter(ImpexFileEditor impexFileEditor) {
		this.impexFileEditor = impexFileEditor;
	}
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		TreeViewer viewer = getTreeViewer();
		viewer.setContentProvider(new ImpexOutlineContentProvider());
		viewer.setLabelProvider(new ImpexOutlineLabalProvider());
		viewer.addSelectionChangedListener(new ImpexSelectionChangeListener());
		// Input is set only after the content and label providers are installed, so the first tree
		// is built by them.
		refresh();
	}
	
	/**
	 * Reparses readed impex text upon every file save.
	 */
	public void refresh() {
		// The viewer is null until createControl has run, and the editor may call this on save
		// before then.
		if (getTreeViewer() != null) {
			getTreeViewer().setInput(impexFileEditor.getDocumentProvider());
		}		
	}

	/**
	 * Turns the document provider set as viewer input into one flat record per header match. Text
	 * with no header yields an empty array, so the outline is empty.
	 */
	private Object[] parseElementsFrom(Object documentData) {
		IDocumentProvider documentProvider = (IDocumentProvider) documentData;
		String textOfEditor = documentProvider.getDocument(impexFileEditor.getEditorInput()).get();
		Pattern pattern = Pattern.compile(SPLIT_REGEXP);
		Matcher matcher = pattern.matcher(textOfEditor);
		List<OutlineRecord> records = new ArrayList<OutlineRecord>();
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			// The match always ends with ';', so end-1 drops it from the label only. For
			// "INSERT_UPDATE Product;" at offset 10, the label is "INSERT_UPDATE Product" and the
			// position is (10, 22), which still covers the ';'.
			String dispayName = textOfEditor.substring(start, end-1); 
			Position position = new Position(start, end - start);
			OutlineRecord record = new OutlineRecord(dispayName, position);
			records.add(record);
		}
		return records.toArray(new Object[records.size()]);
	}
	
	/**
	 * Used to return instances of objects to be rendered into elements in the tree.
	 * 
	 *
	 */
	private class ImpexOutlineLabalProvider extends LabelProvider {
		
		/**
		 * To be displayed in the tree, object should have a proper toString() implementation.
		 */
		public String getText(Object outlineRecord) {
			return outlineRecord.toString();
		}
		
	}
	
	/**
	 * When an element is selected in the outline, selection change 
	 * event should be dispatched into highlighting of corresponding region of
	 * editing area.
	 * 
	 *
	 */
	private class ImpexSelectionChangeListener implements ISelectionChangedListener{

		public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
			ISelection selection = selectionChangedEvent.getSelection();
			if (selection instanceof ITreeSelection){
				ITreeSelection treeSelection = (ITreeSelection) selection;
				// The cast holds because the content provider only ever returns OutlineRecord
				// elements. An empty selection gives null.
				OutlineRecord selectedElement = (OutlineRecord)treeSelection.getFirstElement();
				if (selectedElement != null) {
					Position positionOfSelection = selectedElement.getPosition();
					// Passing true also moves the caret to the start of the highlighted header.
					impexFileEditor.setHighlightRange(positionOfSelection.getOffset(), positionOfSelection.getLength(), true);	
				}
			}
		
		}

	}

	/**
	 * Dumb container for keeping reference to parsed position of the first level element and it's
	 * display name.
	 * 
	 *
	 */
	private class OutlineRecord {
		
		private String displayString;
		private Position position;
		
		public OutlineRecord(String displayString, Position position) {
			this.displayString = displayString;
			this.position = position;
		}
		
		public String toString() {
			return this.displayString;
		}
		
		public Position getPosition() {
			return position;
		}
		
	}

	/**
	 * Content provides elements to be rendered in the outline's tree.
	 * 
	 *
	 */
	private class ImpexOutlineContentProvider implements ITreeContentProvider {
		
		/**
		 * The outline is flat: headers have no children or parent.
		 */
		public Object[] getChildren(Object parentElement) {
			return null;
		}

		public Object[] getElements(Object inputElement) {
			return parseElementsFrom(inputElement);
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}
		
	}

}
