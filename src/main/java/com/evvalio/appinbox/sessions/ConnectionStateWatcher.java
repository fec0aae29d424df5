/*
 * Process-wide connectivity watcher built only from static state. initRquestManager caches the
 * ConnectivityManager and registers one receiver. Each connectivity broadcast then re-queries the
 * active network and calls onConnected or onDisconnected on every listener still alive. Until init
 * runs, isConnected and isAvailable return false. Listeners are held weakly, so callers must keep
 * their own strong reference.
 */
package com.evvalio.appinbox.sessions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is Internet connectivity state watcher on the basis of which service or
 * sdk API executed
 *
 */
public final class ConnectionStateWatcher {

	/**
	 * Description of network connectivity observer
	 */
	public interface IConnectivityListener {
		/**
		 * Callback for Network connection spotting
		 *
		 */
		void onConnected();

		/**
		 * Callback for Network disconnection spotting
		 *
		 */
		void onDisconnected();
	}

	static final String TAG = ConnectionStateWatcher.class.getSimpleName();

	static final List<Reference<IConnectivityListener>> LISTENERS = new ArrayList<Reference<IConnectivityListener>>();

	private static ConnectivityManager sConnectivityManager;
	private static BroadcastReceiver sNetworkStateReceiver;


	/**
	 * initialized Connection State Manager
	 *
	 * @param context
	 */
	public static void initRquestManager(Context context) {
		// Uses the application context so the receiver is not tied to the caller's activity.
		context = context.getApplicationContext();
		if (sConnectivityManager == null) {
			sConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		// The null check means repeated init calls register the receiver only once.
		if (sNetworkStateReceiver == null) {
			sNetworkStateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// State is read from the active network rather than from the broadcast intent.
					notifyConnectioChanged(isConnected());
				}
			};
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(sNetworkStateReceiver, filter);
		}
	}

	static void notifyConnectioChanged(boolean connected) {
		// Uses an explicit iterator so entries whose listener was garbage collected can be removed
		// during the pass.
		for (Iterator<Reference<IConnectivityListener>> i = LISTENERS.iterator(); i.hasNext();) {
			Reference<IConnectivityListener> ref = i.next();
			IConnectivityListener listener = ref.get();
			if (listener != null) {
				if (connected) {
					listener.onConnected();
				} else {
					listener.onDisconnected();
				}
			} else {
				i.remove();
			}
		}
	}

	/**
	 * Check connectivity of device
	 *
	 * @return
	 */
	public static boolean isConnected() {
		boolean connected = false;
		if (sConnectivityManager != null) {
			NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
			// With no active network, the result is false.
			connected = (networkInfo == null) ? false : networkInfo.isConnected();
		}
		return connected;
	}

	/**
	 * Check connection availability
	 *
	 * @return
	 */
	public static boolean isAvailable() {
		boolean available = false;
		if (sConnectivityManager != null) {
			NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
			available = (networkInfo == null) ? false : networkInfo.isAvailable();
		}
		return available;
	}

	/**
	 * Method to observe connection state
	 *
	 * @param listener
	 */
	public static void addConnectionListener(IConnectivityListener listener) {
		if (listener != null) {
			// No duplicate check is made, so adding the same listener twice means it is notified
			// twice.
			LISTENERS.add(new WeakReference<IConnectivityListener>(listener));
		}
	}

	/**
	 * Method to remove observer listener from queue
	 *
	 * @param listener
	 */
	public static void removeConnectionListener(IConnectivityListener listener) {
		if (listener != null) {
			for (Iterator<Reference<IConnectivityListener>> i = LISTENERS.iterator(); i.hasNext();) {
				// Removes every entry that refers to this listener.
				if (listener == i.next().get()) {
					i.remove();
				}
			}
		}
	}

}
