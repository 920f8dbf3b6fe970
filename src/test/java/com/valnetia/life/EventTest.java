package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StandInServer.record;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.linkedin.android.spyglass.ui.RichEditorView;
import com.valnetia.life.fragments.CreateEventFragment;
import com.valnetia.life.fragments.EventDetailFragment;
import com.valnetia.life.fragments.InviteRoamers;
import com.valnetia.life.fragments.EventFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.EventRoutes;

/** Hangouts: browsing events and nearby places, creating and inviting, an event's detail. */
@Config(shadows = EventTest.ImageDecoderShadow.class)
public class EventTest extends AppTestBase {

    /** The phone's legacy graphics lack SDK 35's ImageDecoder.nCreate(fd, length, ...), which setImageURI needs. */
    @Implements(ImageDecoder.class)
    public static class ImageDecoderShadow extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[0], src);
        }
    }

    EventRoutes ev;
    long me, ada, kai;

    @Before
    public void people() {
        MainActivity.CircleGroups = null;
        ev = server.event;
        me = (Long) server.userByEmail("rowan@example.com").get("UserProfileId");
        ada = user("Ada", "Reyes", 37.78, -122.41);
        kai = user("Kai", "Moss", 37.76, -122.42);
    }

    @Test
    public void browseHangoutsByTypeWithNearbyPlacesAttendNavigateAndOpenOne() throws Exception {
        event(ada, "Taco night", 1, "1");
        event(ada, "Wine tasting", 3, "1");
        event(ada, "Secret supper", 1, "2");
        venue("p1", "Pizza Palace", "12 Mission St, San Francisco", 37.776, -122.417, "restaurant");
        venue("p2", "Blue Bar", "3 Market St, San Francisco", 37.777, -122.416, "bar");
        venue("p3", "Far Diner", "1 Main St, Sacramento", 38.58, -121.49, "restaurant");
        MainActivity main = openHangouts();

        main.findViewById(R.id.list_event_fragment_imageButton).performClick();
        RecyclerView list = rows(main, 2);
        assertEquals("Taco night", title(list, 0));
        assertEquals("Pizza Palace", title(list, 1));
        assertEquals("Hangouts (2)", main.getSupportActionBar().getTitle().toString());

        main.findViewById(202).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && title(list, 0).equals("Wine tasting"));
        assertEquals("Blue Bar", title(list, 1));

        // attend from the row's menu
        row(list, 0).performLongClick();
        popupItem(main, "Attend");
        pick("Might Go");
        waitFor(() -> !server.notifications.isEmpty());
        assertEquals(2L, ((Number) ev.attendance.get(0).get("IsAttended")).longValue());
        assertEquals(18L, ((Number) noteTo(ada).get("ActivityId")).longValue());
        row(list, 0).performLongClick();
        assertEquals(R.drawable.menu_ic_already_attending, shadowOf(popupMenuItemIcon(main)).getCreatedFromResId());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // navigate to a place
        row(list, 1).findViewById(R.id.navigate_to_event).performClick();
        button("Go to Maps");
        assertEquals("37.777,-122.416(Blue Bar)", shadowOf(main).getNextStartedActivity().getData().getQueryParameter("daddr"));

        // a place has no detail; an event has
        row(list, 1).performClick();
        idle();
        assertTrue(top(main) instanceof EventFragment);
        row(list, 0).performClick();
        waitFor(() -> top(main) instanceof EventDetailFragment && shows(main, "Wine tasting"));
    }

    @Test
    public void createPrivateHangoutWithPickersAndPictureInviteAFriendAndFindItListed() throws Exception {
        circles();
        friends(me, ada);
        friends(me, kai);
        venue("p1", "Pizza Palace", "12 Mission St, San Francisco", 37.776, -122.417, "restaurant");
        MainActivity main = openHangouts();
        menu(main).performIdentifierAction(0, 0);
        waitFor(() -> top(main) instanceof CreateEventFragment);
        assertEquals("USA", text(main, R.id.event_address_country_edittext));
        menu(main).performIdentifierAction(0, 0);
        assertEquals("Event Name is required.", dialogMessage());

        ((EditText) main.findViewById(R.id.event_title_edittext)).setText("Roof party");
        main.findViewById(R.id.event_type_edittext).performClick();
        pick("Drink");
        AutoCompleteTextView venue = (AutoCompleteTextView) main.findViewById(R.id.venue_name_edittext);
        venue.setText("pizza");
        waitFor(() -> count(venue.getAdapter()) == 1);
        venue.showDropDown();
        ListView places = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        waitFor(() -> text(main, R.id.event_address_city_edittext).equals("San Francisco"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        when(main, R.id.start_date_edittext, day, 19);
        when(main, R.id.end_date_edittext, day, 22);
        main.findViewById(R.id.event_logo_image).performClick();
        pick("Choose from Library");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = picture(main, "party.png");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("single_path", photo.getPath()));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        main.findViewById(R.id.public_private_chooser_layout).performClick();
        PopupMenu mode = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(mode).getOnMenuItemClickListener().onMenuItemClick(mode.getMenu().getItem(1));
        idle();
        assertEquals("Invite", menu(main).findItem(0).getTitle().toString());
        menu(main).performIdentifierAction(0, 0);

        waitFor(() -> top(main) instanceof InviteRoamers && ((ListView) main.findViewById(R.id.invite_friend_list)).getCount() == 2);
        ListView friends = (ListView) main.findViewById(R.id.invite_friend_list);
        View first = friends.getAdapter().getView(0, null, friends);
        assertEquals("Ada Reyes", ((TextView) first.findViewById(R.id.invite_friend_list_TitleTextView)).getText().toString());
        first.findViewById(R.id.checkbox_list_items).performClick();
        idle();
        menu(main).performIdentifierAction(0, 0);
        button("Yes");
        waitFor(() -> top(main) instanceof EventDetailFragment && shows(main, "Roof party"));

        Map<String, Object> e = ev.events.get(0);
        assertEquals("2", e.get("EventType"));
        assertEquals(3L, e.get("HangoutTypeId"));
        assertEquals("Pizza Palace, 12 Mission St, San Francisco", e.get("VenueName"));
        assertEquals("94103", e.get("Zipcode"));
        assertTrue(String.valueOf(e.get("StartDate")).startsWith(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime())));
        assertTrue(server.images.containsKey(String.valueOf(e.get("EventLogo")).substring(1)));
        assertEquals(1, ev.invitations.size());
        assertEquals(17L, ((Number) noteTo(ada).get("ActivityId")).longValue());
        assertTrue(server.notifications.stream().noneMatch(n -> n.get("ToUserProfileId").equals(kai)));

        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            idle();
        }
        main.findViewById(R.id.list_event_fragment_imageButton).performClick();
        main.findViewById(202).performClick();
        assertTrue(top(main) instanceof EventFragment);
        assertEquals("Roof party", title(rows(main, 1), 0));
    }

    @Test
    public void detailLikeCommentLikeDeleteLikersAndAttendeesWithAFriendRequest() throws Exception {
        circles();
        friends(me, ada);
        event(ada, "Taco night", 1, "1");
        ev.attendance.add(record("EventId", 900L, "UserProfileId", kai, "IsAttended", 1L));
        ev.likes.add(record("EventId", 900L, "UserProfileId", kai));
        ev.comments.add(record("CommentId", 950L, "EventId", 900L, "FromUserProfileId", kai, "Description", "Salsa on me",
                "TagProfileId", "", "CommentDate", "May 01, 2030 10:00 AM"));
        MainActivity main = openHangouts();
        main.findViewById(R.id.list_event_fragment_imageButton).performClick();
        row(rows(main, 1), 0).performClick();
        waitFor(() -> top(main) instanceof EventDetailFragment);
        assertEquals("Created by Ada Reyes", text(main, R.id.event_detail_createdByTextView));

        main.findViewById(R.id.event_detail_likeTextView).performClick();
        assertEquals("Liked", text(main, R.id.event_detail_likeTextView));
        assertEquals("2 Likes", text(main, R.id.event_detail_likeCountTextView));
        waitFor(() -> ev.likes.size() == 2 && !server.notifications.isEmpty());
        assertEquals(14L, ((Number) noteTo(ada).get("ActivityId")).longValue());

        main.findViewById(R.id.event_detail_commentTextView).performClick();
        RecyclerView comments = rows(main, 1);
        RichEditorView box = (RichEditorView) main.findViewById(R.id.event_comment_description_edittext);
        main.findViewById(R.id.commentPostText).performClick();
        assertEquals("Please Enter Comment!", dialogMessage());
        for (String c : new String[]{"Count me in", "Bringing chips"}) {
            box.setText(c);
            main.findViewById(R.id.commentPostText).performClick();
            waitFor(() -> comments.getAdapter().getItemCount() == ev.comments.size() && shows(main, c));
        }
        assertEquals(3, ev.comments.size());
        row(comments, 0).findViewById(R.id.setting_menu_image_view).performClick();
        popupItem(main, "Like");
        waitFor(() -> shows(row(comments, 0), "1 Like"));
        assertEquals(me, ev.commentLikes.get(0).get("UserProfileId"));
        row(comments, 2).findViewById(R.id.setting_menu_image_view).performClick();
        popupItem(main, "Delete");
        waitFor(() -> ev.comments.size() == 2 && comments.getAdapter().getItemCount() == 2);
        main.onBackPressed();
        idle();
        assertEquals("2 Comments", text(main, R.id.event_detail_commentTextView));

        main.findViewById(R.id.event_detail_likeCountTextView).performClick();
        RecyclerView likers = rows(main, 2);
        assertTrue(shows(row(likers, 0), "Kai Moss") && shows(row(likers, 1), "Rowan Vale"));
        main.onBackPressed();
        idle();

        main.findViewById(R.id.event_detail_whosGoingTextView).performClick();
        waitFor(() -> shows(main, "1 Going") && shows(main, "0 Might"));
        ListView going = (ListView) main.findViewById(R.id.event_attendee_sub_List_View);
        waitFor(() -> going.getAdapter() != null && going.getAdapter().getCount() == 2);
        View kaiRow = going.getAdapter().getView(1, null, going);
        assertTrue(shows(going.getAdapter().getView(0, null, going), "Roamers You May Not Know") && shows(kaiRow, "Kai Moss"));
        kaiRow.findViewById(R.id.map_group_list_friendStatusButton).performClick();
        idle();
        ((EditText) main.findViewById(R.id.friend_request_popup_messageEditText)).setText("Met you at tacos");
        main.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> dialogMessage().equals("Your friend request has been sent."));
        Map<String, Object> request = ev.friends.get(ev.friends.size() - 1);
        assertEquals(kai, request.get("ReceiverUserProfileID"));
        assertEquals("Met you at tacos", request.get("Message"));
        assertEquals(11L, request.get("SenderCircleGroupID"));
        assertEquals(View.GONE, main.findViewById(R.id.friend_requestView).getVisibility());
    }

    // ---- helpers ----

    long user(String first, String last, double lat, double lng) {
        String email = first.toLowerCase() + "@example.com";
        server.register(new TreeMap<>(Map.of("Email", email, "Password", "pw12345", "Firstname", first, "LastName", last,
                "Latitude", String.valueOf(lat), "Longitude", String.valueOf(lng), "ZipCode", "94103")));
        return (Long) server.userByEmail(email).get("UserProfileId");
    }

    Map<String, Object> event(long host, String title, int type, String eventType) {
        Map<String, Object> e = record("EventId", 900L + ev.events.size(), "CreatedBy", host, "IsActive", true, "EventTitle", title,
                "DetailsDescription", "Come along", "StartDate", "06/01/2030 07:00 PM", "EndDate", "06/01/2030 10:00 PM",
                "VenueName", "The Yard", "VenueLocation", "5 Howard St", "City", "San Francisco", "Latitude", "37.779",
                "Longitude", "-122.414", "HangoutTypeId", (long) type, "EventType", eventType, "AgeLimit", "Any");
        ev.events.add(e);
        return e;
    }

    void venue(String id, String name, String vicinity, double lat, double lng, String type) {
        ev.venues.add(record("place_id", id, "name", name, "vicinity", vicinity, "lat", lat, "lng", lng, "types", List.of(type),
                "route", vicinity.split(",")[0], "locality", "San Francisco", "administrative_area_level_1", "CA",
                "country", "USA", "postal_code", "94103"));
    }

    void circles() {
        server.circles.add(record("UserProfileId", me, "CircleGroupId", 10, "CircleGroupName", "Family"));
        server.circles.add(record("UserProfileId", me, "CircleGroupId", 11, "CircleGroupName", "Friends"));
    }

    void friends(long a, long b) {
        ev.friends.add(record("SenderUserProfileID", a, "ReceiverUserProfileID", b, "SenderCircleGroupID", 11L,
                "ReceiverCircleGroupID", 11L, "StatusId", 2L));
    }

    /** Opens a date field's picker, picks the day, then the hour in the time picker it chains to. */
    static void when(MainActivity main, int field, Calendar day, int hour) {
        main.findViewById(field).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static File picture(Activity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static int count(android.widget.Adapter a) {
        try {
            return a.getCount();
        } catch (NullPointerException noResultsYet) {
            return 0;
        }
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    Map<String, Object> noteTo(long user) {
        return server.notifications.stream().filter(n -> ((Number) n.get("ToUserProfileId")).longValue() == user)
                .reduce((a, b) -> b).orElseThrow();
    }

    /** Logs in where the device is, then taps the top bar's Hangouts button. */
    MainActivity openHangouts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = logIn();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7750);
        here.setLongitude(-122.4183);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        main.getSupportActionBar().getCustomView().findViewById(R.id.hangouts_tab).performClick();
        waitFor(() -> top(main) instanceof EventFragment && ((LinearLayout) main.findViewById(R.id.linearLayout1)).getChildCount() > 0);
        return main;
    }

    RecyclerView rows(MainActivity main, int count) throws Exception {
        waitFor(() -> {
            RecyclerView list = (RecyclerView) main.findViewById(R.id.contentList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        return (RecyclerView) main.findViewById(R.id.contentList);
    }

    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String title(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.textView_event_eventtitle)).getText().toString();
    }

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the open popup menu by its title. */
    static void popupItem(MainActivity main, String title) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getCount(); i++) all.append(items.getAdapter().getItem(i)).append(';');
        throw new AssertionError("no " + title + " in " + all);
    }

    static android.graphics.drawable.Drawable popupMenuItemIcon(MainActivity main) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((android.view.MenuItem) items.getAdapter().getItem(0)).getIcon();
    }

    /** Picks an item of the open list dialog by its label. */
    static void pick(String label) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    static void button(String label) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int b : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (label.contentEquals(d.getButton(b).getText())) {
                d.getButton(b).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static boolean shows(MainActivity main, String text) {
        return shows(main.getWindow().getDecorView(), text);
    }

    static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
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
}
