package ru.britelio.asvt_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private Portal portal;
    /**
     * The default shared preferences of the Robolectric application; the tests read the app's
     * saved uid and tokenStatus from here.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startPortal() throws Exception {
        // Port 0 lets the server take any free port, so the address must always come from
        // portal.url() and never be fixed. Each accounts line is split into login, password and
        // client name.
        portal = new Portal(0, Paths.get("stubs/portal/accounts.txt"));
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /**
     * Always begins with a launch. Each step acts on the activity the previous step left in front,
     * e.g. "loginVal=ivanov" types into loginVal, then "login" clicks the button.
     */
    private Activity play(String... steps) throws Exception {
        Activity front = Start.step(null, "launch", portal.url());
        for (String step : steps) {
            front = Start.step(front, step, portal.url());
        }
        return front;
    }

    /**
     * Gives the resource id the view's background was inflated from, so states are compared as
     * R.drawable ids rather than pixels.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheLoginForm() throws Exception {
        Activity front = play();
        assertTrue(front instanceof MainActivity);
        assertEquals(R.drawable.auth_edittext, background(front, R.id.loginVal));
        assertEquals(R.drawable.auth_edittext, background(front, R.id.passwdVal));
        assertTrue(front.findViewById(R.id.login).hasOnClickListeners());
        TextView textOut = front.findViewById(R.id.textOut);
        // A non-empty URL array means the text holds at least one link span; LinkMovementMethod is
        // what makes that span react to taps.
        assertTrue(textOut.getUrls().length > 0);
        assertTrue(textOut.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void loginOpensTheWorkPanel() throws Exception {
        Activity front = play("loginVal=ivanov", "passwdVal=qwerty123", "login");
        assertTrue(front instanceof WorkPanelActivity);
        String uid = preferences.getString("uid", null);
        assertEquals(uid, front.getIntent().getStringExtra("uid"));
        Portal.Session session = portal.sessions.get(uid);
        // The portal's auth handler stores the device model and push token sent with the request
        // on the new session.
        assertEquals(Build.MODEL, session.model);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), session.pushToken);
        // The portal answers "N" when its session already holds a push token, and "Y" when it
        // holds none. The app saved and forwarded that first character.
        assertEquals("N", preferences.getString("tokenStatus", null));
        assertEquals("N", front.getIntent().getStringExtra("tokenStatus"));
    }

    @Test
    public void refusedLoginMarksBothFieldsUntilOneIsFocused() throws Exception {
        // No password is typed, so the portal compares the stored password with an empty one and
        // answers with an "NError" line.
        Activity front = play("loginVal=ivanov", "login");
        assertTrue(front instanceof MainActivity);
        assertEquals(R.drawable.auth_edittext_error, background(front, R.id.loginVal));
        assertEquals(R.drawable.auth_edittext_error, background(front, R.id.passwdVal));
        // Focusing either field clears the error state of both.
        front.findViewById(R.id.passwdVal).requestFocus();
        assertEquals(R.drawable.auth_edittext, background(front, R.id.loginVal));
        assertEquals(R.drawable.auth_edittext, background(front, R.id.passwdVal));
        assertFalse(preferences.contains("uid"));
    }

    @Test
    public void unreachablePortalShowsTheError() throws Exception {
        // Stopping the server before the launch makes the app's connection fail; the app shows the
        // connection error text in textOut.
        portal.stop();
        Activity front = play("loginVal=ivanov", "passwdVal=qwerty123", "login");
        assertTrue(((TextView) front.findViewById(R.id.textOut)).getText().toString().contains("Connection refused"));
    }

    @Test
    public void savedSessionReopensThePanel() throws Exception {
        // The final launch reopens the app with the uid still saved. The portal still holds that
        // session, so the panel opens without the form.
        Activity panel = play("loginVal=ivanov", "passwdVal=qwerty123", "login", "launch");
        assertTrue(panel instanceof WorkPanelActivity);
        assertEquals(preferences.getString("uid", null), panel.getIntent().getStringExtra("uid"));

        // The portal does not know "stale", so the launch at the start of play shows the form.
        // Logging in then replaces the uid with one the portal holds.
        preferences.edit().putString("uid", "stale").commit();
        Activity front = play("loginVal=petrova", "passwdVal=sunny2024", "login");
        assertTrue(front instanceof WorkPanelActivity);
        assertNotNull(portal.sessions.get(preferences.getString("uid", null)));
    }

    @Test
    public void logoutComesBackToTheForm() throws Exception {
        Activity panel = play("loginVal=ivanov", "passwdVal=qwerty123", "login");
        String uid = preferences.getString("uid", null);
        // Clicks the panel's view whose id is named logout.
        Activity front = Start.step(panel, "logout", portal.url());
        assertFalse(preferences.contains("uid"));
        // The panel loads the logout page with the old uid; at the portal that request removes the
        // session.
        assertEquals(portal.url() + "/content.php?cmd=logout&uid=" + uid, shadowOf(((WorkPanelActivity) panel).htmlOut).getLastLoadedUrl());
        assertTrue(front instanceof MainActivity);
        assertEquals("logout", front.getIntent().getStringExtra("cmd"));
        assertNotNull(front.findViewById(R.id.loginVal));
    }
}
