package com.evvalio.appinbox.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvalio.appinbox.AppInbox;
import com.evvalio.appinbox.InboxActivity;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.StringConstants;

import org.acra.annotation.ReportsCrashes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * Example host app, run under Robolectric against the web service at -Dappinbox.ws.url: its
 * Application starts the SDK, then it opens the inbox and prints what the inbox shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleHostApp.HostApplication.class, shadows = PageRecorder.class)
public class ExampleHostApp {

    /** The host app's Application: ACRA's annotation, then the SDK's start. */
    @ReportsCrashes(formKey = "")
    public static class HostApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            AppInbox.init(this, "example-app", "123456789012");
        }
    }

    @Test
    public void openInbox() throws Exception {
        AIBSharedPreference preference = AIBSharedPreference.getInstance(Robolectric.setupActivity(android.app.Activity.class));
        for (int i = 0; i < 100 && preference.getStringValue(StringConstants.PREF_USER_ID, null) == null; i++) {
            Thread.sleep(100);
        }
        System.out.println("user id: " + preference.getStringValue(StringConstants.PREF_USER_ID, null));

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        ViewGroup main = (ViewGroup) ((ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
        TextView header = (TextView) ((ViewGroup) main.getChildAt(0)).getChildAt(0);
        WebView page = (WebView) ((ViewGroup) main.getChildAt(1)).getChildAt(0);
        for (int i = 0; i < 100 && header.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        PageRecorder recorder = Shadow.extract(page);
        recorder.finishLoading(page);
        System.out.println("header: " + header.getText());
        for (String call : recorder.loaded) {
            System.out.println("page: " + call);
        }
    }
}
