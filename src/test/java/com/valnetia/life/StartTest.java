package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.datamodel.ChatData;
import com.valnetia.life.datamodel.MessageListData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.fragments.MapFragment;
import com.valnetia.life.fragments.MyRouteFragment;
import com.valnetia.life.fragments.RoamGalleryFragment;
import com.valnetia.life.sqlhelperclass.ChatDatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.StandInServer;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLandingWithoutProfileAndMainOnRouteTabWithOne() throws Exception {
        // splashTarget builds a fresh splash each time, so the same check before and after log-in
        // shows that the stored session changes where the splash goes.
        assertEquals(FirstLandingActivity.class.getName(), splashTarget());
        logIn();
        assertEquals(MainActivity.class.getName(), splashTarget());
        MainActivity main = start(MainActivity.class, new Intent());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.bottom_tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyRouteFragment);
    }

    @Test
    public void aNewerStoreVersionIsOfferedOnEachStartUntilCancelled() throws Exception {
        // The store version the server reports is set so that the app offers an update on start.
        server.storeVersion = "1.1";
        MainActivity main = logIn();
        waitFor(() -> dialogMessage().startsWith("There is a newer version"));
        Dialog first = ShadowDialog.getLatestDialog();
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(MainActivity.class.getName(), splashTarget());
        start(MainActivity.class, new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() != first && dialogMessage().startsWith("There is a newer version"));
        Dialog second = ShadowDialog.getLatestDialog();
        ((AlertDialog) second).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Once the store has answered the next start, nothing more has been shown.
        boolean[] answered = {false};
        // Flags the moment a request to the store endpoint finishes, so the dialog list below is
        // read only after the next start's store check has come back; |= keeps the flag true once
        // set.
        VolleySingleton.getInstance(main).getRequestQueue().addRequestFinishedListener(r -> answered[0] |= r.getUrl().contains("api/market"));
        assertEquals(MainActivity.class.getName(), splashTarget());
        start(MainActivity.class, new Intent());
        waitFor(() -> answered[0]);
        // Exactly the two offers were ever shown, in order, so the third start showed no dialog.
        assertEquals(List.of(first, second), ShadowDialog.getShownDialogs());
    }

    @Test
    public void logInShowsServerErrorOnWrongPasswordAndRemindsOfMissingPhone() throws Exception {
        FirstLandingActivity landing = Robolectric.buildActivity(FirstLandingActivity.class).setup().get();
        type(landing, R.id.first_landing_email_editText, "rowan@example.com");
        type(landing, R.id.first_landing_password_editText, "wrong");
        landing.findViewById(R.id.first_landing_login_textView).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The message is the server's own error text, and no session is stored.
        assertEquals("The user name or password is incorrect.", dialogMessage());
        assertFalse(LoginManager.getInstance(landing).isUserLoggedIn());

        // Registered without any phone number, which is what makes log-in show the phone reminder
        // below.
        server.register(new TreeMap<>(Map.of("Email", "kai@example.com", "Password", "pass5678",
                "Firstname", "Kai", "LastName", "Moss")));
        MainActivity main = logIn("kai@example.com", "pass5678");
        assertEquals("Make your account more secure by adding your phone number in your profile settings.", dialogMessage());

        // The token rides on the calls; without it the server refuses them.
        String auth = LoginManager.getInstance(main).getDefaultHeaders().get("Authorization");
        // The stored header is accepted (200), while the same call without it gets 401.
        assertEquals(200, call("api/account/userdetail", auth));
        assertEquals(401, call("api/account/userdetail", null));
    }

    @Test
    public void registerWithGalleryPhotoSignsUpUploadsAndOpensMain() throws Exception {
        RegistrationActivity reg = openRegistration();
        // openRegistration set the device location first, so the zip field fills from it once the
        // lookup answers.
        waitFor(() -> text(reg, R.id.registration_single_page_zip_editText).equals("94103"));
        type(reg, R.id.registration_single_page_email_editText, "lee@example.com");
        type(reg, R.id.registration_single_page_firstname_editText, "Lee");
        type(reg, R.id.registration_single_page_password_editText, "drive999");
        // With the last name missing, the page shows the validation text and the server gets no
        // account.
        reg.findViewById(R.id.registration_single_page_next_textView).performClick();
        assertEquals("Last Name can't be blank.", text(reg, R.id.message_validation_detailTextView));
        assertNull(server.userByEmail("lee@example.com"));

        type(reg, R.id.registration_single_page_lastname_editText, "Park");
        reg.findViewById(R.id.registration_single_page_sex_editText).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        reg.findViewById(R.id.registration_single_page_dob_editText).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 is May; after idling, the field shows "5/20/1992".
        date.updateDate(1992, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/20/1992", text(reg, R.id.registration_single_page_dob_editText).trim());
        pickFromGallery(reg);
        reg.findViewById(R.id.registration_single_page_next_textView).performClick();

        waitFor(() -> dialogMessage().startsWith("Thank you"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent[] main = new Intent[1];
        // Each getNextStartedActivity call removes one intent, and the picker's action-only intent
        // has no component, so polling moves past it to the MainActivity intent.
        waitFor(() -> (main[0] = shadowOf(reg).getNextStartedActivity()) != null && main[0].getComponent() != null);  // the picker's intent is listed too
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        Map<String, Object> lee = server.userByEmail("lee@example.com");
        Common common = Common.getInstance(reg);
        // Waits for both the zip saved on the server and the map settings stored on the device
        // before reading the account.
        waitFor(() -> "94103".equals(lee.get("CurrentZipCode")) && common.getStringValue(MapFragment.KEY_MAP_SETTING_DATA).contains("IsCurrent"));
        assertEquals("Park", lee.get("UserProfileLastName"));
        assertEquals("Female", lee.get("UserProfileSex"));
        // A picture URL other than the default, found without its leading slash among the server's
        // images, shows that the photo upload arrived.
        assertNotEquals("/uploads/default-profile-image.png", lee.get("UserProfileCoverPictureURL"));
        assertTrue(server.images.containsKey(((String) lee.get("UserProfileCoverPictureURL")).substring(1)));
        // The latitude is filled in from the zip on the server side.
        assertNotEquals(0.0, (Double) lee.get("CurrentZipLatitude"), 0.0);
        assertEquals("+1-0000000000", lee.get("UserProfilePrimaryMobile"));  // the country of the seed user's address nearby
        // The signed-up profile is also stored on the device as the logged-in user.
        assertEquals("Lee", LoginManager.getInstance(reg).getUserData().getUserProfileFirstName());
    }

    @Test
    public void registeringATakenEmailShowsTheServersMessage() throws Exception {
        RegistrationActivity reg = openRegistration();
        type(reg, R.id.registration_single_page_email_editText, "rowan@example.com");
        type(reg, R.id.registration_single_page_firstname_editText, "Rowan");
        type(reg, R.id.registration_single_page_lastname_editText, "Again");
        type(reg, R.id.registration_single_page_dob_editText, "1/2/1990");
        type(reg, R.id.registration_single_page_password_editText, "x");
        type(reg, R.id.registration_single_page_zip_editText, "94103");
        pickFromGallery(reg);
        reg.findViewById(R.id.registration_single_page_next_textView).performClick();
        // Waits for any dialog text, since a failed sign-up is answered asynchronously.
        waitFor(() -> !dialogMessage().isEmpty());
        assertEquals("This email is already registered.", dialogMessage());
        // Still one account, assuming the seed user is the only one, so the duplicate was not
        // stored.
        assertEquals(1, server.users.size());
    }

    @After
    public void signOutOfTheDevicesFacebook() {
        // The Facebook stub's device account is static, so it is reset after every test.
        com.facebook.login.LoginManager.deviceAccount = null;
    }

    @Test
    public void registerOnFreshInstallAsksForLocationAndImportsFromFacebook() throws Exception {
        FirstLandingActivity landing = Robolectric.buildActivity(FirstLandingActivity.class).setup().get();
        View register = landing.findViewById(R.id.first_landing_register_textView);
        register.performClick();
        // The first register tap asks for fine location; a denial shows the app's need-location
        // message and goes no further.
        answerLocationPrompt(landing, PackageManager.PERMISSION_DENIED);
        assertEquals(landing.getString(R.string.need_location_message), dialogMessage());
        register.performClick();
        shadowOf(landing.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerLocationPrompt(landing, PackageManager.PERMISSION_GRANTED);
        // Even with permission granted, registration does not open until the device reports a
        // location.
        assertNull(shadowOf(landing).getNextStartedActivity());
        locate();                                          // the device's first fix
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(landing).getNextStartedActivity()) != null);
        RegistrationActivity reg = start(RegistrationActivity.class, next[0]);
        waitFor(() -> text(reg, R.id.registration_single_page_zip_editText).equals("94103"));

        // The account the Facebook stub will hand back; choosing item 0 of the add-photo list
        // imports it into the form.
        com.facebook.login.LoginManager.deviceAccount = new JSONObject().put("id", "fb31").put("name", "Noa Lind")
                .put("email", "noa@example.com").put("gender", "female").put("birthday", "03/08/1991");
        reg.findViewById(R.id.add_photo_imageview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> text(reg, R.id.registration_single_page_email_editText).equals("noa@example.com"));
        assertEquals("Noa Lind", text(reg, R.id.registration_single_page_firstname_editText) + " "
                + text(reg, R.id.registration_single_page_lastname_editText));
        type(reg, R.id.registration_single_page_dob_editText, "3/8/1991");
        type(reg, R.id.registration_single_page_password_editText, "north22");
        pickFromGallery(reg);
        reg.findViewById(R.id.registration_single_page_next_textView).performClick();
        waitFor(() -> dialogMessage().startsWith("Thank you"));
        // The stored latitude is the one locate() sets, 37.775, compared within 1e-6.
        assertEquals(37.775, (Double) server.userByEmail("noa@example.com").get("Latitude"), 1e-6);
    }

    @Test
    public void signOutFromSettingsLogsOutClearsLocalDataAndOpensLanding() throws Exception {
        MainActivity main = logIn();
        ChatDatabaseHelper db = new ChatDatabaseHelper(main);
        // One row is seeded in each of the three local tables, so emptying them can be shown
        // below.
        db.addChat(new ChatData(), "1_2");
        db.addMessageListData(new MessageListData());
        db.addRouteListData(new MyRouteData());
        main.getSupportActionBar().getCustomView().findViewById(R.id.settings_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView settings = (ListView) main.findViewById(R.id.setting_list);
        // Row 11 is checked to be Sign Out before it is clicked, so a change in the settings order
        // fails here instead of tapping another row.
        assertEquals("Sign Out", ((TextView) settings.getAdapter().getView(11, null, settings).findViewById(R.id.settingTextView)).getText().toString());
        settings.performItemClick(null, 11, 11);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The server dropping every token shows that the log-out call reached it before local data
        // was cleared.
        waitFor(() -> server.tokens.isEmpty());
        assertFalse(LoginManager.getInstance(main).isUserLoggedIn());
        SQLiteDatabase sql = db.getReadableDatabase();
        for (String table : new String[]{"chatTable", "messageListTable", "myrouteListTable"}) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(sql, table));
        }
        // Sign-out opens the landing screen and finishes MainActivity.
        assertEquals(FirstLandingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabsShowWhatTheServerHoldsAndStartUpCallsGetAnswers() throws Exception {
        long me = (Long) server.userByEmail("rowan@example.com").get("UserProfileId");
        // Seeds one item for each tab: a route activity, then a second user who sends an unread
        // message and a notification, plus a privacy bubble for the current user.
        server.activities.add(StandInServer.record("UserActivityId", 501, "ActivityId", 39, "FromUserProfileId", me,
                "ToUserProfileId", me, "SenderUserName", "Rowan Vale", "CommentDescription", "Over the bay bridge",
                "CreatedDate", "2024-05-01T10:00:00"));
        server.register(new TreeMap<>(Map.of("Email", "ada@example.com", "Password", "pass5678", "Firstname", "Ada", "LastName", "Reyes")));
        long ada = (Long) server.userByEmail("ada@example.com").get("UserProfileId");
        server.messages.add(StandInServer.record("MessagesId", 601, "FromUserProfileId", ada, "ToUserProfileId", me,
                "MessageDescription", "See you at the pass", "IsRead", false, "MessageDate", "2024-05-01T11:00:00"));
        server.notifications.add(StandInServer.record("NotificationId", 701, "ToUserProfileId", me, "FromUserProfileId", ada,
                "FromUserName", "Ada Reyes", "Subject", "liked your post", "ActivityId", 5, "IsRead", false,
                "CreatedDate", "2024-05-01T12:00:00"));
        server.privacyBubbles.add(StandInServer.record("UserProfileId", me, "Latitude", 37.8, "Longitude", -122.4, "Status", 0, "Miles", "5"));
        locate();

        MainActivity main = logIn();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.bottom_tabs);
        waitFor(() -> shows(main, "Over the bay bridge"));
        // start-up calls: tracking, map settings, privacy bubble, emotions, the notification-count poll
        Common common = Common.getInstance(main);
        waitFor(() -> !server.appOpens.isEmpty());
        waitFor(() -> common.getStringValue("EmotionsData").contains("Love") && !common.getStringValue(Common.KEY_PRIVACY_LAT).isEmpty()
                && !common.getStringValue(MapFragment.KEY_MAP_SETTING_DATA).isEmpty());
        assertEquals(me, server.appOpens.get(0).get("UserProfileId"));
        assertTrue(common.getStringValue(MapFragment.KEY_MAP_SETTING_DATA).contains("Share with friends"));
        assertEquals("37.8", common.getStringValue(Common.KEY_PRIVACY_LAT));
        // Tab 3 (notifications) and tab 1 (messages) each show a count of 1 for the seeded unread
        // items.
        waitFor(() -> badge(tabs, 3).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(tabs, 3).getText().toString());
        assertEquals("1", badge(tabs, 1).getText().toString());
        // the device's location goes up with its zip code, looked up on the server
        locate();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "94103".equals(server.userByEmail("rowan@example.com").get("CurrentZipCode"));
        });

        tabs.getTabAt(1).select();
        waitFor(() -> shows(main, "See you at the pass"));
        tabs.getTabAt(3).select();
        waitFor(() -> shows(main, "liked your post"));
        tabs.getTabAt(4).select();
        waitFor(() -> shows(main, "Rowan"));
        // The camera tab does not switch tabs; it starts an activity for a result, whose intent is
        // used to build the post screen.
        tabs.getTabAt(2).getCustomView().performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        PostVideoPhotosFeedActivity post = start(PostVideoPhotosFeedActivity.class, camera);
        // Lets the post screen's delayed fragment setup run before its frame is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(post.getSupportFragmentManager().findFragmentById(R.id.forgot_password_actvitiy_frame) instanceof RoamGalleryFragment);
        assertTrue(shows(post, "Photos") && shows(post, "Videos"));
    }

    // ---- helpers ----

    private static TextView badge(TabLayout tabs, int i) {
        // The count badge sits in each tab's custom view.
        return (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.notification_count);
    }

    /** Whether a shown TextView of the activity holds the text. */
    private static boolean shows(Activity a, String text) {
        // Searches the whole window from the decor view.
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // A view that is not visible ends the search of its branch, so text inside a hidden parent
        // never counts.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The text only has to be contained, not equal.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The device is near the seed user's zip code 94103. */
    private static void locate() {
        // Coordinates near the seed user's zip 94103, which the registration and zip checks rely
        // on.
        locate(37.7750, -122.4183);
    }

    /** Landing -> Register, with the device's last location known (RegistrationActivity needs it). */
    private RegistrationActivity openRegistration() throws Exception {
        // The location has to be set before RegistrationActivity is built.
        locate();
        FirstLandingActivity landing = Robolectric.buildActivity(FirstLandingActivity.class).setup().get();
        landing.findViewById(R.id.first_landing_register_textView).performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        return Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
    }

    /** The landing screen asked for the location permission; the system answers with the result. */
    private static void answerLocationPrompt(FirstLandingActivity landing, int result) {
        // Only fine location may have been requested.
        ShadowActivity.PermissionsRequest asked = shadowOf(landing).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked.requestedPermissions));
        // The system prompt's intent is popped here so later getNextStartedActivity calls see only
        // the app's own intents.
        shadowOf(landing).getNextStartedActivity();        // the system's prompt
        // Delivers the answer straight to the activity, as the system would after the prompt.
        landing.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    /** Add photo -> "Choose from Library" -> the picker answers with an image file made here. */
    private void pickFromGallery(RegistrationActivity reg) throws Exception {
        reg.findViewById(R.id.add_photo_imageview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        Intent picker = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals("roamlife.ACTION_PICK", picker.getAction());
        File photo = new File(reg.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 40 by 30 PNG is written to the cache directory, and its path is returned
            // under the picker's "single_path" extra.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(reg).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("single_path", photo.getPath()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String splashTarget() throws Exception {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns an empty string when no dialog or no message view exists, so waits using startsWith
     * or isEmpty do not throw.
     */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private int call(String path, String auth) throws Exception {
        // A raw call to the server root, with the Authorization header only when one is given;
        // only the status code is returned.
        HttpURLConnection c = (HttpURLConnection) new URL(server.root() + path).openConnection();
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        return c.getResponseCode();
    }
}
