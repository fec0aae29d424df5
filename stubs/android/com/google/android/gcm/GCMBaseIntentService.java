package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's service (no registry serves that library): a REGISTRATION
 * intent goes to onRegistered (registration_id), onUnregistered (unregistered) or onError (error),
 * a RECEIVE intent to onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        mSenderIds = senderIds;
    }

    protected String[] getSenderIds(Context context) {
        return mSenderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra("registration_id")) {
                onRegistered(context, intent.getStringExtra("registration_id"));
            } else if (intent.hasExtra("unregistered")) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else {
                onError(context, intent.getStringExtra("error"));
            }
        }
    }
}
