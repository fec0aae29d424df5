/*
 * Builds one menu row in code: fixed text size, colours, padding and a square asset icon on the
 * left. Every click is routed to the onTextViewClicked hook, which does nothing unless a subclass
 * overrides it.
 */
package com.evvalio.appinbox.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;

/**
 * One row of the inbox menu: the text with its asset image beside it. A tap calls
 * onTextViewClicked, which the menu's rows override.
 */
public class ActionBarTextView extends TextView {

    public ActionBarTextView(Context context, String text, String imageFileName) {
        super(context);
        setText(text);
        // getSp already returns pixels, so the size is set in PX units to avoid scaling twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, context));
        setTextColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
        setBackgroundColor(Color.parseColor(StringConstants.COLOR_EFEFEF));
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(Dim.getDp(15, context), Dim.getDp(12, context), Dim.getDp(15, context), Dim.getDp(12, context));
        setCompoundDrawablePadding(Dim.getDp(15, context));
        // The icon is 42 reference pixels scaled by wMultiplier on both sides, so it stays square.
        // A missing asset gives null, and the row then has no icon.
        setCompoundDrawablesWithIntrinsicBounds(Utility.getDrawableImage(imageFileName, context, Dim.getW(42),
                Dim.getW(42)), null, null, null);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextViewClicked();
            }
        });
    }

    /**
     * Empty here, so a plain instance ignores taps.
     */
    public void onTextViewClicked() {
    }
}
