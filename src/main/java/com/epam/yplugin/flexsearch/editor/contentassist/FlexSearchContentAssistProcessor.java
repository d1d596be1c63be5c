/*
 * Chooses completions for the query editor by looking only at the text from the start of the
 * document up to the cursor. Each regex in SCOPE_PATTERN_MAP is tried case-insensitively in turn.
 * The first one that finds a match picks a ProposalScope, and when none matches the scope is
 * COMMAND. The scope selects one of six strategy objects, created once per processor and reused,
 * which gets the current document and is asked for proposals at the offset and selection length.
 */
package com.epam.yplugin.flexsearch.editor.contentassist;

import com.epam.yplugin.flexsearch.editor.contentassist.strategy.ProposalStrategy;
import com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl.AttributeScopeProposalStartegy;
import com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl.BasicConditionScopeProposalStrategy;
import com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl.ConditionScopeProposalStrategy;
import com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl.KeywordScopeProposalStartegy;
import com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl.OrderScopeProposalStrategy;
import com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl.TypeScopeProposalStartegy;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class FlexSearchContentAssistProcessor implements
        IContentAssistProcessor {

    public enum ProposalScope {
        TYPE, ATTRIBUTE, COMMAND, ORDER, CONDITION, BASIC_CONDITION
    }

    private final Map<ProposalScope, ProposalStrategy> PROPOSAL_STRATEGY_MAP = new HashMap<ProposalScope, ProposalStrategy>();
    /**
     * This must be a LinkedHashMap: with a HashMap the iteration order would be arbitrary, and so
     * would the winning scope when several patterns match.
     */
    private final Map<String, ProposalScope> SCOPE_PATTERN_MAP = new LinkedHashMap<String, ProposalScope>();

    public FlexSearchContentAssistProcessor() {
        initProposalStrategyMap();
        initScopePatternMap();
    }

    private void initProposalStrategyMap() {
        PROPOSAL_STRATEGY_MAP.put(ProposalScope.COMMAND, new KeywordScopeProposalStartegy());
        PROPOSAL_STRATEGY_MAP.put(ProposalScope.TYPE, new TypeScopeProposalStartegy());
        PROPOSAL_STRATEGY_MAP.put(ProposalScope.ORDER, new OrderScopeProposalStrategy());
        PROPOSAL_STRATEGY_MAP.put(ProposalScope.ATTRIBUTE,
                new AttributeScopeProposalStartegy());
        PROPOSAL_STRATEGY_MAP.put(ProposalScope.BASIC_CONDITION, new BasicConditionScopeProposalStrategy());
        PROPOSAL_STRATEGY_MAP.put(ProposalScope.CONDITION, new ConditionScopeProposalStrategy());
    }

    // Patterns are checked in insertion order; the first match decides the scope
    private void initScopePatternMap() {
        // Matches when the text ends after an ORDER BY list of complete brace references such as
        // {p.code} or {p:code}, for example "ORDER BY {p.code} ". A trailing comma, as in "ORDER
        // BY {p.code}, ", breaks the match, and later patterns take over.
        SCOPE_PATTERN_MAP.put(
                "ORDER\\sBY\\s*+\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+((ASC|DESC)?\\s*+,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)*$",
                ProposalScope.ORDER);

        // Matches right after FROM, after FROM with an open brace and a partial word, or after
        // JOIN or LEFT JOIN with whitespace and a partial word, for example "SELECT {p.pk} FROM
        // {Prod". A closed brace after FROM ends the match.
        SCOPE_PATTERN_MAP.put("FROM\\s*+(\\{\\s*+\\w*+||\\w*+)$|(JOIN|LEFT JOIN)(\\s++\\w*+)$",
                ProposalScope.TYPE);

        // Matches where an attribute reference is expected, optionally after a partly typed one
        // like "{p." or "{p.co". These places are after SELECT or DISTINCT and any comma-separated
        // list, after an ORDER BY or GROUP BY list ending in a comma, right after WHERE or WHEN,
        // after a comparison operator, AND, OR or ON preceded by a non-word character, and inside
        // COUNT(. For example, "WHERE {p.code} = {" gives ATTRIBUTE.
        SCOPE_PATTERN_MAP
        .put("((SELECT|DISTINCT)(((\\s*+\\(\\s*+CASE(\\s*+[\\s\\S]*?\\s*+)END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)|(\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)|(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+))((,\\s*+\\(\\s*+CASE(\\s*+[\\s\\S]*?\\s*+)END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)|(,\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)|(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+))*,\\s*+)?(\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?)?$)|(ORDER\\sBY(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+(ASC|DESC)?\\s*(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+(ASC|DESC)?\\s*)*,\\s*+)?(\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?)?$)|((WHERE|WHEN)\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?$)|((\\W(=|>|<|>=|<=|!=|<>|LIKE|NOT LIKE|AND|OR|ON))\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?$)|(\\WCOUNT\\s*+\\(\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?$)|((GROUP BY)(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)*,\\s*+)?(\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?)?$)",
                ProposalScope.ATTRIBUTE);


        // Matches after a complete brace reference that follows WHERE, WHEN, OR or AND, either
        // alone or followed by a partly typed word, for example "WHERE {p.code} " or "WHERE
        // {p.code} LI".
        SCOPE_PATTERN_MAP.put(
                "(WHERE|WHEN|OR|AND)(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+|\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\w++)$",
                ProposalScope.CONDITION);
        // Matches when a condition is complete. That is a reference compared with another
        // reference or a quoted literal, as in "WHERE {p.code} = 'x'", a reference followed by IS
        // NULL or IS NOT NULL, or text ending in two closing braces and a parenthesis.
        SCOPE_PATTERN_MAP
        .put("((WHERE|WHEN|OR|AND)((\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+(NOT LIKE|LIKE|IN|NOT IN|=|!=|<>|<|<=|>|>=)(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+|\\s*+('[^']*'|\"[^\"]*\")\\s*+)$)|(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+(IS NULL|IS NOT NULL)\\s*+$)|(.*\\}\\s*+\\}\\s*+\\)\\s*+$)))|(\\}\\s*+\\}\\s*+\\)\\s*+$)",
                ProposalScope.BASIC_CONDITION);
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
            int documentOffset) {
        // Assumes the viewer is a TextViewer whose selection is a TextSelection; otherwise the
        // casts throw ClassCastException.
        int selectionLength = ((TextSelection) ((TextViewer) viewer).getSelection()).getLength();
        ProposalStrategy proposalStrategy = getProposalStrategy(viewer.getDocument(), documentOffset);

        if (proposalStrategy != null) {
            // The strategies are shared across calls, so the document is set again before every
            // request.
            proposalStrategy.setDocument(viewer.getDocument());
            return convertListToArray(proposalStrategy.getProposals(documentOffset, selectionLength));
        } else {
            return new ICompletionProposal[0];
        }
    }

    private ProposalStrategy getProposalStrategy(IDocument document, int documentOffset) {
        ProposalScope proposalScope = getScope(document, documentOffset);
        return PROPOSAL_STRATEGY_MAP.get(proposalScope);
    }

    private ProposalScope getScope(IDocument document, int cursorPosition) {
        for (Map.Entry<String, ProposalScope> entry : SCOPE_PATTERN_MAP.entrySet()) {
            if (matchRegex(document, cursorPosition, entry.getKey())) {
                return entry.getValue();
            }
        }
        return getDefaultProposalScope();
    }

    private ProposalScope getDefaultProposalScope() {
        return ProposalScope.COMMAND;
    }

    private boolean matchRegex(IDocument document, int cursorPosition,
            String regex) {
        // The pattern is compiled on each call. find() may start anywhere before the cursor, but
        // the patterns end in $, so a match has to reach the cursor.
        final Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(document.get().substring(0,
                cursorPosition));
        return matcher.find();
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer,
            int documentOffset) {
        return null;
    }

    /**
     * Returning null registers no trigger characters for automatic activation.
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

    private ICompletionProposal[] convertListToArray(
            List<ICompletionProposal> proposals) {
        return proposals.toArray(new ICompletionProposal[proposals.size()]);
    }

}
