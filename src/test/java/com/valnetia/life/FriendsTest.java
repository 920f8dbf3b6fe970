package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnetia.life.common.Common;
import com.valnetia.life.fragments.BlockedUserListFragment;
import com.valnetia.life.fragments.CirclesFragment;
import com.valnetia.life.fragments.ContactPickerFragment;
import com.valnetia.life.fragments.FriendListFragment;
import com.valnetia.life.fragments.MyRouteFragment;
import com.valnetia.life.fragments.SearchListFragment;
import com.valnetia.life.fragments.SettingAppInvitationFragment;
import com.valnetia.life.fragments.SettingFragment;
import com.valnetia.life.fragments.SingleUserMapFragment;
import com.valnetia.life.fragments.SuggestedFriendFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

/** Circles and friend lists, friend requests, finding and adding friends, invitations and blocked users. */
public class FriendsTest extends AppTestBase {

    /**
     * Circle group ids as the server stores them. The circles strip shows them in this order at
     * children 0 to 3: Family count at 0, Friends at 1, Work at 2, Squad at 3. Id 14 is the circle
     * the last test picks as "Curious".
     */
    static final long FAMILY = 10, FRIENDS = 11, WORK = 12, SQUAD = 13;

    /** The splash screen points the app at the server; logIn starts after it. */
    @Before
    public void pointAppAtServer() {
        Common.apiInitialization(false);
    }

    /** Waits with the app's clock moving too, so delayed posts run (CirclesFragment loads 250 ms after it resumes). */
    @Override
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of the 300 rounds advances the app's clock by 20 ms, so about 6 s of app time in
        // all. It runs any posts that have come due, then checks the condition. The real sleep
        // between rounds gives work on other threads, such as server answers, time to arrive.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    long register(String first, String last) throws Exception {
        String email = first.toLowerCase() + "@example.com";
        Path f = Files.createTempFile("seed", ".json");
        Files.writeString(f, "{\"users\":[{\"Email\":\"" + email + "\",\"Password\":\"pw123456\",\"Firstname\":\"" + first
                + "\",\"LastName\":\"" + last + "\",\"Latitude\":\"37.80\",\"Longitude\":\"-122.41\",\"ZipCode\":\"94133\"}]}");
        // Each call seeds a one-user file and then reads back the id the server gave that user.
        server.seed(f.toString());
        return (Long) server.userByEmail(email).get("UserProfileId");
    }

    long me() {
        // The account `logIn` uses by default, shown in the app as Rowan Vale.
        return (Long) server.userByEmail("rowan@example.com").get("UserProfileId");
    }

    /** A request (status 1) or a friendship (status 2), with each side's circle. */
    Map<String, Object> link(long from, long to, long fromCircle, long toCircle, int status) {
        // The FriendId is built from both ids: from 3 to 5 gives 1000 + 150 + 5 = 1155. Pending
        // requests pass 0 for the receiver's circle. The same map is returned, and the tests later
        // read it to see the server change it in place.
        Map<String, Object> f = StandInServer.record("FriendId", 1000 + from * 50 + to, "SenderUserProfileID", from,
                "ReceiverUserProfileID", to, "SenderCircleGroupID", fromCircle, "ReceiverCircleGroupID", toCircle, "StatusId", status);
        server.friends.friends.add(f);
        return f;
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View view(MainActivity a, int id) {
        // Throws if the shown fragment has no view yet. Callers wait for the screen with `await`
        // first.
        return shown(a).getView().findViewById(id);
    }

    static String text(MainActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The name (or, on the circles, the friend count) that row i of a list shows. */
    static String at(ViewGroup list, int i) {
        // The four ids are tried in this order, and the first one the row holds gives the text. A
        // row with none of them, such as a loading row, gives null.
        for (int id : new int[]{R.id.friend_list_TitleTextView, R.id.circle_request_list_TitleTextView, R.id.blocked_user_name, R.id.circle_child_userTextView}) {
            TextView t = (TextView) list.getChildAt(i).findViewById(id);
            if (t != null) {
                return t.getText().toString();
            }
        }
        return null;
    }

    void await(MainActivity a, Class<? extends Fragment> screen) throws Exception {
        waitFor(() -> screen.isInstance(shown(a)));
    }

    void open(MainActivity a, int topBarButton, Class<? extends Fragment> screen) throws Exception {
        // The top-bar tab buttons live in the action bar's custom view, not in the fragment.
        a.getSupportActionBar().getCustomView().findViewById(topBarButton).performClick();
        await(a, screen);
    }

    /** Opens Circles and waits for its first suggestions answer, which refills the strip whichever tab is shown. */
    ViewGroup openCircles(MainActivity a) throws Exception {
        open(a, R.id.circles_tabs, CirclesFragment.class);
        // The strip becomes visible once suggestions arrive, and the "no requests" text shows when
        // none do. Either one means the first answer has been handled.
        waitFor(() -> view(a, R.id.list_item).getVisibility() == View.VISIBLE
                || view(a, R.id.circles_no_requestsTextView).getVisibility() == View.VISIBLE);
        return (ViewGroup) view(a, R.id.circles_circleMenuLayout);
    }

    /** The circles screen's strip of suggestions or requests, once it holds count cells. */
    ViewGroup strip(MainActivity a, int count) throws Exception {
        waitFor(() -> ((ViewGroup) view(a, R.id.list_item)).getChildCount() == count);
        return (ViewGroup) view(a, R.id.list_item);
    }

    RecyclerView rows(MainActivity a, int id, int count) throws Exception {
        RecyclerView list = (RecyclerView) view(a, id);
        // Waits for the adapter's count and the laid-out children to agree, so `getChildAt` is
        // safe afterwards. A count of 0 waits for an empty list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    RecyclerView search(MainActivity a, int id, String text, int count) throws Exception {
        EditText box = (EditText) view(a, R.id.editsearch_EditTextSearch);
        box.setText(text);
        // The search runs on the keyboard's search action, not on the text change.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return rows(a, id, count);
    }

    /** Fills in the add-friend popup once it shows, and sends it. */
    void sendRequest(MainActivity a, String message) throws Exception {
        waitFor(() -> view(a, R.id.friend_requestView).getVisibility() == View.VISIBLE);
        ((EditText) view(a, R.id.friend_request_popup_messageEditText)).setText(message);
        view(a, R.id.friend_request_popup_sendRequestTextView).performClick();
    }

    /** Opens a row's menu and says whether it offers the item; picks it if asked, else closes the menu. */
    static boolean rowMenu(MainActivity a, View row, String title, boolean pick) {
        row.findViewById(R.id.setting_menu_image_view).performClick();
        // The row's menu opens as a popup window. Its content is a ListView whose items are
        // `MenuItem`s, matched here by title.
        PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                if (pick) {
                    items.performItemClick(null, i, i);
                } else {
                    menu.dismiss();
                }
                return true;
            }
        }
        // An absent item still leaves the menu closed, so the next popup found is a fresh one.
        menu.dismiss();
        return false;
    }

    static void pick(MainActivity a, View row, String title) {
        assertTrue(title, rowMenu(a, row, title, true));
    }

    static void pickInDialog(String item) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Some screens show the framework `AlertDialog` and others the support one. Both give a
        // ListView whose items are compared as strings.
        ListView l = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : ((android.support.v7.app.AlertDialog) d).getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(l.getAdapter().getItem(i)))) {
                l.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the dialog");
    }

    static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog or no message view exists, so `waitFor` conditions can compare
        // it without a null check.
        return d == null || d.findViewById(android.R.id.message) == null ? "" : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void click(ListView list, int position) {
        // A row view is built from the adapter because `performItemClick` takes one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void send(MainActivity a) {
        Menu menu = shadowOf(a).getOptionsMenu();
        // The loop does not stop at the first match, so every item titled "Send" is run.
        for (int i = 0; i < menu.size(); i++) {
            if ("Send".equals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
    }

    // ---- job 1: circles and friend lists ----

    @Test
    public void circlesShowCountsAndAFriendListIsSearchedMovedAndUnfriended() throws Exception {
        long ava = register("Ava", "Stone"), ben = register("Ben", "Marsh");
        link(me(), ava, FRIENDS, FAMILY, 2);
        Map<String, Object> withBen = link(ben, me(), WORK, FRIENDS, 2);
        MainActivity a = logIn();
        ViewGroup circles = openCircles(a);
        waitFor(() -> text(a, R.id.circles_totalFriendCount_TextView).equals("2"));
        assertEquals("0", at(circles, 0));
        assertEquals("2", at(circles, 1));

        circles.getChildAt(1).performClick();
        await(a, FriendListFragment.class);
        assertEquals("Friends", a.getSupportActionBar().getTitle());
        assertEquals("Ava Stone", at(rows(a, R.id.contentListt, 2), 0));
        // "mar" matches only Marsh. Cancelling the search brings both rows back, which the next
        // step relies on.
        assertEquals("Ben Marsh", at(search(a, R.id.contentListt, "mar", 1), 0));
        view(a, R.id.textsearch_TextViewCancel).performClick();

        pick(a, rows(a, R.id.contentListt, 2).getChildAt(0), "Move to circle");
        pickInDialog("Work");
        RecyclerView list = rows(a, R.id.contentListt, 1);
        assertEquals(WORK, server.friends.friendship(me(), ava, 2).get("SenderCircleGroupID"));
        assertEquals(FAMILY, server.friends.friendship(me(), ava, 2).get("ReceiverCircleGroupID"));
        pick(a, list.getChildAt(0), "Unfriend");
        confirm();
        // Unfriending Ben leaves the Friends list empty, and his record leaves the server store.
        rows(a, R.id.contentListt, 0);
        assertFalse(server.friends.friends.contains(withBen));

        a.onBackPressed();
        // The counts are re-read on return: total 1, Friends 0, and Work 1 for Ava.
        waitFor(() -> shown(a) instanceof CirclesFragment && text(a, R.id.circles_totalFriendCount_TextView).equals("1"));
        assertEquals("0", at(circles, 1));
        assertEquals("1", at(circles, 2));
    }

    @Test
    public void onlyMySquadFriendsCanBeNavigatedToAndACircleStartsAGroupChat() throws Exception {
        long ava = register("Ava", "Stone"), ben = register("Ben", "Marsh"), cal = register("Cal", "Reyes");
        link(me(), ava, SQUAD, FRIENDS, 2);
        link(me(), ben, SQUAD, FRIENDS, 2);
        link(me(), cal, FRIENDS, FRIENDS, 2);
        MainActivity a = logIn();
        ViewGroup circles = openCircles(a);
        // Waits for the Squad count, at child 3, to show Ava and Ben.
        waitFor(() -> at(circles, 3).equals("2"));
        circles.getChildAt(1).performClick();
        await(a, FriendListFragment.class);
        // Cal is only in my Friends circle, and his row offers no Navigate.
        assertFalse(rowMenu(a, rows(a, R.id.contentListt, 1).getChildAt(0), "Navigate", false));
        a.onBackPressed();
        await(a, CirclesFragment.class);

        circles.getChildAt(3).performClick();
        await(a, FriendListFragment.class);
        pick(a, rows(a, R.id.contentListt, 2).getChildAt(1), "Navigate");
        await(a, SingleUserMapFragment.class);
        // Navigate hands the friend's profile id to the map screen as an argument.
        assertEquals(ben, shown(a).getArguments().getLong(SingleUserMapFragment.TAG_USER_PROFILE_ID));
        a.onBackPressed();
        await(a, FriendListFragment.class);

        shadowOf(a).clickMenuItem(FriendListFragment.GROUP_MESSAGE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        // The answer opens MessageChatFragment (a messaging screen): run just the click, then check the server.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Only the wall clock moves here, so the loop waits for the server thread to record the
        // group, up to 300 × 20 ms.
        for (int i = 0; i < 300 && server.friends.messageGroups.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("My Squad", server.friends.messageGroups.get(0).get("GroupName"));
        assertEquals(Arrays.asList(me(), ava, ben), server.friends.messageGroups.get(0).get("Members"));
    }

    // ---- job 2: friend requests ----

    @Test
    public void receivedRequestsAreAcceptedIntoAChosenCircleOrRejectedAndASentOneIsCancelled() throws Exception {
        long ben = register("Ben", "Marsh"), cal = register("Cal", "Reyes"), dan = register("Dan", "Okafor");
        // Two requests reach me and one goes out from me, all with status 1.
        Map<String, Object> fromBen = link(ben, me(), WORK, 0, 1);
        link(cal, me(), FRIENDS, 0, 1);
        link(me(), dan, FAMILY, 0, 1);
        MainActivity a = logIn();
        ViewGroup circles = openCircles(a);
        waitFor(() -> text(a, R.id.circles_request_receivedTextView).equals("2") && text(a, R.id.circles_request_sentTextView).equals("1"));

        view(a, R.id.circles_request_receivedLayout).performClick();
        ViewGroup strip = strip(a, 2);
        assertEquals("Cal Reyes", at(strip, 0));
        assertEquals("Ben Marsh", at(strip, 1));
        // Accepting Ben's request and picking Family updates his record in place to status 2 with
        // my circle set. Family's count, at child 0, becomes 1.
        strip.getChildAt(1).findViewById(R.id.circle_request_list_acceptRequestButton).performClick();
        pickInDialog("Family");
        waitFor(() -> strip.getChildCount() == 1 && text(a, R.id.circles_totalFriendCount_TextView).equals("1"));
        assertEquals("1", text(a, R.id.circles_request_receivedTextView));
        assertEquals("1", at(circles, 0));
        assertEquals(2, fromBen.get("StatusId"));
        assertEquals(FAMILY, fromBen.get("ReceiverCircleGroupID"));

        // On the received tab the action button rejects the request. Cal's record is gone
        // afterwards.
        strip.getChildAt(0).findViewById(R.id.circle_request_list_actionButton).performClick();
        strip(a, 0);
        assertEquals("0", text(a, R.id.circles_request_receivedTextView));
        assertEquals("No Friend Requests", text(a, R.id.circles_no_requestsTextView));
        assertNull(server.friends.friendship(cal, me(), 0));

        view(a, R.id.circles_request_sentLayout).performClick();
        assertEquals("Dan Okafor", at(strip(a, 1), 0));
        // On the sent tab the same button cancels my request to Dan.
        strip.getChildAt(0).findViewById(R.id.circle_request_list_actionButton).performClick();
        strip(a, 0);
        assertEquals("0", text(a, R.id.circles_request_sentTextView));
        assertNull(server.friends.friendship(me(), dan, 0));
    }

    // ---- job 3: find and add friends ----

    @Test
    public void searchFindsUsersAndARequestWithAMessageAndCircleReachesTheOtherUser() throws Exception {
        // "mar" matches Ben Marsh, Mara Lind, who is already a friend, and Omar Diaz, whose
        // request to me is pending. Cal and Ada don't match.
        long ben = register("Ben", "Marsh"), mara = register("Mara", "Lind"), omar = register("Omar", "Diaz");
        register("Cal", "Reyes");
        register("Ada", "Vale");
        link(me(), mara, FRIENDS, FRIENDS, 2);
        link(omar, me(), FRIENDS, 0, 1);
        MainActivity a = logIn();
        open(a, R.id.search_tab, SearchListFragment.class);
        RecyclerView list = search(a, R.id.contentList, "mar", 3);
        assertEquals("Ben Marsh", at(list, 0));
        assertEquals("Mara Lind", at(list, 1));
        assertTrue(rowMenu(a, list.getChildAt(1), "Send message", false));
        // Neither a friend (row 1) nor a user with a pending request (row 2) is offered "Add to
        // circle".
        assertFalse(rowMenu(a, list.getChildAt(1), "Add to circle", false));
        assertFalse(rowMenu(a, list.getChildAt(2), "Add to circle", false));

        pick(a, list.getChildAt(0), "Add to circle");
        waitFor(() -> view(a, R.id.friend_requestView).getVisibility() == View.VISIBLE);
        assertEquals("Ben Marsh", text(a, R.id.friend_request_popup_titleTextView));
        ((android.widget.Spinner) view(a, R.id.friend_request_popup_groupSpinner)).setSelection(2);
        sendRequest(a, "Met you at the coast road camp");
        waitFor(() -> alertText().equals("Friend request sent to Ben Marsh."));
        assertEquals("Met you at the coast road camp", server.friends.friendship(me(), ben, 1).get("Message"));
        assertEquals(WORK, server.friends.friendship(me(), ben, 1).get("SenderCircleGroupID"));
        // Once a request is sent, Ben's row stops offering "Add to circle".
        assertFalse(rowMenu(a, rows(a, R.id.contentList, 3).getChildAt(0), "Add to circle", false));
        assertEquals("Ada Vale", at(search(a, R.id.contentList, "vale", 1), 0));   // not the searching Rowan Vale

        // Logs in a second activity as Ben to see the request from his side.
        MainActivity b = logIn("ben@example.com", "pw123456");
        openCircles(b);
        waitFor(() -> text(b, R.id.circles_request_receivedTextView).equals("1"));
        view(b, R.id.circles_request_receivedLayout).performClick();
        assertEquals("Rowan Vale", at(strip(b, 1), 0));
    }

    @Test
    public void suggestionsPutFriendsOfFriendsFirstAfterPhoneVerificationAndOnCircles() throws Exception {
        long ava = register("Ava", "Stone"), cal = register("Cal", "Reyes"), ben = register("Ben", "Marsh");
        link(me(), ava, FRIENDS, FRIENDS, 2);
        link(ava, cal, FRIENDS, FRIENDS, 2);
        // With this flag set, logging in opens the suggested-friends screen.
        Common.getNewInstance(RuntimeEnvironment.getApplication()).setBooleanValue("ShowSuggestedFriend", true);
        MainActivity a = logIn();
        await(a, SuggestedFriendFragment.class);
        ListView list = (ListView) view(a, R.id.circles_requestsListView);
        waitFor(() -> list.getChildCount() == 2);
        // Cal is a friend of my friend Ava and is listed before Ben, who has no link to me.
        assertEquals("Cal Reyes", at(list, 0));
        assertEquals("Ben Marsh", at(list, 1));
        list.getChildAt(0).findViewById(R.id.circle_request_list_actionButton).performClick();
        sendRequest(a, "Ava says hi");
        waitFor(() -> alertText().equals("Friend request sent to Cal Reyes.") && list.getAdapter().getCount() == 1);
        assertEquals("Ava says hi", server.friends.friendship(me(), cal, 1).get("Message"));
        // Sending a request from this screen clears the flag.
        assertFalse(Common.getInstance(a).getBooleanValue("ShowSuggestedFriend"));

        a.onBackPressed();
        await(a, MyRouteFragment.class);
        openCircles(a);
        // Cal is no longer suggested once my request to him is sent, which leaves Ben alone in the
        // strip.
        assertEquals("Ben Marsh", at(strip(a, 1), 0));
        waitFor(() -> text(a, R.id.circles_request_sentTextView).equals("1"));
        strip(a, 1).getChildAt(0).findViewById(R.id.circle_request_list_actionButton).performClick();
        sendRequest(a, "");
        waitFor(() -> alertText().equals("Friend request sent to Ben Marsh."));
        strip(a, 0);
        assertEquals("2", text(a, R.id.circles_request_sentTextView));
        // No circle was chosen in the popup, so the request goes out with my side in Friends.
        assertEquals(FRIENDS, server.friends.friendship(me(), ben, 1).get("SenderCircleGroupID"));
    }

    // ---- job 4: invite people ----

    /** The phone's contacts; two of them share an address, which the picker shows once. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Jon Park appears twice with addresses that differ only in letter case. The picker
            // lists three contacts, so those two count as one.
            c.addRow(new Object[]{1, "Iris Moon", null, "iris@example.com", 1});
            c.addRow(new Object[]{2, "Jon Park", null, "jon@example.com", 2});
            c.addRow(new Object[]{3, "Jon Park", null, "JON@example.com", 2});
            c.addRow(new Object[]{4, "Kim Ode", null, "kim@example.com", 4});
            return c;
        }

        // Nothing else is asked of the contacts.
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theWeeklyInviteDialogWritesAMailAndSettingsInvitesChosenContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stores an app-open date eight days back, 8 × 86,400,000 ms. After that, logging in shows
        // the invite dialog at once.
        Common.getNewInstance(app).setStringValue(MainActivity.KEY_APP_OPEN_COUNT_DAYS,
                new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() - 8 * 86400000L)));
        // Registers the fake provider under the contacts authority, and the permission grant lets
        // the picker read it.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity a = logIn();
        pickInDialog("Email");
        // Choosing Email starts an activity whose `EXTRA_INTENT` holds the mail intent. That inner
        // intent carries the invitation text.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.app_invitation_string), mail.getStringExtra(Intent.EXTRA_TEXT));

        open(a, R.id.settings_tab, SettingFragment.class);
        // Settings row 10 opens the invitations screen, and its row 0 opens the contact picker.
        click((ListView) view(a, R.id.setting_list), 10);
        await(a, SettingAppInvitationFragment.class);
        click((ListView) view(a, R.id.app_invitation_listView), 0);
        await(a, ContactPickerFragment.class);
        ListView contacts = (ListView) view(a, R.id.message_create_group_select_friends_listView);
        waitFor(() -> contacts.getAdapter().getCount() == 3);
        send(a);
        // Sending with nothing selected only warns.
        waitFor(() -> alertText().equals("Select at least one contact."));
        click(contacts, 0);
        click(contacts, 2);
        send(a);
        // Iris and Kim, picker rows 0 and 2, are invited in the order they were picked, and the
        // app returns to the invitations screen.
        waitFor(() -> server.friends.invitations.size() == 2 && shown(a) instanceof SettingAppInvitationFragment);
        assertEquals("iris@example.com", server.friends.invitations.get(0).get("ReceiverUserEmailId"));
        assertEquals("kim@example.com", server.friends.invitations.get(1).get("ReceiverUserEmailId"));
    }

    // ---- job 5: blocked users ----

    @Test
    public void blockedUsersArePagedAndAnUnblockedUserIsFoundAgain() throws Exception {
        for (String name : new String[]{"Ava", "Ben", "Cal", "Dan", "Eve", "Fay"}) {
            // Six users, all surnamed Quill, are blocked by me.
            server.friends.blocks.add(StandInServer.record("UserProfileId", me(), "BlockedUserProfileId", register(name, "Quill")));
        }
        MainActivity a = logIn();
        open(a, R.id.settings_tab, SettingFragment.class);
        click((ListView) view(a, R.id.setting_list), 5);
        await(a, BlockedUserListFragment.class);
        RecyclerView list = rows(a, R.id.contentList, 6);
        waitFor(() -> at(list, 5) != null);       // the second page, not its loading row
        assertEquals("Ava Quill", at(list, 0));
        assertEquals("Fay Quill", at(list, 5));
        // Unblocking Ava removes her block record, and the list shrinks to five.
        list.getChildAt(0).findViewById(R.id.Unblock_user).performClick();
        rows(a, R.id.contentList, 5);
        assertEquals(5, server.friends.blocks.size());

        a.onBackPressed();
        a.onBackPressed();
        await(a, MyRouteFragment.class);
        open(a, R.id.search_tab, SearchListFragment.class);
        // Only Ava is found, and the five users still blocked stay out of search results.
        assertEquals("Ava Quill", at(search(a, R.id.contentList, "quill", 1), 0));
    }

    // ---- rules and error paths ----

    @Test
    public void allFriendsKeepsAMovedFriendAnEmptyCircleOpensNothingAndAFailedUnfriendIsToasted() throws Exception {
        long ava = register("Ava", "Stone");
        link(me(), ava, FRIENDS, FRIENDS, 2);
        MainActivity a = logIn();
        ViewGroup circles = openCircles(a);
        waitFor(() -> at(circles, 1).equals("1"));
        // The empty Family circle opens nothing, and the circles screen stays shown.
        circles.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof CirclesFragment);

        // Tapping the total count opens every friend under "All Friends".
        view(a, R.id.circles_totalFriendCount_TextView).performClick();
        await(a, FriendListFragment.class);
        assertEquals("All Friends", a.getSupportActionBar().getTitle());
        pick(a, rows(a, R.id.contentListt, 1).getChildAt(0), "Move to circle");
        pickInDialog("Curious");
        waitFor(() -> Long.valueOf(14).equals(server.friends.friendship(me(), ava, 2).get("SenderCircleGroupID")));
        // The moved friend stays in All Friends, which still shows one row.
        RecyclerView list = rows(a, R.id.contentListt, 1);

        // With the record gone from the server, the unfriend fails. The app shows a toast and
        // keeps the row.
        server.friends.friends.clear();
        pick(a, list.getChildAt(0), "Unfriend");
        confirm();
        waitFor(() -> "Can't UnFriend".equals(ShadowToast.getTextOfLatestToast()));
        rows(a, R.id.contentListt, 1);
    }
}
