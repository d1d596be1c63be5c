/*
 * Orders code assist entries by display name for sorting entry lists; compare casts both arguments
 * and hands them to compareEntries.
 */
package com.epam.yplugin.impex.editor.preferences;

import java.util.Comparator;

import org.eclipse.core.runtime.Assert;

class EntryComparator implements Comparator {
	public int compareEntries(final CodeAssistEntry e1,
			final CodeAssistEntry e2) {
		// Assert throws when either entry is null.
		Assert.isNotNull(e1);
		Assert.isNotNull(e2);

		final String name1 = e1.getName();
		final String name2 = e2.getName();
		// Plain String order, so case counts: "Zeta" sorts before "alpha".
		return name1.compareTo(name2);
	}

	/*
	 * @see
	 * java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(final Object o1, final Object o2) {
		return compareEntries((CodeAssistEntry) o1, (CodeAssistEntry) o2);
	}
}
