package com.evvalio.appinbox.sessions;

import android.os.Looper;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Job dispatcher that provide regular scheduling and execution.
 * 
 */
public class JobScheduler implements IJobScheduler {

	final Lock mLock = new ReentrantLock();

	volatile JobHandler mHandler;

	private Thread mDispatchThread;

	private boolean mStopped = true;

	/**
	 * Constructor
	 */
	public JobScheduler() {
	}

	/**
	 * Start the job dispatcher thread
	 */
	public void start() {
		// start blocks until the dispatcher thread has created its handler, so jobs added right
		// after start are not dropped.
		final Condition createCondition = mLock.newCondition();
		mLock.lock();
		try {
			if (mStopped) {
				mDispatchThread = new Thread("Job dispatcher thread") {
					@Override
					public void run() {
						Looper.prepare();
						mHandler = new JobHandler(mLock);
						mLock.lock();
						try {
							createCondition.signalAll();
						} finally {
							mLock.unlock();
							Looper.loop();
						}
					}
				};

				mDispatchThread.start();
				// Looping on the field guards against spurious wakeups and against the signal
				// firing before the wait begins.
				while (mHandler == null) {
					createCondition.awaitUninterruptibly();
				}
			}
		} finally {
			mStopped = false;
			mLock.unlock();
		}
	}

	/**
	 * Add Job request to executor
	 * 
	 * @param job
	 */
	@Override
	public void addJob(Job job) {
		// Jobs added before start or after stop are ignored, since the handler is null then.
		final JobHandler handler = mHandler;
		if (handler != null) {
			mLock.lock();
			try {
				// Removing first keeps at most one pending message per job id.
				removeJob(job);
				handler.sendMessage(JobHandler.getMessage(handler, job));
			} finally {
				mLock.unlock();
			}
		}
	}

	/**
	 * Method to attach a scheduler aware job to this scheduler
	 * 
	 * @param job
	 */
	public void addJob(final SchedulerAwareJob job) {
		job.setScheduler(this);
	}

	/**
	 * Method to add urgent job to execute
	 * 
	 * @param job
	 */
	@Override
	public void addUrgentJob(Job job) {
		final JobHandler handler = mHandler;
		if (handler != null) {
			mLock.lock();
			try {
				removeJob(job);
				handler.sendMessageAtFrontOfQueue(JobHandler.getMessage(handler, job));
			} finally {
				mLock.unlock();
			}
		}
	}

	/**
	 * Stop job timer
	 */
	public void stop() {
		mLock.lock();
		try {
			if (!mStopped) {
				// The handler is posted to itself as a Runnable, which quits the looper after the
				// queued jobs.
				mHandler.post(mHandler);
			}
		} finally {
			mStopped = true;
			// The thread is kept so waitForExit can join it; the next start makes a new one.
			// Cleared so later add and remove calls become no-ops until the next start.
			mHandler = null;
			mLock.unlock();
		}
	}

	/**
	 * Wait for scheduler finish Job completion for ending thread
	 */
	public void waitForExit() {
		final Thread worker = mDispatchThread;
		if (worker != null) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Remove job from queue
	 * 
	 * @param job
	 */
	@Override
	public void removeJob(Job job) {
		final JobHandler handler = mHandler;
		if (handler != null) {
			mLock.lock();
			try {
				handler.removeMessages(job.getJobId());
			} finally {
				mLock.unlock();
			}
		}
	}

}
