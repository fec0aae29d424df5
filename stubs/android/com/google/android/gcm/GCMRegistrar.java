package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the GCM client library's registrar. Google's push service is not rebuilt: register
 * answers at once with a REGISTRATION intent to the app's receiver, carrying a registration id made
 * for this app and these senders.
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        String key = context.getPackageName() + ":" + Arrays.toString(senderIds);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", "APA91-" + UUID.nameUUIDFromBytes(key.getBytes()));
        context.sendBroadcast(intent);
    }
}
