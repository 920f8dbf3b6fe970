package com.valnetia.life;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import com.android.volley.RequestQueue;
import com.mitalio.pick.PickActivity;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

/** Starts the stand-in server on a free port and points the app at it; waits for Volley's answers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected StandInServer server;
    /** Activities a test started; their timers would outlive it, so they are closed after it. */
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0).seed("stubs/server/seed.json");
        System.setProperty("valnetia.server", server.root());
        Common.apiInitialization(Common.isLocal);
    }

    @After
    public void stopServer() throws Exception {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that finished itself
            }
        }
        // A request still on the wire ends on Volley's own thread, where the app's answer parsing asks LoginManager for
        // its instance: let those threads end first, or one made after the reset below keeps this test's storage.
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        Field dispatchers = RequestQueue.class.getDeclaredField("mDispatchers");
        dispatchers.setAccessible(true);
        for (Thread network : (Thread[]) dispatchers.get(queue)) {
            network.join(10000);
        }
        server.stop();
        // The app's singletons and cached circles outlive a test in Robolectric's reused sandbox: drop them, as a new
        // process would.
        MainActivity.currentZipCode = 0;
        for (Class<?> c : new Class<?>[]{LoginManager.class, VolleySingleton.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field common = Common.class.getDeclaredField("instance");
        common.setAccessible(true);
        common.set(null, null);
        MainActivity.CircleGroups = null;
    }

    /** Logs in from the landing screen as a user would, and returns the main screen it opens. */
    protected MainActivity logIn(String email, String password) throws Exception {
        final FirstLandingActivity landing = Robolectric.buildActivity(FirstLandingActivity.class).setup().get();
        ((EditText) landing.findViewById(R.id.first_landing_email_editText)).setText(email);
        ((EditText) landing.findViewById(R.id.first_landing_password_editText)).setText(password);
        landing.findViewById(R.id.first_landing_login_textView).performClick();
        final Intent[] main = new Intent[1];
        waitFor(() -> (main[0] = shadowOf(landing).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(main[0].getAction()));  // an earlier screen's prompt
        MainActivity activity = start(MainActivity.class, main[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts an activity as the system would and remembers it for closing. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        started.add(c);
        return c.setup().get();
    }

    /** Opens the screen the system finds for the app's pick intent, over pictures in the device's media store. */
    protected PickActivity openPicker(Intent pick, String... pictures) throws Exception {
        Robolectric.setupContentProvider(FeedTest.Media.class, "media");
        FeedTest.Media.paths.addAll(List.of(pictures));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String answer = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        return start(Class.forName(answer).asSubclass(PickActivity.class), new Intent(pick));
    }

    /** Taps a picture of the picker's grid. */
    protected static void tapPicture(PickActivity picker, String path) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = picker.findViewById(R.id.gallerySavedPhotosGridView);
        for (int at = 0; at < grid.getCount(); at++) {
            if (path.equals(grid.getItemAtPosition(at))) {
                grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no picture " + path);
    }

    /** Logs in as the seed user. */
    protected MainActivity logIn() throws Exception {
        return logIn("rowan@example.com", "roam1234");
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /** The device may use its location and has a fix at the given point. */
    protected static void locate(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** A place Google's answers know (the stand-in's venues): id, name, address, point, type, then address parts by type. */
    protected void venue(String id, String name, String vicinity, double lat, double lng, String type, Object... address) {
        Map<String, Object> v = StandInServer.record("place_id", id, "name", name, "vicinity", vicinity, "lat", lat, "lng", lng,
                "types", List.of(type));
        v.putAll(StandInServer.record(address));
        server.event.venues.add(v);
    }

    /** Registers another user on the server, as the registration screen would. */
    protected void register(String first, String last, String email) throws Exception {
        call(null, "Account/step1", "Email=" + email + "&Password=roam1234&Firstname=" + first + "&LastName=" + last
                + "&Sex=Female&DOB=1/2/1992&UserProfilePrimaryMobile=5550100300&ZipCode=94107&Latitude=37.76&Longitude=-122.39");
    }

    /** Posts a form to an API path as the given user (null: no login) and returns the answer. */
    protected String call(String email, String path, String form) throws Exception {
        java.net.http.HttpClient http = java.net.http.HttpClient.newHttpClient();
        java.net.http.HttpRequest.Builder post = java.net.http.HttpRequest.newBuilder()
                .header("Content-Type", "application/x-www-form-urlencoded");
        if (email != null) {
            String token = http.send(post.copy().uri(java.net.URI.create(server.root() + "token"))
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString("grant_type=password&username=" + email + "&password=roam1234")).build(),
                    java.net.http.HttpResponse.BodyHandlers.ofString()).body().replaceAll(".*\"access_token\":\"([^\"]*)\".*", "$1");
            post.header("Authorization", "bearer " + token);
        }
        return http.send(post.uri(java.net.URI.create(server.root() + "api/" + path)).POST(java.net.http.HttpRequest.BodyPublishers.ofString(form)).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString()).body();
    }
}
