/*
 * Builds a settings screen in code: a title and two switches whose starting states come from
 * preferences. Each toggle writes its preference synchronously and fires an asynchronous POST
 * carrying the stored user id. The empty response handler means the result of that POST is
 * ignored.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.WSConstant;

/**
 * The inbox's settings: notifications and opt-out, each kept and sent to the web service.
 */
public class SettingActivity extends Activity {

    Switch swNotification;
    Switch swOptOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AIBSharedPreference preference = AIBSharedPreference.getInstance(this);

        LinearLayout llMain = new LinearLayout(this);
        llMain.setOrientation(LinearLayout.VERTICAL);
        // 15 dp on every side, converted through the display density; at density 2 that is 30 px.
        llMain.setPadding(Dim.getDp(15, this), Dim.getDp(15, this), Dim.getDp(15, this), Dim.getDp(15, this));

        TextView txtTitle = new TextView(this);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // The title shares its colour with the inbox menu rows.
        txtTitle.setTextColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
        txtTitle.setText(I18N.l("settings_title"));
        llMain.addView(txtTitle);

        swNotification = new Switch(this);
        swNotification.setText(I18N.l("notification_option"));
        // Defaults to on, so a user who never toggled it is treated as wanting notifications.
        swNotification.setChecked(preference.getBooleanValue(StringConstants.PREF_NOTIFICATION, true));
        swNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored before the request, so the switch keeps its state even when the POST
                // fails.
                preference.setBooleanValue(StringConstants.PREF_NOTIFICATION, isChecked);
                RequestParams params = userParams();
                // The service takes the flag as "1" or "0".
                params.put(WSConstant.PRM_NOTIFICATION_PREFERENCE, String.valueOf(BooleanUtils.toInt(isChecked)));
                AppInBoxWS.post(SettingActivity.this, WSConstant.WS_URL_SAVE_NOTIFICATION_PREFERENCE, params,
                        new AsyncHttpResponseHandler());
            }
        });
        llMain.addView(swNotification);

        swOptOut = new Switch(this);
        swOptOut.setText(I18N.l("opt_out_option"));
        // Defaults to off until the user opts out.
        swOptOut.setChecked(preference.getBooleanValue(StringConstants.PREF_OPT_OUT, false));
        swOptOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // AppInBoxWS drops every call while the flag is set: send before setting it, clear it before sending.
                if (isChecked) {
                    AppInBoxWS.post(SettingActivity.this, WSConstant.WS_URL_OPTOUT, userParams(), new AsyncHttpResponseHandler());
                    preference.setBooleanValue(StringConstants.PREF_OPT_OUT, true);
                } else {
                    preference.setBooleanValue(StringConstants.PREF_OPT_OUT, false);
                    AppInBoxWS.post(SettingActivity.this, WSConstant.WS_URL_RESET_OPTOUT, userParams(),
                            new AsyncHttpResponseHandler());
                }
            }
        });
        llMain.addView(swOptOut);

        setContentView(llMain);
    }

    /**
     * Reads the user id at call time; if registration never succeeded, the parameter is null.
     */
    private RequestParams userParams() {
        RequestParams params = new RequestParams();
        params.put(WSConstant.PRM_USER_ID,
                AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_USER_ID, null));
        return params;
    }
}
