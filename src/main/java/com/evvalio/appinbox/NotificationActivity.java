/*
 * Opened from a push, it forwards the message id and the admin flag (default false) to
 * InboxActivity. CLEAR_TOP with SINGLE_TOP reuses an inbox already on top, which receives the
 * extras through onNewIntent. The activity then finishes so it stays off the back stack.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvalio.appinbox.utils.StringConstants;

/**
 * Opened by a push notification: opens the inbox at the pushed message and finishes.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent inbox = new Intent(this, InboxActivity.class);
        inbox.putExtra(StringConstants.PUT_EX_MESSAGE_ID, getIntent().getStringExtra(StringConstants.PUT_EX_MESSAGE_ID));
        inbox.putExtra(StringConstants.PUT_EX_IS_ADMIN, getIntent().getBooleanExtra(StringConstants.PUT_EX_IS_ADMIN, false));
        inbox.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(inbox);
        finish();
    }
}
