/*
 * Builds WorkPanelActivity through Start.start with uid u42 and a fixed base URL. It checks the
 * URLs handed to its WebView, the bottom icons' drawables, the Back handling and the start-up
 * settings. Robolectric's shadow WebView only records loads and evaluated scripts. The tests
 * therefore add history entries by hand, and they answer the page's JavaScript callbacks
 * themselves.
 */
package ru.britelio.asvt_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.method.LinkMovementMethod;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WorkPanelActivityTest {
    static final String PORTAL = "http://127.0.0.1:9";

    private static WorkPanelActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkPanelActivity.class).putExtra("uid", "u42");
        // Start.start sets base_url on the instance before onCreate, which builds the first page
        // URL from it.
        return (WorkPanelActivity) Start.start(intent, PORTAL);
    }

    private static int icon(WorkPanelActivity activity, int id) {
        // Gives the resource id the button's image was inflated from, so highlighted and plain
        // icons can be told apart.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensHomePage() {
        WorkPanelActivity activity = open();
        assertEquals(PORTAL + "/content.php?cmd=home&uid=u42", shadowOf(activity.htmlOut).getLastLoadedUrl());
        assertTrue(activity.htmlOut.getSettings().getJavaScriptEnabled());
        assertTrue(activity.htmlOut.getSettings().getDomStorageEnabled());
        assertEquals(R.drawable.home_full_32, icon(activity, R.id.home));
        TextView support = activity.findViewById(R.id.textSupport);
        assertTrue(support.getUrls().length > 0);
        assertTrue(support.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(0xFF0099DF, activity.getWindow().getStatusBarColor());
        // Only checks that some permission was requested at start, not which one.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void rotationRecreatesThePanel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkPanelActivity.class).putExtra("uid", "u42");
        // Builds the controller here instead of using open(), because configurationChange needs
        // the controller; base_url is still set before setup.
        ActivityController<WorkPanelActivity> controller = Robolectric.buildActivity(WorkPanelActivity.class, intent);
        controller.get().base_url = PORTAL;
        controller.setup();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Only the suffix is checked, so the assertion holds whichever base URL the activity in
        // front after the change carries.
        assertTrue(shadowOf(controller.get().htmlOut).getLastLoadedUrl().endsWith("/content.php?cmd=home&uid=u42"));
    }

    @Test
    public void bottomButtonsLoadTheirPageAndHighlightOnlyTheirIcon() {
        WorkPanelActivity activity = open();
        int[] buttons = {R.id.home, R.id.pay, R.id.support, R.id.notifHistory};
        String[] cmds = {"home", "pay", "support", "notifhistory"};
        int[] plain = {R.drawable.home_32, R.drawable.pay_32, R.drawable.support_32, R.drawable.bell_32};
        int[] full = {R.drawable.home_full_32, R.drawable.pay_full_32, R.drawable.support_full_32, R.drawable.bell_light_32};
        // Clicks from notifHistory back to home, so the highlight moves off a different icon each
        // time. The inner loop checks that only the clicked icon is full. The highlighted bell is
        // bell_light_32 rather than a "full" drawable.
        for (int b = 3; b >= 0; b--) {
            activity.findViewById(buttons[b]).performClick();
            assertEquals(PORTAL + "/content.php?cmd=" + cmds[b] + "&uid=u42", shadowOf(activity.htmlOut).getLastLoadedUrl());
            for (int i = 0; i < 4; i++) {
                assertEquals(i == b ? full[i] : plain[i], icon(activity, buttons[i]));
            }
        }
    }

    /**
     * onBackPressed makes the panel evaluate JavaScript. The test then answers with the page's
     * form id as a JSON string, quotes included, as WebView would return it.
     */
    private static void back(WorkPanelActivity activity, String pageFormId) {
        activity.onBackPressed();
        shadowOf(activity.htmlOut).getLastEvaluatedJavascriptCallback().onReceiveValue(pageFormId);
    }

    @Test
    public void backIsRoutedByThePage() {
        WorkPanelActivity activity = open();
        ShadowWebView webView = shadowOf(activity.htmlOut);
        // The shadow does not add loaded URLs to history, so the entries home, pay and support are
        // pushed by hand.
        webView.pushEntryToHistory(PORTAL + "/content.php?cmd=home&uid=u42");
        for (int button : new int[] {R.id.pay, R.id.support}) {
            activity.findViewById(button).performClick();
            webView.pushEntryToHistory(webView.getLastLoadedUrl());
        }
        // On a support form, Back reloads the support page, and the support icon stays
        // highlighted.
        back(activity, "\"supportIssuePostForm\"");
        assertEquals(PORTAL + "/content.php?cmd=support&uid=u42", webView.getLastLoadedUrl());
        assertEquals(R.drawable.support_full_32, icon(activity, R.id.support));

        // On "pageForm", Back goes to the home page and moves the highlight to home.
        back(activity, "\"pageForm\"");
        assertEquals(PORTAL + "/content.php?cmd=home&uid=u42", webView.getLastLoadedUrl());
        assertEquals(R.drawable.home_full_32, icon(activity, R.id.home));
        assertEquals(R.drawable.support_32, icon(activity, R.id.support));

        // Here Back steps back in history, from the support entry to pay, and pay is highlighted,
        // so the original URL is checked rather than a new load.
        back(activity, "\"supportList\"");
        assertEquals(PORTAL + "/content.php?cmd=pay&uid=u42", activity.htmlOut.getOriginalUrl());
        assertEquals(R.drawable.pay_full_32, icon(activity, R.id.pay));
        assertEquals(R.drawable.home_32, icon(activity, R.id.home));
    }

    @Test
    public void backWithoutHistoryAsksOnceThenCloses() {
        WorkPanelActivity activity = open();
        // With no history, the first Back only shows the toast and the activity stays open; only a
        // second press finishes it.
        activity.onBackPressed();
        assertEquals("Нажмите еще раз, чтобы выйти", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
