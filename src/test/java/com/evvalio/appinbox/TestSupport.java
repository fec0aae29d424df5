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

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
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
