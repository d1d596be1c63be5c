package com.epam.yplugin.impex.editor.syntax.text;

import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * This class defines a partition scanner for text Impex documents.
 */
public class ImpexPartitionScanner extends RuleBasedPartitionScanner {

	/**
	 * Content type key that marks comment partitions of an Impex document.
	 */
	public final static String IMPEX_COMMENT = "__impex_comment";

}
