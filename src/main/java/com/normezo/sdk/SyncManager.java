/*
 * Buffers recorded events in a queue and drains it on a single writer thread. enqueue drains at
 * once only while the session is active, and every setActive call, whether on or off, drains
 * whatever has been waiting.
 */
package com.normezo.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stores recorded events in the database on its own thread, in the order they came. While no
 * session is active, events wait in the queue; they are stored when a session starts or ends.
 */
final class SyncManager {

	private final LinkedBlockingQueue<Syncable> queue = new LinkedBlockingQueue<Syncable>();
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private volatile boolean active;

	void enqueue(Syncable s) {
		queue.offer(s);
		if (active) {
			flush();
		}
	}

	void setActive(boolean active) {
		this.active = active;
		flush();
	}

	private void flush() {
		writer.submit(new Runnable() {
			public void run() {
				Syncable s;
				// Each submitted task empties the whole queue, so a later task may find nothing
				// left; a failing save is logged and the loop goes on with the next event.
				while ((s = queue.poll()) != null) {
					try {
						AnalyticsReport.save(SdkCore.getInstance().getDeviceIds().getId(), s);
					} catch (Throwable t) {
						// not through innerErrorLog: its report would come back here
						TRLogger.d(t);
					}
				}
			}
		});
	}
}
