/*
 * Holds the action id shared by the content-assist retarget action and its global handler.
 */
package com.epam.yplugin.impex.editor.actions;

public class ImpexEditorActionConstants {

	public static final String CONTENT_ASSIST = "com.epam.yplugin.impex.editor.ui"+".actions."+"ContentAssist";

}
