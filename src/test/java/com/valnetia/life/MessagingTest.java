package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valnetia.life.common.FriendsCompletionView;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.datamodel.GooglePlaceLatLong;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.fragments.ImageDetailFragment;
import com.valnetia.life.fragments.MessageChatFragment;
import com.valnetia.life.fragments.MessageChatGroupDetailFragment;
import com.valnetia.life.fragments.MessageCreateGroupAddFriendsFragment;
import com.valnetia.life.fragments.MessageCreateGroupSelectFriendsFragment;
import com.valnetia.life.fragments.MessageListFragment;
import com.valnetia.life.fragments.MyRouteCheckInFragment;
import com.valnetia.life.fragments.NewGroupMessageFragment;
import com.valnetia.life.fragments.SingleUserInfoFragment;
import com.valnetia.life.sqlhelperclass.ChatDatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import server.StandInServer;

@Config(shadows = MessagingTest.ImageDecoderShadow.class)
public class MessagingTest extends AppTestBase {

    /**
     * The phone's legacy graphics lack SDK 35's ImageDecoder.nCreate(fd, length, ...), which
     * ImageView.setImageURI reaches for a picked picture; this hands it to the stream form they have.
     */
    @Implements(ImageDecoder.class)
    public static class ImageDecoderShadow extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[0], src);
        }
    }

    /** Another user, calling the server as their own phone would. */
    class Peer {
        final long id;
        final String token;

        Peer(String first, String last) throws Exception {
            String email = first.toLowerCase() + "@example.com";
            Path f = Files.createTempFile("seed", ".json");
            Files.writeString(f, "{\"users\":[{\"Email\":\"" + email + "\",\"Password\":\"pw123456\",\"Firstname\":\"" + first
                    + "\",\"LastName\":\"" + last + "\",\"Latitude\":\"37.80\",\"Longitude\":\"-122.41\",\"ZipCode\":\"94133\"}]}");
            server.seed(f.toString());
            id = (Long) server.userByEmail(email).get("UserProfileId");
            String answer = send("token", null, "username", email, "password", "pw123456", "grant_type", "password");
            token = answer.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
            server.messaging.friends.add(StandInServer.record("SenderUserProfileID", me(), "ReceiverUserProfileID", id, "StatusId", 2));
        }

        String call(String path, String... form) throws Exception {
            return send("api/" + path, token, form);
        }

        String say(Peer to, String text) throws Exception {
            return call("message/PostInsertPictureMessage", "ToUserProfileId", "" + (to == null ? me() : to.id), "GroupId", "0",
                    "MessageDescription", text, "MessageRandomString", "p" + text.hashCode());
        }
    }

    String send(String path, String token, String... form) throws Exception {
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

    /** The bearer token the app holds, to ask the server what this user now sees. */
    String token(MainActivity a) {
        return LoginManager.getInstance(a).getDefaultHeaders().get("Authorization").replaceAll(".* ", "");
    }

    long me() {
        return (Long) server.userByEmail("rowan@example.com").get("UserProfileId");
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lays the screen out (Robolectric does not) and gives the conversation rows. */
    static List<View> rows(MainActivity a) {
        layout(a);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.contentList);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    static void layout(MainActivity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    MainActivity openMessages() throws Exception {
        MainActivity a = logIn();
        ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Picks an entry of the popup menu or item dialog on screen, or presses a dialog button ("Yes"). */
    void choose(String label) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            AlertDialog alert = (AlertDialog) d;
            for (int b : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                if (alert.getButton(b) != null && label.contentEquals(alert.getButton(b).getText())) {
                    alert.getButton(b).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            if (pick(alert.getListView(), label)) {
                return;
            }
        }
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = w.getContentView();
        if (!pick(content instanceof ListView ? (ListView) content : (ListView) content.findViewById(android.R.id.list), label)) {
            throw new AssertionError("no " + label);
        }
    }

    boolean pick(ListView list, String label) {
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    TextView badge(MainActivity a) {
        return (TextView) ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(1).getCustomView().findViewById(R.id.notification_count);
    }

    List<Map<String, Object>> unreadFor(long who) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : server.messages) {
            if (Long.valueOf(who).equals(m.get("ToUserProfileId")) && !Boolean.TRUE.equals(m.get("IsRead"))) {
                out.add(m);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    List<Long> members(String group) {
        for (Map<String, Object> g : server.messaging.groups) {
            if (group.equals(g.get("GroupName"))) {
                return (List<Long>) g.get("Members");
            }
        }
        return null;
    }

    long group(Peer admin, String name, Peer... others) throws Exception {
        StringBuilder ids = new StringBuilder("" + me());
        for (Peer p : others) {
            ids.append(',').append(p.id);
        }
        String answer = admin.call("message/MessageGroupInsertUpdate", "GroupName", name, "GroupId", "0", "LastUpdatedBy", "0", "FriendId", ids.toString());
        return Long.parseLong(answer.replaceAll(".*\"GroupId\":(\\d+).*", "$1"));
    }

    @Test
    public void conversationsAreListedNewestFirstWithUnreadMarksAndCanBeDeletedOrLeft() throws Exception {
        Peer bob = new Peer("Bob", "Reyes"), cara = new Peer("Cara", "Lind");
        bob.say(null, "Hi Rowan");
        cara.say(null, "Ride tomorrow?");
        long crew = group(bob, "Road Crew", cara);
        bob.call("message/PostInsertPictureMessage", "GroupId", "" + crew, "MessageDescription", "Meet at 9", "MessageRandomString", "b1");

        final MainActivity a = logIn();
        waitFor(() -> badge(a).getVisibility() == View.VISIBLE);
        assertEquals("2", badge(a).getText().toString());
        ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(1).select();
        waitFor(() -> rows(a).size() == 3);
        List<View> rows = rows(a);
        assertEquals("Road Crew", text(rows.get(0), R.id.leftCommentNameTextView));
        assertEquals("Bob Reyes : Meet at 9", text(rows.get(0), R.id.leftCommentDescriptionTextView));
        assertEquals("Cara Lind", text(rows.get(1), R.id.leftCommentNameTextView));
        assertEquals("Ride tomorrow?", text(rows.get(1), R.id.leftCommentDescriptionTextView));
        assertEquals("Bob Reyes", text(rows.get(2), R.id.leftCommentNameTextView));
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.imageView_messagelist_circle).getVisibility());
        waitFor(() -> unreadFor(me()).isEmpty());

        rows.get(1).findViewById(R.id.setting_menu_image_view).performClick();
        choose("Delete");
        choose("Yes");
        waitFor(() -> rows(a).size() == 2);
        assertEquals("Bob Reyes", text(rows(a).get(1), R.id.leftCommentNameTextView));
        assertEquals("[" + me() + "]", String.valueOf(server.messages.get(1).get("DeletedBy")));

        rows(a).get(0).findViewById(R.id.setting_menu_image_view).performClick();
        choose("Leave group");
        choose("Yes");
        waitFor(() -> text(rows(a).get(0), R.id.leftCommentDescriptionTextView).equals("You left"));
        assertEquals(List.of(bob.id, cara.id), members("Road Crew"));
    }

    /** What the chat rows say (text, place or group line), after laying the screen out. */
    static List<String> chat(MainActivity a) {
        layout(a);
        ListView list = (ListView) a.findViewById(R.id.message_chat_listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.message_chat_textView, R.id.message_share_location_textView, R.id.message_chat_group_activityTextView}) {
                View v = list.getChildAt(i).findViewById(id);
                if (v != null && v.getVisibility() == View.VISIBLE && v.isShown()) {
                    out.add(((TextView) v).getText().toString());
                }
            }
            View image = list.getChildAt(i).findViewById(R.id.message_chat_imageView);
            if (image != null && image.isShown() && list.getChildAt(i).findViewById(R.id.message_share_location_textView).getVisibility() != View.VISIBLE) {
                out.add(list.getChildAt(i).findViewById(R.id.progressBar_image_upload).getVisibility() == View.VISIBLE ? "[photo uploading]" : "[photo]");
            }
        }
        return out;
    }

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** Plays the camera or gallery the screen started, then the crop it may start: each writes a picture. */
    void takePhoto(MainActivity a, boolean camera) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Intent answer = new Intent();
        if (camera) {
            File shot = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            shot.getParentFile().mkdirs();
            Files.write(shot.toPath(), PNG);
        } else {
            File picked = File.createTempFile("picked", ".png");
            Files.write(picked.toPath(), PNG);
            answer.putExtra("single_path", picked.getPath());
        }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        if (!(shown(a) instanceof NewGroupMessageFragment)) {      // the only one that does not crop
            crop(a);
        }
    }

    void crop(MainActivity a) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), PNG);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the chat's 10-second poll run. */
    void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    List<Map<String, Object>> between(long x, long y) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : server.messages) {
            if (Long.valueOf(0).equals(m.get("GroupId")) && (m.get("FromUserProfileId").equals(x) && m.get("ToUserProfileId").equals(y)
                    || m.get("FromUserProfileId").equals(y) && m.get("ToUserProfileId").equals(x))) {
                out.add(m);
            }
        }
        return out;
    }

    @Test
    public void oneToOneChatSendsTextPhotoAndPlaceGetsRepliesAndShowsSharedPictures() throws Exception {
        Peer bob = new Peer("Bob", "Reyes");
        server.userByEmail("bob@example.com").put("Location", "Oakland, CA");
        bob.say(null, "Hi Rowan");
        final MainActivity a = openMessages();
        waitFor(() -> rows(a).size() == 1);
        rows(a).get(0).findViewById(R.id.front).performClick();
        waitFor(() -> chat(a).equals(List.of("Hi Rowan")));
        assertTrue(shown(a) instanceof MessageChatFragment);

        EditText box = (EditText) a.findViewById(R.id.message_chat_editText);
        box.setText("   ");
        a.findViewById(R.id.message_chat_sendButton).performClick();
        box.setText("On my way");
        a.findViewById(R.id.message_chat_sendButton).performClick();
        assertEquals(List.of("Hi Rowan", "On my way"), chat(a));
        waitFor(() -> between(me(), bob.id).size() == 2);

        a.findViewById(R.id.imageView_attach_file).performClick();
        choose("Take Photo");
        takePhoto(a, true);
        assertEquals("[photo uploading]", chat(a).get(2));
        waitFor(() -> between(me(), bob.id).size() == 3);
        assertEquals("Media", between(me(), bob.id).get(2).get("MediaType"));

        a.findViewById(R.id.imageView_attach_file).performClick();
        choose("Let's Meet");
        assertTrue(shown(a) instanceof MyRouteCheckInFragment);
        GooglePlaceNearByData place = new GooglePlaceNearByData();     // the place the picker hands back
        place.setVicinity("Blue Bottle, Mint Plaza");
        GooglePlaceLatLong at = new GooglePlaceLatLong();
        at.setLat("37.7825");
        at.setLng("-122.4075");
        place.setLocation(at);
        a.setmPlaceData(place);
        a.popFragments();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> between(me(), bob.id).size() == 4);
        Map<String, Object> sent = between(me(), bob.id).get(3);
        assertEquals("Location", sent.get("MediaType"));
        assertEquals("Blue Bottle, Mint Plaza", sent.get("MessageDescription"));
        assertEquals(37.7825, (Double) sent.get("Latitude"), 1e-6);

        bob.say(null, "See you there");
        poll();
        waitFor(() -> chat(a).size() == 5);
        assertEquals(List.of("Hi Rowan", "On my way", "[photo]", "Blue Bottle, Mint Plaza", "See you there"), chat(a));
        String key = me() + "_" + bob.id + "_0_s";
        assertEquals(5, new ChatDatabaseHelper(a).getAllChatData(key).size());
        assertFalse(new ChatDatabaseHelper(a).getAllChatData(key).get(1).getMessagesId().equals("0"));

        a.getSupportActionBar().getCustomView().findViewById(R.id.chat_detail_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof SingleUserInfoFragment);
        final GridView grid = (GridView) a.findViewById(R.id.galleryGridView);
        waitFor(() -> grid.getAdapter().getCount() == 1 && "Oakland, CA".equals(((TextView) a.findViewById(R.id.location_textView)).getText().toString()));
        assertEquals("Bob Reyes", ((TextView) a.findViewById(R.id.name_textView)).getText().toString());
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof ImageDetailFragment);
        assertEquals("1 of 1", a.getSupportActionBar().getTitle());
    }

    /** The screen's options menu item, as the action bar would show it after the screens prepared it. */
    static MenuItem menu(MainActivity a, int id) {
        MenuBuilder m = new MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
        return m.findItem(id);
    }

    static void tap(MainActivity a, int id) {
        MenuItem item = menu(a, id);
        assertTrue(item.isVisible() && item.isEnabled());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(MainActivity a, int list, int id) {
        layout(a);
        ViewGroup v = (ViewGroup) a.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < v.getChildCount(); i++) {
            out.add(text(v.getChildAt(i), id));
        }
        return out;
    }

    Map<String, Object> groupNamed(String name) {
        for (Map<String, Object> g : server.messaging.groups) {
            if (name.equals(g.get("GroupName"))) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void groupChatIsCreatedWithPictureAndManagedAndEveryMemberSeesIt() throws Exception {
        Peer bob = new Peer("Bob", "Reyes"), cara = new Peer("Cara", "Lind"), dan = new Peer("Dan", "Moss");
        final MainActivity a = openMessages();
        a.findViewById(R.id.create_new_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu(a, R.id.menu_next).isEnabled());
        ((EditText) a.findViewById(R.id.message_create_group_editText)).setText("Road Crew");
        a.findViewById(R.id.message_create_group_imageView).performClick();
        choose("Choose from Library");
        takePhoto(a, false);
        tap(a, R.id.menu_next);
        assertTrue(shown(a) instanceof MessageCreateGroupAddFriendsFragment);
        final AutoCompleteTextView who = (AutoCompleteTextView) a.findViewById(R.id.message_create_group_add_friends_autocompleteTextView);
        waitFor(() -> who.getAdapter() != null && who.getAdapter().getCount() == 3);
        assertFalse(menu(a, R.id.menu_create).isEnabled());
        who.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof MessageCreateGroupSelectFriendsFragment);
        ListView friends = (ListView) a.findViewById(R.id.message_create_group_select_friends_listView);
        click(friends, 0);
        click(friends, 1);
        tap(a, R.id.menu_done);
        assertEquals(List.of("Bob Reyes", "Cara Lind"), texts(a, R.id.message_create_group_add_friends_listView, R.id.message_create_group_friend_row_user_textView));
        tap(a, R.id.menu_create);
        waitFor(() -> shown(a) instanceof MessageChatFragment);
        final Map<String, Object> g = groupNamed("Road Crew");
        assertEquals(List.of(me(), bob.id, cara.id), g.get("Members"));
        assertTrue(server.images.containsKey(((String) g.get("GroupImageUrl")).substring(1)));
        waitFor(() -> chat(a).equals(List.of("You created group \"Road Crew\"")));
        ((EditText) a.findViewById(R.id.message_chat_editText)).setText("Hello crew");
        a.findViewById(R.id.message_chat_sendButton).performClick();
        waitFor(() -> bob.call("message/MessagesByUserID").contains("\"MsgDesc\":\"Hello crew\""));

        ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.textView_title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof MessageChatGroupDetailFragment);
        final ListView people = (ListView) a.findViewById(R.id.message_group_detail_user_listView);
        waitFor(() -> texts(a, R.id.message_group_detail_user_listView, R.id.message_group_detail_row_username_textView)
                .equals(List.of("Add Roamer", "Rowan Vale", "Bob Reyes", "Cara Lind")));
        assertEquals("Created by Rowan Vale", ((TextView) a.findViewById(R.id.message_group_detail_created_by_textView)).getText().toString());
        click(people, 0);
        waitFor(() -> shown(a) instanceof MessageCreateGroupSelectFriendsFragment);
        click((ListView) a.findViewById(R.id.message_create_group_select_friends_listView), 0);
        choose("ADD");
        waitFor(() -> shown(a) instanceof MessageChatGroupDetailFragment && texts(a, R.id.message_group_detail_user_listView,
                R.id.message_group_detail_row_username_textView).size() == 5);
        click((ListView) a.findViewById(R.id.message_group_detail_user_listView), 3);
        choose("Remove");
        waitFor(() -> texts(a, R.id.message_group_detail_user_listView, R.id.message_group_detail_row_username_textView)
                .equals(List.of("Add Roamer", "Rowan Vale", "Bob Reyes", "Dan Moss")));
        assertEquals("3 of 50", ((TextView) a.findViewById(R.id.message_group_detail_count_textView)).getText().toString());

        a.findViewById(R.id.imageView_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.message_create_group_editText)).setText("Night Riders");
        tap(a, R.id.menu_next);
        waitFor(() -> shown(a) instanceof MessageChatGroupDetailFragment
                && "Night Riders".equals(((TextView) a.findViewById(R.id.message_group_detail_title_textView)).getText().toString()));
        String before = (String) g.get("GroupImageUrl");
        a.findViewById(R.id.message_group_detail_imageView).performClick();
        choose("Choose from Library");
        takePhoto(a, false);
        waitFor(() -> !before.equals(g.get("GroupImageUrl")));

        String seenByDan = dan.call("message/MessagesConversationById", "MessageId", "0", "ToUserProfileId", "0", "Type", "0", "GroupId", "" + g.get("GroupId"));
        assertTrue(seenByDan.contains("Rowan Vale added you") && seenByDan.contains("Rowan Vale changed the subject to \\\"Night Riders\\\"")
                && !seenByDan.contains("Hello crew"));
        String seenByCara = cara.call("message/MessagesConversationById", "MessageId", "0", "ToUserProfileId", "0", "Type", "0", "GroupId", "" + g.get("GroupId"));
        assertTrue(seenByCara.contains("Hello crew") && seenByCara.contains("Rowan Vale removed you") && !seenByCara.contains("changed the subject"));
        assertTrue(cara.call("message/PostInsertPictureMessage", "GroupId", "" + g.get("GroupId"), "MessageDescription", "wait")
                .contains("not a member"));
    }

    @Test
    public void oneMessageGoesToEachChosenFriendWithOrWithoutAPicture() throws Exception {
        Peer bob = new Peer("Bob", "Reyes"), cara = new Peer("Cara", "Lind"), dan = new Peer("Dan", "Moss");
        final MainActivity a = openMessages();
        a.findViewById(R.id.create_new_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof NewGroupMessageFragment);
        final FriendsCompletionView to = (FriendsCompletionView) a.findViewById(R.id.circle_group_message_friendCompletionView);
        waitFor(() -> to.getAdapter() != null && to.getAdapter().getCount() == 3);
        to.addObject((FriendListData) to.getAdapter().getItem(0));
        to.addObject((FriendListData) to.getAdapter().getItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu(a, 101).isVisible());
        ((EditText) a.findViewById(R.id.circle_group_message_editText)).setText("Lunch at noon?");
        tap(a, 101);
        waitFor(() -> shown(a) instanceof MessageListFragment && rows(a).size() == 2);
        assertEquals("Lunch at noon?", between(me(), bob.id).get(0).get("MessageDescription"));
        assertEquals("Lunch at noon?", between(me(), cara.id).get(0).get("MessageDescription"));
        assertEquals(List.of("Cara Lind", "Bob Reyes"), List.of(text(rows(a).get(0), R.id.leftCommentNameTextView), text(rows(a).get(1), R.id.leftCommentNameTextView)));

        a.findViewById(R.id.create_new_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final FriendsCompletionView again = (FriendsCompletionView) a.findViewById(R.id.circle_group_message_friendCompletionView);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
        again.addObject((FriendListData) again.getAdapter().getItem(2));
        a.findViewById(R.id.CameraImageView).performClick();
        choose("Choose From Gallery");
        takePhoto(a, false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.RelativeLayoutImage).getVisibility());
        tap(a, 101);
        waitFor(() -> shown(a) instanceof MessageListFragment && rows(a).size() == 3);
        Map<String, Object> photo = between(me(), dan.id).get(0);
        assertEquals("Media", photo.get("MediaType"));
        assertTrue(server.images.containsKey(((String) photo.get("ImageUrl")).substring(1)));
        assertEquals("Dan Moss", text(rows(a).get(0), R.id.leftCommentNameTextView));
    }

    View sendBar(MainActivity a) {
        return a.findViewById(R.id.chat_layout_send_message);
    }

    @Test
    public void cachedConversationsShowOfflineAndADeletedConversationLeavesNoCachedChat() throws Exception {
        Peer bob = new Peer("Bob", "Reyes"), cara = new Peer("Cara", "Lind");
        bob.say(null, "Hi Rowan");
        cara.say(null, "Ride tomorrow?");
        final MainActivity a = openMessages();
        waitFor(() -> rows(a).size() == 2);
        rows(a).get(0).findViewById(R.id.front).performClick();
        waitFor(() -> chat(a).equals(List.of("Ride tomorrow?")));
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        rows(a).get(0).findViewById(R.id.setting_menu_image_view).performClick();
        choose("Delete");
        choose("Yes");
        waitFor(() -> rows(a).size() == 1);
        cara.say(null, "Still on?");
        ((MessageListFragment) shown(a)).onRefresh();             // the pull-to-refresh gesture
        waitFor(() -> rows(a).size() == 2);
        rows(a).get(0).findViewById(R.id.front).performClick();
        waitFor(() -> !chat(a).isEmpty());
        poll();
        assertEquals(List.of("Still on?"), chat(a));

        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final MainActivity again = start(MainActivity.class, null);
        ((TabLayout) again.findViewById(R.id.bottom_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Cara Lind", "Bob Reyes"), List.of(text(rows(again).get(0), R.id.leftCommentNameTextView),
                text(rows(again).get(1), R.id.leftCommentNameTextView)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.messageView).getVisibility());
    }

    @Test
    public void aMemberWhoLeavesCanNoLongerWriteAndCanThenDeleteTheGroup() throws Exception {
        Peer bob = new Peer("Bob", "Reyes"), cara = new Peer("Cara", "Lind");
        final long crew = group(bob, "Road Crew", cara);
        final MainActivity a = openMessages();
        waitFor(() -> rows(a).size() == 1);
        rows(a).get(0).findViewById(R.id.front).performClick();
        waitFor(() -> chat(a).equals(List.of("Bob Reyes created group \"Road Crew\"")));
        assertEquals(View.VISIBLE, sendBar(a).getVisibility());
        ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.textView_title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> texts(a, R.id.message_group_detail_user_listView, R.id.message_group_detail_row_username_textView)
                .equals(List.of("Bob Reyes", "Rowan Vale", "Cara Lind")));
        click((ListView) a.findViewById(R.id.message_group_detail_user_listView), 2);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, options.getAdapter().getCount());                // a member can't remove anyone
        ShadowDialog.getLatestDialog().dismiss();

        tap(a, R.id.menu_exit);
        choose("Yes");
        waitFor(() -> "Delete".contentEquals(menu(a, R.id.menu_exit).getTitle()));
        assertEquals(List.of(bob.id, cara.id), members("Road Crew"));
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        poll();
        waitFor(() -> chat(a).contains("You left"));
        assertEquals(View.GONE, sendBar(a).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView_discription).getVisibility());

        ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.textView_title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> menu(a, R.id.menu_exit).isVisible());
        tap(a, R.id.menu_exit);
        choose("Yes");
        waitFor(() -> shown(a) instanceof MessageListFragment);
        assertFalse(send("api/message/MessagesByUserID", token(a)).contains("Road Crew"));
        assertTrue(bob.call("message/MessagesByUserID").contains("Road Crew"));
    }

    @Test
    public void aRemovedMemberLosesTheSendBarUntilAddedBack() throws Exception {
        Peer bob = new Peer("Bob", "Reyes");
        final long crew = group(bob, "Road Crew");
        final MainActivity a = openMessages();
        waitFor(() -> rows(a).size() == 1);
        rows(a).get(0).findViewById(R.id.front).performClick();
        waitFor(() -> chat(a).size() == 1);
        bob.call("message/ExitMessageGroup", "GroupId", "" + crew, "Type", "2", "GroupParticipantId", "" + me());
        poll();
        waitFor(() -> chat(a).contains("Bob Reyes removed you"));
        assertEquals(View.GONE, sendBar(a).getVisibility());
        assertTrue(send("api/message/PostInsertPictureMessage", token(a), "GroupId", "" + crew, "MessageDescription", "hey").contains("not a member"));
        bob.call("message/MessageGroupAddParticipant", "GroupId", "" + crew, "GroupParticipantId", "" + me());
        poll();
        waitFor(() -> chat(a).contains("Bob Reyes added you"));
        assertEquals(View.VISIBLE, sendBar(a).getVisibility());
    }
}
