package com.brameno.ad.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network and parsing jobs off the UI thread.
 */
public final class JobRunner {
	public static final JobRunner instance = new JobRunner();
	/**
	 * A cached pool has no thread limit, so submitted jobs run concurrently and in no set order.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private JobRunner() {
	}

	public final void submit(Runnable job) {
		executor.submit(job);
	}
}
