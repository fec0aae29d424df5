/*
 * Runs the SDK end to end under Robolectric. The configured Application calls AppInbox.init before
 * the test body runs. The test then waits until the start thread stores a user id, stepping the
 * main looper and the wall clock together. It opens InboxActivity and waits for two unread-count
 * broadcasts. Finally PageRecorder finishes the page load, and the test prints the header, every
 * URL or javascript: call given to the page, and the broadcast counts.
 */
package com.evvalio.appinbox.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
            // Robolectric creates this Application before the test method, so the SDK is already
            // starting when openInbox begins.
            AppInbox.init(this, "example-app", "123456789012");
        }
    }

    /** Lets the device's clock, which moves only when the example moves it, keep up with the wall clock. */
    private static void pass() throws InterruptedException {
        // Each call gives 100 ms to both clocks. idleFor moves the main looper's fake clock and
        // runs what came due, and the sleep gives real time to background threads such as the
        // start thread and HTTP calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }

    @Test
    public void openInbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver appends each broadcast's count string in the order received, and the wait
        // below counts the entries.
        final List<String> unread = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unread.add(intent.getStringExtra(StringConstants.PUT_EX_UNREAD_COUNT));
            }
        }, new IntentFilter(StringConstants.BC_EVENT_UPDATE_READ_COUNT));
        AIBSharedPreference preference = AIBSharedPreference.getInstance(app);
        // Up to 300 passes, about 30 s, for registration to finish. The loop can end with the id
        // still null, and the print then shows null.
        for (int i = 0; i < 300 && preference.getStringValue(StringConstants.PREF_USER_ID, null) == null; i++) {
            pass();
        }
        System.out.println("user id: " + preference.getStringValue(StringConstants.PREF_USER_ID, null));

        // setup() runs the activity through create, start and resume before its views are read.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // These casts hard-code the inbox's view tree. The content view's first child holds the
        // header row and then the web view's container, so a layout change breaks the indexes.
        ViewGroup main = (ViewGroup) ((ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
        TextView header = (TextView) ((ViewGroup) main.getChildAt(0)).getChildAt(0);
        WebView page = (WebView) ((ViewGroup) main.getChildAt(1)).getChildAt(0);
        // The unread count comes with the messages, then again once the shown one is marked read.
        for (int i = 0; i < 300 && unread.size() < 2; i++) {
            pass();
        }
        // The shadow is extracted so finishLoading can fire onPageFinished, which Robolectric's
        // WebView never fires on its own.
        PageRecorder recorder = Shadow.extract(page);
        recorder.finishLoading(page);
        System.out.println("header: " + header.getText());
        for (String call : recorder.loaded) {
            System.out.println("page: " + call);
        }
        System.out.println("unread counts broadcast: " + unread);
    }
}
