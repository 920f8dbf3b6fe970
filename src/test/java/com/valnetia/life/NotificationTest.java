package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.linkedin.android.spyglass.ui.RichEditorView;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GCMPreference;
import com.valnetia.life.fragments.CirclesFragment;
import com.valnetia.life.fragments.DetailProfileFragment;
import com.valnetia.life.fragments.MapFragment;
import com.valnetia.life.fragments.SettingFragment;
import com.valnetia.life.fragments.SettingMapFragment;
import com.valnetia.life.fragments.SettingNotificationFragment;
import com.valnetia.life.fragments.SettingPrivacyBubbleFragment;
import com.valnetia.life.fragments.SettingSocialSharingFragment;
import com.valnetia.life.fragments.MessageChatFragment;
import com.valnetia.life.fragments.SystemNotificationFragment;
import com.valnetia.life.fragments.UpComingBirthdayFragment;
import com.valnetia.life.notifications.MyGcmListenerService;
import com.valnetia.life.notifications.RegistrationIntentService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import server.StandInServer;

/** System notifications, birthdays, pushes, and the notification, map, privacy-bubble and social-sharing settings. */
public class NotificationTest extends AppTestBase {

    // ---- helpers ----

    long me() {
        return (Long) server.userByEmail("rowan@example.com").get("UserProfileId");
    }

    /** Registers a user born in 1990 on the day "days" from today; the seed user's friend (status 2), asked to be one (1) or neither. */
    long user(String first, int days, int status) {
        LocalDate b = LocalDate.now().plusDays(days);
        server.register(Map.of("Email", first.toLowerCase() + "@example.com", "Password", "pw123456", "Firstname", first,
                "LastName", "Stone", "DOB", b.getMonthValue() + "/" + b.getDayOfMonth() + "/1990", "Latitude", "37.78", "Longitude", "-122.41"));
        long id = (Long) server.userByEmail(first.toLowerCase() + "@example.com").get("UserProfileId");
        if (status > 0) {
            server.friends.friends.add(StandInServer.record("FriendId", id * 7, "SenderUserProfileID", me(), "ReceiverUserProfileID", id,
                    "SenderCircleGroupID", 11L, "ReceiverCircleGroupID", 11L, "StatusId", status));
        }
        return id;
    }

    /** Calls the API as another user (password pw123456). */
    String as(String first, String path, String... form) throws Exception {
        String token = post("token", null, "grant_type", "password", "username", first.toLowerCase() + "@example.com", "password", "pw123456")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        return post("api/" + path, token, form);
    }

    String post(String path, String token, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest.Builder q = HttpRequest.newBuilder(URI.create(server.root() + path))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        if (token != null) {
            q.header("Authorization", "bearer " + token);
        }
        return HttpClient.newHttpClient().send(q.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void await(MainActivity a, Class<?> screen) throws Exception {
        waitFor(() -> screen.isInstance(shown(a)));
    }

    static String str(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lays the screen out (Robolectric does not) and gives the rows the list shows. */
    static List<View> rows(MainActivity a, int list) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewGroup v = (ViewGroup) shown(a).getView().findViewById(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < v.getChildCount(); i++) {
            out.add(v.getChildAt(i));
        }
        return out;
    }

    static List<String> texts(MainActivity a, int list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(a, list)) {
            out.add(str(row, id));
        }
        return out;
    }

    static String badge(MainActivity a, int tab) {
        TextView count = ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(tab).getCustomView().findViewById(R.id.notification_count);
        return count.isShown() ? count.getText().toString() : "";
    }

    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Opens Settings from the top bar, then its row. */
    void settings(MainActivity a, int row, Class<?> screen) throws Exception {
        a.getSupportActionBar().getCustomView().findViewById(R.id.settings_tab).performClick();
        await(a, SettingFragment.class);
        rows(a, R.id.setting_list);
        click((ListView) shown(a).getView().findViewById(R.id.setting_list), row);
        await(a, screen);
    }

    /** Presses a dialog button, or picks an entry of the dialog's list or of the popup menu on screen, by its label. */
    static void choose(String label) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list;
        if (d instanceof AlertDialog && d.isShowing()) {
            for (int b : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                if (((AlertDialog) d).getButton(b) != null && label.contentEquals(((AlertDialog) d).getButton(b).getText())) {
                    ((AlertDialog) d).getButton(b).performClick();
                    idle();
                    return;
                }
            }
            list = ((AlertDialog) d).getListView();
        } else {
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            list = popup instanceof ListView ? (ListView) popup : (ListView) popup.findViewById(android.R.id.list);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(label)) {
                click(list, i);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Opens a row's menu and picks the entry. */
    static void rowMenu(MainActivity a, int row, String entry) {
        rows(a, R.id.contentList).get(row).findViewById(R.id.setting_menu_image_view).performClick();
        choose(entry);
    }

    /** The entry of the popup menu on screen. */
    static MenuItem menuItem(String title) {
        idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return (MenuItem) list.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("no " + title);
    }

    /** Whether the view, or one inside it that is shown, says the text. */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The device, allowed to use its location, is here. */
    static void locate(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** A push from the push host: the GCM listener service started with the push's data. */
    static void push(String... data) {
        Intent intent = new Intent();
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        idle();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps a notification: its intent reaches the running main screen as the system hands it on. */
    @SuppressWarnings("unchecked")
    void tap(Notification n) {
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) started.get(started.size() - 1);
        main.pause().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
        idle();
    }

    /** Picks the screen's options-menu entry with this title. */
    static void menu(MainActivity a, String title) {
        MenuBuilder m = new MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
        for (int i = 0; i < m.size(); i++) {
            if (title.contentEquals(m.getItem(i).getTitle())) {
                m.performItemAction(m.getItem(i), 0);
            }
        }
        idle();
    }

    /** The rows of the notification settings, as "name:checked" or "HEADER". */
    static List<String> toggles(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (View row : rows(a, R.id.notification_setting_list)) {
            CheckBox box = row.findViewById(R.id.settings_notification_row_checkBox);
            out.add(box.isShown() ? str(row, R.id.settings_notification_row_contentTextView) + ":" + box.isChecked()
                    : str(row, R.id.settings_notification_row_headerTextView));
        }
        return out;
    }

    // ---- job 1: system notifications ----

    @Test
    public void notificationsOfWhatOthersDidAreListedOpenTheirScreensAndCanBeDeleted() throws Exception {
        long ava = user("Ava", 100, 0), ben = user("Ben", 100, 1);
        as("Ava", "Friend/PostInsertFriend", "ReceiverUserProfileID", "" + me(), "SenderCircleGroupID", "11", "Message", "Hi!");
        as("Ben", "Friend/PostFriendRequestAcceptReject", "FriendId", "" + ben * 7, "StatusId", "2", "ReceiverCircleGroupID", "12");
        as("Ben", "Activities/SendBirthdayMessage", "ToUserProfileId", "" + me(), "CommentDescription", "Happy birthday!",
                "ParentCommentId", "0", "LikeCommentTypeId", "7", "ActivityId", "20", "TagProfileId", "");
        // an event invitation, as the events area's route stores one
        server.notification.note(me(), server.userByEmail("ben@example.com"), 17, " invited you to Sunset Ride.", "UserActivityId", 99L);

        MainActivity a = logIn();
        waitFor(() -> "4".equals(badge(a, 3)));
        ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(3).select();
        await(a, SystemNotificationFragment.class);
        waitFor(() -> rows(a, R.id.contentList).size() == 4);
        assertEquals(List.of("Ben Stone invited you to Sunset Ride.", "Ben Stone wished you a happy birthday.",
                "Ben Stone accepted your friend request.", "Ava Stone sent you a friend request."), texts(a, R.id.contentList, R.id.subjectTextView));
        assertTrue(server.notifications.stream().allMatch(n -> Boolean.TRUE.equals(n.get("IsRead"))));

        rows(a, R.id.contentList).get(3).findViewById(R.id.front).performClick();
        await(a, CirclesFragment.class);
        a.onBackPressed();
        await(a, SystemNotificationFragment.class);
        rows(a, R.id.contentList).get(2).findViewById(R.id.front).performClick();
        await(a, DetailProfileFragment.class);
        assertEquals("" + ben, shown(a).getArguments().getString("useruniquename"));
        a.onBackPressed();
        await(a, SystemNotificationFragment.class);

        rows(a, R.id.contentList).get(1).findViewById(R.id.front).performLongClick();
        choose("Delete notification");
        waitFor(() -> rows(a, R.id.contentList).size() == 3);
        assertEquals(List.of("Ben Stone invited you to Sunset Ride.", "Ben Stone accepted your friend request.",
                "Ava Stone sent you a friend request."), texts(a, R.id.contentList, R.id.subjectTextView));
        assertTrue(server.notifications.stream().noneMatch(n -> n.get("ActivityId").equals(20)));
    }

    // ---- job 2: upcoming birthdays ----

    @Test
    public void friendsUpcomingBirthdaysAreListedSoonestFirstAndTakeAWishWithAMention() throws Exception {
        long ava = user("Ava", 10, 2), ben = user("Ben", 3, 2);
        user("Cal", 1, 0);
        user("Dan", 60, 2);
        MainActivity a = logIn();
        settings(a, 6, UpComingBirthdayFragment.class);
        waitFor(() -> rows(a, R.id.contentList).size() == 2);
        assertEquals(List.of("Ben Stone", "Ava Stone"), texts(a, R.id.contentList, R.id.friend_list_TitleTextView));
        assertEquals(LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("MMMM d", Locale.US)),
                str(rows(a, R.id.contentList).get(0), R.id.friend_list_lastLoginTextView));

        rowMenu(a, 0, "Wish Birthday");
        View popup = shown(a).getView().findViewById(R.id.edit_requestView);
        RichEditorView editor = popup.findViewById(R.id.birthday_message_edittext);
        assertEquals("Happy Birthday!", editor.getText().toString());
        editor.setText("  ");
        popup.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        idle();
        assertTrue(popup.isShown());
        assertTrue(server.activities.isEmpty());

        editor.setText("Happy Birthday from me and ");
        editor.getText().append("@Av");
        ListView suggestions = popup.findViewById(R.id.suggestions_list1);
        waitFor(() -> suggestions.isShown() && suggestions.getAdapter().getCount() == 1);
        click(suggestions, 0);
        assertEquals("Happy Birthday from me and Ava Stone ", editor.getText().toString());
        popup.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> !popup.isShown());
        Map<String, Object> wish = server.activities.get(0);
        assertEquals(ben, wish.get("ToUserProfileId"));
        assertEquals("Happy Birthday from me and para:1", wish.get("CommentDescription"));
        assertEquals("" + ava, wish.get("TagProfileId"));
        assertEquals(List.of(ben, ava), server.notifications.stream().map(n -> n.get("ToUserProfileId")).collect(Collectors.toList()));
        rows(a, R.id.contentList).get(0).findViewById(R.id.setting_menu_image_view).performClick();
        assertFalse(menuItem("Wish Birthday").isEnabled());

        rowMenu(a, 1, "Message");
        await(a, MessageChatFragment.class);
        assertEquals(ava, shown(a).getArguments().getLong(Common.KEY_OTHER_USER_ID));
    }

    // ---- job 3: push messages ----

    @Test
    public void theTokenGoesUpAndAPushIsNotifiedUnlessItsScreenIsOpenAndItsTapOpensIt() throws Exception {
        long ava = user("Ava", 100, 2);
        locate(37.7750, -122.4183);
        MainActivity a = logIn();
        Intent registration = shadowOf(a).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        String token = InstanceID.getInstance(a).getToken(a.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, Common.getInstance(a).getStringValue(GCMPreference.REGISTRATION_TOKEN));
        locate(37.7750, -122.4183);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return token.equals(server.userByEmail("rowan@example.com").get("DeviceId"));
        });

        as("Ava", "message/PostInsertPictureMessage", "ToUserProfileId", "" + me(), "MessageDescription", "On my way", "MessageRandomString", "r1");
        push("userprofileid", "" + ava, "username", "Ava Stone", "type", "1", "message", "On my way");
        Notification n = notifications().getNotification((int) ava);
        assertEquals("Ava Stone", shadowOf(n).getContentTitle());
        assertEquals("On my way", shadowOf(n).getContentText());
        tap(n);
        await(a, MessageChatFragment.class);
        assertEquals(ava, shown(a).getArguments().getLong(Common.KEY_OTHER_USER_ID));
        waitFor(() -> shows(shown(a).getView(), "On my way"));

        // the chat with Ava is open: her next message is not notified, but the chat fetches it at once
        ((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        as("Ava", "message/PostInsertPictureMessage", "ToUserProfileId", "" + me(), "MessageDescription", "Parking now", "MessageRandomString", "r2");
        push("userprofileid", "" + ava, "username", "Ava Stone", "type", "1", "message", "Parking now");
        assertEquals(0, notifications().size());
        waitFor(() -> shows(shown(a).getView(), "Parking now"));

        push("userprofileid", "" + ava, "username", "Ava Stone", "type", "17", "message", "Ava Stone has a birthday today");
        n = notifications().getNotification((int) ava);
        assertEquals("Roamlife", shadowOf(n).getContentTitle());
        tap(n);
        await(a, UpComingBirthdayFragment.class);
        a.onBackPressed();
        await(a, SettingFragment.class);
    }

    // ---- job 4: notification settings ----

    @Test
    public void notificationTogglesAreReadFromAndSavedToTheServer() throws Exception {
        MainActivity a = logIn();
        settings(a, 1, SettingNotificationFragment.class);
        waitFor(() -> toggles(a).get(1).equals("Like:true"));
        ListView list = shown(a).getView().findViewById(R.id.notification_setting_list);
        click(list, 0);
        click(list, 1);
        click(list, 9);
        menu(a, "Submit");
        await(a, SettingFragment.class);
        Map<?, ?> saved = (Map<?, ?>) server.userByEmail("rowan@example.com").get("NotificationSettings");
        assertEquals(0, saved.get("LikeEmailNotification"));
        assertEquals(0, saved.get("MessagePushNotification"));
        assertEquals(7, saved.values().stream().filter(v -> v.equals(1)).count());

        click((ListView) shown(a).getView().findViewById(R.id.setting_list), 1);
        await(a, SettingNotificationFragment.class);
        waitFor(() -> toggles(a).get(1).equals("Like:false"));
        assertEquals(List.of("EMAIL NOTIFICATIONS", "Like:false", "Comment:true", "Friend Request:true", "Birthday:true", "PUSH NOTIFICATIONS",
                "Like:true", "Comment:true", "Friend Request:true", "Messages:false", "Birthday:true"), toggles(a));
    }

    // ---- job 5: map settings and privacy bubble ----

    @Test
    public void mapSettingsAndThePrivacyBubbleAreSetReadAndDeleted() throws Exception {
        locate(37.7750, -122.4183);
        MainActivity a = logIn();
        locate(37.7750, -122.4183);
        Map<String, Object> me = server.userByEmail("rowan@example.com");
        waitFor(() -> Common.getInstance(a).getStringValue(MapFragment.KEY_MAP_SETTING_DATA).contains("IsCurrent"));
        settings(a, 4, SettingMapFragment.class);
        assertEquals(List.of("", "(Share with friends)", "(100)"), texts(a, R.id.setting_list, R.id.textView_setting_value));
        ListView list = shown(a).getView().findViewById(R.id.setting_list);
        click(list, 1);
        assertEquals(List.of("Share with everyone", "Share with friends", "Don't share"), texts(a, R.id.roamingStatusListView, R.id.check_text_share_location));
        rows(a, R.id.roamingStatusListView).get(2).findViewById(R.id.checkbox_item_share_location).performClick();
        shown(a).getView().findViewById(R.id.map_roaming_applyTextView).performClick();
        waitFor(() -> me.get("MapSetting").equals(3L) && texts(a, R.id.setting_list, R.id.textView_setting_value).get(1).equals("(Don't share)"));
        click(list, 2);
        choose("150");
        choose("Update");
        waitFor(() -> me.get("DefaultSearchRadius").equals(150L) && texts(a, R.id.setting_list, R.id.textView_setting_value).get(2).equals("(150)"));

        click(list, 0);
        await(a, SettingPrivacyBubbleFragment.class);
        View bubble = shown(a).getView();
        assertEquals("0.5", str(bubble, R.id.editText_miles));
        bubble.findViewById(R.id.button_set_privacy).performClick();      // no location yet: nothing is sent
        idle();
        assertTrue(server.privacyBubbles.isEmpty());
        bubble.findViewById(R.id.imageView_location_circle).performClick();
        waitFor(() -> str(bubble, R.id.editText_privacy_location).equals("37.77500,-122.41830"));
        bubble.findViewById(R.id.editText_miles).performClick();
        choose("1");
        bubble.findViewById(R.id.button_set_privacy).performClick();
        await(a, SettingMapFragment.class);
        assertEquals(1, server.privacyBubbles.size());
        assertEquals(1.0, server.privacyBubbles.get(0).get("Miles"));
        assertEquals(37.775, (Double) server.privacyBubbles.get(0).get("Latitude"), 1e-6);

        click((ListView) shown(a).getView().findViewById(R.id.setting_list), 0);
        await(a, SettingPrivacyBubbleFragment.class);
        View again = shown(a).getView();
        waitFor(() -> str(again, R.id.editText_miles).equals("1.0") && str(again, R.id.editText_privacy_location).equals("37.77500,-122.41830"));
        assertFalse(again.findViewById(R.id.button_set_privacy).isEnabled());
        again.findViewById(R.id.button_remove_privacy).performClick();
        waitFor(() -> server.privacyBubbles.isEmpty() && str(again, R.id.editText_privacy_location).isEmpty());
    }

    // ---- job 6: social sharing ----

    @After
    public void signOutOfTheDevicesAccounts() {
        com.facebook.login.LoginManager.deviceAccount = null;
        TwitterCore.deviceSession = null;
        TwitterCore.deviceUser = null;
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
    }

    @Test
    public void facebookAndTwitterAreConnectedThroughTheirSignInsAndDisconnected() throws Exception {
        MainActivity a = logIn();
        Map<String, Object> me = server.userByEmail("rowan@example.com");
        settings(a, 3, SettingSocialSharingFragment.class);
        View v = shown(a).getView();
        waitFor(() -> v.findViewById(R.id.button_facebook_connect).isShown() && v.findViewById(R.id.button_twiter_connect).isShown());
        v.findViewById(R.id.button_facebook_connect).performClick();     // no Facebook account on the device: cancelled
        idle();
        assertNull(me.get("IsFacebookConnect"));

        com.facebook.login.LoginManager.deviceAccount = new JSONObject().put("id", "fb77").put("name", "Rowan Vale")
                .put("email", "rowan@example.com").put("gender", "male").put("birthday", "04/12/1990");
        v.findViewById(R.id.button_facebook_connect).performClick();
        waitFor(() -> Boolean.TRUE.equals(me.get("IsFacebookConnect")) && shows(v, "Rowan Vale"));
        assertEquals("fb77", me.get("SocialUserId"));
        assertFalse(v.findViewById(R.id.button_facebook_connect).isShown());
        TwitterCore.deviceSession = new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 99L);
        TwitterCore.deviceUser = new User("Rowan on the road", null, null);
        v.findViewById(R.id.button_twiter_connect).performClick();
        waitFor(() -> Boolean.TRUE.equals(me.get("IsTwitterConnect")) && shows(v, "Rowan on the road"));
        assertEquals("tw-token", me.get("TwitterOauthToken"));

        v.findViewById(R.id.checktextview_facebook).performClick();
        choose("Yes");
        waitFor(() -> Boolean.FALSE.equals(me.get("IsFacebookConnect")) && v.findViewById(R.id.button_facebook_connect).isShown());
        assertTrue(Boolean.TRUE.equals(me.get("IsTwitterConnect")) && shows(v, "Rowan on the road"));
    }
}
