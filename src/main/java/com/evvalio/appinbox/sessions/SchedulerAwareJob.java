/*
 * Lets a Job keep a volatile reference to the IJobScheduler it was added to, so it can queue
 * itself again from any thread; the reference is null until setScheduler runs.
 */
package com.evvalio.appinbox.sessions;

/**
 * A one-shot job that knows the scheduler it was added to, so it can queue itself again.
 */
public abstract class SchedulerAwareJob extends Job {

	private volatile IJobScheduler mScheduler;

	SchedulerAwareJob(String name) {
		super(name);
	}

	void setScheduler(IJobScheduler scheduler) {
		mScheduler = scheduler;
	}

	IJobScheduler getScheduler() {
		return mScheduler;
	}
}
