/*
 * Formats the query in the active Query editor view: the text widget's whole contents are replaced
 * by the formatted, trimmed text, which is also returned. When the active workbench part is
 * anything else, nothing changes and null is returned.
 */
package com.epam.yplugin.flexsearch.editor.format;

import com.epam.yplugin.flexsearch.view.QueryEditorView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class FormatSqlHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) {
        IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
        if (!(part instanceof QueryEditorView)) {
            return null;
        }
        StyledText styledText = ((QueryEditorView) part).getEditor().getTextWidget();
        String formatted = FlexSearchQueryFormatter.format(styledText.getText()).trim();
        styledText.setText(formatted);
        return formatted;
    }
}
