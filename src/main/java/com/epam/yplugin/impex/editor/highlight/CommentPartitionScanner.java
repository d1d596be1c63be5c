package com.epam.yplugin.impex.editor.highlight;

import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * Partition scanner defining the impex comment partition type.
 * 
 */
public class CommentPartitionScanner extends RuleBasedPartitionScanner {
	/**
	 * The partition type name for impex comments. No rules are set in this class.
	 */
	public static final String COMMENT_TYPE = "__impex_comment";
}
