/*
 * Handler whose thread blocks after dispatching a message while paused, until resume clears the
 * flag and signals.
 */
package com.evvalio.appinbox.sessions;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class PausableHandler extends Handler {

	private final Lock mLock = new ReentrantLock();

	private final Condition mPauseCondition = mLock.newCondition();

	private volatile boolean mPaused;

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		// Checked first so unpaused dispatch never takes the lock; a message already being handled
		// still finishes before the pause takes effect.
		if (mPaused) {
			mLock.lock();
			try {
				while (mPaused) {
					mPauseCondition.awaitUninterruptibly();
				}
			} finally {
				mLock.unlock();
			}
		}
	}

	void pause() {
		mPaused = true;
	}

	void resume() {
		if (mPaused) {
			mPaused = false;

			mLock.lock();
			try {
				mPauseCondition.signalAll();
			} finally {
				mLock.unlock();
			}
		}
	}
}
