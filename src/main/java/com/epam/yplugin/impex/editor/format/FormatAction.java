/*
 * Editor action that reformats a whole document: run reads the text of the active text editor,
 * splits it into statements, aligns each statement's columns on its own and replaces the document
 * content with the result. setActiveEditor must have stored a text editor before run, since run
 * reaches the document through it. Any exception raised while formatting is printed instead of
 * being passed on.
 */
package com.epam.yplugin.impex.editor.format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class FormatAction implements IEditorActionDelegate {
    private static final String NEWLINE = "\n";
    /**
     * A line whose first non-blank text starts with INSERT, UPDATE or REMOVE begins a new
     * statement; the match is case-sensitive and also covers longer words such as INSERT_UPDATE.
     */
    private static final String COMMAND_PATTERN = "^\\s*(INSERT|UPDATE|REMOVE).*$";

    private ITextEditor editor;

    @Override
    public void run(IAction action) {
        try {
            IDocument document = getDocument();
            String text = document.get();
            text = convert(text);
            document.set(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String convert(String text) throws IOException {
        List statements = splitStatements(text);

        // All statements write into one builder in input order, while column widths stay separate
        // per statement.
        StringBuilder builder = new StringBuilder();

        for (Iterator iter = statements.iterator(); iter.hasNext(); ) {
            ColumnAligner statement = (ColumnAligner) iter.next();
            statement.align(builder);
        }
        return builder.toString();
    }

    private List splitStatements(String text) throws IOException {
        ArrayList statements = new ArrayList();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        StringBuilder currentStatement = new StringBuilder();
        String line;
        // readLine drops \n, \r and \r\n terminators and each line is re-added with \n, so the
        // output always uses \n and ends with a newline.
        while ((line = reader.readLine()) != null) {

            if (line.matches(COMMAND_PATTERN)) {
                // Lines before the first command form a statement of their own; the check avoids
                // adding an empty one when the text starts with a command.
                if (hasContent(currentStatement)) {
                    addStatement(statements, currentStatement);
                }
                currentStatement = new StringBuilder();
            }
            currentStatement.append(line).append(NEWLINE);
        }

        if (hasContent(currentStatement)) {
            addStatement(statements, currentStatement);
        }

        return statements;
    }

    private void addStatement(List statements, StringBuilder statement) {
        statements.add(new ColumnAligner(statement.toString()));
    }

    private boolean hasContent(StringBuilder statement) {
        if (statement.length() != 0) {
            return true;
        }
        return false;
    }

    private IDocument getDocument() {
        return editor.getDocumentProvider().getDocument(editor.getEditorInput());
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Will not be processed
    }

    @Override
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        if (targetEditor instanceof ITextEditor) {
            editor = (ITextEditor) targetEditor;
        }
    }

}
