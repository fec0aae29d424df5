package com.evvalio.appinbox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void messageListRules() throws Exception {
        JSONArray messages = new JSONArray("[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"}]");
        assertTrue(Utility.hasMessage(messages, "2"));
        assertFalse(Utility.hasMessage(messages, "4"));
        assertEquals("[{\"id\":\"1\"},{\"id\":\"3\"}]", Utility.removeFromJSONArray(1, messages).toString());
        assertEquals("[{\"id\":\"1\"},{\"id\":\"2\"}]", Utility.removeFromJSONArray(2, messages).toString());
        assertEquals(3, messages.length());
    }

    @Test
    public void unreadCountIsKeptAndBroadcastForTheBadge() {
        Application app = RuntimeEnvironment.getApplication();
        Utility.sendMessageUnreadBroadcast("5", app);
        assertEquals("5", AIBSharedPreference.getInstance(app).getStringValue(StringConstants.PREF_UNREAD_COUNT));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(StringConstants.BC_EVENT_UPDATE_READ_COUNT, broadcast.getAction());
        assertEquals("5", broadcast.getStringExtra(StringConstants.PUT_EX_UNREAD_COUNT));
    }
}
