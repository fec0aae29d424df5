/*
 * Runs AppInbox.init against the WebServiceStub and checks the whole start path in one test. The
 * sender id is stored at once, and the user registers with the app id and device model. Running
 * the started push service delivers a push id to the stub. Nine importance changes produce ten
 * session rows with the expected ids, and an ACRA report becomes an eleventh, session_crash row.
 * The session part shortens AppStateWatcher's static check intervals and restores them afterwards.
 */
package com.evvalio.appinbox;

import static com.evvalio.appinbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;

import com.evvalio.appinbox.service.GCMIntentService;
import com.evvalio.appinbox.sessions.AppStateWatcher;
import com.evvalio.appinbox.stub.WebServiceStub;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.StringConstants;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSupport.HostApplication.class)
public class AppInboxTest {

    /**
     * Makes the fake ActivityManager report one process carrying this process's pid and uid, with
     * the given importance. It then passes 300 ms so the shortened checks see each state before
     * the next one is set.
     */
    private void importance(ActivityManager manager, int importance) throws Exception {
        RunningAppProcessInfo process = new RunningAppProcessInfo("com.evvalio.appinbox", android.os.Process.myPid(), null);
        process.uid = android.os.Process.myUid();
        process.importance = importance;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        TestSupport.pass(300);
    }

    @Test
    public void startRegistersTheUserAndPushTracksSessionsAndSendsCrashes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebServiceStub stub = TestSupport.stub();
        AIBSharedPreference preference = AIBSharedPreference.getInstance(app);
        // With 50 ms intervals, each state change is noticed well within the 300 ms of every
        // importance step.
        AppStateWatcher.setCheckIntervals(50, 50);

        AppInbox.init(app, "host-app", "123456789012");
        assertEquals("123456789012", preference.getStringValue(StringConstants.PREF_GCM_KEY));
        waitFor(() -> preference.getStringValue(StringConstants.PREF_USER_ID, null) != null);
        WebServiceStub.User user = stub.users.get(preference.getStringValue(StringConstants.PREF_USER_ID));
        assertEquals("host-app", user.device.get("appid"));
        assertEquals("robolectric", user.device.get("device_model"));
        assertFalse(preference.getStringValue(StringConstants.PREF_ANDROID_AD_ID).isEmpty());

        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Robolectric only records started services, so this one is created and given its start
        // command by hand, which lets GCMIntentService handle the registration intent.
        Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> user.pushId != null);
        assertTrue(user.pushId.startsWith("APA91-"));

        // The start's session, then four and a half trips to the background and back: ten events.
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (int i = 0; i < 9; i++) {
            // Even i go to the background and odd i return: i = 0, 2, 4, 6, 8 give five
            // session_end rows, and i = 1, 3, 5, 7 give four session_start rows after the first.
            importance(manager, i % 2 == 0 ? RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                    : RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        }
        waitFor(() -> user.sessionRows.size() == 10);
        List<Map<String, String>> rows = user.sessionRows;
        assertEquals("session_start", rows.get(0).get("event"));
        assertEquals("session_end", rows.get(1).get("event"));
        assertEquals("session_start", rows.get(2).get("event"));
        // A session's start and end share an id, and the next start carries a new one.
        assertEquals(rows.get(0).get("id"), rows.get(1).get("id"));
        assertNotEquals(rows.get(0).get("id"), rows.get(2).get("id"));
        // Put back because the intervals are static and would carry into later tests in the same
        // process.
        AppStateWatcher.setCheckIntervals(2000, 1000);

        // Truncated to whole seconds, since the check below compares it with the row's time as
        // seconds.
        long before = System.currentTimeMillis() / 1000;
        // A silent report leaves the process running; the test looks only at the row it produces.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash"));
        waitFor(() -> user.sessionRows.size() == 11);
        assertEquals("session_crash", rows.get(10).get("event"));
        assertTrue(Long.parseLong(rows.get(10).get("time")) >= before);
    }
}
