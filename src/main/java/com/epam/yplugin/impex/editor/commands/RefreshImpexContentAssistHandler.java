/*
 * Command handler that, when run, asks TypeSystemJobsScheduler to schedule an items search and
 * returns null, the result AbstractHandler expects.
 */
package com.epam.yplugin.impex.editor.commands;

import com.epam.yplugin.typesystem.TypeSystemJobsScheduler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class RefreshImpexContentAssistHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		TypeSystemJobsScheduler.scheduleItemsSearch();
		return null;
	}

}
