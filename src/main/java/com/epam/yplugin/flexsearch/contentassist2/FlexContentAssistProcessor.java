/*
 * Picks a proposal provider from the text before the cursor and returns that provider's proposals.
 * The constructor fills two maps: scopes to provider instances, and regex strings to scopes, the
 * latter in insertion order, which sets their priority. On each request the document text up to
 * the offset is searched case-insensitively with each pattern in turn; the first hit decides the
 * scope, and COMMAND is used when none hit. The chosen provider receives the viewer's document,
 * then the offset and selection length, and its list is turned into an array.
 */
package com.epam.yplugin.flexsearch.contentassist2;

import com.epam.yplugin.flexsearch.contentassist3.ProposalProviderBase;
import com.epam.yplugin.flexsearch.editor.contentassist.FlexSearchContentAssistProcessor.ProposalScope;
import com.epam.yplugin.flexsearch.completion.alias.AliasCompletionProvider;
import com.epam.yplugin.flexsearch.completion.alias.ClauseProposals;
import com.epam.yplugin.flexsearch.completion.alias.ComparisonProposals;
import com.epam.yplugin.flexsearch.completion.alias.KeywordProposals;
import com.epam.yplugin.flexsearch.completion.alias.SelectProposals;
import com.epam.yplugin.flexsearch.completion.alias.SortOrderProposals;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Editor content-assist processor for Flex Search. This class dispatches to the various implementations of {@link ProposalProviderBase} that are registered for the different kinds of content (queries, clauses, field
 * names, etc).
 */
public class FlexContentAssistProcessor implements IContentAssistProcessor {
	
    // Maps ProposalScopes to the ProposalProviders that can handle them.
    private final Map                             completers    = new HashMap();
	
    // Patterns are checked in insertion order; the first match decides the kind.
    private final Map                             patternKinds  = new LinkedHashMap();
	
    /**
     * Both maps must be filled before any request; the provider instances are created once and
     * reused for every request.
     */
    public FlexContentAssistProcessor() {
        registerCompleters();
        registerPatterns();
    }
	
    /**
     * Adds some {@link ProposalProviderBase}s to {@link #completers}.
     */
    private void registerCompleters() {
        // Each scope detectKind can return, the default COMMAND included, has a provider here, so
        // a null from findCompleter can only come from a scope with no entry.
        completers.put(ProposalScope.COMMAND, new KeywordProposals());
        completers.put(ProposalScope.TYPE, new AliasCompletionProvider());
        completers.put(ProposalScope.ORDER, new SortOrderProposals());
        completers.put(ProposalScope.ATTRIBUTE, new SelectProposals());
        completers.put(ProposalScope.BASIC_CONDITION, new ClauseProposals());
        completers.put(ProposalScope.CONDITION, new ComparisonProposals());
    }
	
    /**
     * Adds some regex-based rules (patterns) to {@link #patternKinds}.
     */
    private void registerPatterns() {
        // The order of these put calls is the matching priority. Text ending in complete property
        // references after ORDER BY, such as "ORDER BY {p:code}", gives ORDER; a partial one such
        // as "ORDER BY {p:co" fails here and is taken by the ATTRIBUTE rule below.
        patternKinds.put("ORDER\\sBY" + RegexTokens.OPTIONAL_WHITESPACE + ExpressionRegexes.PROPERTY_REF //$NON-NLS-1$
                         + "((ASC|DESC)?" + RegexTokens.OPTIONAL_WHITESPACE + RegexTokens.COMMA //$NON-NLS-1$
                         + ExpressionRegexes.PROPERTY_REF + ")*" + RegexTokens.END_ANCHOR, ProposalScope.ORDER); //$NON-NLS-1$
        // Matches a type name being typed: after FROM, optionally after an opening brace, or after
        // JOIN or LEFT JOIN and whitespace.
        patternKinds.put("FROM\\s*+(\\{\\s*+\\w*+||\\w*+)$|(JOIN|LEFT JOIN)(\\s++\\w*+)$", ProposalScope.TYPE); //$NON-NLS-1$
        // Matches a property being typed, where any of the six clause patterns reaches the end of
        // the text: after SELECT, ORDER BY, WHERE, an operator, COUNT( or GROUP BY.
        patternKinds.put("(" + ClausePatterns.SELECT_PATTERN + "$)|(" + ClausePatterns.ORDER_BY_PATTERN + "$)|(" + ClausePatterns.WHERE_PATTERN + "$)|(" + ClausePatterns.OPERATOR_PATTERN + "$)|(" + ClausePatterns.COUNT_PATTERN + "$)|(" + ClausePatterns.GROUP_BY_PATTERN + "$)",
                       				ProposalScope.ATTRIBUTE);
        // Tried only after the rules above fail; matches a complete property reference after
        // WHERE, WHEN, OR or AND followed by trailing whitespace or a partly typed word, such as
        // "WHERE {p:code} ".
        patternKinds.put("(WHERE|WHEN|OR|AND)(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+|\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\w++)$", ProposalScope.CONDITION); //$NON-NLS-1$
        // Last rule: matches a finished comparison against a property or quoted string, an IS NULL
        // or IS NOT NULL test, or text ending in the closing brace and parenthesis sequence.
        patternKinds.put(
                //Basic condition
                "((WHERE|WHEN|OR|AND)((\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+(NOT LIKE|LIKE|IN|NOT IN|=|!=|<>|<|<=|>|>=)(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+|\\s*+"
                + RegexTokens.QUOTED_STRING + "\\s*+" //Whitespace around string literal is optional
                + ")" //End group
                + RegexTokens.END_ANCHOR //Anchor at end
                + ")|(" //Other kind of reference
                + ExpressionRegexes.PROPERTY_REF + "(IS NULL|IS NOT NULL)" + RegexTokens.OPTIONAL_WHITESPACE
                + RegexTokens.END_ANCHOR + ")" + RegexTokens.ALTERNATION + "(" + RegexTokens.TRAILING_BRACES
                + RegexTokens.END_ANCHOR + ")))" + RegexTokens.ALTERNATION + "(" + ClausePatterns.END_PATTERN //Just the closing braces
                + RegexTokens.END_ANCHOR + ")"
                , ProposalScope.BASIC_CONDITION); //$NON-NLS-1$
    }
    
    @Override
    public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {

        // The casts require the viewer to be a TextViewer with a TextSelection; any other viewer
        // throws ClassCastException.
        final int selLength = ((TextSelection) ((TextViewer) viewer).getSelection()).getLength();

        // When the scope has no registered provider an empty array is returned, never null.
        final ProposalProviderBase proposalProvider = findCompleter(viewer.getDocument(), offset);
        if (proposalProvider != null) {
            // The shared provider instance is given the current document before each
            // computeProposals call.
            proposalProvider.setDocument(viewer.getDocument());
            return toProposalArray(proposalProvider.computeProposals(offset, selLength));
        }
        return new ICompletionProposal[0];
    }

    private ProposalProviderBase findCompleter(final IDocument document, final int offset) {
        final ProposalScope kind = detectKind(document, offset);
        return (ProposalProviderBase) completers.get(kind);
    }

    /**
     * Determines what kind of content is being edited, based on a regex pattern.
     */
    private ProposalScope detectKind(final IDocument document, final int offset) {
        // LinkedHashMap iteration follows registration order, so the first registered pattern that
        // matches wins.
        final Iterator iter = patternKinds.entrySet().iterator();

        while (iter.hasNext()) {
            final Map.Entry entry = (Map.Entry) iter.next();
            if (matchesPattern(document, offset, (String) entry.getKey())) {
                return (ProposalScope) entry.getValue();
            }
        }
        // Text matching no pattern falls back to command keyword proposals.
        return defaultKind();
    }

    private ProposalScope defaultKind() {
        return ProposalScope.COMMAND;
    }

    /**
     * Each pattern is compiled anew on every check. The registered patterns anchor their
     * alternatives with $, so although find searches the whole prefix, a hit must end at the
     * cursor. An offset past the document length makes substring throw.
     */
    private boolean matchesPattern(final IDocument document, final int offset, final String pattern) {
        // Need to pattern.find(), not pattern.matches(), as the pattern is just matched to the part of the string
        // up until the cursor.
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(document.get().substring(0, offset)).find();
    }
	
    /**
     * Every element of the provider's list must be an ICompletionProposal, otherwise toArray
     * throws ArrayStoreException.
     */
    private ICompletionProposal[] toProposalArray(final List completions) {
        return (ICompletionProposal[]) completions.toArray(new ICompletionProposal[completions.size()]);
    }
	
    @Override
    public IContextInformation[] computeContextInformation(final ITextViewer viewer, final int offset) {
        return null;
    }
	
    /**
     * Returns no trigger characters, so the auto-activation enabled in the viewer configuration
     * has no characters to react to.
     */
    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }
	
    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }
	
    @Override
    public String getErrorMessage() {
        return null;
    }
	
    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

}
