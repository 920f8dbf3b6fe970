package com.valnetia.life;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.Callable;

import server.StandInServer;

/** Starts the stand-in server on a free port and points the app at it; waits for Volley's answers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected StandInServer server;
    /** Main screens a test started; closed after it, as leaving the app would, so they stop working. */
    protected final java.util.List<org.robolectric.android.controller.ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0).seed("stubs/server/seed.json");
        System.setProperty("valnetia.server", server.root());
        // Common reads the setting once per class load, and the class outlives a test; so do the
        // app's singletons, which a new process would start afresh.
        com.valnetia.life.common.Common.apiInitialization(false);
        for (String[] single : new String[][]{{"common.LoginManager", "mInstance"}, {"common.VolleySingleton", "mInstance"},
                {"common.Common", "instance"}}) {
            java.lang.reflect.Field f = Class.forName("com.valnetia.life." + single[0]).getDeclaredField(single[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        MainActivity.CircleGroups = null;
    }

    @After
    public void stopServer() {
        for (org.robolectric.android.controller.ActivityController<MainActivity> c : started) {
            c.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Logs in from the landing screen as a user would, and returns the main screen it opens. */
    protected MainActivity logIn(String email, String password) throws Exception {
        final FirstLandingActivity landing = Robolectric.buildActivity(FirstLandingActivity.class).setup().get();
        ((EditText) landing.findViewById(R.id.first_landing_email_editText)).setText(email);
        ((EditText) landing.findViewById(R.id.first_landing_password_editText)).setText(password);
        landing.findViewById(R.id.first_landing_login_textView).performClick();
        final Intent[] main = new Intent[1];
        waitFor(() -> (main[0] = shadowOf(landing).getNextStartedActivity()) != null);
        started.add(Robolectric.buildActivity(MainActivity.class, main[0]).setup());
        MainActivity activity = started.get(started.size() - 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Logs in as the seed user. */
    protected MainActivity logIn() throws Exception {
        return logIn("rowan@example.com", "roam1234");
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
