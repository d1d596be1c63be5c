/*
 * Regular expression source strings for query text, composed from each other by string
 * concatenation into compile-time constants. The top-level atoms feed KeyPatterns, which describes
 * braced attribute references and CASE and COUNT items. ProposalStrategyPatterns, PositionPatterns
 * and ScopePatterns build on those, and most of them end in $, so they test how a piece of text
 * ends rather than what it contains. Nothing here is compiled. Because fragments are pasted
 * verbatim, an unbalanced parenthesis or a top-level | in one constant changes the meaning of
 * every pattern built from it.
 */
package com.epam.yplugin.flexsearch.editor.contentassist;

/**
 * Contains lowest level FlexSearchQL Regular expression elements
 */
public interface RegularExpressions {

	public static final String ZERO_OR_MANY_TIMES = "*";
	public static final String ZERO_OR_ONE_TIMES = "?";
	/**
	 * Possessive, so whitespace it consumes is never given back; a following element can never
	 * match a whitespace character that this already took.
	 */
	public static final String WHITESPACES = "\\s*+";
	public static final String START_GROUP = "(";
	public static final String END_GROUP = ")";
	/**
	 * One or more word characters, possessive: WORD directly followed by another \w element can
	 * never match, because nothing is left for it.
	 */
	public static final String WORD = "\\w++";
	public static final String COMMA = ",";
	public static final String OR = "|";
	/**
	 * In default (non-MULTILINE) mode this matches only at the end of input or just before a final
	 * line terminator.
	 */
	public static final String END_OF_LINE = "$";
	/**
	 * The three alternatives sit at top level without a group, so concatenating this into a larger
	 * pattern without START_GROUP/END_GROUP would split the whole pattern at each |. Quoted text
	 * may contain neither quote kind, and the digit branch can match the empty string.
	 */
	public static final String STRING_RULE = "(\"[^\"']++\")|('[^\"']++')|\\d*+";
	/**
	 * The greedy .* means the match runs on to the last position where two closing braces and a
	 * closing parenthesis, separated by optional whitespace, still let the rest of the pattern
	 * match.
	 */
	public static final String SUB_QUERY = ".*\\}\\s*+\\}\\s*+\\)\\s*+";
	/**
	 * Unlike STRING_RULE, the body may be empty and may contain the other kind of quote, e.g.
	 * 'it"s' or "".
	 */
	public static final String STRING_PATTERN = "('[^']*'|\"[^\"]*\")";

	public interface KeyPatterns {

		/**
		 * A complete braced reference: word, ':' or '.', word, an optional [word] and an optional
		 * :word, with whitespace allowed between parts, e.g. { p . name [ en ] } or {p:code:o}.
		 */
		public static final String SIMPLE_ATTRIBUTE = WHITESPACES + "\\{" + WHITESPACES + WORD
				+ WHITESPACES + "(:|\\.)" + WHITESPACES + WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES
			+ "(:" + WHITESPACES + WORD + WHITESPACES + ")" + "?" + "\\}" + WHITESPACES;

		/**
		 * Because SIMPLE_ATTRIBUTE ends by consuming whitespace, both "{p.code} DESC" and
		 * "{p.code}DESC" match.
		 */
		public static final String ORDERED_ATTRIBUTE = SIMPLE_ATTRIBUTE + "(ASC|DESC)?" + "\\s*";

		/**
		 * Every part is optional, so this matches the empty string as well as "{p", "{p." or
		 * "{p.na"; patterns ending in it therefore succeed right after their keyword.
		 */
		public static final String UNCOMPLETED_ATTRIBUTE = WHITESPACES + "\\{" + "?+" + WHITESPACES + "\\w*+" + WHITESPACES + 
		START_GROUP + "(:|\\.)" + WHITESPACES + "\\w*+" + WHITESPACES + ")" + "?";

		/**
		 * The tempered token consumes one character at a time until it reaches END followed by
		 * optional whitespace and ')'. Since '.' excludes line terminators unless the pattern is
		 * compiled with DOTALL, a CASE body spanning lines does not match. Example: (CASE WHEN
		 * {p.a}=1 THEN 'x' END) AS c.
		 */
		public static final String CASE_EXPRESSION = WHITESPACES + "\\(" + WHITESPACES + "CASE" + "(" + WHITESPACES + "(?:(?!END\\s*+\\)).)*+" + WHITESPACES + ")" + "+" + "END" + WHITESPACES + "\\)" + WHITESPACES +
		  "(" + "AS" + "\\s++" + WORD + WHITESPACES + ")" + "?";

		/**
		 * Same reference body as SIMPLE_ATTRIBUTE wrapped in COUNT( ), with no alias part, e.g.
		 * COUNT( {p.pk} ).
		 */
		public static final String COUNT_EXPRESSION = WHITESPACES + "COUNT" + WHITESPACES + "\\(" + WHITESPACES + "\\{"+ WHITESPACES + WORD
			+ WHITESPACES + "(:|\\.)" + WHITESPACES + WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES
			+ "(:" + WHITESPACES + WORD + WHITESPACES + ")" + "?" + "\\}" + WHITESPACES + "\\)" + WHITESPACES;

	      /**
	       * Spelled out inline, but equivalent to SIMPLE_ATTRIBUTE followed by zero or more
	       * comma-prefixed SIMPLE_ATTRIBUTEs. Edits to SIMPLE_ATTRIBUTE do not reach this copy.
	       */
	      public static final String SIMPLE_ATTRIBUTES_ARRAY = WHITESPACES   + "\\{" + WHITESPACES + WORD
	        		+ WHITESPACES +  "(:|\\.)" + WHITESPACES +
	                WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES +
	              "(:" + WHITESPACES + WORD + WHITESPACES  + ")" + "?" + "\\}" + WHITESPACES +
	   START_GROUP + COMMA + WHITESPACES + "\\{" + WHITESPACES + WORD
	+ WHITESPACES + "(:|\\.)" + WHITESPACES +
	WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES +
	"(:" + WHITESPACES + WORD + WHITESPACES + ")" + "?" + "\\}" + WHITESPACES + END_GROUP + ZERO_OR_MANY_TIMES;
	      
	      /**
	       * Each item may carry ASC or DESC, e.g. "{p.a} DESC, {p.b}, {p.c} ASC".
	       */
	      public static final String ORDEREDED_ATTRIBUTES_ARRAY = SIMPLE_ATTRIBUTE + "(ASC|DESC)?" + "\\s*" +
	  	   START_GROUP + COMMA + SIMPLE_ATTRIBUTE + "(ASC|DESC)?" + "\\s*" + END_GROUP + ZERO_OR_MANY_TIMES;
	      
	      /**
	       * The first item is CASE, COUNT or simple. Each pass of the outer repetition then takes
	       * comma-prefixed CASE items, then COUNT items, then simple items, so kinds may appear in
	       * any order. Trace for "COUNT({p.pk}), {p.a}, (CASE ... END)": the head takes COUNT,
	       * pass one takes ",{p.a}", and pass two takes the CASE item.
	       */
	      public static final String COMPLEX_ATTRIBUTES_ARRAY = START_GROUP + START_GROUP + CASE_EXPRESSION + END_GROUP + "|"
	      + START_GROUP + COUNT_EXPRESSION + END_GROUP + "|"
	      + START_GROUP + SIMPLE_ATTRIBUTE + END_GROUP + END_GROUP
	      + START_GROUP + START_GROUP + COMMA + CASE_EXPRESSION + END_GROUP + ZERO_OR_MANY_TIMES 
	      + START_GROUP + COMMA + COUNT_EXPRESSION + END_GROUP + ZERO_OR_MANY_TIMES
	      + START_GROUP + COMMA + SIMPLE_ATTRIBUTE + END_GROUP + ZERO_OR_MANY_TIMES + END_GROUP + ZERO_OR_MANY_TIMES;
	}

	/**
	 * Most of these end in $ and so only test the end of the text they are applied to.
	 */
	public interface ProposalStrategyPatterns {

		/**
		 * %s is a String.format placeholder, and as raw regex it would match the literal
		 * characters %s. Formatted with p, it matches text such as "Product AS p".
		 */
		public static final String FIND_ALIAS_REGEX = "\\s*+\\w++\\s++AS\\s++%s\\s*+";

		/**
		 * Captures the trailing word, e.g. "Prod" from "FROM {Prod".
		 */
		public static final String TYPE_PREFIX_REGEX = "\\w++$";

		// select
	public static final String DISTINCT_REGEX =
			"(" + "\\s*+SELECT\\s*+\\w*+" + "$" + ")";

		/**
		 * The empty third branch makes the separator optional: "p.na", "p:" and "pro" all match.
		 * With no separator, the possessive \w++ takes every letter and \w*+ matches empty.
		 */
		public static final String PREFIX_REGEX = "\\w++(:|\\.|)\\w*+" + "$" ;

		/**
		 * Matches text ending in SELECT or SELECT DISTINCT, with optional whitespace after either.
		 */
		public static final String ALL_ATTR_REGEX = "SELECT\\s*+(DISTINCT)?\\s*+$";

		/**
		 * After SELECT or DISTINCT, either a partial word ends the text, or a complete select list
		 * (inline copies of the KeyPatterns shapes) ends with a comma. So "SELECT {p.pk}, "
		 * matches but "SELECT {p.pk}" does not. These copies do not follow edits to KeyPatterns.
		 */
		public static final String CASE_REGEX = "(SELECT|DISTINCT)" + "(" + "(" + WHITESPACES + "\\w*+$" + ")"
			+ "|" + "(" + "(" + "(" + WHITESPACES + "\\(" + WHITESPACES + "CASE" + "(" + WHITESPACES + "(?:(?!END\\s*+\\)).)*+" + WHITESPACES + ")" + "+" + "END" + WHITESPACES + "\\)" + WHITESPACES
			+ "(" + "AS" + "\\s++" + WORD + WHITESPACES + ")" + "?)"
			+ "|" + "(" + WHITESPACES + "COUNT" + WHITESPACES + "\\(" + WHITESPACES + "\\{"+ WHITESPACES + WORD
			+ WHITESPACES + "(:|\\.)" + WHITESPACES + WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES
			+ "(:" + WHITESPACES + WORD + WHITESPACES + ")" + "?" + "\\}" + WHITESPACES + "\\)" + WHITESPACES + ")"
			+ "|" + "(" + WHITESPACES + "\\{"+ WHITESPACES + WORD
			+ WHITESPACES + "(:|\\.)" + WHITESPACES + WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES
			+ "(:" + WHITESPACES + WORD + WHITESPACES + ")" + "?" + "\\}" + WHITESPACES + ")"
			+ ")" + "("
			+ "(" + COMMA 		+ WHITESPACES + "\\(" + WHITESPACES + "CASE" + "(" + WHITESPACES + "(?:(?!END\\s*+\\)).)*+" + WHITESPACES + ")" + "+" + "END" + WHITESPACES + "\\)" + WHITESPACES
			+ "(" + "AS" + "\\s++" + WORD + WHITESPACES + ")" + "?"
			+ ")" + "*"
			+ "(" + COMMA		+ WHITESPACES + "COUNT" + WHITESPACES + "\\(" + WHITESPACES + "\\{"+ WHITESPACES + WORD
			+ WHITESPACES + "(:|\\.)" + WHITESPACES + WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES
			+ "(:" + WHITESPACES + WORD + WHITESPACES + ")" + "?" + "\\}" + WHITESPACES + "\\)" + WHITESPACES
			+ ")" + "*"
			+ "(" + COMMA		+ WHITESPACES + "\\{"+ WHITESPACES + WORD
			+ WHITESPACES + "(:|\\.)" + WHITESPACES + WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES
			+ "(:" + WHITESPACES + WORD + WHITESPACES + ")" + "?" + "\\}" + WHITESPACES + ")" + "*"
			+ ")" + "*"
			+ WHITESPACES + COMMA + WHITESPACES
			+ ")"
			+ ")" + END_OF_LINE;

	/**
	 * Text ending in a type word right after "FROM {" or after JOIN, e.g. "FROM {Product ".
	 */
	public static final String AS_KEYWORD_POSITION = "(FROM" + WHITESPACES + "\\{" + "|" + "JOIN" + ")"
			+ WHITESPACES + WORD + WHITESPACES + END_OF_LINE;

    /**
     * Needs at least one whitespace character after JOIN and around AS, and then allows a trailing
     * partial word, e.g. "JOIN Category AS c O".
     */
    public static final String ON_KEYWORD_POSITION = "JOIN" + "\\s++" + WORD + "\\s++" + "AS" + "\\s++"
			+ WORD + WHITESPACES + "\\w*+" + END_OF_LINE;

    /**
     * Stricter than SIMPLE_ATTRIBUTE: no whitespace around the separator and no [..] part, so "ON
     * {p.pk} " matches but "ON {p . pk} " does not.
     */
    public static final String EQUAL_KEYWORD_POSITION = "ON" + WHITESPACES + "\\{" + WHITESPACES
            + "\\w++" + "(:|\\.)" +
                "\\w++" + "}" + WHITESPACES + "$";

        /**
         * Two alternatives: "word AS word" followed by required whitespace at the end, or a
         * complete "ON {a.b} = {c.d}" comparison at the end.
         */
        public static final String JOIN_KEYWORDS_POSITION =
			START_GROUP + START_GROUP + WORD + "\\s++" + "AS" + "\\s++" + WORD + "\\s++" + "$" + END_GROUP
			+ "|" + START_GROUP + "ON" + WHITESPACES + "\\{" + WHITESPACES
		+ WORD +
		WHITESPACES + "(:|\\.)" + WHITESPACES +
        WORD + WHITESPACES + "(\\[" + WHITESPACES+ WORD + WHITESPACES + "])" + "?" + WHITESPACES
		+
      "(:" +
         WHITESPACES + WORD + WHITESPACES  + ")" + "?" + "\\}" + WHITESPACES + "=" +
        WHITESPACES + "\\{" + WHITESPACES + WORD + WHITESPACES + "(:|\\.)" + WHITESPACES +
        WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES +
    	"(:" + WHITESPACES + WORD + WHITESPACES + ")" + "?" + "\\}" + WHITESPACES +
    END_OF_LINE + END_GROUP + END_GROUP;

    /**
     * Matches only input that is empty or whitespace-only.
     */
    public static final String SELECT_KEYWORD_POSITION = "^" + WHITESPACES + "$";

		public static final String SUBQUERY_REGEX = "(" + WHITESPACES + "WHERE" + WHITESPACES + "\\w*+$" + ")";

		/**
		 * The empty alternative lets the trailing word be absent, so both "{p.code} " and
		 * "{p.code} LI" match; at least one whitespace character must follow the brace.
		 */
		public static final String ATTRIBUTE_NAME_REGEX = "(:|\\{|\\.)" + WHITESPACES + WORD + WHITESPACES + "\\}"
																								+ "\\s++" +"(" + "" + "|" + WORD +")$";

		/**
		 * Not anchored, so find() can locate it anywhere, e.g. " FROM {Product AS p}"; whitespace
		 * is required before FROM and around AS.
		 */
		public static final String CONDITION_TYPES_REGEX = "\\s++FROM" + "\\s++" + "\\{" + WHITESPACES + WORD + "\\s++AS\\s++" + WORD + WHITESPACES + "\\}";

		//type
		public static final String TYPE_REGEX = WHITESPACES + WORD
								+ WHITESPACES + "(AS" + WHITESPACES + WORD + WHITESPACES + ")" 
								+ ZERO_OR_ONE_TIMES;

		public static final String FROM_TYPE_REGEX = WHITESPACES +"FROM" + WHITESPACES + "\\{" + WHITESPACES +
		            WORD + WHITESPACES + "(AS" + WHITESPACES + WORD + WHITESPACES + ")" 
		            + ZERO_OR_ONE_TIMES + "\\}" + WHITESPACES + END_GROUP;
		
		/**
		 * One or more JOIN or LEFT JOIN clauses, each with a type, optional alias and a braced
		 * equality. The trailing ++ never gives back a completed clause.
		 */
		public static final String JOIN_CONDITION_REGEX = START_GROUP 
				+ WHITESPACES + "(JOIN|LEFT JOIN)" + WHITESPACES
				+ WORD + WHITESPACES + "(AS" + WHITESPACES + WORD + WHITESPACES + ")" 
				+ "?" + WHITESPACES + "ON" + WHITESPACES + WHITESPACES + "\\{" + WHITESPACES
				+ WORD + WHITESPACES + "(:|\\.)" + WHITESPACES +
				WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES +
				"(:" + WHITESPACES + WORD + WHITESPACES + ")" + "?" +
				"\\}" + WHITESPACES + WHITESPACES + "=" + WHITESPACES + WHITESPACES + "\\{" + WHITESPACES + WORD + WHITESPACES + "(:|\\.)" + WHITESPACES +
				WORD + WHITESPACES + "(\\[" + WHITESPACES + WORD + WHITESPACES + "])" + "?" + WHITESPACES +
				"(:" + WHITESPACES + WORD + WHITESPACES + ")" + "?" +
				"\\}" + WHITESPACES + END_GROUP + "++";
		
		/**
		 * Because the join group repeats with ++, at least one join clause is required after the
		 * type.
		 */
		public static final String TYPES_REGEX = WHITESPACES + WORD
				+ WHITESPACES + "(AS" + WHITESPACES + WORD + WHITESPACES + ")" + "?"
				+ JOIN_CONDITION_REGEX;

		/**
		 * A finished FROM clause at the end: either a braced type with joins, or a single braced
		 * type with optional alias, e.g. "FROM {Product AS p} ".
		 */
		public static final String WHERE_KEYWORD_POSITION = "(" + WHITESPACES + "FROM" + WHITESPACES + "\\{" + WHITESPACES
				+ TYPES_REGEX + WHITESPACES + "\\}" + WHITESPACES + END_OF_LINE
				+ "|" + WHITESPACES + "FROM" + WHITESPACES
												+ "\\{" + WHITESPACES + WORD + WHITESPACES
												+ "(AS" + WHITESPACES + WORD + WHITESPACES + ")" + "?"
												+ "\\}" + WHITESPACES + ")" + END_OF_LINE;

		//order by
	public static final String ORDER_PREFIX_REGEX = "(" + "^|" + "\\s++" + ")" + WORD + "$";

		/**
		 * group(0) includes the leading whitespace, e.g. " na" from "WHERE na".
		 */
		public static final String FIND_PREFIX_REGEX = "(^|\\s++)\\w++$";

		/**
		 * Select list complete at the end: a full complex list or "*", e.g. "SELECT {p.pk},
		 * COUNT({p.a}) ".
		 */
		public static final String FROM_KEYWORD_POSITION = "(SELECT|DISTINCT)(" + KeyPatterns.COMPLEX_ATTRIBUTES_ARRAY
						+ "|" + WHITESPACES + "\\*" + WHITESPACES + ")" + END_OF_LINE;

		/**
		 * The lookahead only rejects a match starting exactly at FROM. The rest matches, at the
		 * end, either a bare word or an open brace with partial reference text and no closing
		 * brace, e.g. "{Prod" or "{p.na".
		 */
		public static final String TYPE_START_REPLACEMENT_REGEX = "(?!FROM)" + WHITESPACES + "((" + WORD 
				+ END_OF_LINE + ")" + "|" + "(\\{" + WHITESPACES + "\\w*+" + WHITESPACES + "(|:" + 
	WHITESPACES + "\\w*+" + WHITESPACES +"|\\." + 
	WHITESPACES + "\\w*+" + WHITESPACES + "|\\." + WHITESPACES + "\\w*+" + WHITESPACES +
	"\\[" + WHITESPACES + "\\w*+" + WHITESPACES + "\\]" + 
	WHITESPACES + "\\w*+" + WHITESPACES + "|:" + WHITESPACES + "\\w*+" + 
	WHITESPACES + "\\["
	+ WHITESPACES + "\\w*+" + WHITESPACES + "\\]" + WHITESPACES + "\\w*+" + WHITESPACES +
	")" + "(|:" + WHITESPACES + "\\w*+\\s*+" + ")" + ")" + END_GROUP + END_OF_LINE;  

		/**
		 * Anchored at the start. The second branch can match empty, so a search at index 0 always
		 * succeeds; "uct AS p} WHERE" takes the first branch up to the brace.
		 */
		public static final String TYPE_END_REPLACEMENT_REGEX = "(^\\w*+\\s++AS\\s++\\w++\\s*+\\})|(^\\w*+)";    

		/**
		 * [^\S\n] is whitespace other than newline, so the braced branch never spans lines.
		 * "{p.co" takes the first branch, "p.co" the second and "co" the third.
		 */
		public static final String DEFAULT_ATTRIBUTE_START_REPLACEMENT_REGEX = "(\\{[^\\S\\n]*+(([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]|[^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+)([^\\S\\n]*+[\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]][^\\S\\n]*+)?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+" + END_OF_LINE + ")|(" + "\\{?" +
		"\\s*+\\w++\\s*+[\\.:]\\s*+\\w*+" + "\\s*+" + END_OF_LINE + ")|(" + WORD  + END_OF_LINE + ")";

		/**
		 * Anchored at the start: optional reference remainder then a closing brace, e.g. "de}",
		 * "de[en]}" or just "}".
		 */
		public static final String DEFAULT_ATTRIBUTE_END_REPLACEMENT_REGEX = "^(" 
				+ "[^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+" 
				+ "([\\[\\]]"
				+ "[^\\S\\n]*+\\w*+[^\\S\\n]*+" + "[\\[\\]])?" + "([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?" + ")?"
				+ "[^\\S\\n]*+\\}";
    }

	public interface ScopeKeywordsPatterns {

		/**
		 * \s allows exactly one whitespace character, so "ORDER  BY" with two spaces does not
		 * match; GROUP BY below needs a literal single space.
		 */
		public static final String ORDER_SCOPE_KEYWORDS_PATTERN = "ORDER\\sBY";
		public static final String SELECT_SCOPE_KEYWORDS_PATTERN = "(SELECT|DISTINCT)";
		public static final String WHERE_SCOPE_KEYWORDS_PATTERN = "(WHERE|WHEN)";
		/**
		 * The leading \W keeps operators inside words (ON in CONDITION) from matching. "<" is
		 * listed before "<=", so it is tried first.
		 */
		public static final String OPERATION_SCOPE_KEYWORDS_PATTERN = "(\\W(=|>|<|>=|<=|!=|<>|LIKE|NOT LIKE|AND|OR|ON))";
		public static final String COUNT_SCOPE_KEYWORD_PATTERN = "\\WCOUNT";
		public static final String CONDITION_SCOPE_KEYWORDS_PATTERN = "(WHERE|WHEN|OR|AND)";
		public static final String BINARY_KEYWORDS_PATTERN = "(NOT LIKE|LIKE|IN|NOT IN|=|!=|<>|<|<=|>|>=)";
		public static final String UNARY_KEYWORDS_PATTERN = "(IS NULL|IS NOT NULL)";
		public static final String ORDER_KEYWORDS_PATTERN = "(ASC|DESC)";
		public static final String GROUP_BY_SCOPE_KEYWORDS_PATTERN = "(GROUP BY)";
	}

	public interface PositionPatterns {

	    /**
	     * Both trailing groups are optional and UNCOMPLETED_ATTRIBUTE can be empty, so bare
	     * "SELECT" matches. "SELECT {p.pk}, {p.na" also matches.
	     */
	    public static final String ATTRIBUTE_AFTER_SELECT_KEYWORD = ScopeKeywordsPatterns.SELECT_SCOPE_KEYWORDS_PATTERN
                + START_GROUP + KeyPatterns.COMPLEX_ATTRIBUTES_ARRAY + COMMA + WHITESPACES + END_GROUP + ZERO_OR_ONE_TIMES
                + START_GROUP + KeyPatterns.UNCOMPLETED_ATTRIBUTE + END_GROUP + ZERO_OR_ONE_TIMES;

		public static final String ATTRIBUTE_AFTER_ORDER_KEYWORD = ScopeKeywordsPatterns.ORDER_SCOPE_KEYWORDS_PATTERN
				+ START_GROUP + KeyPatterns.ORDEREDED_ATTRIBUTES_ARRAY + COMMA + WHITESPACES + END_GROUP + ZERO_OR_ONE_TIMES
				+ START_GROUP + KeyPatterns.UNCOMPLETED_ATTRIBUTE + END_GROUP + ZERO_OR_ONE_TIMES;

		public static final String ATTRIBUTE_AFTER_WHERE_KEYWORD = ScopeKeywordsPatterns.WHERE_SCOPE_KEYWORDS_PATTERN
                + KeyPatterns.UNCOMPLETED_ATTRIBUTE;

		/**
		 * The \W before COUNT rejects words ending in COUNT, e.g. "ACCOUNT(".
		 */
		public static final String ATTRIBUTE_INSIDE_COUNT_SCOPE = ScopeKeywordsPatterns.COUNT_SCOPE_KEYWORD_PATTERN + WHITESPACES + "\\(" + KeyPatterns.UNCOMPLETED_ATTRIBUTE;

		public static final String ATTRIBUTE_AFTER_GROUP_KEYWORD = ScopeKeywordsPatterns.GROUP_BY_SCOPE_KEYWORDS_PATTERN +
		START_GROUP + KeyPatterns.SIMPLE_ATTRIBUTES_ARRAY + COMMA + WHITESPACES + END_GROUP + ZERO_OR_ONE_TIMES
		+ START_GROUP + KeyPatterns.UNCOMPLETED_ATTRIBUTE + END_GROUP + ZERO_OR_ONE_TIMES;
		
		/**
		 * Operator then a partial reference, e.g. " = {p.co".
		 */
		public static final String ATTRIBUTE_AFTER_OPERATION_KEYWORDS = ScopeKeywordsPatterns.OPERATION_SCOPE_KEYWORDS_PATTERN +
		KeyPatterns.UNCOMPLETED_ATTRIBUTE;

		public static final String BASIC_OPERATION_AFTER_SUBQUERY_ENDING = "\\}" + WHITESPACES + "\\}" + WHITESPACES + "\\)" + WHITESPACES;

	}

	public interface ScopePatterns {

		/**
		 * Six end-anchored alternatives. Since each can end in an empty UNCOMPLETED_ATTRIBUTE,
		 * text ending right after WHERE or an operator matches.
		 */
		public static final String ATTRIBUTE_SCOPE = START_GROUP + PositionPatterns.ATTRIBUTE_AFTER_SELECT_KEYWORD + END_OF_LINE + END_GROUP
				+ "|" + START_GROUP + PositionPatterns.ATTRIBUTE_AFTER_ORDER_KEYWORD + END_OF_LINE + END_GROUP
				+ "|" + START_GROUP + PositionPatterns.ATTRIBUTE_AFTER_WHERE_KEYWORD + END_OF_LINE + END_GROUP
				+ "|" + START_GROUP + PositionPatterns.ATTRIBUTE_AFTER_OPERATION_KEYWORDS + END_OF_LINE + END_GROUP
				+ "|" + START_GROUP + PositionPatterns.ATTRIBUTE_INSIDE_COUNT_SCOPE + END_OF_LINE + END_GROUP
				+ "|" + START_GROUP + PositionPatterns.ATTRIBUTE_AFTER_GROUP_KEYWORD + END_OF_LINE + END_GROUP;

		/**
		 * The second branch accepts a word right after a complete attribute, e.g. "WHERE {p.code}
		 * LI".
		 */
		public static final String CONDITION_SCOPE = ScopeKeywordsPatterns.CONDITION_SCOPE_KEYWORDS_PATTERN
				+ START_GROUP + KeyPatterns.SIMPLE_ATTRIBUTE + "|" + KeyPatterns.SIMPLE_ATTRIBUTE + WORD + END_GROUP + END_OF_LINE;

		/**
		 * Keyword followed by a binary comparison whose right side is an attribute or quoted
		 * string, a unary IS NULL test, or a subquery ending. The last top-level branch accepts a
		 * trailing "} } )" regardless of keyword, e.g. "WHERE {p.code} = 'abc'".
		 */
		public static final String BASIC_OPERATION_SCOPE = START_GROUP + ScopeKeywordsPatterns.CONDITION_SCOPE_KEYWORDS_PATTERN
				+ START_GROUP + START_GROUP + KeyPatterns.SIMPLE_ATTRIBUTE + ScopeKeywordsPatterns.BINARY_KEYWORDS_PATTERN
				+ START_GROUP + KeyPatterns.SIMPLE_ATTRIBUTE + "|" + WHITESPACES + STRING_PATTERN + WHITESPACES + END_GROUP + END_OF_LINE + END_GROUP
				+ "|" + START_GROUP + KeyPatterns.SIMPLE_ATTRIBUTE + ScopeKeywordsPatterns.UNARY_KEYWORDS_PATTERN + WHITESPACES + END_OF_LINE + END_GROUP
				+ "|" + START_GROUP + SUB_QUERY + END_OF_LINE + END_GROUP + END_GROUP + END_GROUP
				+ "|" + START_GROUP + PositionPatterns.BASIC_OPERATION_AFTER_SUBQUERY_ENDING + END_OF_LINE + END_GROUP;

		/**
		 * ASC or DESC is only accepted before a comma, so text ending in a direction keyword does
		 * not match.
		 */
		public static final String ORDER_SCOPE = ScopeKeywordsPatterns.ORDER_SCOPE_KEYWORDS_PATTERN + WHITESPACES + KeyPatterns.SIMPLE_ATTRIBUTE
				+ START_GROUP + "(ASC|DESC)?" + WHITESPACES + COMMA + KeyPatterns.SIMPLE_ATTRIBUTE + END_GROUP + ZERO_OR_MANY_TIMES + END_OF_LINE;

		/**
		 * The "||" leaves an empty middle branch, so "FROM " alone matches; JOIN forms need at
		 * least one whitespace character, e.g. "LEFT JOIN Cat".
		 */
		public static final String TYPE_SCOPE = "FROM" + WHITESPACES + "(\\{" + WHITESPACES + "\\w*+" + "||" + "\\w*+" + ")" + END_OF_LINE
				+ "|" + "(JOIN|LEFT JOIN)" + "(\\s++\\w*+)" + END_OF_LINE;
	}
}
