/*
 * Holds the fixed list of query keywords that the editor's scanner registers with its
 * case-insensitive keyword rule. The list is built once in a static block and exposed only as an
 * unmodifiable view.
 */
package com.epam.yplugin.flexsearch.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlexSearchConstants {

	/**
	 * Matching works on whole words read by the word detector, so "ORDER" is colored while
	 * "ORDERS" is not.
	 */
	public static final List<String> FLEX_SEARCH_COMMANDS_KEYWORDS;

	static {
		List<String> commandsList = new ArrayList<String>();
		commandsList.add("DISTINCT");
        commandsList.add("CONCAT");
		commandsList.add("SELECT");
		commandsList.add("EXISTS");
		commandsList.add("WHERE");
		commandsList.add("ORDER");
		commandsList.add("UNION");
		commandsList.add("COUNT");
		commandsList.add("GROUP");
		commandsList.add("DESC");
		commandsList.add("FROM");
        commandsList.add("NULL");
        commandsList.add("LIKE");
        commandsList.add("LEFT");
        commandsList.add("JOIN");
        commandsList.add("CASE");
        commandsList.add("WHEN");
        commandsList.add("THEN");
        commandsList.add("ELSE");
        commandsList.add("END");
		commandsList.add("ASC");
		commandsList.add("AND");
		commandsList.add("NOT");
		commandsList.add("AS");
		commandsList.add("BY");
		commandsList.add("OR");
		commandsList.add("ON");
		commandsList.add("IS");
		commandsList.add("IN");
		// Any attempt to add to or remove from this view throws UnsupportedOperationException.
		FLEX_SEARCH_COMMANDS_KEYWORDS = Collections.unmodifiableList(commandsList);
	}
}
