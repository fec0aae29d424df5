/*
 * Base unit of work for the scheduler. run calls runJob and swallows any Exception. The recurrent
 * interval, in milliseconds, tells JobHandler when to rerun the job, and ONE_TIME_SHOT (zero)
 * means it runs once.
 */
package com.evvalio.appinbox.sessions;

/***
 * Simple job description class
 * 
 */
public abstract class Job implements Runnable {

	public static final int ONE_TIME_SHOT = 0;

	private final String mJobName;

	private long mRecurrentInterval;

	Job(String name) {
		this(name, ONE_TIME_SHOT);
	}

	public Job(String name, int recurrentInterval) {
		mJobName = name;
		mRecurrentInterval = recurrentInterval;
	}

	protected abstract void runJob();

	protected abstract int getJobId();

	@Override
	public final void run() {
		try {
			runJob();
		} catch (Exception ignore) {
			
		}
	}

	String getJobName() {
		return mJobName;
	}

	long getRecurrentInterval() {
		return mRecurrentInterval;
	}

	void setRecurrentInterval(long intervalMills) {
		mRecurrentInterval = intervalMills;
	}

}
