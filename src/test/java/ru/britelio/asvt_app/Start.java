package ru.britelio.asvt_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in Robolectric, its host here: launches MainActivity as the launcher would, with
 * base_url pointed at -Dportal, and plays the user's -Dsteps on the screen in front: "id=text" types
 * into that view, "id" clicks it, "back" presses Back, "launch" opens the app again. After the start
 * and after each step it builds the activity that the app started and writes
 * target/screen-N-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        String portal = System.getProperty("portal");
        Activity front = step(null, "launch", portal);
        write(front, 0);
        // An empty property splits to one empty string, and the loop below stops there, so only
        // the launch screen is written.
        String[] steps = System.getProperty("steps", "").trim().split(" +");
        for (int n = 0; n < steps.length && !steps[n].isEmpty(); n++) {
            front = step(front, steps[n], portal);
            write(front, n + 1);
        }
    }

    /** Plays one step on the screen in front and answers the screen in front after it. */
    static Activity step(Activity front, String step, String portal) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // Cleared first, so getNextStartedActivity only sees an activity started by this step.
        shadowOf(application).clearNextStartedActivities();
        if (step.equals("launch")) {
            front = start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()), portal);
        } else if (step.equals("back")) {
            front.onBackPressed();
        } else {
            // A limit of 2 keeps later '=' in the text, so "passwdVal=a=b" types "a=b". The id
            // name must exist in the app's resources.
            String[] idText = step.split("=", 2);
            View view = front.findViewById(front.getResources().getIdentifier(idText[0], "id", front.getPackageName()));
            if (idText.length == 2) {
                // Focus comes first so focus listeners fire as they would for a user typing.
                view.requestFocus();
                ((TextView) view).setText(idText[1]);
            } else {
                view.performClick();
            }
        }
        waitForBackground();
        Intent started = shadowOf(application).getNextStartedActivity();
        // Only one started activity is taken. The previous front is neither finished nor destroyed
        // here.
        front = started == null ? front : start(started, portal);
        screen(front);
        return front;
    }

    /** Builds the activity that the intent names, as the system would, with base_url set before onCreate. */
    static Activity start(Intent intent, String portal) {
        // Any component other than MainActivity is built as WorkPanelActivity.
        ActivityController<? extends Activity> controller = intent.getComponent().getClassName().equals(MainActivity.class.getName())
                ? Robolectric.buildActivity(MainActivity.class, intent) : Robolectric.buildActivity(WorkPanelActivity.class, intent);
        // Set before setup(), because onCreate already uses base_url.
        if (controller.get() instanceof MainActivity) {
            ((MainActivity) controller.get()).base_url = portal;
        } else {
            ((WorkPanelActivity) controller.get()).base_url = portal;
        }
        return controller.setup().get();
    }

    /** Waits (bounded) for the app's AsyncTasks to end, running the main looper meanwhile as a phone would. */
    static void waitForBackground() throws InterruptedException {
        Throwable[] crash = new Throwable[1];
        // A crash on a background thread is caught here and rethrown below; the handler stays
        // installed for the rest of the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Three quiet checks in a row count as done. After 1000 tries, at least 10 s of sleeping,
        // it gives up without failing.
        for (int quiet = 0, tries = 0; quiet < 3 && tries < 1000; tries++) {
            // Idling runs results posted to the main thread, which may start new tasks; that is
            // why the pool is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
        // Runs what the last task posted after the loop's final idle.
        shadowOf(Looper.getMainLooper()).idle();
        if (crash[0] != null) {
            throw new AssertionError("the app crashed", crash[0]);
        }
    }

    /** Draws the screen in front, as the phone does after every change. */
    static Bitmap screen(Activity front) {
        View screen = front.getWindow().getDecorView();
        // Needs a laid-out decor view, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void write(Activity front, int n) throws Exception {
        // The target directory must already exist; for example, step 2 writes
        // target/screen-2-WorkPanelActivity.png.
        try (OutputStream out = new FileOutputStream("target/screen-" + n + "-" + front.getClass().getSimpleName() + ".png")) {
            screen(front).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
