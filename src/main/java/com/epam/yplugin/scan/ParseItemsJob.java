/*
 * Parses each resource in the deque stored under RESOURCES_PROPERTY into a CacheBuilder, then
 * builds item maps and hands the forward and reverse maps to the CacheManager singleton. run wraps
 * the job's monitor in a one-minute TimeoutProgressMonitor and a SubMonitor, and parsing checks
 * cancellation only through that wrapper. The job reads its input only from that property, so it
 * must hold a Deque of IResource before the job runs.
 */
package com.epam.yplugin.scan;

import java.util.Deque;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

import com.epam.yplugin.cache.CacheBuilder;
import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.model.ItemMaps;
import com.epam.yplugin.constants.PendingJobs;

public class ParseItemsJob extends Job {

	private static final SimpleLog LOG = new SimpleLog(ParseItemsJob.class.getName());
	private static final String PROGRESS_TASK_NAME = "Parsing items.xml resources during internal job run";
	private static final String JOB_NAME = ParseItemsJob.class.getName();
	private static final String RESOURCES_NAME = "resources";
	public static final QualifiedName RESOURCES_PROPERTY = new QualifiedName(JOB_NAME, RESOURCES_NAME);
	/**
	 * One minute, counted from beginTask on the timeout monitor.
	 */
	private static final long TIMEOUT_MILLIS = 1 * 60 * 1000L;
	private static final int TOTAL_WORK = 100;

	public ParseItemsJob() {
		super(JOB_NAME);
		setSystem(true);
	}

	@Override
	protected final IStatus run(IProgressMonitor progressMonitor) {
		// No catch here, so an OperationCanceledException from parseResources leaves run uncaught,
		// skipping clearResults and keeping the deque in the property.
		try {
			// The wrapper makes isCanceled turn true once the minute has passed.
			parseResources(SubMonitor.convert(new TimeoutProgressMonitor(progressMonitor, TIMEOUT_MILLIS)));
			// Runs only when parsing completes, replacing the consumed deque with
			// PendingJobs.pendingJobs.
			clearResults();
		} finally {
			progressMonitor.done();
		}
		return Status.OK_STATUS;
	}

	private void clearResults() {
		setProperty(RESOURCES_PROPERTY, PendingJobs.pendingJobs);
	}

	private void parseResources(IProgressMonitor monitor) {
		try {
			checkCancelled(monitor);
			monitor.beginTask(PROGRESS_TASK_NAME, TOTAL_WORK);
			// The deque is read from this job's own property, not passed in.
			Deque found = getResourcesToParse();
			CacheBuilder cacheBuilder = new CacheBuilder();
			for (IResource resource : (Deque<IResource>) found) {
				parseResource(cacheBuilder, resource);
				// Integer share of 100 units: 3 files report 33 each, 99 in total; more than 100
				// files report 0 each.
				monitor.worked(found.size() > 0 ? TOTAL_WORK / found.size() : 0);
			}
			// The maps are built and saved only once, after every resource in the deque has been
			// tried.
			ItemMaps newMaps = cacheBuilder.buildCache();
			CacheManager cacheManager = CacheManager.getInstance();
			cacheManager.saveCache(newMaps.getForwardMap());
			cacheManager.saveCollections(newMaps.getReverseMap());
		} finally {
			monitor.done();
		}
	}

	/**
	 * Any exception from one file is logged by file name and swallowed, so the remaining files are
	 * still parsed and the cache is still saved.
	 */
	private void parseResource(CacheBuilder cacheBuilder, IResource resource) {
		try {
			cacheBuilder.load(resource);
		} catch (Exception e) {
			LOG.error("Could not unmarshall xml file: " + resource.getName());
		}
	}

	private Deque getResourcesToParse() {
		return (Deque) getProperty(RESOURCES_PROPERTY);
	}

	/**
	 * Cancellation, including timeout, is checked once, before any file is parsed.
	 */
	private void checkCancelled(IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

}
