/*
 * Word rule that marks a registered word as a header only right after a command: the state must be
 * "COMMAND" and a header delimiter must follow the word, and then the scanner gets state "HEADER"
 * and the word as its header. In "data" state it does nothing, and words starting with '#' or '$'
 * are left to other rules.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import java.util.Objects;
import java.util.Set;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

import com.epam.yplugin.impex.editor.highlight.ImpexScanner;

public class HeaderWordRule extends WordRule {
    private StringBuffer buffer = new StringBuffer();

    private final static Set delimiters = new HeaderDelimiterSet();


    public HeaderWordRule(IWordDetector detector) {
        super(detector);
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        return match((ImpexScanner) scanner);
    }

    public IToken match(ImpexScanner scanner) {

        if (scanner.getState().equals("data")) {
            return Token.UNDEFINED;
        }

        int c = scanner.read();
        // After the read the column is one past the word start, so column - 1 is compared with the
        // required column.
        if ((char) c != '#' && (char) c != '$' && c != ICharacterScanner.EOF && fDetector.isWordStart((char) c) && (fColumn == WordRule.UNDEFINED || (fColumn == scanner.getColumn() - 1))) {

            bufferWord(scanner, c);

            String word = buffer.toString();

            return resolveHeader(scanner, word, fWords.get(word));
        }

        scanner.unread();
        return Token.UNDEFINED;
    }


    private void bufferWord(ImpexScanner scanner, int c) {
        buffer.setLength(0);
        do {
            buffer.append((char) c);
            c = scanner.read();
        } while (c != ICharacterScanner.EOF && fDetector.isWordPart((char) c));
        scanner.unread();
    }


    private IToken resolveHeader(ImpexScanner scanner, String word, IToken token) {
        if (token != null) {

            int c = scanner.read();

            // The delimiter is only peeked at and unread, so the token ends at the word; e.g.
            // Product followed by ';' qualifies, followed by '.' does not.
            if (delimiters.contains((char) c) && scanner.getState().equals("COMMAND") && Objects.nonNull(fWords.get(word))) {
                scanner.unread();
                scanner.setState("HEADER");
                scanner.setHeader(word);
                return token;
            }
            scanner.unread();
        }

        // With an undefined default token the whole word is unread so other rules see it;
        // otherwise it is consumed as the default token.
        if (fDefaultToken.isUndefined()) {
            for (int i = buffer.length() - 1; i >= 0; i--) {
                scanner.unread();
            }
        }

        return fDefaultToken;
    }


}
