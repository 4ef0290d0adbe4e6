/*
 * Tests the screens opened from the main screen's menu: search, settings (logout and the hi-res
 * purchase row), feedback and help. The open helper signs in, clicks a menu item on the main
 * screen and follows the screen it starts. Search is reached instead by submitting a query in a
 * hand-built options menu. Settings are driven by calling the preference fragment's click handler
 * directly. Results are checked through shown views, toasts, dialogs, and reflection into the test
 * server's recorded feedback.
 */
package com.renveren.ototoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.R;
import com.renveren.ototoy.inappbilling.InAppBillingActivity;
import com.renveren.ototoy.models.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The screens the main screen's menu opens: search, settings, feedback and help. */
public class MenuScreensTest extends AppTestCase {

    /**
     * The caller must be signed out, because LoginActivityTest.logIn launches onto the login
     * screen first.
     */
    private static Activity open(String email, String password, int menuItem) {
        LoginActivityTest.logIn(email, password);
        Activity main = AppDriver.launch();
        shadowOf(main).clickMenuItem(menuItem);
        return AppDriver.follow(AppDriver.nextStarted(main));
    }

    private static List<String> rowTexts(RecyclerView list, int textId) {
        // A RecyclerView only creates row views during layout, so the list is measured and laid
        // out at 1080 by 20000 px before its children are read. Rows that fall past that height
        // would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * The settings screen keeps its PreferenceFragment in content_frame, on the platform fragment
     * manager.
     */
    private static PreferenceFragment settingsOf(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void clickPreference(PreferenceFragment settings, String key) {
        // Calls the fragment's click handler with the preference found by its key, as a tap on
        // that row would.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
    }

    /** Taro's main screen, on which "Harbor" was typed into the search box and sent. */
    private static Activity searchedForHarbor() {
        LoginActivityTest.logIn("taro@example.com", "taro-pass");
        Activity main = AppDriver.launch();
        // An options menu is built directly so the search action view exists. Passing true to
        // setQuery also submits "Harbor".
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.main_search).getActionView()).setQuery("Harbor", true);
        return main;
    }

    @Test
    public void aSearchListsTheMatchingAlbumsFromTheServer() {
        Activity main = searchedForHarbor();

        Activity search = AppDriver.follow(AppDriver.nextStarted(main));
        RecyclerView list = search.findViewById(R.id.content);
        // Rows arrive after the server answers, so the test waits for the adapter to report any
        // items.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() > 0);

        assertEquals(OtotoySearchViewActivity.class, search.getClass());
        // The expected titles are compared in list order, so a change in the server's result order
        // fails the test.
        assertEquals(List.of("Harbor Lights", "Studio Takes (Hi-Res)"), rowTexts(list, R.id.titleTextView));
    }

    @Test
    public void aSearchThatFailsToLoadSaysSo() {
        Activity main = searchedForHarbor();

        // Only the search screen's start runs without network, so its load fails and the error
        // toast appears.
        Activity search = AppDriver.withoutNetwork(() -> AppDriver.follow(AppDriver.nextStarted(main)));

        assertEquals(search.getString(R.string.request_news_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.searchprogress).getVisibility());
    }

    @Test
    public void loggingOutFromTheSettingsEndsSignedOutOnTheLoginScreen() {
        Activity settings = open("taro@example.com", "taro-pass", R.id.main_settings);
        clickPreference(settingsOf(settings), "logout_settings_logout_key");
        // Idling shows the confirmation dialog the click raised. The second idle runs the work
        // queued by the positive button.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = AppDriver.nextStarted(settings);
        assertFalse(Account.getInstance().authed);
        assertEquals(LoginActivity.class, AppDriver.follow(next).getClass());
    }

    @Test
    public void theHiresPurchaseRowAnswersUnpaidAndTheHiresOptionsStayOff() {
        Activity settings = open("hanako@example.com", "hanako-pass", R.id.main_settings);
        PreferenceFragment fragment = settingsOf(settings);
        clickPreference(fragment, "account_settings_hires_mode_key");

        // Peeking checks that billing was started for a result without removing it from the queue.
        // nextStarted below then takes it.
        Intent billing = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(InAppBillingActivity.class.getName(), billing.getComponent().getClassName());
        Activity purchase = AppDriver.follow(AppDriver.nextStarted(settings));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        // Hands the purchase screen's canceled code back to settings as the result for the billing
        // intent, so the settings screen refreshes the hi-res rows.
        shadowOf(settings).receiveResult(billing, shadowOf(purchase).getResultCode(), null);

        assertEquals(settings.getString(R.string.settings_hires_not_purchased),
                fragment.findPreference("account_settings_hires_mode_key").getSummary().toString());
        assertFalse(((CheckBoxPreference) fragment.findPreference("settings_streaming_hires_key")).isEnabled());
        assertFalse(((CheckBoxPreference) fragment.findPreference("settings_streaming_hires_only_wifi_key")).isEnabled());
    }

    @Test
    public void sentFeedbackIsRecordedByTheServerAndThanked() {
        Activity feedback = open("taro@example.com", "taro-pass", R.id.main_feedback);
        // nanoTime makes the text unique, so the match in the server's records can only come from
        // this send.
        String text = "Feedback " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.feedback_body)).setText(text);
        shadowOf(feedback).clickMenuItem(R.id.feedback_send);

        // Waits until the latest dialog is a support AlertDialog, which is the type the thanks
        // dialog has.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals(feedback.getString(R.string.feedback_thanks),
                ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        // Reflection reads the feedback lines the test server recorded, through its data field.
        // The list is printed in the failure message.
        List<String> recorded = ReflectionHelpers.getField(ReflectionHelpers.getField(AppDriver.server(), "data"), "feedback");
        assertTrue(recorded.toString(), recorded.stream().anyMatch(line -> line.contains(text)));
    }

    @Test
    public void aFeedbackReplyThatComesAfterTheScreenClosedShowsNothing() {
        Activity feedback = open("taro@example.com", "taro-pass", R.id.main_feedback);
        ((EditText) feedback.findViewById(R.id.feedback_body)).setText("Feedback " + System.nanoTime());
        shadowOf(feedback).clickMenuItem(R.id.feedback_send);

        // The screen is finished and closed before the main looper runs, so the server's reply can
        // only arrive after the screen is gone. The assertion then checks that it raised no
        // dialog.
        feedback.finish();
        AppDriver.closeFinished();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }

    @Test
    public void theHelpScreenLoadsItsPage() throws IOException {
        Activity help = open("taro@example.com", "taro-pass", R.id.main_help);

        String url = shadowOf((WebView) help.findViewById(R.id.helpwebview)).getLastLoadedUrl();
        assertEquals(AppDriver.server().getBaseUrl() + "help", url);
        // Opens a real connection to the loaded help URL, so the test server must serve that path
        // with 200.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }
}
