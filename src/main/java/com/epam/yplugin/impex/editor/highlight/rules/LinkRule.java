/*
 * Highlighting rule that reads up to the next link delimiter and returns the link token with
 * scanner state "LINK" when the text is '&' followed only by ASCII letters. On a match the
 * stopping delimiter is unread so the token covers only the name; otherwise every read is undone.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import com.epam.yplugin.impex.editor.highlight.ImpexScanner;

public class LinkRule implements IRule {

    private IToken linkToken;
    private final Pattern linkPattern = Pattern.compile("^&[a-zA-Z]+");
    private StringBuffer buffer = new StringBuffer();
    private final static Set delimiters = new LinkDelimiterSet();


    public LinkRule(IToken linkToken) {
        this.linkToken = linkToken;

    }


    public IToken evaluate(ICharacterScanner scanner) {
        return match((ImpexScanner) scanner);
    }


    private IToken match(ImpexScanner scanner) {
        int c = scanner.read();

        // Starting on a delimiter or EOF, nothing is buffered and the single read is undone below.
        if (c != ICharacterScanner.EOF && !delimiters.contains((char) c)) {

            readToken(scanner, c);
            String link = trimLink(buffer.toString());

            // matches needs the whole text to fit, so &catRef qualifies but &cat1 and &cat-x do
            // not.
            if (linkPattern.matcher(link).matches()) {
                scanner.setState("LINK");
                scanner.unread();
                return linkToken;
            } else {
                // Rewinding the buffer plus the unread below also returns the delimiter read after
                // it.
                rewind(scanner);
            }

        }

        scanner.unread();
        return Token.UNDEFINED;
    }

    private void readToken(ImpexScanner scanner, int c) {
        buffer.setLength(0);

        do {
            buffer.append((char) c);
            c = scanner.read();
        } while (c != ICharacterScanner.EOF && !delimiters.contains((char) c));
    }

    private String trimLink(String toTrim) {
        String result = toTrim;

        if (toTrim.contains("&") && toTrim.contains("[")) {
            result = toTrim.substring(toTrim.indexOf('&'), toTrim.indexOf('['));
        }

        return result;
    }


    private void rewind(ICharacterScanner scanner) {
        for (int i = buffer.length() - 1; i >= 0; i--) {
            scanner.unread();
        }
    }

}
