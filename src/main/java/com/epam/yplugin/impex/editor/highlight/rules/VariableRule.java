/*
 * Highlighting rule that reads up to the next variable delimiter and, when the text is '$'
 * followed by ASCII letters, digits, '_' or '-', returns the variable token and sets state
 * "variable"; otherwise every read is undone.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import com.epam.yplugin.impex.editor.highlight.ImpexScanner;

public class VariableRule implements IRule {

    private IToken variableToken;
    private final Pattern variablePattern = Pattern.compile("^\\$[a-zA-Z0-9_-]+");
    private StringBuffer buffer = new StringBuffer();
    private final static Set delimiters = new VariableDelimiterSet();

    public VariableRule(IToken variableToken) {
        this.variableToken = variableToken;
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        return match((ImpexScanner) scanner);
    }

    public IToken match(ImpexScanner scanner) {

        int c = scanner.read();
        if (c != ICharacterScanner.EOF && !delimiters.contains((char) c)) {

            buffer.setLength(0);

            do {
                buffer.append((char) c);
                c = scanner.read();

            } while (c != ICharacterScanner.EOF && !delimiters.contains((char) c));

            if (variablePattern.matcher(buffer.toString()).matches()) {
                scanner.setState("variable");
                // The delimiter that ended the name goes back to the scanner; e.g. $catalog.id
                // yields $catalog with '.' left unread.
                scanner.unread();
                return variableToken;
            } else {
                // Rewinding the buffer and the unread below put the scanner back where the rule
                // started.
                rewind(scanner);
            }

        }

        scanner.unread();
        return Token.UNDEFINED;
    }


    private void rewind(ICharacterScanner scanner) {
        for (int i = buffer.length() - 1; i >= 0; i--) {
            scanner.unread();
        }
    }

}
