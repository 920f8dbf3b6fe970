/*
 * Robolectric tests that drive the app's messaging screens against a local test server and check
 * both what the screens show and what the server ends up holding. Peer objects act as other users:
 * each seeds an account, logs in over HTTP, befriends the seed user and then sends messages,
 * groups and pictures the way a phone would. The static helpers lay the window out, read list rows
 * and chat lines, press menu items, dialog buttons and popup entries, and answer the camera,
 * gallery and crop activities. The main looper must be idled after each click before results are
 * read, and a Peer can only be built once the server and the seed user exist.
 */
package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetia.life.common.FriendsCompletionView;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.datamodel.GooglePlaceLatLong;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.fragments.ImageDetailFragment;
import com.valnetia.life.fragments.ImageDetailGridFragment;
import com.valnetia.life.fragments.MessageChatFragment;
import com.valnetia.life.fragments.MessageChatGroupDetailFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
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
import java.util.stream.Collectors;

import server.StandInServer;

/**
 * Registers the ImageDecoder shadow below for every test here, so pictures set from file URIs can
 * be decoded under Robolectric.
 */
@Config(shadows = MessagingTest.ImageDecoderShadow.class)
public class MessagingTest extends AppTestBase {

    /** The phone's legacy graphics lack SDK 35's ImageDecoder.nCreate(fd, length, ...), which setImageURI needs. */
    @Implements(ImageDecoder.class)
    public static class ImageDecoderShadow extends ShadowImageDecoder {
        /**
         * Reads the descriptor as a plain FileInputStream and hands it to the shadow's
         * stream-based decoder with an empty byte array; the length and animated arguments are not
         * used.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[0], src);
        }
    }

    /**
     * Bytes written to every picture file the tests produce: camera shots, gallery picks, crop
     * outputs and multipart uploads.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** A friend of the seed user, calling the server as their own phone would. */
    class Peer {
        /**
         * Server profile id, read back after seeding; other tests compare it with message and
         * member fields.
         */
        final long id;
        /**
         * Bearer token from the password grant, sent on every call this peer makes.
         */
        final String token;

        /**
         * Seeds a one-user file, reads the new id, logs in, then inserts a friendship record with
         * StatusId 2 from the seed user to this peer, so the app lists the peer among its friends.
         * The email is the first name lowercased, so two peers with the same first name would
         * collide.
         */
        Peer(String first, String last) throws Exception {
            String email = first.toLowerCase() + "@example.com";
            // The server seeds from a file path, so the JSON is written to a temp file first.
            Path f = Files.createTempFile("seed", ".json");
            Files.writeString(f, "{\"users\":[{\"Email\":\"" + email + "\",\"Password\":\"pw123456\",\"Firstname\":\"" + first
                    + "\",\"LastName\":\"" + last + "\"}]}");
            server.seed(f.toString());
            id = (Long) server.userByEmail(email).get("UserProfileId");
            // No token is passed because this is the login call itself. The greedy regex keeps
            // only the access_token value; a body {"access_token":"abc","expires_in":60} becomes
            // abc, and a body without the field comes back unchanged.
            token = send("token", null, "username", email, "password", "pw123456", "grant_type", "password")
                    .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
            // Written straight into the server's friend list, not through the API, so no request
            // or acceptance step is needed.
            server.messaging.friends.add(StandInServer.record("SenderUserProfileID", me(), "ReceiverUserProfileID", id, "StatusId", 2));
        }

        /**
         * Every peer call goes under api/message/ with this peer's token.
         */
        String call(String path, String... form) throws Exception {
            return send("api/message/" + path, token, form);
        }

        void say(String text) throws Exception {
            // A direct text to the seed user. The random string is derived from the text, so two
            // says of the same text send the same value.
            call("PostInsertPictureMessage", "ToUserProfileId", "" + me(), "MessageDescription", text, "MessageRandomString", "r" + text.hashCode());
        }

        /**
         * Creates a group through the API and returns its id. The member list starts with the seed
         * user and adds the other peers in order, so seed 1 with others 5 and 6 sends "1,5,6"; the
         * calling peer's own id is not in the list. GroupId 0 asks for a new group.
         */
        long group(String name, Peer... others) throws Exception {
            StringBuilder ids = new StringBuilder("" + me());
            for (Peer p : others) {
                ids.append(',').append(p.id);
            }
            // The regex pulls the digits after "GroupId":; if the answer has none, parseLong
            // throws.
            return Long.parseLong(call("MessageGroupInsertUpdate", "GroupName", name, "GroupId", "0", "FriendId", ids.toString())
                    .replaceAll(".*\"GroupId\":(\\d+).*", "$1"));
        }

        void photo(long group) throws Exception {                // a picture in the group, sent as the app sends one
            // The multipart body is built by hand with the boundary xyz, which must match the
            // Content-Type header below; the file part carries no Content-Type of its own.
            String part = "--xyz\r\nContent-Disposition: form-data; name=";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write((part + "\"GroupId\"\r\n\r\n" + group + "\r\n" + part + "\"FileName\"; filename=\"p.png\"\r\n\r\n").getBytes());
            body.write(PNG);
            body.write("\r\n--xyz--\r\n".getBytes());
            // The response is ignored, so a failed upload only shows up later in what the app or
            // server holds.
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.root() + "api/message/PostInsertPictureMessage"))
                    .header("Content-Type", "multipart/form-data; boundary=xyz").header("Authorization", "bearer " + token)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
        }

        String sees(long group) throws Exception {
            // Asks for a group's conversation as this peer sees it, starting from MessageId 0 with
            // Type 0.
            return call("MessagesConversationById", "MessageId", "0", "Type", "0", "GroupId", "" + group);
        }
    }

    /**
     * Posts form pairs name, value, name, value and returns the body whatever the status. Only
     * values are URL-encoded; an odd-length form throws when it reads form[i + 1]. A null token
     * sends no Authorization header.
     */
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

    String mine(MainActivity a, String path, String... form) throws Exception {
        // Borrows the app's own login: the header value is "bearer <token>", and the part after
        // the space is reused, so the server sees the app's user.
        return send("api/message/" + path, LoginManager.getInstance(a).getDefaultHeaders().get("Authorization").split(" ")[1], form);
    }

    long me() {
        // Looks up the seed user the app logs in as; the id is stored as a Long, which is why the
        // cast is needed.
        return (Long) server.userByEmail("rowan@example.com").get("UserProfileId");
    }

    /** The seed user's messages to or from this user, as the server holds them. */
    List<Map<String, Object>> with(long other) {
        // GroupId 0L keeps direct messages only, and a message counts if the user is sender or
        // receiver. Order follows the server's list, which the tests read as oldest first.
        return server.messages.stream().filter(m -> m.get("GroupId").equals(0L) && (m.get("FromUserProfileId").equals(other)
                || m.get("ToUserProfileId").equals(other))).collect(Collectors.toList());
    }

    Map<String, Object> group(String name) {
        // The first group with that name; get() throws if none exists, which fails the test at the
        // point the group was expected.
        return server.messaging.groups.stream().filter(g -> name.equals(g.get("GroupName"))).findFirst().get();
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void poll() {            // the chat's 10-second poll
        // Moves the main looper's clock 10 seconds forward, so the chat's delayed refresh runs and
        // fetches new messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    static Fragment shown(MainActivity a) {
        // The fragment in the main container, used to tell which screen is on show.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String str(View v, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String str(MainActivity a, int id) {
        // Searches the whole window, dialogs excluded.
        return str(a.getWindow().getDecorView(), id);
    }

    /** Lays the screen out (Robolectric does not) and gives the rows a list shows. */
    static List<View> rows(MainActivity a, int list) {
        // Measures and lays out the decor view at a fixed 1080 by 1920 each time, so a list
        // creates row views for the items that fit; rows off that screen are not returned.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewGroup v = (ViewGroup) a.findViewById(list);
        List<View> out = new ArrayList<>();
        // A list that is not on screen gives an empty result instead of failing, so waitFor can
        // keep polling until it appears.
        for (int i = 0; v != null && i < v.getChildCount(); i++) {
            out.add(v.getChildAt(i));
        }
        return out;
    }

    /**
     * The conversation list of the messages tab.
     */
    static List<View> rows(MainActivity a) {
        return rows(a, R.id.contentList);
    }

    /**
     * One text per row: the TextView with the given id in each laid-out row.
     */
    static List<String> texts(MainActivity a, int list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(a, list)) {
            out.add(str(row, id));
        }
        return out;
    }

    /** What the chat rows say: text, place or group line, or a photo. */
    static List<String> chat(MainActivity a) {
        // Each row adds every shown text among message, place and group line, in that order. Only
        // a row that added none of them and has an upload progress bar counts as a photo, labelled
        // by whether the bar is showing.
        List<String> out = new ArrayList<>();
        for (View row : rows(a, R.id.message_chat_listView)) {
            int before = out.size();
            for (int id : new int[]{R.id.message_chat_textView, R.id.message_share_location_textView, R.id.message_chat_group_activityTextView}) {
                if (row.findViewById(id) != null && row.findViewById(id).isShown()) {
                    out.add(str(row, id));
                }
            }
            if (out.size() == before && row.findViewById(R.id.progressBar_image_upload) != null) {
                out.add(row.findViewById(R.id.progressBar_image_upload).isShown() ? "[photo uploading]" : "[photo]");
            }
        }
        return out;
    }

    MainActivity openMessages() throws Exception {
        // Tab index 1 is the messages tab; idling lets its fragment attach before rows are read.
        MainActivity a = logIn();
        ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(1).select();
        idle();
        return a;
    }

    static void open(MainActivity a, int row) {
        // The click goes to the row's front view, the part that opens the conversation.
        rows(a).get(row).findViewById(R.id.front).performClick();
        idle();
    }

    /** A conversation's own menu: the entry, then "Yes" to confirm. */
    static void rowMenu(MainActivity a, int row, String entry) {
        // The settings icon on the row opens the item dialog or popup that choose reads next.
        rows(a).get(row).findViewById(R.id.setting_menu_image_view).performClick();
        choose(entry);
        choose("Yes");
    }

    static void title(MainActivity a, int id) {
        // The action bar uses a custom view, so its title parts are clicked directly instead of
        // through a menu.
        a.getSupportActionBar().getCustomView().findViewById(id).performClick();
        idle();
    }

    /**
     * Sets the text only; nothing is sent or submitted.
     */
    static void type(MainActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void say(MainActivity a, String text) {
        // Types into the chat box and presses send; a blank text adds no row, as the chat test
        // shows.
        type(a, R.id.message_chat_editText, text);
        a.findViewById(R.id.message_chat_sendButton).performClick();
    }

    static MenuItem menu(MainActivity a, int id) {
        // Builds a fresh menu and runs create then prepare, so visibility, enabled state and
        // titles reflect the screen right now. Returns null if the id is not in the menu.
        MenuBuilder m = new MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
        return m.findItem(id);
    }

    static void tap(MainActivity a, int id) {
        MenuItem item = menu(a, id);
        // Fails the test if the item is hidden or disabled, so a tap never reaches a screen that
        // would not offer it.
        assertTrue(item.isVisible() && item.isEnabled());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    static void click(AdapterView<?> list, int position) {
        // No row view is passed, and the position doubles as the item id.
        list.performItemClick(null, position, position);
        idle();
    }

    static void click(MainActivity a, int list, int position) {
        click((AdapterView<?>) a.findViewById(list), position);
    }

    /** Presses a dialog button, or picks an entry of the item dialog or popup menu on screen, by its label. */
    static void choose(String label) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list;
        if (d instanceof AlertDialog && d.isShowing()) {
            for (int b : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                if (label.contentEquals(((AlertDialog) d).getButton(b).getText())) {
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

    /** Plays the camera or gallery the screen started, then the crop it may start: each writes a picture. */
    static void takePhoto(MainActivity a, boolean camera) throws Exception {
        // Takes the next activity the screen started for a result, which must be the camera or
        // gallery.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Intent answer = new Intent();
        // For the camera the picture goes where the screen asked via EXTRA_OUTPUT; a gallery pick
        // gets a fresh temp file instead.
        File shot = camera ? new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()) : File.createTempFile("pick", ".png");
        // The camera path's folder may not exist yet.
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), PNG);
        // Both routes answer with the file path under "single_path", the extra the app reads.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, answer.putExtra("single_path", shot.getPath()));
        idle();
        // The new-message screen uses the picture as is; every other screen then starts a crop,
        // answered by writing the picture to the crop's output URI and echoing that URI back.
        if (!(shown(a) instanceof NewGroupMessageFragment)) {
            ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
            Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(out.getPath()).toPath(), PNG);
            shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
            idle();
        }
    }

    /**
     * Three conversations are seeded as direct messages from two peers and a group message, then
     * the tab badge, list order, unread mark, delete and leave are checked against the screen and
     * the server.
     */
    @Test
    public void conversationsAreListedNewestFirstWithUnreadMarksAndCanBeDeletedOrLeft() throws Exception {
        Peer bob = new Peer("Bob", "Reyes"), cara = new Peer("Cara", "Lind");
        bob.say("Hi Rowan");
        cara.say("Ride tomorrow?");
        long crew = bob.group("Road Crew", cara);
        bob.call("PostInsertPictureMessage", "GroupId", "" + crew, "MessageDescription", "Meet at 9");
        final MainActivity a = logIn();
        final TextView badge = (TextView) ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(1).getCustomView().findViewById(R.id.notification_count);
        // The badge appears after the unread count arrives from the server.
        waitFor(() -> badge.isShown());
        assertEquals("2", badge.getText().toString());
        ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(1).select();
        waitFor(() -> rows(a).size() == 3);
        // Newest first: the group message was sent last, the first peer's text first.
        assertEquals(List.of("Road Crew", "Cara Lind", "Bob Reyes"), texts(a, R.id.contentList, R.id.leftCommentNameTextView));
        // A group row prefixes the sender's name; direct rows show the bare text.
        assertEquals(List.of("Bob Reyes : Meet at 9", "Ride tomorrow?", "Hi Rowan"), texts(a, R.id.contentList, R.id.leftCommentDescriptionTextView));
        // The oldest row keeps its unread circle.
        assertTrue(rows(a).get(2).findViewById(R.id.imageView_messagelist_circle).isShown());
        // Showing the list marks every message to the seed user as read on the server.
        waitFor(() -> server.messages.stream().noneMatch(m -> m.get("ToUserProfileId").equals(me()) && m.get("IsRead").equals(false)));

        rowMenu(a, 1, "Delete");
        waitFor(() -> rows(a).size() == 2);
        // Deleting a direct conversation marks its messages as deleted by the seed user only.
        assertEquals(List.of(me()), with(cara.id).get(0).get("DeletedBy"));
        rowMenu(a, 0, "Leave group");
        // After leaving, the group row stays and its last line reads "You left".
        waitFor(() -> str(rows(a).get(0), R.id.leftCommentDescriptionTextView).equals("You left"));
        // The seed user is gone from the members; the two peers remain.
        assertEquals(List.of(bob.id, cara.id), group("Road Crew").get("Members"));
    }

    /**
     * One direct conversation is used to send text, a camera photo and a place, receive a reply by
     * polling, read the cache and open the shared pictures from the peer's profile.
     */
    @Test
    public void oneToOneChatSendsTextPhotoAndPlaceGetsRepliesAndShowsSharedPictures() throws Exception {
        Peer bob = new Peer("Bob", "Reyes");
        // Set on the server so the profile screen's location line can be checked.
        server.userByEmail("bob@example.com").put("Location", "Oakland, CA");
        bob.say("Hi Rowan");
        final MainActivity a = openMessages();
        waitFor(() -> rows(a).size() == 1);
        open(a, 0);
        waitFor(() -> chat(a).equals(List.of("Hi Rowan")));
        say(a, "   ");
        say(a, "On my way");
        // The blank text sent just before added neither a row nor a server message.
        assertEquals(List.of("Hi Rowan", "On my way"), chat(a));
        // Only the reply is new on the server: the greeting plus one sent text gives 2.
        waitFor(() -> with(bob.id).size() == 2);

        a.findViewById(R.id.imageView_attach_file).performClick();
        choose("Take Photo");
        takePhoto(a, true);
        // The third row shows a progress bar while the upload runs.
        assertEquals("[photo uploading]", chat(a).get(2));
        // The photo's upload has handed its answer to the app too (which clears the shared place) before a place is set.
        waitFor(() -> with(bob.id).size() == 3 && ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // The upload is stored as a Media message.
        assertEquals("Media", with(bob.id).get(2).get("MediaType"));

        a.findViewById(R.id.imageView_attach_file).performClick();
        choose("Let's Meet");
        // "Let's Meet" opens the check-in screen to pick a place.
        assertTrue(shown(a) instanceof MyRouteCheckInFragment);
        GooglePlaceNearByData place = new GooglePlaceNearByData();     // as the place picker hands it back
        place.setVicinity("Blue Bottle, Mint Plaza");
        place.setLocation(new GooglePlaceLatLong());
        place.getLocation().setLat("37.7825");
        place.getLocation().setLng("-122.4075");
        // Hands the place to the activity as if picked, then popping back sends it as a Location
        // message.
        a.setmPlaceData(place);
        a.popFragments();
        waitFor(() -> with(bob.id).size() == 4);
        Map<String, Object> sent = with(bob.id).get(3);
        // The vicinity becomes the text and the latitude is stored as a number.
        assertEquals(List.of("Location", "Blue Bottle, Mint Plaza", 37.7825), List.of(sent.get("MediaType"), sent.get("MessageDescription"), sent.get("Latitude")));

        bob.say("See you there");
        poll();
        // The poll fetched the peer's new reply, making five rows.
        waitFor(() -> chat(a).size() == 5);
        assertEquals(List.of("Hi Rowan", "On my way", "[photo]", "Blue Bottle, Mint Plaza", "See you there"), chat(a));
        // The chat cache is keyed by seed id, peer id, group 0 and "s"; ids 1 and 2 give
        // "1_2_0_s". Its second entry carries the server's id for the sent text.
        assertEquals(String.valueOf(with(bob.id).get(1).get("MessagesId")),       // cached, with the server's id
                new ChatDatabaseHelper(a).getAllChatData(me() + "_" + bob.id + "_0_s").get(1).getMessagesId());

        title(a, R.id.chat_detail_image);
        assertTrue(shown(a) instanceof SingleUserInfoFragment);
        final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.galleryGridView);
        // The grid holds the one shared photo, and the profile shows the location set above.
        waitFor(() -> grid.getAdapter().getCount() == 1 && str(a, R.id.location_textView).equals("Oakland, CA"));
        assertEquals("Bob Reyes", str(a, R.id.name_textView));
        click(grid, 0);
        assertTrue(shown(a) instanceof ImageDetailFragment);
        // The detail pager titles the page by position and total.
        assertEquals("1 of 1", a.getSupportActionBar().getTitle());
        // Share hands on the picture's file once the page has loaded it.
        final Intent[] share = new Intent[1];
        // Taps menu item 0 until the share chooser starts, since the item only acts once the page
        // has loaded its picture.
        waitFor(() -> {
            tap(a, 0);
            return (share[0] = shadowOf(a).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(share[0].getAction());
        });
        Uri stream = ((Intent) share[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file exists and is non-empty.
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    /**
     * Creates a group with a picture from the app and checks the server's members, messages,
     * shared pictures, adding, removing, renaming and changing the picture, and what a newly added
     * member sees.
     */
    @Test
    public void groupChatIsCreatedWithPictureAndManagedAndEveryMemberSeesIt() throws Exception {
        Peer bob = new Peer("Bob", "Reyes"), cara = new Peer("Cara", "Lind"), dan = new Peer("Dan", "Moss");
        final MainActivity a = openMessages();
        a.findViewById(R.id.create_new_group).performClick();
        idle();
        // Next stays disabled until the group has a name.
        assertFalse(menu(a, R.id.menu_next).isEnabled());
        type(a, R.id.message_create_group_editText, "Road Crew");
        a.findViewById(R.id.message_create_group_imageView).performClick();
        choose("Choose from Library");
        takePhoto(a, false);
        tap(a, R.id.menu_next);
        final AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.message_create_group_add_friends_autocompleteTextView);
        // The suggestion list holds the three peers.
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 3);
        // Create stays disabled until a friend is added.
        assertFalse(menu(a, R.id.menu_create).isEnabled());
        // A touch far right of the field lands on its end icon, which opens the friend picker.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 5, 0));   // its add-friends icon
        idle();
        // Picks the first two peers from the picker.
        click(a, R.id.message_create_group_select_friends_listView, 0);
        click(a, R.id.message_create_group_select_friends_listView, 1);
        tap(a, R.id.menu_done);
        assertEquals(List.of("Bob Reyes", "Cara Lind"), texts(a, R.id.message_create_group_add_friends_listView, R.id.message_create_group_friend_row_user_textView));
        tap(a, R.id.menu_create);
        waitFor(() -> shown(a) instanceof MessageChatFragment);
        final Map<String, Object> g = group("Road Crew");
        // Members are the creator first, then the chosen peers in order.
        assertEquals(List.of(me(), bob.id, cara.id), g.get("Members"));
        // The server stores the picture under the URL minus its first character.
        assertTrue(server.images.containsKey(((String) g.get("GroupImageUrl")).substring(1)));
        // A new group opens with its created line.
        waitFor(() -> chat(a).equals(List.of("You created group \"Road Crew\"")));
        say(a, "Hello crew");
        // The peer's message list shows the text, so the group send reached the server.
        waitFor(() -> bob.call("MessagesByUserID").contains("\"MsgDesc\":\"Hello crew\""));
        // Six peer pictures: more than the five grid cells, to check the overflow count.
        for (int i = 0; i < 6; i++) {
            bob.photo((Long) g.get("GroupId"));
        }

        title(a, R.id.textView_title);
        assertTrue(shown(a) instanceof MessageChatGroupDetailFragment);
        final int people = R.id.message_group_detail_user_listView, name = R.id.message_group_detail_row_username_textView;
        // The detail list starts with an add row, then the creator and the members.
        waitFor(() -> texts(a, people, name).equals(List.of("Add Roamer", "Rowan Vale", "Bob Reyes", "Cara Lind")));
        waitFor(() -> rows(a, R.id.attachment_grid_layout).size() == 5);
        List<View> shared = rows(a, R.id.attachment_grid_layout);
        // Five cells shown and the fifth marked +1: six pictures in all.
        assertEquals(List.of(5, "+1"), List.of(shared.size(), str(shared.get(4), R.id.count_textView)));
        shared.get(4).findViewById(R.id.gridimage).performClick();
        idle();
        assertTrue(shown(a) instanceof ImageDetailGridFragment);
        // Opening the last of the six cells in the full grid shows "6 of 6".
        click(a, R.id.galleryGridView, 5);
        assertEquals("6 of 6", a.getSupportActionBar().getTitle());
        // Two backs leave the picture and the grid for the group detail.
        a.onBackPressed();
        a.onBackPressed();
        idle();
        assertEquals("Created by Rowan Vale", str(a, R.id.message_group_detail_created_by_textView));
        // Row 0 is the add row; the picker's first entry is the one friend not yet a member.
        click(a, people, 0);
        waitFor(() -> shown(a) instanceof MessageCreateGroupSelectFriendsFragment);
        click(a, R.id.message_create_group_select_friends_listView, 0);
        choose("ADD");
        waitFor(() -> texts(a, people, name).size() == 5);
        // Row 3 is the second peer, after the add row, the creator and the first peer.
        click(a, people, 3);
        choose("Remove");
        waitFor(() -> texts(a, people, name).equals(List.of("Add Roamer", "Rowan Vale", "Bob Reyes", "Dan Moss")));
        // Three members out of a limit of 50.
        assertEquals("3 of 50", str(a, R.id.message_group_detail_count_textView));

        // The edit icon reuses the create-group screen; Next saves the name and returns to the
        // detail.
        a.findViewById(R.id.imageView_edit).performClick();
        idle();
        type(a, R.id.message_create_group_editText, "Night Riders");
        tap(a, R.id.menu_next);
        waitFor(() -> shown(a) instanceof MessageChatGroupDetailFragment
                && str(a, R.id.message_group_detail_title_textView).equals("Night Riders"));
        String before = (String) g.get("GroupImageUrl");
        a.findViewById(R.id.message_group_detail_imageView).performClick();
        choose("Choose from Library");
        takePhoto(a, false);
        // The group image URL on the server changes once the new picture is uploaded.
        waitFor(() -> !before.equals(g.get("GroupImageUrl")));

        String seenByDan = dan.sees((Long) g.get("GroupId"));
        // The member added later sees the add and the rename but not a message sent before
        // joining.
        assertTrue(seenByDan.contains("Rowan Vale added you") && seenByDan.contains("Night Riders") && !seenByDan.contains("Hello crew"));
    }

    /**
     * Sends one new message to two friends with text, then to the third with a gallery picture,
     * checking that each becomes its own direct conversation.
     */
    @Test
    public void oneMessageGoesToEachChosenFriendWithOrWithoutAPicture() throws Exception {
        Peer bob = new Peer("Bob", "Reyes"), cara = new Peer("Cara", "Lind"), dan = new Peer("Dan", "Moss");
        final MainActivity a = openMessages();
        // Each round names the friends chosen by suggestion position: first two together, then the
        // third alone.
        for (int[] chosen : new int[][]{{0, 1}, {2}}) {
            a.findViewById(R.id.create_new_message).performClick();
            idle();
            final FriendsCompletionView to = (FriendsCompletionView) a.findViewById(R.id.circle_group_message_friendCompletionView);
            waitFor(() -> to.getAdapter() != null && to.getAdapter().getCount() == 3);
            for (int i : chosen) {
                to.addObject((FriendListData) to.getAdapter().getItem(i));    // picked from its suggestions
            }
            idle();
            // Menu item 101 is the send action.
            assertFalse(menu(a, 101).isVisible());                           // Send waits for a text or a picture
            if (chosen.length == 2) {
                type(a, R.id.circle_group_message_editText, "Lunch at noon?");
            } else {
                a.findViewById(R.id.CameraImageView).performClick();
                choose("Choose From Gallery");
                takePhoto(a, false);
                // The picked picture is previewed before sending.
                assertTrue(a.findViewById(R.id.selected_image).isShown());
            }
            tap(a, 101);
            // Two conversations after the first round, three after the second.
            final int conversations = chosen.length == 2 ? 2 : 3;
            waitFor(() -> shown(a) instanceof MessageListFragment && rows(a).size() == conversations);
        }
        // Newest first: the picture round was last.
        assertEquals(List.of("Dan Moss", "Cara Lind", "Bob Reyes"), texts(a, R.id.contentList, R.id.leftCommentNameTextView));
        assertEquals("Lunch at noon?", with(bob.id).get(0).get("MessageDescription"));
        assertEquals("Lunch at noon?", with(cara.id).get(0).get("MessageDescription"));
        // The picture message is stored as Media and its image file is kept on the server.
        Map<String, Object> photo = with(dan.id).get(0);
        assertTrue(photo.get("MediaType").equals("Media") && server.images.containsKey(((String) photo.get("ImageUrl")).substring(1)));
    }

    /**
     * Checks that a deleted conversation's cached chat does not come back when the peer writes
     * again, and that the list shows from the cache with no network.
     */
    @Test
    public void cachedConversationsShowOfflineAndADeletedConversationLeavesNoCachedChat() throws Exception {
        Peer bob = new Peer("Bob", "Reyes"), cara = new Peer("Cara", "Lind");
        bob.say("Hi Rowan");
        cara.say("Ride tomorrow?");
        final MainActivity a = openMessages();
        waitFor(() -> rows(a).size() == 2);
        open(a, 0);
        // The newest conversation, the second peer's, is open.
        waitFor(() -> chat(a).equals(List.of("Ride tomorrow?")));
        a.onBackPressed();
        idle();
        // Deletes the conversation just viewed, now row 0.
        rowMenu(a, 0, "Delete");
        waitFor(() -> rows(a).size() == 1);
        cara.say("Still on?");
        ((MessageListFragment) shown(a)).onRefresh();             // the pull-to-refresh gesture
        // two conversations, not the old one and a load-more row
        waitFor(() -> rows(a).size() == 2 && rows(a).stream().allMatch(r -> r.findViewById(R.id.leftCommentNameTextView) != null));
        // The second peer's new text brought the conversation back to the top.
        open(a, 0);
        waitFor(() -> !chat(a).isEmpty());
        poll();
        // After a poll the chat still shows only the new text, not the one from before the delete.
        assertEquals(List.of("Still on?"), chat(a));

        // With no active network the next activity has to show what was cached.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity again = start(MainActivity.class, null);
        ((TabLayout) again.findViewById(R.id.bottom_tabs)).getTabAt(1).select();
        idle();
        // The list comes from the cache, newest first.
        assertEquals(List.of("Cara Lind", "Bob Reyes"), texts(again, R.id.contentList, R.id.leftCommentNameTextView));
        assertTrue(again.findViewById(R.id.messageView).isShown());
    }

    /**
     * Stops the server before a photo upload and checks the failure toast and that the row leaves
     * its uploading state.
     */
    @Test
    public void aPhotoThatCannotReachTheServerStopsItsProgressAndSaysSo() throws Exception {
        Peer bob = new Peer("Bob", "Reyes");
        bob.say("Send me the map");
        final MainActivity a = openMessages();
        waitFor(() -> rows(a).size() == 1);
        open(a, 0);
        waitFor(() -> chat(a).equals(List.of("Send me the map")));
        server.stop();                                               // the connection is lost
        a.findViewById(R.id.imageView_attach_file).performClick();
        choose("Take Photo");
        takePhoto(a, true);
        waitFor(() -> "Could not send the message. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The photo row stays, but its progress bar is hidden.
        assertEquals(List.of("Send me the map", "[photo]"), chat(a));
    }

    /**
     * Opens a direct chat, goes back and opens it again from the cached list, checking that the
     * send box is still shown.
     */
    @Test
    public void aOneToOneChatReopenedFromTheCacheKeepsItsSendBox() throws Exception {
        Peer bob = new Peer("Bob", "Reyes");
        bob.say("You left your helmet at my place");
        final MainActivity a = openMessages();
        waitFor(() -> rows(a).size() == 1);
        open(a, 0);
        waitFor(() -> chat(a).equals(List.of("You left your helmet at my place")));
        a.onBackPressed();
        idle();
        open(a, 0);
        waitFor(() -> chat(a).equals(List.of("You left your helmet at my place")));
        assertTrue(a.findViewById(R.id.chat_layout_send_message).isShown());
    }

    /**
     * A member of a peer's group is removed and re-added, then leaves and deletes the group, while
     * the send box, the server's membership and both users' lists are checked.
     */
    @Test
    public void aRemovedOrLeavingMemberCanNoLongerWriteAndCanThenDeleteTheGroup() throws Exception {
        Peer bob = new Peer("Bob", "Reyes"), cara = new Peer("Cara", "Lind");
        long crew = bob.group("Road Crew", cara);
        final MainActivity a = openMessages();
        waitFor(() -> rows(a).size() == 1);
        open(a, 0);
        // The peer created the group, so its first line names the peer.
        waitFor(() -> chat(a).equals(List.of("Bob Reyes created group \"Road Crew\"")));
        // Type 2 with the seed user's id is called by the group's creator.
        bob.call("ExitMessageGroup", "GroupId", "" + crew, "Type", "2", "GroupParticipantId", "" + me());
        poll();
        waitFor(() -> chat(a).contains("Bob Reyes removed you"));
        assertFalse(a.findViewById(R.id.chat_layout_send_message).isShown());
        // The server refuses a direct post from the removed member.
        assertTrue(mine(a, "PostInsertPictureMessage", "GroupId", "" + crew, "MessageDescription", "hey").contains("not a member"));
        bob.call("MessageGroupAddParticipant", "GroupId", "" + crew, "GroupParticipantId", "" + me());
        poll();
        waitFor(() -> chat(a).contains("Bob Reyes added you"));
        assertTrue(a.findViewById(R.id.chat_layout_send_message).isShown());
        title(a, R.id.textView_title);
        final int people = R.id.message_group_detail_user_listView;
        // Without admin rights the detail list has no add row.
        waitFor(() -> texts(a, people, R.id.message_group_detail_row_username_textView).equals(List.of("Bob Reyes", "Cara Lind", "Rowan Vale")));
        click(a, people, 1);
        // A member's row offers two entries, with no Remove.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());   // no "Remove" for a member
        ShadowDialog.getLatestDialog().dismiss();

        tap(a, R.id.menu_exit);
        choose("Yes");
        // After leaving, the same menu item is titled Delete.
        waitFor(() -> "Delete".contentEquals(menu(a, R.id.menu_exit).getTitle()));
        assertEquals(List.of(bob.id, cara.id), group("Road Crew").get("Members"));
        a.onBackPressed();
        poll();
        // Back in the chat a poll brings the leave line, and the send box gives way to the
        // description text.
        waitFor(() -> chat(a).contains("You left"));
        assertFalse(a.findViewById(R.id.chat_layout_send_message).isShown());
        assertTrue(a.findViewById(R.id.textView_discription).isShown());

        title(a, R.id.textView_title);
        // The exit item shows once the detail has loaded.
        waitFor(() -> menu(a, R.id.menu_exit).isVisible());
        tap(a, R.id.menu_exit);
        choose("Yes");
        waitFor(() -> shown(a) instanceof MessageListFragment);
        // Deleting hides the group from the seed user's list only; the peer still has it.
        assertFalse(mine(a, "MessagesByUserID").contains("Road Crew"));
        assertTrue(bob.call("MessagesByUserID").contains("Road Crew"));
    }
}
