package com.epam.yplugin.constants;

/**
 * Contains the careers page link and message.
 */
public final class CareersInfo {

	
	public static final String careersUrl = "https://careers.example/hybris-talent";
	/**
	 * The HTML link text is built once, at class load, from careersUrl.
	 */
	public static final String careersMessage = String.format("Want to spend time with SAP Commerce Cloud Experts? <A href=\"%1$s\">Click here</A> to get involved.", careersUrl);
}
