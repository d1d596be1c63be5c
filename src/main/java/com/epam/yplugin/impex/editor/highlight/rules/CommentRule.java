/*
 * Highlighting rule that marks the rest of a line as a comment when it starts with '#', setting
 * the scanner state to "comment"; otherwise it undoes every read.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import com.epam.yplugin.impex.editor.highlight.ImpexScanner;

public class CommentRule implements IRule {


    private IToken commentToken;
    private final Pattern commentPattern = Pattern.compile("#.*");
    private StringBuffer buffer = new StringBuffer();


    public CommentRule(IToken commentToken) {
        this.commentToken = commentToken;
    }


    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        return match((ImpexScanner) scanner);
    }

    public IToken match(ImpexScanner scanner) {

        // The line break or EOF that ends the loop is read as well and stays in the token on a
        // match.
        int c = scanner.read();
        if (c != ICharacterScanner.EOF) {

            buffer.setLength(0);

            do {
                buffer.append((char) c);
                c = scanner.read();
            } while (c != ICharacterScanner.EOF && c != '\n' && c != '\r');

            if (commentPattern.matcher(buffer.toString()).matches()) {
                scanner.setState("comment");
                return commentToken;
            } else {
                rewind(scanner);
            }

        }

        // Undoes the one read beyond the buffer: the first EOF, or the line break after a rewound
        // buffer.
        scanner.unread();
        return Token.UNDEFINED;
    }


    private void rewind(ICharacterScanner scanner) {
        for (int i = buffer.length() - 1; i >= 0; i--) {
            scanner.unread();
        }
    }

}
