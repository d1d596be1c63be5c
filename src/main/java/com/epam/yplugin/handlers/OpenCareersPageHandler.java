package com.epam.yplugin.handlers;

import com.epam.yplugin.constants.CareersInfo;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Open Careers page handler class.
 */
public class OpenCareersPageHandler extends AbstractHandler {

	/**
	 * Opens the careers page in the external browser.
	 *
	 * @param event the event
	 * @return always null
	 */
	@Override
	public Object execute(ExecutionEvent event) {
		// If the browser fails to open or the URL fails to parse, the error is only printed and
		// the command still completes normally.
		try {
	        PlatformUI.getWorkbench().getBrowserSupport()
	        			.getExternalBrowser()
	        			.openURL(new URL(CareersInfo.careersUrl));
		} catch (PartInitException | MalformedURLException e) {
			e.printStackTrace();
		}
		// The handler produces no result value.
		return null;
	}

}
