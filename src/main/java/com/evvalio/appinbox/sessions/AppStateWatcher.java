package com.evvalio.appinbox.sessions;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Utility class to provide back ground state and notify about it
 *
 */
public class AppStateWatcher extends Job {

	/**
	 * Polling periods in ms: every 2 s while in background, every 1 s in foreground.
	 */
	private static int sBackgroundInterval = 2000;
	private static int sForegroundInterval = 1000;

	private final IStateChangeListener mListener;

	private final Context mContext;

	private boolean mIsInBackground;

	/**
	 * Interface required to describe callback notifications
	 */
	public interface IStateChangeListener {

		/**
		 * Method notify back ground state
		 * 
		 * @param state
		 */
		void appStateChanged(boolean state);
	}

	/**
	 * Method to set checking background state timer
	 * 
	 * @param backgroundInterval
	 * @param foregroundInterval
	 */
	public static void setCheckIntervals(int backgroundInterval, int foregroundInterval) {
		sBackgroundInterval = backgroundInterval;
		sForegroundInterval = foregroundInterval;
	}

	/**
	 * Constructor
	 * @param context
	 * @param listener
	 */
	public AppStateWatcher(Context context, IStateChangeListener listener) {
		// The first check runs at the foreground rate. Changed intervals apply here only to
		// watchers built later.
		super("Application Background Watcher", sForegroundInterval);
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void runJob() {
		boolean isInBackground = isAppInBackground(mContext);
		// mIsInBackground starts false, so the first run reports a change only if the app is
		// already in background.
		if (isInBackground != mIsInBackground && mListener != null) {
			mListener.appStateChanged(isInBackground);
		}
		mIsInBackground = isInBackground;
		// The static intervals are re-read on every run, so setCheckIntervals affects running
		// watchers from their next cycle.
		setRecurrentInterval(isInBackground ? sBackgroundInterval : sForegroundInterval);
	}

	/**
	 * Method to get foreground/background state
	 * @param context
	 * @return
	 */
	public static boolean isAppInBackground(Context context) {// get activity manager service
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);// get running application process information
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();// get current process information
		for (ActivityManager.RunningAppProcessInfo process : runningProcesses)
		{
			if (process.pid == android.os.Process.myPid() && process.uid == android.os.Process.myUid())
			{
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			}
		}
		// If this process is not in the running list, it counts as background.
		return true;
	}


	@Override
	protected int getJobId() {
		// This shares id 0 with every other job returning ONE_TIME_SHOT. Adding or removing one
		// cancels queued messages of the others.
		return Job.ONE_TIME_SHOT;
	}

}
