/*
 * Runs each Job on the dispatcher looper and, if its interval is not zero, reposts it after that
 * delay while holding the scheduler's lock. Posting this handler as a Runnable quits the looper.
 */
package com.evvalio.appinbox.sessions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.locks.Lock;

class JobHandler extends PausableHandler implements Runnable {

	private final Lock mJobDispatcherLock;

	JobHandler(Lock jobDispatcherLock) {
		mJobDispatcherLock = jobDispatcherLock;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof Job) {
			Job job = (Job) msg.obj;
			job.run();

			long interval = job.getRecurrentInterval();
			if (interval != Job.ONE_TIME_SHOT) {
				mJobDispatcherLock.lock();
				try {
					Message message = getMessage(this, job);
					sendMessageDelayed(message, interval);
				} finally {
					mJobDispatcherLock.unlock();
				}
			}
		}
	}

	static Message getMessage(Handler handler, Job job) {
		// The message's what field is the job id, so removeMessages by id cancels pending runs.
		return Message.obtain(handler, job.getJobId(), job);
	}

	@Override
	public void run() {
		Looper.myLooper().quit();
	}
}
