/*
 * Robolectric tests that drive the main activity through notification, birthday, push and settings
 * screens against an in-process server whose record lists the tests seed and then inspect. Each
 * test creates users and records on the server, logs the seed user in, acts on views, and checks
 * both what the screens show and what the server stored. The helpers lay out the window so list
 * rows exist, run the main looper, pick dialog or popup entries by their label, start the push
 * listener service directly to stand for an incoming push, and tap notifications by handing their
 * saved intent to the running activity. Static device sign-in fields are cleared after every test
 * so no social account carries over.
 */
package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.linkedin.android.spyglass.ui.RichEditorView;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GCMPreference;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.fragments.CirclesFragment;
import com.valnetia.life.fragments.DetailProfileFragment;
import com.valnetia.life.fragments.GalleryDetailImagePagerFragment;
import com.valnetia.life.fragments.MapFragment;
import com.valnetia.life.fragments.MessageChatFragment;
import com.valnetia.life.fragments.MyRouteCheckInDetailFragment;
import com.valnetia.life.fragments.MyRouteCommentFragment;
import com.valnetia.life.fragments.MyRouteFragment;
import com.valnetia.life.fragments.SettingFragment;
import com.valnetia.life.fragments.SettingMapFragment;
import com.valnetia.life.fragments.SettingNotificationFragment;
import com.valnetia.life.fragments.SettingPrivacyBubbleFragment;
import com.valnetia.life.fragments.SettingSocialSharingFragment;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import server.NotificationRoutes;
import server.StandInServer;

/** System notifications, birthdays, pushes, and the notification, map, privacy-bubble and social-sharing settings. */
public class NotificationTest extends AppTestBase {

    /**
     * Clears the static Facebook and Twitter device sign-ins and the active Twitter session, so
     * every test starts with no social account on the device.
     */
    @After
    public void signOutOfTheDevicesAccounts() {
        com.facebook.login.LoginManager.deviceAccount = null;
        TwitterCore.deviceSession = null;
        TwitterCore.deviceUser = null;
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
    }

    /**
     * Looks the seed user up by email on each call rather than caching the id.
     */
    long me() {
        return (Long) server.userByEmail("rowan@example.com").get("UserProfileId");
    }

    /** A user born in 1990 on the day "days" from today: the seed user's friend (status 2), asked to be one (1), or neither (0). */
    long user(String first, int days, int status) {
        // The birthday is today moved by the given number of days, written as month/day/1990
        // without leading zeros, so a negative or zero "days" also works.
        LocalDate b = LocalDate.now().plusDays(days);
        server.register(Map.of("Email", first + "@example.com", "Password", "roam1234", "Firstname", first, "LastName", "Stone",
                "DOB", b.getMonthValue() + "/" + b.getDayOfMonth() + "/1990", "Latitude", "37.78", "Longitude", "-122.41"));
        long id = (Long) server.userByEmail(first + "@example.com").get("UserProfileId");
        if (status > 0) {
            // The friendship's FriendId is the new user's id times 7, so a test can rebuild it
            // later, as the accept call does with ben * 7. Both circle groups are 11, and the seed
            // user is always the sender.
            server.friends.friends.add(StandInServer.record("FriendId", id * 7, "SenderUserProfileID", me(), "ReceiverUserProfileID", id,
                    "SenderCircleGroupID", 11L, "ReceiverCircleGroupID", 11L, "StatusId", status));
        }
        return id;
    }

    static void idle() {
        // Runs the main-looper tasks that are due now without moving its clock, so posted UI work
        // and callbacks settle before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits while the app's clock moves a second a step (the location upload runs every 6 s). */
    void waitSeconds(Callable<Boolean> condition) throws Exception {
        // Every poll first moves the looper clock one second and then checks the condition, so
        // timers such as the 6 s location upload get a chance to fire.
        waitFor(() -> {
            // Plain idle() would never reach a delayed task, because the clock only moves here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.call();
        });
    }

    static Fragment shown(MainActivity a) {
        // The screen is whichever fragment sits in the activity's container.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View view(MainActivity a, int id) {
        return shown(a).getView().findViewById(id);
    }

    void await(MainActivity a, Class<?> screen) throws Exception {
        waitFor(() -> screen.isInstance(shown(a)));
    }

    static String str(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static List<View> rows(MainActivity a, int list) {
        View root = a.getWindow().getDecorView();
        // Measures and lays the decor view out at 1080 x 1920. Without a layout pass, lists and
        // recycler views have created no child views, and getChildCount would be 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewGroup v = (ViewGroup) view(a, list);
        // Only rows that are laid out on screen come back, not every adapter item, so callers
        // scroll before reading rows far down a list.
        return IntStream.range(0, v.getChildCount()).mapToObj(v::getChildAt).collect(Collectors.toList());
    }

    static List<String> texts(MainActivity a, int list, int id) {
        return rows(a, list).stream().map(row -> str(row, id)).collect(Collectors.toList());
    }

    static void click(AdapterView<?> list, int position) {
        // The row's position is passed as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    static TabLayout.Tab tab(MainActivity a, int tab) {
        return ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(tab);
    }

    void settings(MainActivity a, int row, Class<?> screen) throws Exception {
        // The settings tab lives in the action bar's custom view, not in the bottom tabs.
        a.getSupportActionBar().getCustomView().findViewById(R.id.settings_tab).performClick();
        await(a, SettingFragment.class);
        // Lays the settings list out first, so the click below has a child view at the row index.
        rows(a, R.id.setting_list);
        // The row indexes used in these tests are 1 for notifications, 3 for social sharing, 4 for
        // map and 6 for upcoming birthdays.
        click((ListView) view(a, R.id.setting_list), row);
        await(a, screen);
    }

    /** Presses a dialog button, or picks an entry of the dialog's list or of the popup menu on screen, by its label. */
    static void choose(String label) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            // Tries button ids -1 and -2, the platform's positive and negative dialog buttons; the
            // neutral button (-3) is not checked.
            for (int b = -1; b >= -2; b--) {
                // A button that is missing or has a different label is skipped, and only the first
                // match is pressed.
                if (((AlertDialog) d).getButton(b) != null && label.contentEquals(((AlertDialog) d).getButton(b).getText())) {
                    ((AlertDialog) d).getButton(b).performClick();
                    idle();
                    return;
                }
            }
        }
        // When no dialog is showing, which includes the case where none was ever shown, the entry
        // is looked for in the latest popup window's list.
        ListView list = d instanceof AlertDialog && d.isShowing() ? ((AlertDialog) d).getListView()
                : (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are matched through String.valueOf, so a label must equal the item's
            // string form exactly.
            if (String.valueOf(list.getAdapter().getItem(i)).equals(label)) {
                click(list, i);
                return;
            }
        }
        // Throws when neither a button nor a list entry carries the label, so a test fails where
        // the label is missing.
        throw new AssertionError("no " + label);
    }

    /** Opens a row's menu and picks the entry, or (entry null) leaves the menu open. */
    static void rowMenu(MainActivity a, int row, String entry) {
        // The row comes from rows(), which lays the list out first; the index is the on-screen
        // child, not an adapter position.
        rows(a, R.id.contentList).get(row).findViewById(R.id.setting_menu_image_view).performClick();
        idle();
        if (entry != null) {
            choose(entry);
        }
    }

    static boolean shows(View v, String text) {
        // A view matches only if it is a shown TextView whose text contains the string. Edit
        // fields are TextViews too, so typed text also counts.
        boolean found = v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text);
        // Searches depth first and stops at the first match.
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** A push from the push host: the GCM listener service started with the push's data. */
    void push(long from, String type, String message) {
        // The extras are all strings: the sender id goes in as a decimal string and the name is
        // fixed. The types used here are "1" for a message, "2" for a friend request, "3" for an
        // announcement and "17" for a birthday.
        Intent data = new Intent().putExtra("userprofileid", "" + from).putExtra("username", "Ava Stone").putExtra("type", type);
        // startCommand(0, 1) passes the intent to the service's onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(MyGcmListenerService.class, data.putExtra("message", message)).create().startCommand(0, 1);
        idle();
    }

    static ShadowNotificationManager notifications() {
        // The shadow of the application's NotificationManager lists what was posted; notifications
        // are looked up by id, which is the sender's id cast to int.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps a notification: the system hands its intent on to the running main screen. */
    @SuppressWarnings("unchecked")
    void tap(Notification n) {
        ((ActivityController<MainActivity>) started.get(started.size() - 1)).pause().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
        // Before this, the last started activity is paused, given the notification's saved intent
        // as a new intent, and resumed; running the looper here lets the screen change that the
        // intent causes take effect.
        idle();
    }

    /**
     * A row with a shown checkbox becomes "label:checked", for example "Like:true"; any other row
     * is a header and becomes its header text, for example "EMAIL NOTIFICATIONS".
     */
    static List<String> toggles(MainActivity a) {
        return rows(a, R.id.notification_setting_list).stream().map(row -> ((CheckBox) row.findViewById(R.id.settings_notification_row_checkBox)).isShown()
                ? str(row, R.id.settings_notification_row_contentTextView) + ":" + ((CheckBox) row.findViewById(R.id.settings_notification_row_checkBox)).isChecked()
                : str(row, R.id.settings_notification_row_headerTextView)).collect(Collectors.toList());
    }

    // ---- the jobs ----

    @Test
    public void notificationsOfWhatOthersDidAreListedOpenTheirScreensAndCanBeDeleted() throws Exception {
        // Created with no relation, so only the friend request sent below ties this user to the
        // seed user.
        user("Ava", 100, 0);
        // Status 1 leaves a pending request from the seed user, whose FriendId (ben * 7) the
        // accept call below uses.
        long ben = user("Ben", 100, 1);
        // Ben reacts to and comments on Rowan's post, as the feed sends them
        String post = call("rowan@example.com", "activities/PostFeedback", "CommentDescription=Over the pass").replaceAll(".*\"UserActivityId\":(\\d+).*", "$1");
        // The post's id is cut from the response with a regex; because "." does not match line
        // breaks, this only works while the response is a single line.
        call("Ben@example.com", "comment/PostCommentLike", "EmotionsTypeId=2&ActivityId=46&CommentId=" + post + "&UserActivityId=" + post);
        call("Ben@example.com", "activities/PostFeedback", "CommentDescription=Nice&ActivityId=36&LikeCommentTypeId=7&ParentUserActivityId=" + post);
        // A friend request to the seed user, which gives the fourth notification.
        call("Ava@example.com", "Friend/PostInsertFriend", "SenderCircleGroupID=11&Message=Hi&ReceiverUserProfileID=" + me());
        // Accepts the pending request from user(); the FriendId must be the id * 7 that user()
        // stored.
        call("Ben@example.com", "Friend/PostFriendRequestAcceptReject", "StatusId=2&ReceiverCircleGroupID=12&FriendId=" + ben * 7);
        call("Ben@example.com", "Activities/SendBirthdayMessage", "CommentDescription=Happy birthday!&LikeCommentTypeId=7&ToUserProfileId=" + me());
        // an event invitation, as the events area's route stores one
        server.notification.note(me(), server.userByEmail("Ben@example.com"), 17, " invited you to Sunset Ride.", "UserActivityId", 99L);

        // Six notifications now exist: reaction, comment, friend request, acceptance, birthday
        // wish and event invitation.
        MainActivity a = logIn();
        TextView badge = tab(a, 3).getCustomView().findViewById(R.id.notification_count);
        // The count badge on tab 3 must show all six before the tab is opened.
        waitFor(() -> badge.isShown() && badge.getText().toString().equals("6"));
        tab(a, 3).select();
        await(a, SystemNotificationFragment.class);
        waitFor(() -> rows(a, R.id.contentList).size() == 6);
        // Rows come newest first, so the invitation stored last heads the list.
        assertEquals(List.of("Ben Stone invited you to Sunset Ride.", "Ben Stone wished you a happy birthday.",
                "Ben Stone accepted your friend request.", "Ava Stone sent you a friend request.", "Ben Stone commented on your post.",
                "Ben Stone reacted to your post."), texts(a, R.id.contentList, R.id.subjectTextView));
        // Opening the list marks every fetched notification as read on the server.
        assertTrue(server.notifications.stream().allMatch(n -> Boolean.TRUE.equals(n.get("IsRead"))));

        // Row 3 is the friend request, which opens the circles screen.
        rows(a, R.id.contentList).get(3).findViewById(R.id.front).performClick();
        await(a, CirclesFragment.class);
        a.onBackPressed();
        await(a, SystemNotificationFragment.class);
        rows(a, R.id.contentList).get(2).findViewById(R.id.front).performClick();
        await(a, DetailProfileFragment.class);
        // The accepted-request row opens the sender's profile with their id, as a string, as its
        // argument.
        assertEquals("" + ben, shown(a).getArguments().getString("useruniquename"));
        a.onBackPressed();
        await(a, SystemNotificationFragment.class);
        // Row 5 is the reaction, which opens the reacted post by its activity id.
        rows(a, R.id.contentList).get(5).findViewById(R.id.front).performClick();
        await(a, MyRouteCommentFragment.class);
        assertEquals(post, shown(a).getArguments().getString(MainActivity.TAG_USER_ACTIVITY_ID));
        a.onBackPressed();
        await(a, SystemNotificationFragment.class);

        // A long press on the birthday-wish row brings up the delete choice.
        rows(a, R.id.contentList).get(1).findViewById(R.id.front).performLongClick();
        choose("Delete notification");
        waitFor(() -> rows(a, R.id.contentList).size() == 5);
        // The acceptance row moves up from position 2 to position 1 after the delete.
        assertEquals("Ben Stone accepted your friend request.", str(rows(a, R.id.contentList).get(1), R.id.subjectTextView));
        assertTrue(server.notifications.stream().noneMatch(n -> n.get("ActivityId").equals(20)));
    }

    @Test
    public void aCommentOnTheOwnAlbumOpensItsPostWhosePhotosTheOwnerMayDeleteAndSaysSoWhenOffline() throws Exception {
        // Status 2 makes this user a friend, so their comment reaches the seed user's
        // notifications.
        user("Ben", 100, 2);
        // A post of type 13 with two photos, whose file paths, photo ids, widths and heights are
        // parallel comma-separated lists.
        Map<String, Object> lake = server.feed.post(me(), me(), 13, "photostitle", "Lake trip", "filepath", "/uploads/lake1.jpg,/uploads/lake2.jpg",
                "GroupPhotosId", "9001,9002", "AlbumId", 77L, "TotalCount", 2, "ImageWidth", "640,640", "ImageHeight", "480,480");
        // The comment points at the album post through both its comment id and its activity id.
        call("Ben@example.com", "activities/PostFeedback", "CommentDescription=Clear water&ActivityId=36&LikeCommentTypeId=7&ParentCommentId="
                + lake.get("CommentId") + "&ParentUserActivityId=" + lake.get("UserActivityId"));
        MainActivity a = logIn();
        tab(a, 3).select();
        await(a, SystemNotificationFragment.class);
        waitFor(() -> rows(a, R.id.contentList).size() == 1);

        // Offline the post can't be fetched: the screen says so rather than loading for ever.
        ConnectivityManager connectivity = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the online half of the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network makes the device offline for the app.
        network.setActiveNetworkInfo(null);
        rows(a, R.id.contentList).get(0).findViewById(R.id.front).performClick();
        await(a, MyRouteCommentFragment.class);
        idle();
        // Offline, the post screen must show its message view and hide the loading view instead of
        // waiting.
        assertEquals(View.VISIBLE, view(a, R.id.messageView).getVisibility());
        assertEquals(View.GONE, view(a, R.id.loadingView).getVisibility());
        // Restored before going back, so the next open fetches the post.
        network.setActiveNetworkInfo(online);
        a.onBackPressed();
        await(a, SystemNotificationFragment.class);

        // Online, the post opens from Ben's comment, and its photos are the user's own to delete.
        rows(a, R.id.contentList).get(0).findViewById(R.id.front).performClick();
        await(a, MyRouteCommentFragment.class);
        // Waits until the post's title text is on screen, which means the post has loaded.
        waitFor(() -> shows(shown(a).getView(), "Lake trip"));
        view(a, R.id.my_route_sub_image_grid_layout).performClick();
        await(a, GalleryDetailImagePagerFragment.class);
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The toolbar's Delete entry appears only once loaded, because the photos belong to the
        // seed user.
        waitFor(() -> IntStream.range(0, menu.size()).anyMatch(i -> "Delete".contentEquals(menu.getItem(i).getTitle())));
    }

    @Test
    public void friendsUpcomingBirthdaysAreListedSoonestFirstAndTakeAWishWithAMention() throws Exception {
        // Both are friends, with birthdays in 10 and 3 days.
        long ava = user("Ava", 10, 2), ben = user("Ben", 3, 2);
        // Not a friend, so the birthday tomorrow is left out.
        user("Cal", 1, 0);
        // A friend, but 60 days away, and not listed.
        user("Dan", 60, 2);
        MainActivity a = logIn();
        settings(a, 6, UpComingBirthdayFragment.class);
        waitFor(() -> rows(a, R.id.contentList).size() == 2);
        // Soonest first: 3 days comes before 10 days.
        assertEquals(List.of("Ben Stone", "Ava Stone"), texts(a, R.id.contentList, R.id.friend_list_TitleTextView));
        // The date is the full US month name and the day without padding, for today plus 3 days.
        assertEquals(LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("MMMM d", Locale.US)),
                str(rows(a, R.id.contentList).get(0), R.id.friend_list_lastLoginTextView));

        rowMenu(a, 0, "Wish Birthday");
        View popup = view(a, R.id.edit_requestView), send = popup.findViewById(R.id.friend_request_popup_sendRequestTextView);
        RichEditorView editor = popup.findViewById(R.id.birthday_message_edittext);
        // The editor starts with a default wish.
        assertEquals("Happy Birthday!", editor.getText().toString());
        // A wish of blank spaces is not sent: the popup stays and the server stores no activity.
        editor.setText("  ");
        send.performClick();
        idle();
        assertTrue(popup.isShown() && server.activities.isEmpty());
        editor.setText("Happy Birthday from me and ");
        // Typing "@Av" brings up mention suggestions, exactly one here since only one friend's
        // name starts that way.
        editor.getText().append("@Av");
        ListView suggestions = popup.findViewById(R.id.suggestions_list1);
        waitFor(() -> suggestions.isShown() && suggestions.getAdapter().getCount() == 1);
        click(suggestions, 0);
        send.performClick();
        waitFor(() -> !popup.isShown());
        Map<String, Object> wish = server.activities.get(0);
        // The stored description carries para:1 in place of the mention's text, and the tagged
        // friend's id goes in TagProfileId as a string.
        assertEquals(List.of(ben, "Happy Birthday from me and para:1", "" + ava),
                List.of(wish.get("ToUserProfileId"), wish.get("CommentDescription"), wish.get("TagProfileId")));
        // Two notifications are stored: the first for the birthday friend and the second for the
        // friend who was mentioned.
        assertEquals(List.of(ben, ava), List.of(server.notifications.get(0).get("ToUserProfileId"), server.notifications.get(1).get("ToUserProfileId")));
        rowMenu(a, 0, null);
        // Once the wish is stored, the entry at position 1 of the reopened row menu is disabled.
        assertFalse(((MenuItem) ((ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()).getItemAtPosition(1)).isEnabled());

        // Row 1 is the friend with the 10-day birthday; "Message" opens a chat with that friend.
        rowMenu(a, 1, "Message");
        await(a, MessageChatFragment.class);
        assertEquals(ava, shown(a).getArguments().getLong(Common.KEY_OTHER_USER_ID));
    }

    @Test
    public void theTokenGoesUpAndAPushIsNotifiedUnlessItsScreenIsOpenAndItsTapOpensIt() throws Exception {
        long ava = user("Ava", 100, 2);
        // The location is set before login and again after it, so the upload that runs after login
        // has a position.
        locate(37.7750, -122.4183);
        MainActivity a = logIn();
        // Logging in starts the token registration service, which is then run by hand.
        Intent registration = shadowOf(a).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        // The token is fetched for the app's sender id, the same way the service gets it.
        String token = InstanceID.getInstance(a).getToken(a.getString(R.string.gcm_defaultSenderId), "GCM", null);
        // The service stores the token in the app's preferences.
        assertEquals(token, Common.getInstance(a).getStringValue(GCMPreference.REGISTRATION_TOKEN));
        locate(37.7750, -122.4183);
        // The token reaches the server's DeviceId with a location upload, so the clock is moved a
        // second at a time until it arrives.
        waitSeconds(() -> token.equals(server.userByEmail("rowan@example.com").get("DeviceId")));

        // The message is stored on the server first, so the chat opened by the tap can fetch it.
        call("Ava@example.com", "message/PostInsertPictureMessage", "MessageDescription=On my way&MessageRandomString=r1&ToUserProfileId=" + me());
        push(ava, "1", "On my way");
        // The notification's title is the sender's name and its text is the message.
        Notification n = notifications().getNotification((int) ava);
        assertEquals(List.of("Ava Stone", "On my way"), List.of(shadowOf(n).getContentTitle(), shadowOf(n).getContentText()));
        tap(n);
        await(a, MessageChatFragment.class);
        assertEquals(ava, shown(a).getArguments().getLong(Common.KEY_OTHER_USER_ID));
        waitFor(() -> shows(shown(a).getView(), "On my way"));

        // her chat is open: her next message is not notified, but the chat fetches it at once
        ((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The cancelAll just before clears the first notification, so the count of 0 below shows
        // that this push was not notified.
        call("Ava@example.com", "message/PostInsertPictureMessage", "MessageDescription=Parking now&MessageRandomString=r2&ToUserProfileId=" + me());
        push(ava, "1", "Parking now");
        assertEquals(0, notifications().size());
        // With the sender's chat open, the push makes the chat fetch the new message instead.
        waitFor(() -> shows(shown(a).getView(), "Parking now"));

        push(ava, "17", "Ava Stone has a birthday today");
        // A birthday push is titled with the app's name rather than with the sender.
        assertEquals("Roamlife", shadowOf(notifications().getNotification((int) ava)).getContentTitle());
        tap(notifications().getNotification((int) ava));
        await(a, UpComingBirthdayFragment.class);
        a.onBackPressed();
        // Going back lands on settings, so the birthday screen was opened over the settings
        // screen.
        await(a, SettingFragment.class);
    }

    @Test
    public void notificationTogglesAreReadFromAndSavedToTheServer() throws Exception {
        MainActivity a = logIn();
        settings(a, 1, SettingNotificationFragment.class);
        // Waits until the settings have loaded from the server, with the email Like toggle on.
        waitFor(() -> toggles(a).get(1).equals("Like:true"));
        // Row 1 is the email Like toggle and row 9 the push Messages toggle; both turn off, while
        // row 0 is a header.
        for (int row : new int[]{0, 1, 9}) {                  // a header row toggles nothing
            click((ListView) view(a, R.id.notification_setting_list), row);
        }
        // A new MenuBuilder filled by the activity's own options-menu callback gives access to the
        // Submit entry without a real menu on screen.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            if ("Submit".contentEquals(menu.getItem(i).getTitle())) {
                menu.performItemAction(menu.getItem(i), 0);
            }
        }
        // After submitting, the screen returns to settings.
        await(a, SettingFragment.class);
        Map<?, ?> saved = (Map<?, ?>) server.userByEmail("rowan@example.com").get("NotificationSettings");
        // Of nine saved toggles, the two clicked are 0 and the other seven are 1.
        assertEquals(List.of(0, 0, 7L), List.of(saved.get("LikeEmailNotification"), saved.get("MessagePushNotification"),
                saved.values().stream().filter(v -> v.equals(1)).count()));

        // Reopening reads the toggles back from the server.
        click((ListView) view(a, R.id.setting_list), 1);
        await(a, SettingNotificationFragment.class);
        waitFor(() -> toggles(a).get(1).equals("Like:false") && toggles(a).get(2).equals("Comment:true"));
        assertEquals(List.of("EMAIL NOTIFICATIONS", "Like:false", "Comment:true", "Friend Request:true", "Birthday:true", "PUSH NOTIFICATIONS",
                "Like:true", "Comment:true", "Friend Request:true", "Messages:false", "Birthday:true"), toggles(a));
    }

    @Test
    public void mapSettingsAndThePrivacyBubbleAreSetReadAndDeleted() throws Exception {
        locate(37.7750, -122.4183);
        MainActivity a = logIn();
        locate(37.7750, -122.4183);
        Map<String, Object> me = server.userByEmail("rowan@example.com");
        // Waits until the map settings cached in preferences include the current entry.
        waitFor(() -> Common.getInstance(a).getStringValue(MapFragment.KEY_MAP_SETTING_DATA).contains("IsCurrent"));
        settings(a, 4, SettingMapFragment.class);
        // The rows show the privacy bubble (empty), the sharing mode and the search radius.
        assertEquals(List.of("", "(Share with friends)", "(100)"), texts(a, R.id.setting_list, R.id.textView_setting_value));
        ListView list = (ListView) view(a, R.id.setting_list);
        click(list, 1);
        // Picks the third sharing option and applies it; the server then stores map setting 3 and
        // the row reads "(Don't share)".
        rows(a, R.id.roamingStatusListView).get(2).findViewById(R.id.checkbox_item_share_location).performClick();
        view(a, R.id.map_roaming_applyTextView).performClick();
        waitFor(() -> me.get("MapSetting").equals(3L) && texts(a, R.id.setting_list, R.id.textView_setting_value).get(1).equals("(Don't share)"));
        click(list, 2);
        // Picks 150 in the radius dialog and confirms with Update.
        choose("150");
        choose("Update");
        waitFor(() -> Long.valueOf(150).equals(me.get("DefaultSearchRadius")) && texts(a, R.id.setting_list, R.id.textView_setting_value).get(2).equals("(150)"));

        click(list, 0);
        await(a, SettingPrivacyBubbleFragment.class);
        View bubble = shown(a).getView();
        // With no bubble stored, the radius field starts at 0.5 miles.
        assertEquals("0.5", str(bubble, R.id.editText_miles));
        bubble.findViewById(R.id.imageView_location_circle).performClick();
        // The location circle fills in the device position with five decimals.
        waitFor(() -> str(bubble, R.id.editText_privacy_location).equals("37.77500,-122.41830"));
        bubble.findViewById(R.id.editText_miles).performClick();
        choose("1");
        bubble.findViewById(R.id.button_set_privacy).performClick();
        await(a, SettingMapFragment.class);
        // The new bubble is stored with 1 mile at the device's latitude.
        assertEquals(List.of(1.0, 37.775), List.of(server.privacyBubbles.get(0).get("Miles"), server.privacyBubbles.get(0).get("Latitude")));

        click((ListView) view(a, R.id.setting_list), 0);
        await(a, SettingPrivacyBubbleFragment.class);
        View again = shown(a).getView();
        // On reopening, the stored bubble is read back into both fields.
        waitFor(() -> str(again, R.id.editText_miles).equals("1") && str(again, R.id.editText_privacy_location).equals("37.77500,-122.41830"));
        // With a bubble already set, the set button is disabled, and only removal is offered.
        assertFalse(again.findViewById(R.id.button_set_privacy).isEnabled());
        again.findViewById(R.id.button_remove_privacy).performClick();
        // Removal empties the server's bubbles and clears the location field.
        waitFor(() -> server.privacyBubbles.isEmpty() && str(again, R.id.editText_privacy_location).isEmpty());
    }

    @Test
    public void facebookAndTwitterAreConnectedThroughTheirSignInsAndDisconnected() throws Exception {
        MainActivity a = logIn();
        Map<String, Object> me = server.userByEmail("rowan@example.com");
        settings(a, 3, SettingSocialSharingFragment.class);
        View v = shown(a).getView(), facebook = v.findViewById(R.id.button_facebook_connect);
        waitFor(() -> facebook.isShown() && v.findViewById(R.id.button_twiter_connect).isShown());
        facebook.performClick();                          // no Facebook account on the device: the sign-in is cancelled
        idle();
        assertNull(me.get("IsFacebookConnect"));

        // A device Facebook account given as JSON, which the next connect click signs in with.
        com.facebook.login.LoginManager.deviceAccount = new JSONObject().put("id", "fb77").put("name", "Rowan Vale")
                .put("email", "rowan@example.com").put("gender", "male").put("birthday", "04/12/1990");
        facebook.performClick();
        // Once connected, the account name shows and the connect button hides.
        waitFor(() -> Boolean.TRUE.equals(me.get("IsFacebookConnect")) && shows(v, "Rowan Vale") && !facebook.isShown());
        assertEquals("fb77", me.get("SocialUserId"));
        // A device Twitter session and user, which the Twitter connect click picks up.
        TwitterCore.deviceSession = new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 99L);
        TwitterCore.deviceUser = new User("Rowan on the road", null, null);
        v.findViewById(R.id.button_twiter_connect).performClick();
        waitFor(() -> Boolean.TRUE.equals(me.get("IsTwitterConnect")) && shows(v, "Rowan on the road"));
        assertEquals("tw-token", me.get("TwitterOauthToken"));

        // Unchecking Facebook asks for confirmation first.
        v.findViewById(R.id.checktextview_facebook).performClick();
        choose("Yes");
        waitFor(() -> Boolean.FALSE.equals(me.get("IsFacebookConnect")) && facebook.isShown());
        // Disconnecting Facebook leaves the Twitter connection in place.
        assertTrue(Boolean.TRUE.equals(me.get("IsTwitterConnect")) && shows(v, "Rowan on the road"));

        // The feed reads the connections as it starts: a post can go to Twitter, not to the disconnected Facebook.
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity again = (MainActivity) started.get(started.size() - 1).get();
        Fragment feed = shown(again);
        // The feed's private socialdata field is read by reflection and is non-null once the
        // connections have loaded.
        Field social = MyRouteFragment.class.getDeclaredField("socialdata");
        social.setAccessible(true);
        waitFor(() -> social.get(feed) != null);
        again.findViewById(R.id.check_in_textView).performClick();
        await(again, MyRouteCheckInDetailFragment.class);
        View composer = shown(again).getView();
        CheckBox toFacebook = (CheckBox) composer.findViewById(R.id.checkBox_facebook), toTwitter = (CheckBox) composer.findViewById(R.id.checkBox_twiter);
        toFacebook.performClick();
        toTwitter.performClick();
        // Checking the disconnected Facebook shows the social alert and leaves its box unchecked,
        // while Twitter's box checks.
        assertEquals(again.getString(R.string.social_alert), FeedTest.alert());
        assertEquals(List.of(false, true), List.of(toFacebook.isChecked(), toTwitter.isChecked()));
        FeedTest.editor(composer, R.id.checkinDetailEditText).setText("Over the pass");
        // The post action (menu item 0) only appears once the text has been entered.
        waitFor(() -> FeedTest.menu(again).findItem(0) != null && FeedTest.menu(again).findItem(0).isVisible());
        FeedTest.menu(again).performIdentifierAction(0, 0);
        waitFor(() -> !server.activities.isEmpty());
        // The stored post carries the connection flags: false for Facebook, true for Twitter.
        assertEquals(List.of(false, true), List.of(server.activities.get(0).get("IsFacebookConnect"), server.activities.get(0).get("IsTwitterConnect")));
    }

    // ---- rules and error paths ----

    @Test
    public void notificationsComeTwentyAPageAndADeleteTheServerRefusesLeavesTheRow() throws Exception {
        user("Ava", 100, 0);
        for (int i = 1; i <= 25; i++) {
            // Twenty-five notes numbered 1 to 25, appended in order, so 25 is the newest.
            server.notification.note(me(), server.userByEmail("Ava@example.com"), 5, " liked your photo " + i + ".");
        }
        MainActivity a = logIn();
        tab(a, 3).select();
        await(a, SystemNotificationFragment.class);
        RecyclerView list = (RecyclerView) view(a, R.id.contentList);
        // The first page holds 20 notifications.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        // Only the 20 fetched notifications are marked read.
        assertEquals(20, server.notifications.stream().filter(n -> Boolean.TRUE.equals(n.get("IsRead"))).count());
        // Scrolling to the last loaded row, then laying out, loads the next page of 5.
        list.scrollToPosition(19);
        rows(a, R.id.contentList);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        List<View> last = rows(a, R.id.contentList);
        // The oldest note, number 1, is last.
        assertEquals("Ava Stone liked your photo 1.", str(last.get(last.size() - 1), R.id.subjectTextView));

        // another device deleted the newest one meanwhile: the server refuses, and its row stays
        list.scrollToPosition(0);
        // Index 24 is the last one appended, the newest, which heads the list on screen.
        server.notifications.remove(24);
        // Deleting row 0 asks the server to delete a record it no longer has, so the delete fails.
        rows(a, R.id.contentList).get(0).findViewById(R.id.front).performLongClick();
        choose("Delete notification");
        waitFor(() -> !view(a, R.id.loadingView).isShown());
        // After the refusal, all 25 rows remain and the first still shows note 25.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("Ava Stone liked your photo 25.", str(rows(a, R.id.contentList).get(0), R.id.subjectTextView));
    }

    @Test
    public void ownPushesAreIgnoredAndAFriendPushOnCirclesOnlyRefreshesThem() throws Exception {
        long ava = user("Ava", 100, 0);
        MainActivity a = logIn();
        // A push whose sender is the seed user is not notified.
        push(me(), "2", "Rowan Vale : sent you a friend request");
        assertEquals(0, notifications().size());

        a.getSupportActionBar().getCustomView().findViewById(R.id.circles_tabs).performClick();
        await(a, CirclesFragment.class);
        TextView received = (TextView) view(a, R.id.circles_request_receivedTextView);
        // The clock is moved a second at a time until the circles screen shows 0 received
        // requests.
        waitSeconds(() -> received.getText().toString().equals("0"));
        call("Ava@example.com", "Friend/PostInsertFriend", "SenderCircleGroupID=11&Message=Hi&ReceiverUserProfileID=" + me());
        // While circles is open, a friend-request push refreshes the received count instead of
        // being notified.
        push(ava, "2", "Ava Stone : sent you a friend request");
        assertEquals(0, notifications().size());
        waitFor(() -> received.getText().toString().equals("1"));

        a.onBackPressed();
        // Away from circles, the same push is notified.
        push(ava, "2", "Ava Stone : sent you a friend request");
        Notification n = notifications().getNotification((int) ava);
        // The " : " between sender and text is dropped in the notification text, and the title is
        // the app's name.
        assertEquals(List.of("Roamlife", "Ava Stone sent you a friend request"), List.of(shadowOf(n).getContentTitle(), shadowOf(n).getContentText()));
    }

    @Test
    public void anAnnouncementPushWithoutASenderIsNotified() throws Exception {
        logIn();
        // The push has a type and a message but no sender id or name.
        Robolectric.buildService(MyGcmListenerService.class, new Intent().putExtra("type", "3").putExtra("message", "New trails are open"))
                .create().startCommand(0, 1);
        idle();
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals(List.of("RoamLife Announcement", "New trails are open"), List.of(shadowOf(n).getContentTitle(), shadowOf(n).getContentText()));
    }

    @Test
    public void aWishAlreadySentShowsAsDoneAndARefusedWishKeepsItsPopupOpen() throws Exception {
        // One friend's birthday is today and the other's is in 5 days.
        long ava = user("Ava", 0, 2), ben = user("Ben", 5, 2);
        // A birthday activity from the seed user to the first friend, dated today, marks the wish
        // as already sent.
        server.activities.add(StandInServer.record("UserActivityId", 1L, "ActivityId", NotificationRoutes.BIRTHDAY, "FromUserProfileId", me(), "ToUserProfileId", ava,
                "BirthdayDate", LocalDate.now().toString()));
        MainActivity a = logIn();
        settings(a, 6, UpComingBirthdayFragment.class);
        waitFor(() -> rows(a, R.id.contentList).size() == 2);
        // Today's birthday is listed before the one in 5 days.
        assertEquals(List.of("Ava Stone", "Ben Stone"), texts(a, R.id.contentList, R.id.friend_list_TitleTextView));
        rowMenu(a, 0, null);
        // With the wish already sent, the entry at position 1 of the row's menu is disabled.
        assertFalse(((MenuItem) ((ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()).getItemAtPosition(1)).isEnabled());
        // Dismissed so the next row menu is the latest popup.
        shadowOf(a.getApplication()).getLatestPopupWindow().dismiss();

        // Ben is no longer a friend: the server refuses the wish, and the popup keeps it
        server.friends.friends.removeIf(f -> f.get("ReceiverUserProfileID").equals(ben));
        // The second friend's friendship was removed just before, so the server refuses the wish.
        rowMenu(a, 1, "Wish Birthday");
        view(a, R.id.friend_request_popup_sendRequestTextView).performClick();
        // Waits for the request to finish.
        waitFor(() -> !view(a, R.id.loadingView).isShown());
        // After the refusal the popup stays open.
        assertTrue(view(a, R.id.edit_requestView).isShown());
        // Only the preloaded activity exists, and no notification was stored.
        assertEquals(1, server.activities.size());
        assertTrue(server.notifications.isEmpty());
    }

    @Test
    public void theLocationUploadKeepsThePositionInsideThePrivacyBubble() throws Exception {
        // A 1-mile privacy bubble around the seed user's stored point.
        server.privacyBubbles.add(StandInServer.record("UserProfileId", me(), "Latitude", 37.7750, "Longitude", -122.4183,
                "Miles", 1.0, "IsActive", true, "Status", 0));
        Map<String, Object> me = server.userByEmail("rowan@example.com");
        // Roughly 0.35 mile north and 0.45 mile east of the centre, about 0.57 mile in all, inside
        // the bubble.
        locate(37.7800, -122.4100);
        MainActivity a = logIn();
        locate(37.7800, -122.4100);
        // The bubble's radius reaches preferences as "1.0" after login.
        waitSeconds(() -> "1.0".equals(Common.getInstance(a).getStringValue(LoginManager.KEY_MILES)));
        // Inside the bubble, the uploaded latitude is 37.7726 rather than the device's 37.78, with
        // the zip code shown.
        assertEquals(List.of("94103", 37.7726), List.of(me.get("CurrentZipCode"), me.get("Latitude")));
        // About 0.03 degrees, or roughly 2 miles, north of the centre, outside the bubble.
        locate(37.8050, -122.4100);
        // Outside the bubble, the device's latitude is uploaded as it is.
        waitSeconds(() -> me.get("Latitude").equals(37.805));
    }
}
