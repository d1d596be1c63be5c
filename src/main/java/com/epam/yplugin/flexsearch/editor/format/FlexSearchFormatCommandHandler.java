/*
 * Formats the query in the active Flexible Search editor view in place: the whole widget text goes
 * through FlexSearchQueryFormatter and replaces the old text, and the formatted text is returned.
 */
package com.epam.yplugin.flexsearch.editor.format;

import com.epam.yplugin.flexsearch.view.FlexSearchEditorView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class FlexSearchFormatCommandHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();

        if (!(part instanceof FlexSearchEditorView)) {
            return null;
        }

        final StyledText textWidget = ((FlexSearchEditorView) part).getSourceViewer().getTextWidget();
        // The trim drops the line break that structurize puts before the leading SELECT and the
        // break refine adds after the last line.
        final String query = FlexSearchQueryFormatter.format(textWidget.getText()).trim();
        textWidget.setText(query);
        return query;
    }

}
