package com.evvalio.appinbox.sessions;

import static com.evvalio.appinbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvalio.appinbox.TestSupport;
import com.evvalio.appinbox.sessions.events.SessionEvent;
import com.evvalio.appinbox.stub.WebServiceStub;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.StringConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {

    private Application app;
    private String userId;
    private WebServiceStub.User user;
    private SessionJob job;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        userId = TestSupport.newUser(app);
        user = TestSupport.stub().users.get(userId);
        job = new SessionJob(app);
    }

    private void addEvents(int count) {
        for (int i = 0; i < count; i++) {
            assertTrue(job.addEvent(new SessionEvent(SessionEvent.TYPE_SESSION_END)));
        }
    }

    private List<String> sends() throws Exception {
        List<String> sends = new ArrayList<>();
        for (String request : TestSupport.stub().requests) {
            if (request.startsWith("update_user_sessions") && request.matches(".*user_id=" + userId + "[,}].*")) {
                sends.add(request);
            }
        }
        return sends;
    }

    @Test
    public void sixtyStoredEventsAllArriveFiftyThenTen() throws Exception {
        addEvents(60);
        JobScheduler scheduler = new JobScheduler();
        scheduler.start();
        scheduler.addJob(job);
        waitFor(() -> user.sessionRows.size() == 60 && job.getEventCount() == 0);
        scheduler.stop();
        List<String> sends = sends();
        assertEquals(2, sends.size());
        assertTrue(sends.get(0).contains("session_data[49][event]=session_end"));
        assertFalse(sends.get(0).contains("session_data[50]"));
        assertTrue(sends.get(1).contains("session_data[9][event]"));
        assertFalse(sends.get(1).contains("session_data[10]"));
    }

    @Test
    public void aFailedSendKeepsTheEventsAndWaitsBeforeTheRetry() throws Exception {
        AIBSharedPreference.getInstance(app).setStringValue(StringConstants.PREF_USER_ID, "unknown");
        addEvents(12);
        job.run();
        assertEquals(12, job.getEventCount());
        assertEquals(10 * 1000, job.getRecurrentInterval());

        AIBSharedPreference.getInstance(app).setStringValue(StringConstants.PREF_USER_ID, userId);
        job.run();
        assertEquals(0, job.getEventCount());
        assertEquals(0, job.getRecurrentInterval());
        assertEquals(12, user.sessionRows.size());
    }

    @Test
    public void fewerThanTenEventsGoOutOnlyOnFlush() throws Exception {
        addEvents(3);
        job.run();
        assertEquals(0, sends().size());
        job.flushEvents();
        job.run();
        assertEquals(3, user.sessionRows.size());
        assertFalse(job.isFlushing());
    }

    @Test
    public void goingOfflineDropsTheJobAndConnectingQueuesItAgain() throws Exception {
        for (String name : new String[] {"sNetworkStateReceiver", "sConnectivityManager"}) {
            Field field = ConnectionStateWatcher.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        final List<String> calls = new ArrayList<>();
        job.setScheduler(new IJobScheduler() {
            public void addUrgentJob(Job job) {
                calls.add("urgent");
            }

            public void addJob(Job job) {
                calls.add("add");
            }

            public void removeJob(Job job) {
                calls.add("remove");
            }
        });
        ConnectionStateWatcher.initRquestManager(app);
        ConnectionStateWatcher.addConnectionListener(job);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> calls.size() == 2);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> calls.size() == 3);
        assertEquals("[add, remove, add]", calls.toString());
    }
}
