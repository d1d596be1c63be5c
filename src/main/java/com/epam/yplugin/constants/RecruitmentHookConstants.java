/*
 * Builds hyperlink markup text; the %1$s positional argument puts the address constant into the
 * anchor's href.
 */
package com.epam.yplugin.constants;

public final class RecruitmentHookConstants {

    public static final String HOOK_ADDRESS = "https://careers.example/hybris-talent";

    public static final String HYPERLINK_TEXT =
            String.format("Want to spend time with SAP Commerce Cloud Experts? <A href=\"%1$s\">Click here</A> to get involved.", HOOK_ADDRESS);

}
