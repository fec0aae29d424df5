package com.evvalio.appinbox;

import static com.evvalio.appinbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvalio.appinbox.stub.WebServiceStub;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.StringConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void preferencesAreSentAndKeptAndOptOutSilencesTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebServiceStub stub = TestSupport.stub();
        WebServiceStub.User user = stub.users.get(TestSupport.newUser(app));
        AIBSharedPreference preference = AIBSharedPreference.getInstance(app);

        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(settings.swNotification.isChecked());
        assertFalse(settings.swOptOut.isChecked());
        settings.swNotification.setChecked(false);
        waitFor(() -> "0".equals(user.notificationPreference));
        settings.swOptOut.setChecked(true);
        waitFor(() -> user.optOut);
        assertTrue(preference.getBooleanValue(StringConstants.PREF_OPT_OUT, false));

        settings = Robolectric.setupActivity(SettingActivity.class);
        assertFalse(settings.swNotification.isChecked());
        assertTrue(settings.swOptOut.isChecked());
        int requests = stub.requests.size();
        Robolectric.setupActivity(InboxActivity.class);
        settings.swNotification.setChecked(true);
        Thread.sleep(300);
        assertEquals(requests, stub.requests.size());
        assertEquals("0", user.notificationPreference);

        settings.swOptOut.setChecked(false);
        waitFor(() -> !user.optOut);
        assertFalse(preference.getBooleanValue(StringConstants.PREF_OPT_OUT, true));
    }
}
