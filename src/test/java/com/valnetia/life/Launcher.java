/*
 * Runs the app from a plain Java entry point and prints what it shows. main hands the launch test
 * to JUnitCore. The test goes from the splash screen to the first screen it opens and, when that
 * is the login screen, through login to the main screen, printing each screen's visible texts and
 * any dialog. Program arguments become the email and password properties the test reads, and
 * failures print their traces and set the exit code.
 */
package com.valnetia.life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (not a test: surefire runs *Test classes only). Starts the stand-in server with
 * stubs/server/seed.json, starts SplashScreenActivity as the phone's launcher would, lets the splash
 * run and prints each screen it reaches; then logs in with -Demail/-Dpassword (or the two program
 * arguments; default: the seed user) and prints the main screen's tabs.
 */
public class Launcher extends AppTestBase {

    public static void main(String[] args) {
        // Exactly two arguments replace the email and password properties; any other count leaves
        // whatever was given with -D.
        if (args.length == 2) {
            System.setProperty("email", args[0]);
            System.setProperty("password", args[1]);
        }
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Exit code 0 only on success; System.exit also ends the process while other threads are
        // still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        System.out.println("Server: " + server.root());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.valnetia.life", SplashScreenActivity.class.getName());
        SplashScreenActivity splash = start(SplashScreenActivity.class, launch);
        print(splash);
        // The splash picks the next screen itself; once it is finishing, the activity it started
        // is created from the class name in that intent, with no intent passed.
        waitFor(splash::isFinishing);
        Activity screen = start(Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class), null);
        print(screen);
        // Only the login screen goes on; any other first screen ends the run after it is printed.
        if (!(screen instanceof FirstLandingActivity)) {
            return;
        }
        String email = System.getProperty("email", "rowan@example.com");
        ((EditText) screen.findViewById(R.id.first_landing_email_editText)).setText(email);
        ((EditText) screen.findViewById(R.id.first_landing_password_editText)).setText(System.getProperty("password", "roam1234"));
        System.out.println("-> Log In as " + email);
        screen.findViewById(R.id.first_landing_login_textView).performClick();
        Intent[] next = new Intent[1];
        // next is a one-slot array so the lambda can store the started intent; the wait ends on
        // either a new screen or a dialog, and that dialog's message is printed.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() != null);
        if (next[0] == null) {
            System.out.println("Dialog: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
            return;
        }
        MainActivity main = start(MainActivity.class, next[0]);
        // Waits 1.5 s of wall-clock time so the main screen's first loads can land before it is
        // printed.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        print(main);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.bottom_tabs);
        StringBuilder names = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is bracketed: with tabs A, B and C and B selected, the line reads
            // Tabs: A [B] C.
            names.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.counter)).getText()).append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println(names);
        started.clear(); // the process ends here: no need to tear the screens down
    }

    /** Prints the screen's name, then the texts, hints and any dialog it shows. */
    private static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        StringBuilder out = new StringBuilder();
        texts(a.getWindow().getDecorView(), out);
        System.out.print(out);
        // The latest dialog is printed only while it is still showing and has the standard message
        // view.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(android.R.id.message) != null) {
            System.out.println("Dialog: " + ((TextView) d.findViewById(android.R.id.message)).getText());
        }
    }

    /**
     * Walks the tree depth first, and a view that is not visible hides its whole subtree. An
     * EditText prints its text, or its hint when empty, in brackets; another TextView prints only
     * when it is not empty; a group recurses into its children.
     */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            out.append("  [").append(((EditText) v).getText().length() > 0 ? ((EditText) v).getText() : ((EditText) v).getHint()).append("]\n");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append("\n");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
