package com.epam.yplugin.constants;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * The class PendingJobs contains a deque of pending jobs.
 */
public final class PendingJobs {
	
	/**
	 * A concurrent deque, so threads can add and poll jobs without extra locking.
	 */
	public static final Deque<Runnable> pendingJobs = new ConcurrentLinkedDeque<Runnable>(); 

}
