package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetia.life.common.Common;
import com.valnetia.life.fragments.CirclesFragment;
import com.valnetia.life.fragments.FriendListFragment;
import com.valnetia.life.fragments.SearchListFragment;
import com.valnetia.life.fragments.SingleUserMapFragment;
import com.valnetia.life.fragments.SuggestedFriendFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

/** Circles, friend lists and friend requests, from the top bar's Circles and Search buttons. */
public class FriendsTest extends AppTestBase {

    static final long FAMILY = 10, FRIENDS = 11, WORK = 12, SQUAD = 13;

    /** The app's start (the splash screen) points the server URLs at the setting; logIn starts after it. */
    @Before
    public void pointAppAtServer() {
        Common.apiInitialization(false);
    }

    /** Waits with the app's clock moving too, so delayed posts run (CirclesFragment loads 250 ms after it resumes). */
    @Override
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    // ---- setup through the server's own registration and stores ----

    long register(String first, String last) throws Exception {
        String email = first.toLowerCase() + "@example.com";
        Path f = Files.createTempFile("seed", ".json");
        Files.writeString(f, "{\"users\":[{\"Email\":\"" + email + "\",\"Password\":\"pw123456\",\"Firstname\":\"" + first
                + "\",\"LastName\":\"" + last + "\",\"Latitude\":\"37.80\",\"Longitude\":\"-122.41\",\"ZipCode\":\"94133\"}]}");
        server.seed(f.toString());
        return (Long) server.userByEmail(email).get("UserProfileId");
    }

    long me() {
        return (Long) server.userByEmail("rowan@example.com").get("UserProfileId");
    }

    /** A request from one user to another (status 1), or a friendship (status 2) with each side's circle. */
    Map<String, Object> link(long from, long to, long fromCircle, long toCircle, int status) {
        Map<String, Object> f = StandInServer.record("FriendId", 1000L + from * 50 + to, "SenderUserProfileID", from,
                "ReceiverUserProfileID", to, "SenderCircleGroupID", fromCircle, "ReceiverCircleGroupID", toCircle, "StatusId", status);
        server.friends.friends.add(f);
        return f;
    }

    // ---- the screens ----

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View view(MainActivity a, int id) {
        return shown(a).getView().findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    <T extends Fragment> T open(MainActivity a, int topBarButton, Class<T> screen) throws Exception {
        a.getSupportActionBar().getCustomView().findViewById(topBarButton).performClick();
        waitFor(() -> screen.isInstance(shown(a)));
        return screen.cast(shown(a));
    }

    /** Opens Circles and waits for its first suggestions answer, which refills the strip whichever tab is shown. */
    void openCircles(MainActivity a) throws Exception {
        open(a, R.id.circles_tabs, CirclesFragment.class);
        waitFor(() -> view(a, R.id.list_item).getVisibility() == View.VISIBLE
                || view(a, R.id.circles_no_requestsTextView).getVisibility() == View.VISIBLE);
    }

    RecyclerView rows(MainActivity a, int id, int count) throws Exception {
        RecyclerView list = (RecyclerView) view(a, id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    /** Opens a row's menu and picks an item by its title. */
    static void rowMenu(MainActivity a, View row, String title) {
        row.findViewById(R.id.setting_menu_image_view).performClick();
        ListView items = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    static boolean rowMenuHas(MainActivity a, View row, String title) {
        row.findViewById(R.id.setting_menu_image_view).performClick();
        ListView items = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                return true;
            }
        }
        return false;
    }

    static ListView dialogList() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? ((AlertDialog) d).getListView() : ((android.support.v7.app.AlertDialog) d).getListView();
    }

    static void pickInDialog(String item) {
        ListView l = dialogList();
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
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ---- job 1: circles and friend lists ----

    @Test
    public void circlesShowCountsAndAFriendListIsSearchedMovedAndUnfriended() throws Exception {
        long ava = register("Ava", "Stone"), ben = register("Ben", "Marsh");
        link(me(), ava, FRIENDS, FAMILY, 2);
        Map<String, Object> withBen = link(ben, me(), WORK, FRIENDS, 2);
        MainActivity a = logIn();
        openCircles(a);
        waitFor(() -> text(shown(a).getView(), R.id.circles_totalFriendCount_TextView).equals("2"));
        ViewGroup circles = (ViewGroup) view(a, R.id.circles_circleMenuLayout);
        assertEquals("0", text(circles.getChildAt(0), R.id.circle_child_userTextView));
        assertEquals("2", text(circles.getChildAt(1), R.id.circle_child_userTextView));

        circles.getChildAt(1).performClick();
        waitFor(() -> shown(a) instanceof FriendListFragment);
        assertEquals("Friends", a.getSupportActionBar().getTitle());
        RecyclerView list = rows(a, R.id.contentListt, 2);
        assertEquals("Ava Stone", text(list.getChildAt(0), R.id.friend_list_TitleTextView));

        EditText search = (EditText) view(a, R.id.editsearch_EditTextSearch);
        search.setText("mar");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        list = rows(a, R.id.contentListt, 1);
        assertEquals("Ben Marsh", text(list.getChildAt(0), R.id.friend_list_TitleTextView));
        view(a, R.id.textsearch_TextViewCancel).performClick();
        list = rows(a, R.id.contentListt, 2);

        rowMenu(a, list.getChildAt(0), "Move to circle");
        pickInDialog("Work");
        list = rows(a, R.id.contentListt, 1);
        assertEquals(WORK, server.friends.friendship(me(), ava, 2).get("SenderCircleGroupID"));
        assertEquals(FAMILY, server.friends.friendship(me(), ava, 2).get("ReceiverCircleGroupID"));

        rowMenu(a, list.getChildAt(0), "Unfriend");
        confirm();
        rows(a, R.id.contentListt, 0);
        assertFalse(server.friends.friends.contains(withBen));

        a.onBackPressed();
        waitFor(() -> shown(a) instanceof CirclesFragment && text(shown(a).getView(), R.id.circles_totalFriendCount_TextView).equals("1"));
        circles = (ViewGroup) view(a, R.id.circles_circleMenuLayout);
        assertEquals("0", text(circles.getChildAt(1), R.id.circle_child_userTextView));
        assertEquals("1", text(circles.getChildAt(2), R.id.circle_child_userTextView));
    }

    @Test
    public void friendRowsMessageNavigateInMySquadAndACircleStartsAGroupChat() throws Exception {
        long ava = register("Ava", "Stone"), ben = register("Ben", "Marsh"), cal = register("Cal", "Reyes");
        link(me(), ava, SQUAD, FRIENDS, 2);
        link(me(), ben, SQUAD, FRIENDS, 2);
        link(me(), cal, FRIENDS, FRIENDS, 2);
        MainActivity a = logIn();
        openCircles(a);
        ViewGroup circles = (ViewGroup) view(a, R.id.circles_circleMenuLayout);
        waitFor(() -> text(circles.getChildAt(3), R.id.circle_child_userTextView).equals("2"));

        circles.getChildAt(1).performClick();
        waitFor(() -> shown(a) instanceof FriendListFragment);
        assertFalse(rowMenuHas(a, rows(a, R.id.contentListt, 1).getChildAt(0), "Navigate"));
        a.onBackPressed();
        waitFor(() -> shown(a) instanceof CirclesFragment);

        circles.getChildAt(3).performClick();
        waitFor(() -> shown(a) instanceof FriendListFragment);
        RecyclerView list = rows(a, R.id.contentListt, 2);
        rowMenu(a, list.getChildAt(1), "Navigate");
        waitFor(() -> shown(a) instanceof SingleUserMapFragment);
        assertEquals(ben, shown(a).getArguments().getLong(SingleUserMapFragment.TAG_USER_PROFILE_ID));
        a.onBackPressed();
        waitFor(() -> shown(a) instanceof FriendListFragment);

        shadowOf(a).clickMenuItem(FriendListFragment.GROUP_MESSAGE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        // The dialog's button click is the next task; the answer then opens MessageChatFragment, the messaging
        // screens' part, so only the server's group is checked here.
        shadowOf(Looper.getMainLooper()).runOneTask();
        for (int i = 0; i < 300 && server.friends.messageGroups.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Map<String, Object> group = server.friends.messageGroups.get(0);
        assertEquals("My Squad", group.get("GroupName"));
        assertEquals(java.util.Arrays.asList(me(), ava, ben), group.get("Members"));
    }

    // ---- job 2: friend requests ----

    @Test
    public void receivedRequestsAreAcceptedIntoAChosenCircleOrRejectedAndASentOneIsCancelled() throws Exception {
        long ben = register("Ben", "Marsh"), cal = register("Cal", "Reyes"), dan = register("Dan", "Okafor");
        Map<String, Object> fromBen = link(ben, me(), WORK, 0, 1);
        link(cal, me(), FRIENDS, 0, 1);
        link(me(), dan, FAMILY, 0, 1);
        MainActivity a = logIn();
        openCircles(a);
        waitFor(() -> text(shown(a).getView(), R.id.circles_request_receivedTextView).equals("2")
                && text(shown(a).getView(), R.id.circles_request_sentTextView).equals("1"));

        view(a, R.id.circles_request_receivedLayout).performClick();
        ViewGroup strip = (ViewGroup) view(a, R.id.list_item);
        waitFor(() -> strip.getChildCount() == 2);
        assertEquals("Cal Reyes", text(strip.getChildAt(0), R.id.circle_request_list_TitleTextView));
        assertEquals("Ben Marsh", text(strip.getChildAt(1), R.id.circle_request_list_TitleTextView));
        strip.getChildAt(1).findViewById(R.id.circle_request_list_acceptRequestButton).performClick();
        pickInDialog("Family");
        waitFor(() -> strip.getChildCount() == 1 && text(shown(a).getView(), R.id.circles_totalFriendCount_TextView).equals("1"));
        assertEquals("1", text(shown(a).getView(), R.id.circles_request_receivedTextView));
        assertEquals(2, fromBen.get("StatusId"));
        assertEquals(FAMILY, fromBen.get("ReceiverCircleGroupID"));
        assertEquals(WORK, fromBen.get("SenderCircleGroupID"));
        ViewGroup circles = (ViewGroup) view(a, R.id.circles_circleMenuLayout);
        assertEquals("1", text(circles.getChildAt(0), R.id.circle_child_userTextView));

        strip.getChildAt(0).findViewById(R.id.circle_request_list_actionButton).performClick();
        waitFor(() -> strip.getChildCount() == 0);
        assertEquals("0", text(shown(a).getView(), R.id.circles_request_receivedTextView));
        assertEquals("No Friend Requests", text(shown(a).getView(), R.id.circles_no_requestsTextView));
        assertNull(server.friends.friendship(cal, me(), 0));

        view(a, R.id.circles_request_sentLayout).performClick();
        waitFor(() -> strip.getChildCount() == 1);
        assertEquals("Dan Okafor", text(strip.getChildAt(0), R.id.circle_request_list_TitleTextView));
        strip.getChildAt(0).findViewById(R.id.circle_request_list_actionButton).performClick();
        waitFor(() -> strip.getChildCount() == 0);
        assertEquals("0", text(shown(a).getView(), R.id.circles_request_sentTextView));
        assertNull(server.friends.friendship(me(), dan, 0));
    }

    // ---- job 3: find and add friends ----

    @Test
    public void searchFindsUsersAndARequestWithAMessageAndCircleReachesTheOtherUser() throws Exception {
        long ben = register("Ben", "Marsh");
        register("Mara", "Lind");
        register("Cal", "Reyes");
        MainActivity a = logIn();
        open(a, R.id.search_tab, SearchListFragment.class);
        EditText box = (EditText) view(a, R.id.editsearch_EditTextSearch);
        box.setText("mar");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = rows(a, R.id.contentList, 2);
        assertEquals("Ben Marsh", text(list.getChildAt(0), R.id.friend_list_TitleTextView));
        assertEquals("Mara Lind", text(list.getChildAt(1), R.id.friend_list_TitleTextView));

        rowMenu(a, list.getChildAt(0), "Add to circle");
        waitFor(() -> view(a, R.id.friend_requestView).getVisibility() == View.VISIBLE);
        assertEquals("Ben Marsh", text(shown(a).getView(), R.id.friend_request_popup_titleTextView));
        android.widget.Spinner circle = (android.widget.Spinner) view(a, R.id.friend_request_popup_groupSpinner);
        circle.setSelection(2);
        ((EditText) view(a, R.id.friend_request_popup_messageEditText)).setText("Met you at the coast road camp");
        view(a, R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> alertText().equals("Friend request sent to Ben Marsh."));
        assertEquals(View.GONE, view(a, R.id.friend_requestView).getVisibility());
        Map<String, Object> request = server.friends.friendship(me(), ben, 1);
        assertEquals("Met you at the coast road camp", request.get("Message"));
        assertEquals(WORK, request.get("SenderCircleGroupID"));
        assertFalse(rowMenuHas(a, rows(a, R.id.contentList, 2).getChildAt(0), "Add to circle"));

        MainActivity b = logIn("ben@example.com", "pw123456");
        openCircles(b);
        waitFor(() -> text(shown(b).getView(), R.id.circles_request_receivedTextView).equals("1"));
        view(b, R.id.circles_request_receivedLayout).performClick();
        ViewGroup strip = (ViewGroup) view(b, R.id.list_item);
        waitFor(() -> strip.getChildCount() == 1);
        assertEquals("Rowan Vale", text(strip.getChildAt(0), R.id.circle_request_list_TitleTextView));
    }

    @Test
    public void suggestionsPutFriendsOfFriendsFirstAndTakeARequest() throws Exception {
        long ava = register("Ava", "Stone"), cal = register("Cal", "Reyes");
        register("Ben", "Marsh");
        link(me(), ava, FRIENDS, FRIENDS, 2);
        link(ava, cal, FRIENDS, FRIENDS, 2);
        MainActivity a = logIn();
        openCircles(a);
        ViewGroup strip = (ViewGroup) view(a, R.id.list_item);
        waitFor(() -> strip.getChildCount() == 2);
        assertEquals("Cal Reyes", text(strip.getChildAt(0), R.id.circle_request_list_TitleTextView));
        assertEquals("Ben Marsh", text(strip.getChildAt(1), R.id.circle_request_list_TitleTextView));

        strip.getChildAt(0).findViewById(R.id.circle_request_list_actionButton).performClick();
        waitFor(() -> view(a, R.id.friend_requestView).getVisibility() == View.VISIBLE);
        ((EditText) view(a, R.id.friend_request_popup_messageEditText)).setText("Ava says hi");
        view(a, R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> alertText().equals("Friend request sent to Cal Reyes.") && strip.getChildCount() == 1);
        assertEquals("Ben Marsh", text(strip.getChildAt(0), R.id.circle_request_list_TitleTextView));
        assertEquals("1", text(shown(a).getView(), R.id.circles_request_sentTextView));
        assertEquals(FRIENDS, server.friends.friendship(me(), cal, 1).get("SenderCircleGroupID"));
    }

    @Test
    public void afterPhoneVerificationTheAppOpensSuggestedFriendsOnce() throws Exception {
        long ben = register("Ben", "Marsh");
        Common.getNewInstance(org.robolectric.RuntimeEnvironment.getApplication()).setBooleanValue("ShowSuggestedFriend", true);
        MainActivity a = logIn();
        waitFor(() -> shown(a) instanceof SuggestedFriendFragment);
        ListView list = (ListView) view(a, R.id.circles_requestsListView);
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("Ben Marsh", text(list.getChildAt(0), R.id.circle_request_list_TitleTextView));
        list.getChildAt(0).findViewById(R.id.circle_request_list_actionButton).performClick();
        waitFor(() -> view(a, R.id.friend_requestView).getVisibility() == View.VISIBLE);
        view(a, R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> alertText().equals("Friend request sent to Ben Marsh.") && list.getAdapter().getCount() == 0);
        assertEquals(FRIENDS, server.friends.friendship(me(), ben, 1).get("SenderCircleGroupID"));
        assertFalse(Common.getInstance(a).getBooleanValue("ShowSuggestedFriend"));
    }
}
