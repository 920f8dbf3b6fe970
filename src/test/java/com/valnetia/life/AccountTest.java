/*
 * Drives the app's account screens end to end against the local server: password reset, phone
 * verification and re-verification, sign-out from verification, image sharing and the help, terms
 * and feedback pages. Each test seeds or edits server records, acts on real activities built by
 * Robolectric, and reads the outcome from views, dialogs and the server's `sent`, `users`,
 * `activities`, `images`, `tokens` and `feedback` collections. Network answers arrive on other
 * threads, so every check that follows a request goes through `waitFor`. The helpers at the end
 * find started activities, read dialogs and type into fields.
 */
package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valnetia.life.adapters.MyRouteListAdapter;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.fragments.UpdateContactInfoFragment;
import com.welvevik.countryflags.Country;

import server.StandInServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

public class AccountTest extends AppTestBase {

    @Test
    public void forgottenPasswordIsResetWithTheEmailedCodeAndTheNewOneLogsIn() throws Exception {
        // The landing screen is built by hand rather than through `start`, so it stays open until
        // the end, where it receives the reset screen's result.
        FirstLandingActivity landing = Robolectric.buildActivity(FirstLandingActivity.class).setup().get();
        landing.findViewById(R.id.first_landing_forgot_password_textView).performClick();
        // The intent kept here is passed back to `receiveResult` later, so the landing screen sees
        // the reset as the answer to its own request.
        Intent request = opened(ForgotPasswordActivity.class);
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, request).setup().get();

        // An address the server does not know must stop at a dialog before any code is offered.
        type(forgot, R.id.enter_email_edit_text, "nobody@example.com");
        forgot.findViewById(R.id.search_button).performClick();
        waitFor(() -> dialogText().equals("No account is registered with this email."));

        type(forgot, R.id.enter_email_edit_text, "rowan@example.com");
        forgot.findViewById(R.id.search_button).performClick();
        waitFor(() -> forgot.findViewById(R.id.next_button) != null);
        assertEquals("Send the code by email to ro***@example.com", text(forgot, R.id.otp_via_email_radio_button));
        forgot.findViewById(R.id.next_button).performClick();
        waitFor(() -> dialogText().equals("A verification code has been sent to your email."));
        // The server records each outgoing code in `sent`. The first entry holds the address and
        // the code this test must type.
        Map<String, Object> mail = server.account.sent.get(0);
        assertEquals("rowan@example.com", mail.get("To"));
        clickOk();

        // "12345" stands for a wrong code. The real one is only known from the server record read
        // above.
        type(forgot, R.id.enter_otp_editText, "12345");
        forgot.findViewById(R.id.submit_otp_button).performClick();
        waitFor(() -> dialogText().equals("The number that you've entered doesn't match with your code. Please try again."));
        type(forgot, R.id.enter_otp_editText, mail.get("Code").toString());
        forgot.findViewById(R.id.submit_otp_button).performClick();
        waitFor(() -> forgot.findViewById(R.id.submit_password) != null);
        type(forgot, R.id.enter_new_password, "newroad77");
        type(forgot, R.id.enter_confirm_password, "newroad77");
        forgot.findViewById(R.id.submit_password).performClick();
        waitFor(() -> dialogText().startsWith("Your password has been reset."));
        clickOk();
        // Confirming the success dialog finishes the reset screen, and the server already stores
        // the new password.
        assertTrue(forgot.isFinishing());
        assertEquals("newroad77", server.userByEmail("rowan@example.com").get("Password"));

        // Robolectric does not pass results between activities built separately. This hands the
        // reset screen's result code and intent to the landing screen, which fills in the email
        // from them.
        shadowOf(landing).receiveResult(request, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        assertEquals("rowan@example.com", text(landing, R.id.first_landing_email_editText));
        landing.findViewById(R.id.first_landing_login_textView).performClick();
        opened(MainActivity.class);

        // A fresh landing screen proves that the old password "roam1234" is now refused.
        FirstLandingActivity again = Robolectric.buildActivity(FirstLandingActivity.class).setup().get();
        type(again, R.id.first_landing_email_editText, "rowan@example.com");
        type(again, R.id.first_landing_password_editText, "roam1234");
        again.findViewById(R.id.first_landing_login_textView).performClick();
        waitFor(() -> dialogText().equals("The user name or password is incorrect."));
    }

    @Test
    public void unverifiedPhoneIsVerifiedBySmsOrCallBeforeTheAppOpens() throws Exception {
        // A status of 0 makes the seed user's login lead to the phone verification screen instead
        // of the main screen.
        server.userByEmail("rowan@example.com").put("VerificationStatus", 0);
        // The SIM's country is "us", so the screen preselects +1 and splits the stored
        // "+1-5550100200" into its code and its number.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        Activity verify = landOnVerification();
        // The country list is filled in the background; its selection (the SIM's country) comes with it.
        waitFor(() -> text(verify, R.id.registerationPhoneNumberCountryCodeEditText).equals("+1")
                && ((Spinner) verify.findViewById(R.id.spinner)).getCount() > 0);
        assertEquals("5550100200", text(verify, R.id.registerationPhoneNumberEditText));

        // Picking GB replaces the prefix with +44 but keeps whatever number is in the field, so
        // the number is typed again below.
        selectCountry(verify, "GB");
        assertEquals("+44", text(verify, R.id.registerationPhoneNumberCountryCodeEditText));
        type(verify, R.id.registerationPhoneNumberEditText, "7700900123");
        verify.findViewById(R.id.button_sms).performClick();
        waitFor(() -> server.account.sent.size() == 1);
        // After the SMS is sent the call button is hidden. The paused main looper's clock is then
        // moved on three minutes before the call is requested.
        assertEquals(View.GONE, verify.findViewById(R.id.button_call).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        verify.findViewById(R.id.button_call).performClick();
        waitFor(() -> server.account.sent.size() == 2);
        // Both requests went out, in order. The server joins the prefix and the number with a
        // hyphen: "+44" and "7700900123" become "+44-7700900123".
        assertEquals("sms", server.account.sent.get(0).get("Via"));
        assertEquals("voice", server.account.sent.get(1).get("Via"));
        assertEquals("+44-7700900123", server.account.sent.get(1).get("To"));

        // The SMS code was replaced by the later call code, so typing it is rejected and the
        // status on the server stays 0.
        type(verify, R.id.editText_varification_code, server.account.sent.get(0).get("Code").toString());
        verify.findViewById(R.id.button_submit).performClick();
        waitFor(() -> dialogText().equals("Invalid Verification Code!"));
        assertEquals(0, server.userByEmail("rowan@example.com").get("VerificationStatus"));

        type(verify, R.id.editText_varification_code, server.account.sent.get(1).get("Code").toString());
        verify.findViewById(R.id.button_submit).performClick();
        // The accepted code finishes the screen, opens the main screen, stores the new mobile and
        // sets the status to 1 on the server and in the app's saved profile.
        waitFor(() -> verify.isFinishing());
        opened(MainActivity.class);
        Map<String, Object> user = server.userByEmail("rowan@example.com");
        assertEquals(1, user.get("VerificationStatus"));
        assertEquals("+44-7700900123", user.get("UserProfilePrimaryMobile"));
        assertEquals(1, LoginManager.getInstance(verify).getUserData().getVerificationStatus());
    }

    @Test
    public void mobileAddedInContactInfoIsSavedThenVerifiedWithTheCodeSentToIt() throws Exception {
        // Removing the mobile and clearing the status makes the contact form offer a mobile field
        // that needs a code.
        Map<String, Object> user = server.userByEmail("rowan@example.com");
        user.remove("UserProfilePrimaryMobile");
        user.put("VerificationStatus", 0);
        MainActivity main = logIn();
        UpdateContactInfoFragment contact = UpdateContactInfoFragment.getInstance();
        Bundle args = new Bundle();
        // The fragment reads the user's settings from this JSON string in its arguments. Only the
        // email, city and zip code are given here.
        args.putString("generalsettingdata", "{\"UserProfilePrimaryEmail\":\"rowan@example.com\",\"CityName\":\"San Francisco\",\"ZipCode\":\"94103\"}");
        contact.setArguments(args);
        main.pushFragments("", contact, false, true);
        idle();

        type(main, R.id.updateMobileEditText, "5550177777");
        // Menu item 10 saves the form. The server stores the mobile exactly as typed, with no
        // country prefix, and sends the code to it.
        shadowOf(main).clickMenuItem(10);
        waitFor(() -> dialogText().equals("A verification code has been sent to your mobile."));
        assertEquals("5550177777", user.get("UserProfilePrimaryMobile"));
        Map<String, Object> sms = server.account.sent.get(0);
        assertEquals("5550177777", sms.get("To"));
        clickOk();

        type(main, R.id.enter_otp_editText, "12345");
        main.findViewById(R.id.submit_otp_button).performClick();
        // A wrong code leaves the status at 0 on the server.
        waitFor(() -> dialogText().equals("The number that you've entered doesn't match with your code. Please try again."));
        assertEquals(0, user.get("VerificationStatus"));
        type(main, R.id.enter_otp_editText, sms.get("Code").toString());
        main.findViewById(R.id.submit_otp_button).performClick();
        // Success is seen when both the code field and the mobile field are gone from the screen.
        waitFor(() -> main.findViewById(R.id.enter_otp_editText) == null && main.findViewById(R.id.updateMobileEditText) == null);
        assertEquals(1, user.get("VerificationStatus"));
    }

    @Test
    public void numberOfAnotherAccountIsRefusedAndIndiaIsOfferedOnlyTheCall() throws Exception {
        // A second user already owns "+91-9800012345", so entering that number for the seed user
        // must be refused.
        server.users.add(StandInServer.record("UserProfileId", 50L, "UserProfilePrimaryEmail", "kit@example.com",
                "UserProfilePrimaryMobile", "+91-9800012345"));
        server.userByEmail("rowan@example.com").put("VerificationStatus", 0);
        Activity verify = landOnVerification();
        // For India the SMS button is hidden and only the call button can send a code.
        selectCountry(verify, "IN");
        assertEquals(View.GONE, verify.findViewById(R.id.button_sms).getVisibility());
        type(verify, R.id.registerationPhoneNumberEditText, "9800012345");
        verify.findViewById(R.id.button_call).performClick();
        waitFor(() -> dialogText().equals("This mobile number is already registered."));
        // The refusal happens before anything is sent. The call button is shown again and the
        // progress button is hidden.
        assertTrue(server.account.sent.isEmpty());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.button_call).getVisibility());
        assertEquals(View.GONE, verify.findViewById(R.id.tryingButton).getVisibility());
    }

    @Test
    public void backFromTheVerificationLogsTheDeviceOut() throws Exception {
        server.userByEmail("rowan@example.com").put("VerificationStatus", 0);
        Activity verify = landOnVerification();
        // The toolbar's home button and the device's back button are checked in turn. Each must
        // reach the landing screen, clear the server's tokens and log the app out.
        shadowOf(verify).clickMenuItem(android.R.id.home);
        opened(FirstLandingActivity.class);
        waitFor(() -> server.tokens.isEmpty());
        assertTrue(verify.isFinishing());
        assertTrue(!LoginManager.getInstance(verify).isUserLoggedIn());

        // A second login leads to the verification screen again, because the status on the server
        // is still 0.
        Activity again = landOnVerification();
        again.onBackPressed();
        opened(FirstLandingActivity.class);
        waitFor(() -> server.tokens.isEmpty());
        assertTrue(again.isFinishing());
        assertTrue(!LoginManager.getInstance(again).isUserLoggedIn());
    }

    @Test
    public void resetCodeBySmsGoesToTheStoredMobileAndOnlyAccountsWithOneAreOfferedSms() throws Exception {
        // This user has no mobile, so the SMS option for sending the code is hidden.
        server.users.add(StandInServer.record("UserProfileId", 50L, "UserProfilePrimaryEmail", "sam@example.com", "Password", "samsam"));
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.enter_email_edit_text, "sam@example.com");
        forgot.findViewById(R.id.search_button).performClick();
        waitFor(() -> forgot.findViewById(R.id.next_button) != null);
        assertEquals(View.GONE, forgot.findViewById(R.id.otp_via_phone_message_radio_button).getVisibility());
        // Home on the reset screen goes back to the email search in the same activity, which lets
        // the next lookup type into the same field.
        shadowOf(forgot).clickMenuItem(android.R.id.home);
        idle();

        type(forgot, R.id.enter_email_edit_text, "rowan@example.com");
        forgot.findViewById(R.id.search_button).performClick();
        waitFor(() -> forgot.findViewById(R.id.otp_via_phone_message_radio_button) != null
                && forgot.findViewById(R.id.otp_via_phone_message_radio_button).getVisibility() == View.VISIBLE);
        // Only the last two digits of "5550100200" are shown, after eight asterisks.
        assertTrue(text(forgot, R.id.otp_via_phone_message_radio_button).endsWith("********00"));
        forgot.findViewById(R.id.otp_via_phone_message_radio_button).performClick();
        forgot.findViewById(R.id.next_button).performClick();
        waitFor(() -> dialogText().equals("A verification code has been sent to your mobile."));
        // The SMS goes to the stored mobile in its server form, prefix and number joined by a
        // hyphen.
        assertEquals("+1-5550100200", server.account.sent.get(0).get("To"));
        clickOk();
        type(forgot, R.id.enter_otp_editText, server.account.sent.get(0).get("Code").toString());
        forgot.findViewById(R.id.submit_otp_button).performClick();
        waitFor(() -> forgot.findViewById(R.id.submit_password) != null);
        type(forgot, R.id.enter_new_password, "newroad77");
        type(forgot, R.id.enter_confirm_password, "newroad78");
        forgot.findViewById(R.id.submit_password).performClick();
        // The mismatch is caught on the device with no request, so the dialog is read at once,
        // with no wait. The stored password stays "roam1234".
        assertEquals("New password and confirm password do not match.", dialogText());
        assertEquals("roam1234", server.userByEmail("rowan@example.com").get("Password"));
    }

    @Test
    public void imageSharedFromAnotherAppIsPostedWithItsCaptionToTheRouteFeed() throws Exception {
        logIn();
        // The share intent is handed straight to the posting screen, as the system does when this
        // app is picked from another app's share menu.
        PostImageFromGalleryCamera post = Robolectric.buildActivity(PostImageFromGalleryCamera.class, share()).setup().get();
        type(post, R.id.my_route_photo_discription_edittext, "Sunset over the bay");
        // Menu item 0 posts the caption and image, then opens the main screen.
        shadowOf(post).clickMenuItem(0);
        Intent next = opened(MainActivity.class);
        Map<String, Object> posted = server.activities.get(0);
        assertEquals("Sunset over the bay", posted.get("photostitle"));
        // The stored `filepath` has one leading character that the image store's keys lack, so the
        // check drops it with `substring(1)`.
        assertTrue(server.images.containsKey(posted.get("filepath").toString().substring(1)));

        // The main screen built from that intent loads the feed. The new post must be its first
        // item.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        RecyclerView feed = (RecyclerView) main.get().findViewById(R.id.contentList);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        assertEquals("Sunset over the bay", ((MyRouteListAdapter) feed.getAdapter()).getItem(0).getPhotostitle());
        // This controller is built directly rather than through `start`, so it is closed here.
        main.pause().stop().destroy();
    }

    @Test
    public void imageSharedAfterSigningOutIsKeptThroughTheLoginScreen() throws Exception {
        MainActivity main = logIn();
        // The settings tab is in the action bar's custom view, not in the activity's layout.
        main.getSupportActionBar().getCustomView().findViewById(R.id.settings_tab).performClick();
        idle();
        ((ListView) main.findViewById(R.id.setting_list)).performItemClick(null, 11, 11);
        clickOk();
        // Confirming settings position 11 sends the app back to the landing screen, which the next
        // share has to get through.
        opened(FirstLandingActivity.class);

        PostImageFromGalleryCamera post = Robolectric.buildActivity(PostImageFromGalleryCamera.class, share()).setup().get();
        // While signed out, the posting screen forwards to the landing screen and passes the
        // shared file's path as `keyimagepath`.
        Intent toLanding = opened(FirstLandingActivity.class);
        assertEquals(picture.getPath(), toLanding.getStringExtra("keyimagepath"));
        FirstLandingActivity landing = Robolectric.buildActivity(FirstLandingActivity.class, toLanding).setup().get();
        type(landing, R.id.first_landing_email_editText, "rowan@example.com");
        type(landing, R.id.first_landing_password_editText, "roam1234");
        landing.findViewById(R.id.first_landing_login_textView).performClick();
        // After logging in, the landing screen reopens the posting screen. Posting from it must
        // store the image kept since before the login.
        PostImageFromGalleryCamera again = Robolectric.buildActivity(PostImageFromGalleryCamera.class,
                opened(PostImageFromGalleryCamera.class)).setup().get();
        shadowOf(again).clickMenuItem(0);
        waitFor(() -> !server.activities.isEmpty());
        assertTrue(server.images.containsKey(server.activities.get(0).get("filepath").toString().substring(1)));
    }

    @Test
    public void termsFromRegistrationThenHelpAndFeedbackFromSettings() throws Exception {
        // Registration asks for the device's location, so a permission and a GPS fix are set up
        // before it opens.
        locate(37.7750, -122.4183);                     // Register asks for the device's location
        FirstLandingActivity landing = Robolectric.buildActivity(FirstLandingActivity.class).setup().get();
        landing.findViewById(R.id.first_landing_register_textView).performClick();
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class, opened(RegistrationActivity.class)).setup().get();
        registration.findViewById(R.id.registration_single_page_terms_textView).performClick();
        Activity terms = Robolectric.buildActivity(TermConditionActivity.class, opened(TermConditionActivity.class)).setup().get();
        // The web view only records the URL it was asked to load. The page itself is fetched over
        // HTTP to check that the server serves it.
        assertEquals(server.root() + "Home/Terms", shadowOf((WebView) terms.findViewById(R.id.helpWebView)).getLastLoadedUrl());
        assertTrue(fetch(server.root() + "Home/Terms").contains("Terms &amp; Conditions"));

        MainActivity main = logIn();
        main.getSupportActionBar().getCustomView().findViewById(R.id.settings_tab).performClick();
        idle();
        ListView settings = (ListView) main.findViewById(R.id.setting_list);
        // Position 7 of the settings list opens the help page and sets the bar's title to "Help".
        settings.performItemClick(null, 7, 7);
        idle();
        assertEquals("Help", main.getSupportActionBar().getTitle());
        String help = shadowOf((WebView) main.findViewById(R.id.helpWebView)).getLastLoadedUrl();
        assertEquals(server.root() + "Home/Help", help);
        assertTrue(fetch(help).contains("<h1>Help</h1>"));
        // Home returns to the settings list, which is read again because the view is new.
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();

        ((ListView) main.findViewById(R.id.setting_list)).performItemClick(null, 8, 8);
        idle();
        // Sending an empty message only shows a toast, without any request.
        main.findViewById(R.id.feedback_sendButton).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        type(main, R.id.feedback_messageEditText, "Please add a night mode.");
        main.findViewById(R.id.feedback_sendButton).performClick();
        waitFor(() -> dialogText().equals("Thank you for your feedback."));
        assertEquals("Please add a night mode.", server.account.feedback.get(0).get("FeedbackText"));
        // The feedback is filed under the logged-in seed user's id 1.
        assertEquals(1L, server.account.feedback.get(0).get("UserProfileId"));
        assertTrue(main.findViewById(R.id.setting_list) != null);
    }

    // ---- helpers ----

    private File picture;

    /** Serves the shared picture as the gallery app would: a content URI whose _data is its file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because the provider instance is created by Robolectric. `share` must set it
         * before the provider is registered and queried.
         */
        static String path;

        /**
         * Ignores the URI and every filter, and always returns one row whose data column is the
         * shared file's path. The app reads that column to find the image on disk.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** An ACTION_SEND of a PNG picture, as another app's share menu sends it. */
    Intent share() throws Exception {
        // A real 40×30 PNG is written, so that code decoding the shared file gets a valid image.
        // The file is kept in `picture` for later checks.
        picture = File.createTempFile("shared", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        Gallery.path = picture.getPath();
        // The authority matches the host of the content URI below, so resolving that URI reaches
        // `Gallery`.
        Robolectric.setupContentProvider(Gallery.class, "com.example.gallery");
        return new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/images/1"));
    }

    /**
     * Reads the whole response body as UTF-8. The stream is closed by try-with-resources, even
     * when reading fails.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in from the landing screen as the seed user and opens the verification it leads to. */
    Activity landOnVerification() throws Exception {
        // Any earlier setup, such as a status of 0, decides where this login leads. The helper
        // only expects the screen built from `ForgotPasswordActivity`.
        FirstLandingActivity landing = Robolectric.buildActivity(FirstLandingActivity.class).setup().get();
        type(landing, R.id.first_landing_email_editText, "rowan@example.com");
        type(landing, R.id.first_landing_password_editText, "roam1234");
        landing.findViewById(R.id.first_landing_login_textView).performClick();
        return Robolectric.buildActivity(ForgotPasswordActivity.class, opened(ForgotPasswordActivity.class)).setup().get();
    }

    /** Waits for the app to start the given activity; returns the intent it was last started with. */
    Intent opened(Class<?> activity) throws Exception {
        // A one-element array, because the lambda can only change effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every started activity queued so far and keeps the first one whose component
            // matches. The others are dropped, so a later `opened` call cannot find them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (found[0] == null && i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits at most 300 rounds of 20 ms (about 6 s) for the list to fill, then selects each entry
     * whose ISO code matches. With several matches the last one wins, and with none the selection
     * stays as it was.
     */
    static void selectCountry(Activity a, String iso) throws InterruptedException {
        Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
        // the country list is filled by a background task
        for (int t = 0; t < 300 && spinner.getCount() == 0; t++) {
            idle();
            Thread.sleep(20);
        }
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Country) spinner.getItemAtPosition(i)).getCountryISO().equals(iso)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    /**
     * Runs every task due on the paused main looper without moving its clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Works on any `TextView`, including `EditText` fields and radio buttons.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns "" when there is no dialog yet, when it has no message view, or when it is no longer
     * showing. This lets `waitFor` compare against a fixed string safely.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null || !d.isShowing() ? "" : message.getText().toString();
    }

    /**
     * The latest dialog must be a support `AlertDialog`, otherwise the cast fails. Idling
     * afterwards lets the positive button's handler run.
     */
    static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
