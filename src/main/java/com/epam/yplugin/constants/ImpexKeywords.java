/*
 * Holds fixed ImpEx vocabulary as four read-only string lists that a static initializer builds
 * once, when the class is first loaded: the header operations, the column modifiers, the value
 * modes and the boolean literals.
 */
package com.epam.yplugin.constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class ImpexKeywords contains impex operations, value modes, columns
 * modifiers and keywords.
 */
public class ImpexKeywords {

	/**
	 * The lists are raw-typed, so readers get Object elements and must cast them to String; each
	 * element added below is a String.
	 */
	public static final List impexOperations;
	public static final List columnModifiers;
	public static final List valueModes;
	public static final List booleanValues;

	static {
		List operations = new ArrayList<>();
		operations.add("INSERT");
		operations.add("INSERT_UPDATE");
		operations.add("REMOVE");
		operations.add("UPDATE");
		// The unmodifiable wrapper keeps the order of insertion and makes any add or remove
		// through the public field throw UnsupportedOperationException.
		impexOperations = Collections.unmodifiableList(operations);

		List modifiers = new ArrayList<>();
		modifiers.add("alias");
		modifiers.add("allownull");
		modifiers.add("batchmode");
		modifiers.add("cacheUnique");
		modifiers.add("cellDecorator");
		modifiers.add("collection-delimiter");
		modifiers.add("dateformat");
		modifiers.add("default");
		modifiers.add("forceWrite");
		modifiers.add("ignoreKeyCase");
		modifiers.add("ignorenull");
		modifiers.add("key2value-delimiter");
		modifiers.add("lang");
		modifiers.add("map-delimiter");
		modifiers.add("mode");
		modifiers.add("numberformat");
		modifiers.add("parallel");
		modifiers.add("path-delimiter");
		modifiers.add("pos");
		modifiers.add("processor");
		modifiers.add("translator");
		modifiers.add("unique");
		modifiers.add("virtual");
		columnModifiers = Collections.unmodifiableList(modifiers);

		// Value modes hold both boolean literals plus append, remove and replace, so "true"
		// appears in this list and in booleanValues.
		List modes = new ArrayList<>();
		modes.add("true");
		modes.add("false");
		modes.add("append");
		modes.add("remove");
		modes.add("replace");
		valueModes = Collections.unmodifiableList(modes);

		List booleans = new ArrayList<>();
		booleans.add("true");
		booleans.add("false");
		booleanValues = Collections.unmodifiableList(booleans);
	}
}
