/*
 * Holds the localized texts for the impex commands and launch shortcuts. NLS fills each public
 * static String field from the properties bundle whose base name is this class's fully qualified
 * name, matching keys to field names. Several texts are MessageFormat patterns whose arguments are
 * supplied at the call sites.
 */
package com.epam.yplugin.impex;

import org.eclipse.osgi.util.NLS;

public class HybrisCommandMessages extends NLS {

    private static final String BUNDLE_NAME = HybrisCommandMessages.class.getName();

    public static String CommandMessage_ImpexTitle;
    public static String CommandName_ImpexValidation;
    public static String CommandName_ImpexImport;
    public static String Warning_NoFileSelected;
    public static String Error_ServerConfigNotSet;
    public static String Error_ServerConnectionIssue;
    public static String Error_UnexpectedIssue4CommandProcessing;    
    public static String ImpexCommand_Result;
    public static String ImpexCommand_Result_Success;
    public static String ImpexCommand_Result_Failure;
    public static String ImpexCommand_NotSupported;

    public static String CommandMessage_ExtenstionLoader_Title;
    public static String ExtensionLoaderCmd_NOFILE_MSG;
    public static String ExtensionLoaderCmd_LOADED_MSG;


    static {
		// Runs once when the class loads, so every field is filled before a command reads it.
		NLS.initializeMessages(BUNDLE_NAME, HybrisCommandMessages.class);
	}

    // prevents instantiation
    private HybrisCommandMessages() {
    }

}
