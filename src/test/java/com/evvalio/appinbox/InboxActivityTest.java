/*
 * Exercises InboxActivity against the WebServiceStub. The tests rely on each fresh user having
 * three messages, the newest titled "Weekend sale" with id 3; storing a last message id of "2" or
 * "3" before opening leaves one message or none. Private views are read and driven by field name
 * through TestSupport.field, so fields such as "llPrivious" must keep their exact names in
 * InboxActivity, and a rename fails here only at run time. The assertions check what PageRecorder
 * shows the WebView being handed, the stored message list, toasts, started intents and what the
 * stub received.
 */
package com.evvalio.appinbox;

import static com.evvalio.appinbox.TestSupport.field;
import static com.evvalio.appinbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvalio.appinbox.example.PageRecorder;
import com.evvalio.appinbox.stub.WebServiceStub;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.StringConstants;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class InboxActivityTest {

    private Application app;
    private WebServiceStub.User user;
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<InboxActivity> controller;
    private InboxActivity inbox;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own user on the stub, registered and stored by TestSupport.newUser.
        user = TestSupport.stub().users.get(TestSupport.newUser(app));
    }

    private void open() throws Exception {
        // setup runs the activity through resume. open then assumes the inbox shows a dialog while
        // loading and waits until it closes.
        controller = Robolectric.buildActivity(InboxActivity.class).setup();
        inbox = controller.get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private String header() throws Exception {
        return ((TextView) field(inbox, "txtHeader")).getText().toString();
    }

    private int visibility(String view) throws Exception {
        return ((View) field(inbox, view)).getVisibility();
    }

    /** What the page is handed once it has loaded. */
    private String page() throws Exception {
        WebView webView = field(inbox, "webContent");
        PageRecorder recorder = Shadow.extract(webView);
        // Cleared first, so the result holds only the calls made from onPageFinished and not the
        // earlier loadUrl of the page itself.
        recorder.loaded.clear();
        recorder.finishLoading(webView);
        // Formatted by List.toString as "[a, b]", so the tests match parts of it with contains.
        return recorder.loaded.toString();
    }

    /**
     * Previous and Next are driven by touch rather than click, so a lone ACTION_UP at (0, 0) is
     * dispatched.
     */
    private void touch(String view) throws Exception {
        ((View) field(inbox, view)).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Opens the menu and returns its rows' texts, tapping the row with that text if any. */
    private String menu(String row) throws Exception {
        // The menu button is the header row's second child, and its click opens a PopupWindow
        // whose content view holds one TextView per row.
        ViewGroup llHeader = (ViewGroup) ((View) field(inbox, "txtHeader")).getParent();
        llHeader.getChildAt(1).performClick();
        ViewGroup rows = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String text = ((TextView) rows.getChildAt(i)).getText().toString();
            texts.append(text).append('|');
            // No row has empty text, so menu("") only lists the rows. Each text ends with '|', so
            // startsWith("Ad feedback|") pins the first row.
            if (text.equals(row)) rows.getChildAt(i).performClick();
        }
        return texts.toString();
    }

    private void lastMessageId(String id) {
        // Must be set before open: "2" leaves one message to show and "3" none.
        AIBSharedPreference.getInstance(app).setStringValue(StringConstants.PREF_LAST_MESSAGE_ID, id);
    }

    @Test
    public void opensTheNewestMessageAndMarksItRead() throws Exception {
        open();
        assertEquals("Weekend sale", header());
        String page = page();
        // The body arrives JSON-escaped in the javascript: call, so the closing tag's slash
        // appears as "<\/p>", which the Java literal writes with a doubled backslash.
        assertTrue(page, page.contains("javascript:loadMsg(\"Demo App\", \"<p>All themes half price until Sunday.<\\/p>\")"));
        assertTrue(page.contains("$('#message_box_header').show()"));
        // All three messages are kept in preferences as one JSON array.
        assertEquals(3, new JSONArray(AIBSharedPreference.getInstance(app).getStringValue(StringConstants.PREF_MESSAGES)).length());
        waitFor(() -> user.read.contains("3"));
        // The last broadcast carries "2": three unread minus the one just shown and marked read.
        waitFor(() -> "2".equals(shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1)
                .getStringExtra(StringConstants.PUT_EX_UNREAD_COUNT)));
    }

    @Test
    public void withoutNewMessagesShowsTheNotice() throws Exception {
        lastMessageId("3");
        open();
        // With no messages the header is empty, and the page gets the notice text with its header
        // box hidden.
        assertEquals("", header());
        String page = page();
        assertTrue(page, page.contains("loadMsg(\"\", \"<p>You have no messages.<\\/p>\")"));
        assertTrue(page.contains("$('#message_box_header').hide()"));
        // Close replaces Previous and Next when there is nothing to walk through.
        assertEquals(View.VISIBLE, visibility("llBottomClose"));
        assertEquals(View.GONE, visibility("llPreviousNextParent"));
    }

    @Test
    public void previousAndNextWalkTheListAndResumeKeepsTheMessage() throws Exception {
        open();
        // The newest message shows first, so only Previous is available; Next is INVISIBLE rather
        // than GONE, so it keeps its space.
        assertEquals(View.VISIBLE, visibility("llPrivious"));
        assertEquals(View.INVISIBLE, visibility("llNext"));
        touch("llPrivious");
        assertEquals("A word from our partner", header());
        assertEquals(View.VISIBLE, visibility("llNext"));
        touch("llPrivious");
        assertEquals("Welcome to the inbox", header());
        // Reaching the oldest hides Previous the same way.
        assertEquals(View.INVISIBLE, visibility("llPrivious"));
        touch("llNext");
        touch("llNext");
        // Two Nexts return to the newest message; after pause and resume the dialog shows again,
        // yet the same message stays on screen.
        controller.pause().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Weekend sale", header());
    }

    @Test
    public void oneMessageShowsCloseAlone() throws Exception {
        lastMessageId("2");
        open();
        assertEquals("Weekend sale", header());
        // A single message gets the same Close-only footer as an empty inbox.
        assertEquals(View.VISIBLE, visibility("llBottomClose"));
        assertEquals(View.GONE, visibility("llPreviousNextParent"));
    }

    @Test
    public void replyReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        open();
        // The newest message offers no Reply row. On the one before it, Ad feedback is the first
        // row and opens the reply box.
        assertFalse(menu("").contains("Reply"));
        touch("llPrivious");
        assertTrue(menu("Ad feedback").startsWith("Ad feedback|"));
        assertEquals(View.VISIBLE, visibility("llReplyParent"));
        ((EditText) field(inbox, "edtReplyMessage")).setText("Nice editor");
        ((View) field(inbox, "imgReplySend")).performClick();
        waitFor(() -> "Your reply has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        // The stub records each reply as its message id and the text sent.
        assertEquals("[102: Nice editor]", user.replies.toString());

        // The counts are taken before the second send, which goes out with the box already empty.
        int toasts = ShadowToast.shownToastCount();
        int requests = TestSupport.stub().requests.size();
        menu("Ad feedback");
        ((View) field(inbox, "imgReplySend")).performClick();
        // The empty send still reaches the stub, but it stores no reply and shows no toast. The
        // sleep and idle let any late response run on the main looper before the counts are
        // compared.
        waitFor(() -> TestSupport.stub().requests.size() > requests);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, user.replies.size());
    }

    @Test
    public void shareSendsTheBodyAsPlainText() throws Exception {
        open();
        menu("Share");
        // Share starts a chooser whose EXTRA_INTENT holds the real ACTION_SEND, with the body's
        // HTML reduced to text that is compared after trim.
        Intent chooser = shadowOf(inbox).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("All themes half price until Sunday.", send.getStringExtra(Intent.EXTRA_TEXT).trim());
    }

    @Test
    public void deletingEveryMessageLeavesTheNoMessagesState() throws Exception {
        open();
        // Each delete drops the shown message from the stored list and shows the next older one.
        // After three deletes the inbox is empty, and the menu no longer offers Delete.
        menu("Delete");
        assertEquals("Message deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("A word from our partner", header());
        assertEquals(2, new JSONArray(AIBSharedPreference.getInstance(app).getStringValue(StringConstants.PREF_MESSAGES)).length());
        menu("Delete");
        menu("Delete");
        assertEquals("", header());
        String page = page();
        assertTrue(page, page.contains("loadMsg(\"\", \"<p>You have no messages.<\\/p>\")"));
        assertTrue(page.contains("hide()"));
        assertFalse(menu("").contains("Delete"));
    }

    @Test
    public void menuOpensSettingsPrivacyAndLinksAndCloses() throws Exception {
        open();
        menu("Settings");
        // Settings opens SettingActivity, and calling openLink as the page's JavaScript would
        // opens a browsable VIEW intent for that link.
        assertEquals(SettingActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
        ((InboxActivity.JSInterface) field(inbox, "jsInterface")).openLink("https://help.example/start");
        Intent link = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://help.example/start", link.getDataString());
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The page must not be allowed universal access from file URLs.
        assertFalse(((WebView) field(inbox, "webContent")).getSettings().getAllowUniversalAccessFromFileURLs());
        menu("Privacy policy");
        // Privacy policy opens its fixed page and finishes the inbox. Close only finishes it and
        // starts nothing.
        assertEquals("https://console.vendor.example/android-privacy", shadowOf(inbox).getNextStartedActivity().getDataString());
        assertTrue(inbox.isFinishing());

        open();
        menu("Close");
        assertTrue(inbox.isFinishing());
        assertNull(shadowOf(inbox).getNextStartedActivity());
    }

    @Test
    public void freePlanHandsThePageTheSuggestedApps() throws Exception {
        open();
        String page = page();
        // On the free plan the page is handed a loadAds call whose catalogue URL, JSON-escaped,
        // carries the stub's api key and a category.
        assertTrue(page, page.contains("javascript:loadAds(\"https:\\/\\/suggested.catalog.example?api_key=stub-api-key&category=7"));
    }
}
