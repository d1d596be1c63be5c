/*
 * Highlighting rule that reads characters from the scanner one at a time and returns its token as
 * soon as the text read so far fully matches a case-insensitive regular expression. When no prefix
 * matches before a line break or end of input, it unreads every character it read and returns
 * undefined.
 */
package com.epam.yplugin.flexsearch.editor.syntax.rules;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class RegexRule implements IRule {

    private IToken token;
    private Pattern pattern;

    public RegexRule(final IToken token,final String regex) {
        this.token = token;
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    @Override
    public IToken evaluate(final ICharacterScanner scanner) {
        String stream = "";
        int character = scanner.read();
        // Counts every read, including the final EOF read, because the scanner advances on that
        // read too and each read must be undone.
        int count =1;
        while (character != ICharacterScanner.EOF) {
            stream += (char) character;
            Matcher matcher = pattern.matcher(stream);
          // matches() needs the whole prefix to match, so the shortest matching prefix ends the
          // token.
          if(matcher.matches()){
              return token;
          }
            // Stops at a line break, so a token never spans lines.
            if ('\n' == character || '\r' == character) {
                break;
            }
            character = scanner.read();
            count++;
        }

        // Unreading everything lets the next rule start at the same position.
        for (int i = 0; i < count; i++){
            scanner.unread();
        }
        return Token.UNDEFINED;
    }

}
