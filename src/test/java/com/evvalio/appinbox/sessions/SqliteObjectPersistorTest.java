package com.evvalio.appinbox.sessions;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evvalio.appinbox.sessions.events.SessionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteObjectPersistorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static SessionEvent[] events(int count) {
        SessionEvent[] events = new SessionEvent[count];
        for (int i = 0; i < count; i++) {
            events[i] = new SessionEvent(SessionEvent.TYPE_SESSION_START);
        }
        return events;
    }

    @Test
    public void writtenEventsOutliveTheProcessUpToFiftyLoaded() throws Exception {
        SqliteObjectPersistor<SessionEvent> persistor = new SqliteObjectPersistor<SessionEvent>(app, "events");
        assertEquals(60, persistor.writeObjects(events(60)));
        assertEquals(60, persistor.getObjectCount());

        SqliteObjectPersistor<SessionEvent> reloaded = new SqliteObjectPersistor<SessionEvent>(app, "events");
        assertEquals(SqliteObjectPersistor.MAX_IN_MEMORY_ITEMS, reloaded.getObjectCount());
        assertEquals(2, reloaded.removeObjects(new SessionEvent[] {reloaded.getObject(0), reloaded.getObject(1)}));
        assertEquals(48, reloaded.getObjectCount());
        assertEquals(-1, reloaded.removeObjects(events(1)));

        reloaded.clear();
        assertEquals(0, new SqliteObjectPersistor<SessionEvent>(app, "events").getObjectCount());
    }
}
