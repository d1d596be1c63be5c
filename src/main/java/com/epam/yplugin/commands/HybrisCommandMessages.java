/*
 * Holds localized command titles, names, warnings, errors and result texts as static fields. When
 * the class first loads, Eclipse NLS assigns each field the value of the same-named key in a
 * properties bundle, so fields and keys must stay in step.
 */
package com.epam.yplugin.commands;

import org.eclipse.osgi.util.NLS;

public class HybrisCommandMessages extends NLS {
    /**
     * The class name is the bundle base name, so the properties file must sit under the matching
     * package path with the class's simple name.
     */
    private static final String BUNDLE_NAME = HybrisCommandMessages.class
	    .getName();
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
    public static String CommandName_ExtenstionLoader;
    public static String ExtensionLoaderCmd_NOFILE_MSG;
    public static String ExtensionLoaderCmd_LOADED_MSG;
    
    private HybrisCommandMessages() {
    }

    static {
	NLS.initializeMessages(BUNDLE_NAME, HybrisCommandMessages.class);
    }
}
