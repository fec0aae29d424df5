package com.evvalio.appinbox.service;

import static com.evvalio.appinbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evvalio.appinbox.InboxActivity;
import com.evvalio.appinbox.NotificationActivity;
import com.evvalio.appinbox.TestSupport;
import com.evvalio.appinbox.utils.StringConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a push message as the device does: broadcast, receiver, then the service. */
    private Notification push(String data) throws Exception {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        receive.putExtra("badge", "4").putExtra("data", data);
        app.sendBroadcast(receive);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(notifications).size() > 0);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void notificationOpensTheInboxAtThePushedMessage() throws Exception {
        TestSupport.newUser(app);
        Notification notification = push("{\"msg\":\"Half price themes\",\"app_name\":\"Demo App\",\"affiliate_msg_id\":\"2\",\"owner\":\"1\"}");
        assertEquals("Demo App", shadowOf(notification).getContentTitle());
        assertEquals("Half price themes", shadowOf(notification).getContentText());
        Intent badge = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(StringConstants.BC_EVENT_UPDATE_READ_COUNT, badge.getAction());
        assertEquals("4", badge.getStringExtra(StringConstants.PUT_EX_UNREAD_COUNT));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationActivity opener = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent open = shadowOf(opener).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), open.getComponent().getClassName());
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, open).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("A word from our partner", ((TextView) TestSupport.field(inbox, "txtHeader")).getText().toString());
    }

    @Test
    public void adminMessageGetsTheDefaultText() throws Exception {
        Notification notification = push("{\"msg\":\"ignored\",\"app_name\":\"Admin\",\"affiliate_msg_id\":\"9\",\"owner\":\"2\"}");
        assertEquals("You have a new message from App Inbox", shadowOf(notification).getContentText());
        assertEquals(true, shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra("is_admin", false));
    }
}
