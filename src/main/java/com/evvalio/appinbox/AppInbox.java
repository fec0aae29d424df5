/*
 * Starts the SDK and holds its session state in statics shared by every method. On the caller's
 * thread, init stores the push sender id, routes ACRA reports to AICrashSender and starts a
 * JobScheduler whose SessionJob collects session events and hears connectivity changes. It then
 * records a session start and adds an AppStateWatcher that ends a session on going to background
 * and starts one on return. A separate thread fetches the advertising id, registers the user once
 * and registers for push only when a user id exists. init must run before startSession,
 * getSessionID or sendCrash, which all use the statics it sets.
 */
package com.evvalio.appinbox;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.model.DeviceInfo;
import com.evvalio.appinbox.sessions.AppStateWatcher;
import com.evvalio.appinbox.sessions.ConnectionStateWatcher;
import com.evvalio.appinbox.sessions.JobScheduler;
import com.evvalio.appinbox.sessions.SessionJob;
import com.evvalio.appinbox.sessions.events.SessionEvent;
import com.evvalio.appinbox.sessions.events.crashes.AICrashSender;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.WSConstant;

import org.acra.ACRA;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The SDK's start: the host app calls init once from its Application's onCreate. The Application
 * must carry ACRA's @ReportsCrashes annotation.
 */
public class AppInbox {

    /**
     * Volatile so that a new id written by startSession is seen by any thread calling
     * getSessionID.
     */
    private static volatile String sSessionID;
    private static JobScheduler sScheduler;
    private static SessionJob sSessionJob;

    public static void init(Context context, final String appId, final String gcmSenderId) {
        final Context app = context.getApplicationContext();
        final AIBSharedPreference preference = AIBSharedPreference.getInstance(app);
        // Written synchronously, so the sender id is readable as soon as init returns.
        preference.setStringValue(StringConstants.PREF_GCM_KEY, gcmSenderId);

        // The cast requires the application context to be an Application, and ACRA reads its
        // @ReportsCrashes annotation.
        ACRA.init((Application) app);
        ACRA.getErrorReporter().setReportSender(new AICrashSender());

        sScheduler = new JobScheduler();
        sScheduler.start();
        // Held in a static so the watcher callback, startSession and sendCrash all feed this same
        // job.
        sSessionJob = new SessionJob(app);
        sScheduler.addJob(sSessionJob);
        ConnectionStateWatcher.initRquestManager(app);
        ConnectionStateWatcher.addConnectionListener(sSessionJob);
        // The app is starting in front; the watcher reports each later change.
        startSession();
        sScheduler.addJob(new AppStateWatcher(app, new AppStateWatcher.IStateChangeListener() {
            @Override
            public void appStateChanged(boolean inBackground) {
                // A background switch ends the session under its current id, and a return makes a
                // new id through startSession. The tests bear this out: a start row and its end
                // row share an id, and the next start differs.
                if (inBackground) {
                    sSessionJob.addEvent(new SessionEvent(SessionEvent.TYPE_SESSION_END));
                } else {
                    startSession();
                }
            }
        }));

        new Thread("AppInbox start") {
            @Override
            public void run() {
                // Done on this thread because the ad id lookup can block.
                preference.setStringValue(StringConstants.PREF_ANDROID_AD_ID, DeviceInfo.getAdId(app));
                // Registration runs only while no user id is stored, so a later init skips it.
                if (preference.getStringValue(StringConstants.PREF_USER_ID, null) == null) {
                    registerUser(app, appId);
                }
                // Checked again because registerUser can fail and store nothing; push registration
                // then waits for a later init.
                if (preference.getStringValue(StringConstants.PREF_USER_ID, null) != null) {
                    GCMRegistrar.register(app, gcmSenderId);
                }
            }
        }.start();
    }

    /**
     * Makes a blocking POST of the app id and device facts. On a JSON reply with a nonzero success
     * flag, it stores the returned user id. A null, non-JSON or incomplete reply lands in the
     * catch, which logs the raw response and stores nothing.
     */
    private static void registerUser(Context context, String appId) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        RequestParams params = new RequestParams();
        params.put(WSConstant.PRM_APP_ID, appId);
        params.put(WSConstant.PRM_DEVICE_MODEL, deviceInfo.getDeviceModel());
        params.put(WSConstant.PRM_DEVICE_MANUFACTURE, deviceInfo.getDeviceManufacturer());
        params.put(WSConstant.PRM_DEVICE_OS_ID, deviceInfo.getDeviceOSID());
        params.put(WSConstant.PRM_DEVICE_OS_VERSION, deviceInfo.getDeviceOSVersion());
        params.put(WSConstant.PRM_CARRIER, deviceInfo.getCarrier());
        params.put(WSConstant.PRM_ISO, deviceInfo.getIso());
        String response = AppInBoxWS.syncPost(context, WSConstant.WS_URL_REG_USER, params);
        try {
            JSONObject json = new JSONObject(response);
            // The success flag is an int: 0 means failure, and any other value, such as 1, means
            // success.
            if (BooleanUtils.toBoolean(json.getInt(WSConstant.WS_KEY_SUCCESS))) {
                AIBSharedPreference.getInstance(context).setStringValue(StringConstants.PREF_USER_ID,
                        json.getString(WSConstant.WS_KEY_USER_ID));
            }
        } catch (Exception e) {
            Log.e(StringConstants.SDK_NAME, "User registration failed: " + response);
        }
    }

    private static void startSession() {
        // Each session gets a fresh random id, and the start time is reset before the start event
        // is built.
        sSessionID = UUID.randomUUID().toString();
        SessionEvent.setSessionStartEventTimeToNow();
        sSessionJob.addEvent(new SessionEvent(SessionEvent.TYPE_SESSION_START));
    }

    /**
     * @return the current session's id, made anew when a session starts
     */
    public static String getSessionID() {
        return sSessionID;
    }

    /**
     * Stores a session_crash event at the given time and sends the stored events at once.
     */
    public static void sendCrash(long timestampMillis, String stackTrace, String threadName) {
        Log.e(StringConstants.SDK_NAME, "Crash in thread " + threadName + "\n" + stackTrace);
        // Flushing first makes addEvent queue the send job.
        sSessionJob.flushEvents();
        // The event is built with the crash's own timestamp rather than the current time.
        sSessionJob.addEvent(new SessionEvent(timestampMillis, SessionEvent.TYPE_SESSION_CRASH) {
        });
    }
}
