/*
 * Gives content assist the attributes of a named type from the type system cache and the macro
 * names defined in the edited document.
 */
package com.epam.yplugin.impex.editor.utils;

import com.epam.yplugin.impex.editor.contentassist.computer.ContentAssistInvocationContext;
import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.typesystem.entity.Attribute;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImpexEditorUtil {

	/**
	 * Matches a line whose first non-space text is $ plus word characters, e.g. "  $catalog = x"
	 * gives "  $catalog " and, after trim, "$catalog".
	 */
	private static final Pattern pattern = Pattern
			.compile("^\\s*+\\$\\w++\\s*+", Pattern.MULTILINE);

	public static Set<Attribute> getAttributes(final String type) {
		Set<Attribute> attributes;
		// An unknown type yields a new empty set rather than null.
		if (TypeSystemCache.getInstance().getTypes().get(type) != null) {
			attributes = TypeSystemCache.getInstance().getTypes().get(type)
					.getAttributes();
		} else {
			attributes = new HashSet<>();
		}
		return attributes;
	}

	public static Set<String> getMacroses(
			final ContentAssistInvocationContext context) {

		final Set<String> allMatches = new HashSet<>();
		final Matcher matcher = pattern
				.matcher(context.getDocument().get());
		while (matcher.find()) {
			allMatches.add(matcher.group().trim());
		}
		return allMatches;
	}

}
