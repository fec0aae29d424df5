/*
 * Shows a list of messages one at a time in a WebView, with a native header, a previous/next bar,
 * a reply box and a drop-down menu around it. The messages are cached as a JSON array string in
 * shared preferences. On resume, loadMessages renders the cached copy at once, then posts to the
 * "get_messages" service, merges new messages into the cache and renders again.
 * loadMessageInWebView turns a message id into an index, and loadMessageAtIdex renders that index.
 * The messages array and currentIndex are shared by navigation, delete, reply and the menu.
 * setupUI must build the views in onCreate before any render, because rendering changes their
 * visibility.
 */
package com.evvalio.appinbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.model.DeviceInfo;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;
import com.evvalio.appinbox.views.ActionBarTextView;

import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its whole view tree in code, with no layout resource. The content column is 90% of the
 * screen height, over a transparent window background.
 */
public class InboxActivity extends Activity {

    // UI
    private WebView webContent;
    /**
     * Shows the current message's subject, or nothing when there is no message.
     */
    private TextView txtHeader;
    /**
     * Holds the reply panel above the previous/next bar. Both sit under the WebView.
     */
    private LinearLayout llBottom;
    /**
     * Stays hidden until the menu's reply item is chosen. Sending, navigating or opening the menu
     * hides it again.
     */
    private LinearLayout llReplyParent;
    private TextView txtHorizontalLine;
    private LinearLayout llReplyMessage;
    private EditText edtReplyMessage;
    private ImageView imgReplySend;
    private TextView txtMessage;
    /**
     * loadMessageAtIdex keeps exactly one of this bar and llBottomClose visible.
     */
    private LinearLayout llPreviousNextParent;
    private LinearLayout llPrivious;
    private LinearLayout llNext;

    /**
     * In-memory copy of the cached array. loadMessageInWebView replaces it from preferences, and
     * each render writes it back.
     */
    JSONArray messages = null;
    /**
     * -1 means no message is chosen yet. It is saved across recreation, and the touch handlers
     * move it by one.
     */
    int currentIndex = -1;
    private PopupWindow popupWindow;
    private LinearLayout llBottomClose;
    /**
     * Reset on every successful fetch from the "pricing_plan" field. It decides whether
     * onPageFinished calls the page's loadAds.
     */
    private boolean isFreeAccount = false;

    /**
     * A new instance is made and registered on every render.
     */
    private JSInterface jsInterface;

    /**
     * subject and body are read later by onPageFinished, so they must be set before the page load
     * finishes.
     */
    private String subject = "";
    private String body = "";
    /**
     * Tells onPageFinished whether to hide or show the page's message header.
     */
    private boolean isNoMessage = true;

    /**
     * perWidth and perHeight are set by getScreenHeight before setupUI runs. Only perHeight sizes
     * a view here.
     */
    private int perWidth;
    private int perHeight;

    /**
     * Keeps the index across recreation, such as a rotation. onResume then re-selects that message
     * by id after reloading.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_index", currentIndex);
    }

    /**
     * Sets the static scaling factors on Dim before setupUI, because every Dim.getW and Dim.getH
     * size used there depends on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state the index stays -1, so onResume takes the first-open path.
        if (savedInstanceState != null) currentIndex = savedInstanceState.getInt("current_index");

        // Must run before setupUI, which uses perHeight as the main column's height.
        getScreenHeight();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        float height = 0;
        float width = 0;

        // In landscape both sides use the shorter edge, so views scale the same as in portrait.
        // For example, 1920x1080 landscape gives width = height = 1080.
        if (displaymetrics.heightPixels < displaymetrics.widthPixels) {
            height = width = displaymetrics.heightPixels;
            Dim.isLandscape = true;
        } else {
            width = displaymetrics.widthPixels;
            height = displaymetrics.heightPixels;
            Dim.isLandscape = false;
        }

        // Ratios of the measured size to Dim's reference sizes, stored statically on Dim.
        Dim.hMultiplier = height / Dim.hReference;
        Dim.wMultiplier = width / Dim.wReference;

        // setupUI calls requestWindowFeature, which has to come before setContentView, so this
        // call comes before anything else sets content.
        setupUI();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    
    
    // Stores 90% of the screen width and height
    @SuppressLint("NewApi")
    private void getScreenHeight(){
        // Display.getSize is missing on older platform levels, so the catch falls back to the
        // deprecated getWidth and getHeight.
        Display display = this.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        try{
            display.getSize(outSize);
        }catch(NoSuchMethodError ignore){ 
            outSize.x = display.getWidth();
            outSize.y = display.getHeight();
        }
        float widthF = outSize.x;
        float heightF = outSize.y;
        // Rounded to the nearest pixel. For example, a width of 1080 gives 972 and a height of
        // 1920 gives 1728.
        perWidth = Math.round(0.90f * widthF);
        perHeight = Math.round(0.90f * heightF);
    }

   
    /**
     * Without setIntent, getIntent in onResume would still return the first intent and miss a
     * newly passed message id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Chooses which message to show after the fetch. An id passed in the intent wins. With no
     * index yet, the newest is shown. Otherwise the id of the message already on screen is looked
     * up, so the same message stays selected even if the merge moves its position.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent().hasExtra("put_ex_message_id")) {
            String msgId = getIntent().getStringExtra("put_ex_message_id");
            // Applied once, so a later resume keeps the message the user moved to
            getIntent().removeExtra("put_ex_message_id");
            loadMessages(msgId);
        } else {
            // Reopening inbox
            if (currentIndex < 0) {
                loadMessages(null);
            } else {
                // Keeping previous position
                JSONObject current = messages == null ? null : getMessageAtIndex(currentIndex);
                if (currentIndex >= 0) loadMessages(current == null ? null : current.optString("id"));
            }
        }
    }

    /**
     * Renders the cached messages first, then asks the server for messages. On success it saves
     * keys, appends unseen messages, records the last id, broadcasts the unread count and renders
     * again. Without a stored user id it only shows a toast and sends nothing.
     */
    private void loadMessages(final String msgId) {
        RequestParams params = new RequestParams();
        String userId = AIBSharedPreference.getInstance(InboxActivity.this)
                .getStringValue(StringConstants.PREF_USER_ID, null);

        if (userId == null) {
            Toast.makeText(InboxActivity.this, I18N.l("inbox_unavailable"), Toast.LENGTH_LONG).show();
            return;
        }
        String lastMessageId = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(
                StringConstants.PREF_LAST_MESSAGE_ID, null);
        params.put("user_id", userId);

        // Sent only once a last id has been recorded by an earlier fetch. On the first fetch the
        // parameter is left out.
        if (lastMessageId != null) {
            params.put("last_message_id", lastMessageId);
        }
        // Renders the cache immediately, so the user sees messages while the request is running.
        // The success handler renders again with the merged data.
        loadMessageInWebView(msgId);
        
        // The progress dialog is shown only when the user has not opted out. Both callbacks still
        // close it, whether or not it was shown.
        boolean isOptout = AIBSharedPreference.getInstance(this).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
    	final ProgressDialog mDialog = new ProgressDialog(this);
    	if(!isOptout){
    		mDialog.setMessage ("Loading...");
            mDialog.setCancelable(false);
            mDialog.show ();
    	}
        
        AppInBoxWS.post(InboxActivity.this, "get_messages", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);

                try {
                    JSONObject res = new JSONObject(content);

                    // The server sends success as an integer, which BooleanUtils turns into a
                    // boolean. On failure nothing is saved or re-rendered, and the cached render
                    // stays.
                    if (BooleanUtils.toBoolean(res.getInt("success"))) {
                    	
                        // Saving required parameters
                        AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(
                                StringConstants.PREF_EB_API_KEY, res.getString("everbadge_api_key"));
                        AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(
                                StringConstants.PREF_APP_CATEGORY_ID, res.getString("app_category_id"));
                        AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(
                                StringConstants.PREF_CONTENT_RATING, res.getString("content_rating"));

                        String sMessages = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(
                                StringConstants.PREF_MESSAGES, "[]");

                        // This local array hides the field. It merges into the stored array, and
                        // the field is reloaded from preferences in loadMessageInWebView.
                        JSONArray messages = new JSONArray(sMessages);
                        JSONArray responseMessages = res.getJSONArray("messages");
                        String lastID = AIBSharedPreference.getInstance(InboxActivity.this)
                                .getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null);

                        // Appends only ids not already cached, so repeats are skipped. lastID
                        // still ends on the last response item. Example: cached [a,b], response
                        // [b,c] gives cached [a,b,c] and lastID c.
                        for (int i = 0; i < responseMessages.length(); i++) {
                            JSONObject message = responseMessages.getJSONObject(i);

                            if (!Utility.hasMessage(messages, message.getString("id"))) {
                                messages.put(message);
                            }
                            lastID = message.getString("id");
                        }

                        // Passes the server's unread count on as a broadcast through Utility.
                        if (res.has("unread_count")) {
                            Utility.sendMessageUnreadBroadcast(res.getString("unread_count"), InboxActivity.this);
                        }

                        isFreeAccount = false;
                        // Only the exact string "Free" marks a free account. Any other plan, or no
                        // plan field, leaves it false.
                        if (res.has("pricing_plan") && res.getString("pricing_plan").equals("Free")) {
                            isFreeAccount = true;
                        }
                        // With an empty response, lastID keeps its stored value, so the next
                        // request sends the same last id.
                        AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(
                                StringConstants.PREF_LAST_MESSAGE_ID, lastID);
                        AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(
                                StringConstants.PREF_MESSAGES, messages.toString());

                        // An explicit id is shown first. Otherwise the last message in the
                        // response is shown. With no new messages, null keeps the current index,
                        // or the newest cached message when no index is set.
                        if (msgId != null) {
                            loadMessageInWebView(msgId);
                        } else {
                            if (responseMessages.length() > 0) {
                                loadMessageInWebView(lastID);
                            } else {
                                loadMessageInWebView(msgId);
                            }
                        }
                    }

                } catch (JSONException e) {
                    Log.e(StringConstants.SDK_NAME, "JSON Exception ::: " + e.getMessage());
                }
                
                // Any exception from closing the dialog is ignored, so a closing problem never
                // reaches the caller.
                try {
        	        mDialog.hide();
        	        mDialog.dismiss();
        	    }catch(Exception error){
        	
        	    }
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
            	super.onFailure(error, content);
            	
            	mDialog.hide();
                mDialog.dismiss();
                   
            }
        });

    }

    /**
     * Reloads the array from preferences so it includes any merge just saved. It sets currentIndex
     * to the position of msgId and renders it. If the id is not found, the index keeps its old
     * value. If the index is still -1, the last (newest appended) message is used. An empty cache
     * gives -1 again, which renders the no-messages notice.
     */
    private void loadMessageInWebView(final String msgId) {
        try {
            String sMessages = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(
                    StringConstants.PREF_MESSAGES, "[]");

            messages = new JSONArray(sMessages);

            if (msgId != null) {
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = (JSONObject) messages.get(i);
                    // Compares the requested string against the stored id with equals. The first
                    // match wins and the loop stops.
                    if (msgId.equals(message.get("id"))) {
                        currentIndex = i;
                        break;
                    }
                }
            }

            if (currentIndex == -1) {
                currentIndex = (messages.length() - 1);
            }

            loadMessageAtIdex(currentIndex);

        } catch (JSONException e) {
        }

    }

    /**
     * Kept as fields because onPageFinished reads them after loadMessageAtIdex has returned.
     */
    String from = "", suggestedApps = "";

    /**
     * Sets the field, since the parameter hides it. It fills subject, body and from, sets the
     * navigation visibility, and marks the message read the first time it is seen. Then it reloads
     * the local page, whose finish callback passes the message in through JavaScript. A negative
     * index renders the localized no-messages notice.
     */
    private void loadMessageAtIdex(int currentIndex) {

        this.currentIndex = currentIndex;
        try {
        	
            // Default text, replaced below when a message exists.
            body = "<p>" + I18N.l("no_messages_notice") + "</p>";

            if (currentIndex >= 0) {
            	isNoMessage = false;
                JSONObject message = (JSONObject) messages.get(currentIndex);
                body = message.getString("body");
                from = message.getString("app_name");
                subject = message.getString("subject");
                
                // Index 0 shows only Next, the last index shows only Previous, and anything
                // between shows both. With three messages, index 1 shows both and index 2 shows
                // only Previous.
                llPrivious.setVisibility(View.INVISIBLE);
                llNext.setVisibility(View.INVISIBLE);
                if(currentIndex == 0) {
                	llNext.setVisibility(View.VISIBLE);
                } else if(currentIndex == (messages.length()-1)) {
                	llPrivious.setVisibility(View.VISIBLE);                	
                } else {
                	llNext.setVisibility(View.VISIBLE);
                	llPrivious.setVisibility(View.VISIBLE);
                }

                // A single message hides the navigation bar and shows the close bar instead.
                if(currentIndex == 0 && messages.length() == 1) {
                	llBottomClose.setVisibility(View.VISIBLE);
                	llPreviousNextParent.setVisibility(View.GONE);
                } else {
                	llBottomClose.setVisibility(View.GONE);
                	llPreviousNextParent.setVisibility(View.VISIBLE);
                }

                // The "is_read" flag is put on the element inside messages, so the write-back at
                // the end of this method saves it. Each message is reported to the server only
                // once.
                if (!message.has("is_read")) {
                    String msgId = message.getString("id");
                    markMessageAsRead(msgId);
                    message.put("is_read", true);
                }

            } else {
            	// No index: header and sender are cleared and only the close bar is shown.
            	subject = from = "";
            	isNoMessage = true;
            	llBottomClose.setVisibility(View.VISIBLE);
            	llPreviousNextParent.setVisibility(View.GONE);
            }

            txtHeader.setText(subject);

            // The client, JavaScript and interface are set again on every render before the page
            // reloads. The message only goes in once onPageFinished runs.
            webContent.setWebChromeClient(new WebChromeClient());
            webContent.getSettings().setJavaScriptEnabled(true);

            jsInterface = new JSInterface(this);
            // Page script can call the @JavascriptInterface methods of JSInterface through the
            // name "jsinterface".
            webContent.addJavascriptInterface(jsInterface, "jsinterface");
            
            webContent.loadUrl("file:///android_asset/a_mobile_responsive_evvalio.html");
            

            DeviceInfo deviceInfo = new DeviceInfo(this);
            String ebKey = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_EB_API_KEY);
            String contentRating = AIBSharedPreference.getInstance(this).getStringValue(
                    StringConstants.PREF_CONTENT_RATING);
            String appCate = AIBSharedPreference.getInstance(this).getStringValue(
                    StringConstants.PREF_APP_CATEGORY_ID);
            // An empty string stands in when no advertising id has been stored, so the query never
            // contains "null" for it.
            String adId = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_ANDROID_AD_ID, "");

            // The query combines the stored keys, OS version, a 0/1 tablet flag from isTablet, the
            // country code, package name, language and advertising id. It is used only in the
            // loadAds call for free accounts.
            suggestedApps = "https://suggested.catalog.example?api_key=" + ebKey
                    + "&category=" + appCate + "&os=android&content_rating=" + contentRating
                    + "&os_ver=" + deviceInfo.getDeviceOSVersion() + "&tablet="
                    + BooleanUtils.toInt(isTablet(InboxActivity.this)) + "&country_code="
                    + deviceInfo.getIso2Code() + "&source=" + getApplicationContext().getPackageName()
                    + "&lang=" + Locale.getDefault().getLanguage() + "&device_id=" + adId;

            // This setter is only available from Jelly Bean on. It stops file-URL pages from
            // reading content from other origins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webContent.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            webContent.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Acts only when the local page finishes loading, and ignores any other URL
                    // the WebView finishes.
                    if (url.endsWith("a_mobile_responsive_evvalio.html")) {
                    	
                	    // JSONObject.quote turns each value into a quoted, escaped JavaScript
                	    // string literal, so quotes or line breaks in the body cannot break the
                	    // script.
                	    webContent.loadUrl("javascript:loadMsg(" + JSONObject.quote(from)
                				+ ", " + JSONObject.quote(body.trim()) + ")");
                		if (isFreeAccount)
                			webContent.loadUrl("javascript:loadAds("
      		    		    		+ JSONObject.quote(suggestedApps) + ")");
                    	// Calls the page's own $ function to show or hide its message header.
                    	if (isNoMessage)
                    		webContent.loadUrl("javascript:$('#message_box_header').hide();");
                    	else
                    		webContent.loadUrl("javascript:$('#message_box_header').show();");
                    }
                    
                }
            });
        } catch (JSONException e) {
        	
        		// A parse error skips the rest of the render. The array write-back below still
        		// runs.
        		Log.e(StringConstants.SDK_NAME, "JSON Exception ::: " + e.getMessage());
        	
        }
        // Saves the array, including any "is_read" flag just added, so the next load from
        // preferences keeps it.
        AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_MESSAGES,
                messages.toString());

    }

    class JSInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JSInterface(Context c) {

            mContext = c;
        }

        @JavascriptInterface
        public void openLink(String link) {
            // Hands the page's link to whichever installed app handles ACTION_VIEW for that URI.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // The page's links open only where a browser's links may
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(browserIntent);
        }

    }

    /**
     * Removes the message and saves the array, then shows the message now at the same index. If
     * the last one was removed, it steps back one. Example: with three messages, deleting index 2
     * leaves two and shows index 1. Deleting the only message gives -1 and the no-messages notice.
     */
    private void deleteMessageAtIdex(int currentIndex) {
        messages = Utility.removeFromJSONArray(currentIndex, messages);
        AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_MESSAGES,
                messages.toString());

        if (currentIndex >= messages.length()) {
            currentIndex = currentIndex - 1;
            loadMessageAtIdex(currentIndex);
        } else {
            loadMessageAtIdex(currentIndex);
        }
    }

    /**
     * Returns null instead of throwing when the index has no element, for example -1 or past the
     * end.
     */
    private JSONObject getMessageAtIndex(int currentIndex) {

        JSONObject message = null;
        try {
            message = (JSONObject) messages.get(currentIndex);
        } catch (JSONException e) {
        }
        return message;
    }

    /**
     * Tells the server a message was read and passes the returned unread count on as a broadcast.
     * A failed request is ignored, so the read flag stays local only.
     */
    private void markMessageAsRead(final String msgId) {
        String userId = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(
                StringConstants.PREF_USER_ID, null);

        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("message_id", msgId);

        AppInBoxWS.post(InboxActivity.this, "markasread", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);

                try {
                    JSONObject json = new JSONObject(content);
                    if (json.has("unread_count")) {
                        Utility.sendMessageUnreadBroadcast(json.getString("unread_count"), InboxActivity.this);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Builds a vertical column: a header (subject and menu icon), a WebView area, the reply panel
     * with the previous/next bar, and the close bar. The fields assigned here are the views that
     * loadMessageAtIdex and the listeners change later.
     */
    private void setupUI() {

        // Has to come before setContentView at the end of this method, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // ----- layer 1
        LinearLayout llMain = new LinearLayout(this);
        llMain.setOrientation(LinearLayout.VERTICAL);

        // The column height is 90% of the screen height from getScreenHeight.
        LinearLayout.LayoutParams llMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                perHeight);
        llMain.setLayoutParams(llMainParam);

        // -----------header
        LinearLayout.LayoutParams llHeaderParam = new LinearLayout.LayoutParams(Dim.getW(768), Dim.getW(96));
        LinearLayout llHeader = new LinearLayout(this);
        llHeader.setLayoutParams(llHeaderParam);
        llHeader.setBackgroundColor(Color.parseColor("#333333"));
        llHeader.setPadding(Dim.getDp(10, this), Dim.getDp(0, this), Dim.getDp(10, this), Dim.getDp(0, this));
        llHeader.setOrientation(LinearLayout.HORIZONTAL);
        llHeader.setGravity(Gravity.CENTER_VERTICAL);

        txtHeader = new TextView(this);
        txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(36, this));
        txtHeader.setSingleLine();
        txtHeader.setTextColor(Color.parseColor("#ffffff"));
        txtHeader.setText("");
        txtHeader.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams txtHeaderParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1);
        txtHeader.setLayoutParams(txtHeaderParams);

        ImageView imgActionBarIcon = new ImageView(this);
        imgActionBarIcon.setImageDrawable(Utility.getDrawableImage("img_actionbar.png", this, Dim.getW(40),
                Dim.getW(40)));
        LinearLayout.LayoutParams imgActionBarIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgActionBarIcon.setPadding(Dim.getDp(10, this), 0, Dim.getDp(10, this), 0);
        imgActionBarIcon.setLayoutParams(imgActionBarIconParams);
        // The menu is rebuilt on every tap, so its items match the message shown at that moment.
        imgActionBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPopWindow(v);
            }
        });

        llHeader.addView(txtHeader);
        llHeader.addView(imgActionBarIcon);

        // -----------ContentView
        RelativeLayout rlContentView = new RelativeLayout(this);
        rlContentView.setBackgroundColor(Color.WHITE);
        rlContentView.setGravity(Gravity.BOTTOM);
        // The message area has a fixed Dim-scaled height rather than a weight, so the bars below
        // keep their own wrapped heights.
        RelativeLayout.LayoutParams llContentViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Dim.getH(850));
        rlContentView.setLayoutParams(llContentViewParam);

        webContent = new WebView(this);
        webContent.setBackgroundColor(Color.parseColor("#D3D6DB"));
        LinearLayout.LayoutParams webContentParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webContent.setLayoutParams(webContentParam);
        rlContentView.addView(webContent);

        // ----------- Bottom View
        llBottom = new LinearLayout(this);
        llBottom.setOrientation(LinearLayout.VERTICAL);
        llBottom.setBackgroundColor(Color.parseColor("#FFFFFF"));
        LinearLayout.LayoutParams llBottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llBottom.setLayoutParams(llBottomParam);

        // ----------- Reply Parent
        llReplyParent = new LinearLayout(this);
        llReplyParent.setVisibility(View.GONE);
        llReplyParent.setOrientation(LinearLayout.VERTICAL);
        llReplyParent.setBackgroundColor(Color.parseColor("#FFFFFF"));
        LinearLayout.LayoutParams llReplyParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llReplyParent.setLayoutParams(llReplyParam);

        txtHorizontalLine = new TextView(this);
        LinearLayout.LayoutParams txtHorizontalLineParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Dim.getDp(2, this));
        txtHorizontalLine.setLayoutParams(txtHorizontalLineParam);
        txtHorizontalLine.setBackgroundColor(Color.parseColor("#33b5e5"));

        llReplyMessage = new LinearLayout(this);
        LinearLayout.LayoutParams llReplyMessageParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llReplyMessage.setLayoutParams(llReplyMessageParam);
        llReplyMessage.setGravity(Gravity.CENTER_VERTICAL);
        llReplyMessage.setPadding(0, Dim.getDp(7, this), 0, Dim.getDp(5, this));
        llReplyMessage.setOrientation(LinearLayout.HORIZONTAL);

        edtReplyMessage = new EditText(this);
        LinearLayout.LayoutParams edtReplyMessageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        edtReplyMessageParam.setMargins(Dim.getDp(5, this), 0, 0, 0);
        edtReplyMessage.setLayoutParams(edtReplyMessageParam);
        edtReplyMessage.setHint("Type message");

        imgReplySend = new ImageView(this);
        LinearLayout.LayoutParams btnReplySendParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnReplySendParam.setMargins(Dim.getDp(18, this), 0, Dim.getDp(10, this), 0);

        imgReplySend.setLayoutParams(btnReplySendParam);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imgReplySend.setBackgroundDrawable(Utility.getDrawableImage("img_reply_send_btn.png", this, Dim.getW(60),
                    Dim.getW(60)));
        } else {
            imgReplySend.setBackground(Utility.getDrawableImage("img_reply_send_btn.png", this, Dim.getW(60),
                    Dim.getW(60)));
        }

        // Sends the typed text with the user id, plus the current message's "owner" and
        // "message_id" when it has them. A toast shows the server's message only on success. The
        // keyboard is hidden and the panel collapsed at once, without waiting for the reply.
        imgReplySend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String userId = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(
                        StringConstants.PREF_USER_ID, null);
                JSONObject message = getMessageAtIndex(currentIndex);
                RequestParams params = new RequestParams();
                params.put("user_id", userId);
                if (message.has("owner")) {
                    try {
                        params.put("owner", message.getString("owner"));
                    } catch (JSONException e) {
                    }
                }
                if (message.has("message_id")) {
                    try {
                        params.put("message_id", message.getString("message_id"));
                    } catch (JSONException e) {
                    }
                }
                // String.valueOf turns the editable text into a plain string.
                params.put("body", String.valueOf(edtReplyMessage.getText()));

                AppInBoxWS.post(InboxActivity.this, "reply_message", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);

                        try {
                            JSONObject res = new JSONObject(content);

                            if (BooleanUtils.toBoolean(res.getInt("success"))) {
                                String message = res.getString("message");
                                Toast.makeText(InboxActivity.this, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(edtReplyMessage.getWindowToken(), 0);
                llReplyParent.setVisibility(View.GONE);
            }
        });

        llReplyMessage.addView(edtReplyMessage);
        llReplyMessage.addView(imgReplySend);

        llReplyParent.addView(txtHorizontalLine);
        llReplyParent.addView(llReplyMessage);

        llPreviousNextParent = new LinearLayout(this);
        llPreviousNextParent.setBackgroundColor(Color.parseColor("#333333"));
        llPreviousNextParent.setGravity(Gravity.CENTER_VERTICAL);
        llPreviousNextParent.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llPreviousNextParentParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llPreviousNextParent.setLayoutParams(llPreviousNextParentParam);

        llPrivious = new LinearLayout(this);
        llPrivious.setBackgroundColor(Color.parseColor("#333333"));
        llPrivious.setGravity(Gravity.CENTER);
        llPrivious.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llPriviousParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        llPrivious.setPadding(0, Dim.getDp(15, this), 0, Dim.getDp(15, this));
        llPrivious.setLayoutParams(llPriviousParam);

        ImageView imgPrivous = new ImageView(this);
        imgPrivous.setImageDrawable(Utility.getDrawableImage("img_previous.png", this, Dim.getW(25), Dim.getW(42)));
        LinearLayout.LayoutParams imgPrivousParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgPrivous.setLayoutParams(imgPrivousParams);

        TextView txtPrivous = new TextView(this);
        txtPrivous.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
        txtPrivous.setTypeface(null, Typeface.BOLD);
        txtPrivous.setTextColor(Color.parseColor("#ffffff"));
        txtPrivous.setText(I18N.l("previous_button"));
        LinearLayout.LayoutParams txtPrivousParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtPrivousParam.setMargins(Dim.getDp(30, this), 0, 0, 0);
        txtPrivous.setLayoutParams(txtPrivousParam);

        llPrivious.addView(imgPrivous);
        llPrivious.addView(txtPrivous);

        llNext = new LinearLayout(this);
        llNext.setBackgroundColor(Color.parseColor("#333333"));
        llNext.setGravity(Gravity.CENTER);
        llNext.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llNextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        llNext.setPadding(0, Dim.getDp(15, this), 0, Dim.getDp(15, this));
        llNext.setLayoutParams(llNextParam);

        TextView txtNext = new TextView(this);
        txtNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
        txtNext.setTypeface(null, Typeface.BOLD);
        txtNext.setTextColor(Color.parseColor("#ffffff"));
        txtNext.setText(I18N.l("next_button"));
        LinearLayout.LayoutParams txtNextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtNextParam.setMargins(0, 0, Dim.getDp(30, this), 0);
        txtNext.setLayoutParams(txtNextParam);

        ImageView imgNext = new ImageView(this);
        imgNext.setImageDrawable(Utility.getDrawableImage("img_next.png", this, Dim.getW(25), Dim.getW(42)));
        LinearLayout.LayoutParams imgNextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgNext.setLayoutParams(imgNextParams);

        llNext.addView(txtNext);
        llNext.addView(imgNext);

        // Shows the pressed color on touch down. On touch up it restores the color, moves to the
        // next index and hides the reply panel. Returning true consumes the gesture, so no click
        // listener is needed. This bar is only visible when a later message exists.
        llNext.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    llNext.setBackgroundColor(Color.parseColor("#77c5dd"));
                    break;
                case MotionEvent.ACTION_UP:
                    llNext.setBackgroundColor(Color.parseColor("#333333"));
                    loadMessageAtIdex(currentIndex + 1);
                    llReplyParent.setVisibility(View.GONE);
                    break;
                }
                return true;
            }
        });

        // Works the same way as Next but steps back one index. It is shown only when an earlier
        // message exists.
        llPrivious.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    llPrivious.setBackgroundColor(Color.parseColor("#77c5dd"));
                    break;
                case MotionEvent.ACTION_UP:
                    llPrivious.setBackgroundColor(Color.parseColor("#333333"));
                    loadMessageAtIdex(currentIndex - 1);
                    llReplyParent.setVisibility(View.GONE);
                    break;
                }
                return true;
            }
        });

        ImageView imgDeviderNP = new ImageView(this);
        imgDeviderNP.setImageDrawable(Utility.getDrawableImage("img_devider.png", this, Dim.getW(2), Dim.getW(55)));
        LinearLayout.LayoutParams imgDeviderParamsNP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgDeviderNP.setLayoutParams(imgDeviderParamsNP);

        llPreviousNextParent.addView(llPrivious);
        llPreviousNextParent.addView(imgDeviderNP);
        llPreviousNextParent.addView(llNext);

        llBottom.addView(llReplyParent);
        llBottom.addView(llPreviousNextParent);

        // ----------- Bottom Close View
        llBottomClose = new LinearLayout(this);
        llBottomClose.setBackgroundColor(Color.parseColor("#333333"));
        llBottomClose.setGravity(Gravity.CENTER_VERTICAL);
        llBottomClose.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llBottomCloseParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llBottomClose.setLayoutParams(llBottomCloseParam);

        LinearLayout llBlank = new LinearLayout(this);
        llBlank.setBackgroundColor(Color.parseColor("#333333"));
        llBlank.setGravity(Gravity.CENTER);
        llBlank.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llBlankParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        llBlank.setLayoutParams(llBlankParam);

        ImageView imgDevider = new ImageView(this);
        imgDevider.setImageDrawable(Utility.getDrawableImage("img_devider.png", this, Dim.getW(2), Dim.getW(55)));
        LinearLayout.LayoutParams imgDeviderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgDevider.setLayoutParams(imgDeviderParams);

        final LinearLayout llClose = new LinearLayout(this);
        llClose.setBackgroundColor(Color.parseColor("#333333"));
        llClose.setPadding(0, Dim.getDp(16, this), 0, Dim.getDp(16, this));
        llClose.setGravity(Gravity.CENTER);
        llClose.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llCloseParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        llClose.setLayoutParams(llCloseParam);

        ImageView imgClose = new ImageView(this);
        imgClose.setImageDrawable(Utility.getDrawableImage("img_close.png", this, Dim.getW(42), Dim.getW(42)));
        LinearLayout.LayoutParams imgCloseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgClose.setLayoutParams(imgCloseParams);

        TextView txtClose = new TextView(this);
        txtClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
        txtClose.setTypeface(null, Typeface.BOLD);
        txtClose.setTextColor(Color.parseColor("#ffffff"));
        txtClose.setText(I18N.l("close_option"));
        LinearLayout.LayoutParams txtCloseParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtCloseParam.setMargins(Dim.getW(26), 0, 0, 0);
        txtClose.setLayoutParams(txtCloseParam);

        llClose.addView(imgClose);
        llClose.addView(txtClose);

        // Pressed color on touch down; on touch up it restores the color and closes the activity.
        llClose.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    llClose.setBackgroundColor(Color.parseColor("#77c5dd"));
                    break;
                case MotionEvent.ACTION_UP:
                    llClose.setBackgroundColor(Color.parseColor("#333333"));
                    InboxActivity.this.finish();
                    break;
                }
                return true;
            }
        });

        llBottomClose.addView(llBlank);
        llBottomClose.addView(imgDevider);
        llBottomClose.addView(llClose);

        llMain.addView(llHeader);
        llMain.addView(rlContentView);
        llMain.addView(llBottom);
        llMain.addView(llBottomClose);

        // Sets the finished tree as the activity content. The window feature was requested earlier
        // in this method.
        setContentView(llMain);

    }

    /**
     * Builds the drop-down menu each time it opens. Reply appears only when the message has
     * "accept_response" equal to "1", and it is relabelled as ad feedback when "owner" is "2".
     * Share and delete need a current message. Settings, privacy and close are always present.
     */
    private void displayPopWindow(View v) {
        LinearLayout mLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setLayoutParams(mParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(Dim.getW(600),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams deviderParams = new LinearLayout.LayoutParams(Dim.getW(600), 2);
        final JSONObject message = getMessageAtIndex(currentIndex);

        if (message != null) {

            String replyText = I18N.l("reply_option");
            String replyImage = "img_reply.png";
            try {
                // A message without "owner" throws here. The error is printed and the reply label
                // and icon stay as they were.
                if (message.getString("owner").equals("2")) {
                    replyText = I18N.l("ad_feedback");
                    replyImage = "img_ad_feedback.png";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Clears the old draft and opens the reply panel above the navigation bar.
            ActionBarTextView txtReply = new ActionBarTextView(this, replyText, replyImage) {
                @Override
                public void onTextViewClicked() {
                    edtReplyMessage.setText("");
                    llReplyParent.setVisibility(View.VISIBLE);
                    popupWindow.dismiss();
                }
            };

            // The reply item is made for every message but only added when the server allows
            // responses.
            try {
                if (message.getString("accept_response").equals("1")) {
                    mLinearLayout.addView(txtReply, textParams);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TextView txtDevider = new TextView(this);
            txtDevider.setBackgroundColor(Color.parseColor("#d7d7d7"));
            mLinearLayout.addView(txtDevider, deviderParams);

            ActionBarTextView txtShare = new ActionBarTextView(this, I18N.l("share_option"), "img_share.png") {
                @Override
                public void onTextViewClicked() {

                    // Shares the body as plain text. Html.fromHtml strips the markup first. If
                    // there is no body, an empty string is sent.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    String shareMsg = "";
                    try {
                        shareMsg = message.getString("body");
                        shareMsg = Html.fromHtml(shareMsg).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Sharing Message..."));
                    popupWindow.dismiss();
                }
            };
            mLinearLayout.addView(txtShare, textParams);

            TextView txtDevider2 = new TextView(this);
            txtDevider2.setBackgroundColor(Color.parseColor("#d7d7d7"));
            mLinearLayout.addView(txtDevider2, deviderParams);
        }

        // Delete appears whenever an index is set. Opening the menu here also closes any open
        // reply panel.
        if (currentIndex >= 0) {
            ActionBarTextView txtDelete = new ActionBarTextView(this, I18N.l("delete_option"), "img_delete.png") {
                @Override
                public void onTextViewClicked() {
                    deleteMessageAtIdex(currentIndex);
                    Toast.makeText(InboxActivity.this, I18N.l("delete_toast"), 200).show();
                    popupWindow.dismiss();
                }
            };
            mLinearLayout.addView(txtDelete, textParams);

            TextView txtDevider3 = new TextView(this);
            txtDevider3.setBackgroundColor(Color.parseColor("#d7d7d7"));
            mLinearLayout.addView(txtDevider3, deviderParams);

            llReplyParent.setVisibility(View.GONE);
        }

        ActionBarTextView txtSetting = new ActionBarTextView(this, I18N.l("settings_option"), "img_settings.png") {
            @Override
            public void onTextViewClicked() {
                popupWindow.dismiss();
                Intent setting = new Intent(InboxActivity.this, SettingActivity.class);
                startActivity(setting);
            }
        };
        mLinearLayout.addView(txtSetting, textParams);

        TextView txtDevider4 = new TextView(this);
        txtDevider4.setBackgroundColor(Color.parseColor("#d7d7d7"));
        mLinearLayout.addView(txtDevider4, deviderParams);

        ActionBarTextView txtPrivacyPolicy = new ActionBarTextView(this, I18N.l("privacypolicy_option"),
                "img_privacy.png") {
            @Override
            public void onTextViewClicked() {
                // The activity is finished before the browser opens, so returning from the browser
                // does not bring the inbox back.
                popupWindow.dismiss();
                InboxActivity.this.finish();
                
                String url = "https://console.vendor.example/android-privacy";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		       
				startActivity(browserIntent);
            }
        };
        mLinearLayout.addView(txtPrivacyPolicy, textParams);

        TextView txtDevider5 = new TextView(this);
        txtDevider5.setBackgroundColor(Color.parseColor("#d7d7d7"));
        mLinearLayout.addView(txtDevider5, deviderParams);

        ActionBarTextView txtClose = new ActionBarTextView(this, I18N.l("close_option"), "img_close_menu.png") {
            @Override
            public void onTextViewClicked() {
                popupWindow.dismiss();
                InboxActivity.this.finish();
            }
        };
        mLinearLayout.addView(txtClose, textParams);

        // A focusable popup with a background drawable closes on outside touches. The transparent
        // drawable gives that behavior without a visible background.
        popupWindow = new PopupWindow(mLinearLayout, Dim.getW(424), Dim.getW(700), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Offset from the menu icon by Dim-scaled amounts, so the menu lines up the same way
        // across screen sizes.
        popupWindow.showAsDropDown(v, Dim.getW(327), Dim.getH(37));
    }

    /**
     * True for large and extra-large screen layout sizes. It is sent as 1 or 0 in the loadAds
     * query.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
