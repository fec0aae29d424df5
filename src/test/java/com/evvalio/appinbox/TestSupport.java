package com.evvalio.appinbox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.evvalio.appinbox.stub.WebServiceStub;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.StringConstants;

import org.acra.annotation.ReportsCrashes;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The web service stand-in at -Dappinbox.ws.url, and what the tests share. */
public final class TestSupport {

    /** A host Application as ACRA wants it. */
    @ReportsCrashes(formKey = "")
    public static class HostApplication extends Application {
    }

    private static WebServiceStub sStub;

    public static synchronized WebServiceStub stub() throws Exception {
        if (sStub == null) {
            String json = new String(Files.readAllBytes(Paths.get("stubs/webservice/messages.json")), "UTF-8");
            sStub = new WebServiceStub(URI.create(System.getProperty("appinbox.ws.url")).getPort(), json, "Free");
        }
        return sStub;
    }

    /** Registers a new user on the stand-in and stores its id as the SDK's start does. */
    public static String newUser(Context context) throws Exception {
        String answer = stub().answer("registeruser", Collections.singletonMap("appid", "test-app"));
        String userId = answer.replaceAll(".*\"user_id\":\"(\\w+)\".*", "$1");
        AIBSharedPreference.getInstance(context).setStringValue(StringConstants.PREF_USER_ID, userId);
        return userId;
    }

    /** Lets time pass on the device's clock, which moves only when a test moves it, and the wall clock. */
    public static void pass(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lets time pass until the condition holds, for at most thirty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            pass(20);
        }
        fail("condition not met in time");
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
