/*
 * Exercises the app's map features under Robolectric against the shared server object. These are
 * the pins and clusters of nearby roamers, the roamer list with its filters and town search, a
 * friend's followed location and its info window, giving and asking for locations, trusted-roamer
 * requests, location pushes, hangouts, and the upload of the device location. Tests seed roamers,
 * friendships, circles and check-ins into the server's lists, log in, drive the screens, then
 * compare screens and server records. find measures and lays out the window before each lookup,
 * and map taps are made by reflection on the GoogleMap's private listener and marker fields.
 */
package com.valnetia.life;

import static com.valnetia.life.MessagingTest.choose;
import static com.valnetia.life.MessagingTest.idle;
import static com.valnetia.life.MessagingTest.menu;
import static com.valnetia.life.MessagingTest.shown;
import static com.valnetia.life.MessagingTest.str;
import static com.valnetia.life.MessagingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.fragments.DetailProfileFragment;
import com.valnetia.life.fragments.GetSharedUserDetail;
import com.valnetia.life.fragments.InviteRoamers;
import com.valnetia.life.fragments.MapFragment;
import com.valnetia.life.fragments.MapGroupListFragment;
import com.valnetia.life.fragments.MessageChatFragment;
import com.valnetia.life.fragments.MyHangoutsFragment;
import com.valnetia.life.fragments.MyRouteDetailFragment;
import com.valnetia.life.fragments.SingleUserMapFragment;
import com.valnetia.life.fragments.TrustedUntrustedUsers;
import com.valnetia.life.notifications.MyGcmListenerService;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.IntStream;

import server.StandInServer;

/** The map of nearby roamers, giving and asking for locations, hangouts, and the device's location going up. */
public class MapTest extends AppTestBase {

    /**
     * Runs before every test, so MainActivity's static caches cannot carry one test's circle
     * groups or zip code into the next.
     */
    @Before
    public void freshProcess() {
        MainActivity.CircleGroups = null;  // process-wide caches, dropped as a new process would
        MainActivity.currentZipCode = 0;
        // Fine location is granted up front, so the app's permission checks for location pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void mapPinsTheRoamersAroundAndLeadsToProfileGroupFriendRequestAndChat() throws Exception {
        // The first roamer stands apart to the east; bo and cy sit about 0.0001° from each other
        // and share one pin titled 2 Roamers.
        roamer("Ada", "Female", 33, 37.80, -122.27, 1);
        long bo = roamer("Bo", "Male", 40, 37.7751, -122.4184, 1);
        long cy = roamer("Cy", "Female", 20, 37.7752, -122.4185, 2);
        roamer("Eve", "Female", 35, 37.776, -122.419, 3);  // shares with nobody
        roamer("Fay", "Female", 35, 37.777, -122.420, 2);  // with friends only, and is none
        roamer("Gus", "Male", 35, 51.5, -0.12, 1);  // beyond the 5000 miles asked
        // cy is a friend through circle 10, so her friends-only setting (2) still lets her be
        // seen.
        friends(cy, 10);
        circles();
        MainActivity a = openMap();
        GoogleMap map = map(a, R.id.map_mapView);
        waitFor(() -> titles(map).contains("2 Roamers"));
        // The titles are sorted because pin order is not part of the check: the cluster, the lone
        // roamer and the user's own pin.
        assertEquals(List.of("2 Roamers", "Ada Vale", "You"), titles(map).stream().sorted().toList());

        // The lone roamer's info window opens that roamer's profile.
        tapInfoWindow(map, marker(map, "Ada Vale"));
        assertTrue(shown(a) instanceof DetailProfileFragment);
        a.onBackPressed();
        GoogleMap again = map(a, R.id.map_mapView);  // a new view: its pins are placed again
        waitFor(() -> titles(again).contains("2 Roamers"));
        tapInfoWindow(again, marker(again, "2 Roamers"));
        assertTrue(shown(a) instanceof MapGroupListFragment);
        // The group lists both roamers of the cluster; the first, about 0.0001° from here(), reads
        // Close By.
        assertEquals(List.of("Bo Vale", "Cy Vale"), texts(find(a, R.id.map_group_list_swipeListView), R.id.map_group_list_TitleTextView));
        assertEquals("Close By", str(row(a, R.id.map_group_list_swipeListView, 0), R.id.map_group_list_distanceTextView));

        // The friend-status button of bo's row opens the request popup titled with bo's name.
        row(a, R.id.map_group_list_swipeListView, 0).findViewById(R.id.map_group_list_friendStatusButton).performClick();
        assertEquals("Bo Vale", str(find(a, R.id.friend_requestView), R.id.friend_request_popup_titleTextView));
        ((EditText) a.findViewById(R.id.friend_request_popup_messageEditText)).setText("Ride together?");
        a.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> alert().contains("riend request"));          // the server's answer
        // Index 1 is read because index 0 is the friendship that friends() seeded with cy.
        Map<String, Object> asked = server.messaging.friends.get(1);
        // The request goes from the user to bo with status 1 and the user's circle 11, the second
        // circle made by circles(); starting from an empty list, the ids come out 10 and 11.
        assertEquals(List.of(me(), bo, 1, 11L, "Ride together?"), List.of(asked.get("SenderUserProfileID"),
                asked.get("ReceiverUserProfileID"), asked.get("StatusId"), asked.get("SenderCircleGroupID"), asked.get("Message")));

        // The message button of cy's row opens a chat fragment whose argument is cy's id.
        row(a, R.id.map_group_list_swipeListView, 1).findViewById(R.id.map_group_list_message_Button).performClick();
        idle();
        assertEquals(cy, shown(a).getArguments().getLong(Common.KEY_OTHER_USER_ID));
    }

    @Test
    public void roamerListFiltersByGenderAndAge() throws Exception {
        roamer("Ada", "Female", 33, 37.80, -122.27, 1);
        roamer("Bo", "Male", 40, 37.7751, -122.4184, 1);
        roamer("Cy", "Female", 20, 37.7752, -122.4185, 1);
        roamer("Dan", "Alternative", 45, 37.79, -122.40, 1);
        MainActivity a = openMap();
        tap(a, 0);  // List
        waitFor(() -> roamers(a).size() == 4);
        assertEquals(List.of("Bo Vale", "Cy Vale", "Dan Vale", "Ada Vale"), roamers(a));  // nearest first

        tap(a, 0);  // Filter
        View apply = a.findViewById(R.id.map_filter_applyTextView);
        gender(a, 0);  // "All" off: nothing left to apply
        assertFalse(apply.isEnabled());
        gender(a, 2);  // Female
        gender(a, 3);  // Alternative
        ((RangeSeekBar) a.findViewById(R.id.rangeSeekBar)).setSelectedMinValue(25);
        apply.performClick();
        waitFor(() -> roamers(a).equals(List.of("Dan Vale", "Ada Vale")));

        // A town picked from the search (Google's place autocomplete and details): the roamers nearest to it come first.
        venue("o1", "Lake Merritt", "Oakland", 37.8044, -122.2712, "park", "locality", "Oakland", "administrative_area_level_1", "California", "country", "USA");
        AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.map_group_list_search_EditText);
        search.setText("oakl");
        // The search adapter fills asynchronously; one suggestion is expected for the typed
        // prefix.
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        ListView towns = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the row tapped, as the list hands it on (Robolectric filters at once, so going through the text field would close the list first)
        search.getOnItemClickListener().onItemClick(towns, towns.getAdapter().getView(0, null, towns), 0, 0);
        // From the chosen town, ada at 37.80, −122.27 lies closer than dan at 37.79, −122.40, so
        // the order flips while the gender and age filter still holds; the subtitle names the
        // town.
        waitFor(() -> roamers(a).equals(List.of("Ada Vale", "Dan Vale")) && "Oakland".equals(String.valueOf(a.getSupportActionBar().getSubtitle())));
    }

    @Test
    public void friendsMapFollowsThemAndItsPopupNavigatesAndMessages() throws Exception {
        long cy = roamer("Cy", "Female", 20, 37.79, -122.41, 2);
        friends(cy, 10);
        MainActivity a = openMap();
        SingleUserMapFragment navigate = SingleUserMapFragment.getInstance();  // as the friend list's navigate opens it
        Bundle b = new Bundle();
        // The profile id tells the fragment whose location to follow, and the pin's title is that
        // id as text.
        b.putLong(SingleUserMapFragment.TAG_USER_PROFILE_ID, cy);
        navigate.setArguments(b);
        a.pushFragments("", navigate, true, true);
        GoogleMap map = map(a, R.id.single_user_map);
        waitFor(() -> marker(map, "" + cy) != null);
        // quiet waits until no request is in flight, so the pin reflects the latest answer.
        quiet(a);
        assertEquals(37.79, marker(map, "" + cy).getPosition().latitude, 1e-9);
        server.userByEmail("cy@example.com").put("Latitude", 37.70);  // Cy moves on
        // Ten seconds of looper time pass; the assertion below shows the pin has followed the
        // server's new latitude by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        quiet(a);
        Marker pin = marker(map, "" + cy);
        assertEquals(37.70, pin.getPosition().latitude, 1e-9);

        // The fragment's marker listener is called directly; false means it leaves the tap to the
        // map's default handling.
        if (!MapTest.<GoogleMap.OnMarkerClickListener>field(map, "mOnMarkerClickListener").onMarkerClick(pin)) {
            pin.showInfoWindow();  // what the map does with a tap on a pin
        }
        // The info window is a view kept in a private field of the wrapping layout, found by
        // reflection.
        View window = field(a.findViewById(R.id.single_user_map_relative_layout), "infoWindow");
        assertEquals("Cy Vale", str(window, R.id.map_poup_nameTextView));
        ImageView picture = (ImageView) window.findViewById(R.id.map_popup_imageView);   // the window is drawn again once it is in
        // Waits for the picture to reach the image loader's memory cache; the short sleep and idle
        // let the window pick up the loaded image before it is touched.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().get(ImageLoader.getInstance().getLoadingUriForView(picture)) != null);
        Thread.sleep(100);
        idle();
        touch(a, map, pin, window.findViewById(R.id.popup_navigationButton));
        Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // daddr carries the followed position, now 37.70 and printed as 37.7, with the name as its
        // label.
        assertTrue(nav.getData().getQueryParameter("daddr").startsWith("37.7,-122.41(Cy Vale)"));
        touch(a, map, pin, window.findViewById(R.id.popup_messageButton));
        assertTrue(shown(a) instanceof MessageChatFragment);
    }

    @Test
    public void giveMyLocationToChosenFriendsAndAskOneForTheirs() throws Exception {
        long ada = roamer("Ada", "Female", 33, 37.80, -122.27, 2);
        long bo = roamer("Bo", "Male", 40, 37.7751, -122.4184, 2);
        long cy = roamer("Cy", "Female", 20, 37.7752, -122.4185, 2);
        roamer("Dee", "Female", 35, 37.79, -122.40, 1);  // not a friend
        // ada and bo are filed under circle 10 and cy under 11; the other roamer is no friend and
        // is never listed.
        friends(ada, 10);
        friends(bo, 10);
        friends(cy, 11);
        circles();
        MainActivity a = logIn();
        here();
        ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(4).select();
        waitFor(() -> MainActivity.CircleGroups != null && find(a, R.id.give_location_image) != null);
        find(a, R.id.give_location_image).performClick();
        idle();
        assertTrue(shown(a) instanceof InviteRoamers);
        waitFor(() -> friendNames(a).equals(List.of("Ada Vale", "Bo Vale", "Cy Vale")));
        assertFalse(menu(a, 0).isVisible());  // nothing chosen yet
        circle(a, 0);  // "All" off
        assertEquals(List.of(), friendNames(a));
        // Circle 11 is the Friends circle made by circles(), so only cy remains.
        circle(a, 2);  // "Friends"
        waitFor(() -> friendNames(a).equals(List.of("Cy Vale")));
        circle(a, 0);
        waitFor(() -> friendNames(a).size() == 3);

        row(a, R.id.invite_friend_list, 1).findViewById(R.id.invite_friend_list_TitleTextView).performClick();  // Bo's profile
        waitFor(() -> find(a, R.id.give_location_image) != null && a.findViewById(R.id.give_location_image).isShown());
        a.findViewById(R.id.give_location_image).performClick();
        choose("Okay");  // ask Bo for his location
        waitFor(() -> server.map.shares.size() == 1);
        // share(0): bo is the giver and the user the viewer, in state 1, asked.
        assertEquals(List.of(bo, me(), 1), share(0));
        a.onBackPressed();
        waitFor(() -> friendNames(a).size() == 3);
        // Rows 0 and 2 are ada and cy; the menu item and the confirmation share the user's
        // location with both.
        row(a, R.id.invite_friend_list, 0).findViewById(R.id.checkbox_list_items).performClick();
        row(a, R.id.invite_friend_list, 2).findViewById(R.id.checkbox_list_items).performClick();
        tap(a, 0);
        choose("Okay");
        waitFor(() -> server.map.shares.size() == 3 && shown(a) instanceof DetailProfileFragment);
        // Both new shares go from the user, in state 2, shared.
        assertEquals(List.of(me(), ada, 2), share(1));
        assertEquals(List.of(me(), cy, 2), share(2));
        // One notification per share, in order: bo for the request, then ada and cy.
        assertEquals(List.of(bo, ada, cy), server.notifications.stream().map(n -> n.get("ToUserProfileId")).toList());
        // The position set by here() has been uploaded for the user.
        assertEquals(37.7750, (Double) server.userByEmail("rowan@example.com").get("Latitude"), 1e-9);
    }

    @Test
    public void trustedRoamersAcceptRejectRemoveAndShowASharedLocation() throws Exception {
        long ada = roamer("Ada", "Female", 33, 37.80, -122.27, 2);
        roamer("Bo", "Male", 40, 37.7751, -122.4184, 2);
        roamer("Cy", "Female", 20, 37.7752, -122.4185, 3);
        // Before login, cy gives her location to the user and ada and bo ask for the user's; each
        // call first gets a token as that roamer.
        as("cy", "api/Profile/GiveUserLocation", "RoamerProfileId=" + me() + "&Latitude=37.76&Longitude=-122.43");
        as("ada", "api/Profile/RequestUserLocation", "UserProfileId=" + me());
        as("bo", "api/Profile/RequestUserLocation", "UserProfileId=" + me());
        MainActivity a = logIn();  // the device has no location yet
        ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(3).select();
        waitFor(() -> find(a, R.id.front) != null);
        // The time label reads a three-letter month, a two-digit day, a four-digit year, then
        // 12-hour time with AM or PM.
        assertTrue(((TextView) a.findViewById(R.id.rightTimeTextView)).getText().toString().matches("[A-Z][a-z]{2} \\d\\d, \\d{4} \\d\\d:\\d\\d [AP]M"));
        a.findViewById(R.id.front).performClick();  // "Bo Vale asked for your location"
        idle();
        assertTrue(shown(a) instanceof TrustedUntrustedUsers);
        // Three pages: given, received and pending requests.
        waitFor(() -> tabs(a).equals(List.of("Gave", "Received", "Pending")));
        page(a, 2);
        assertEquals(List.of("Ada Vale", "Bo Vale"), texts(page(a), R.id.user_name_text));
        // Without a device location, accepting only shows the GPS alert and changes nothing.
        row(a, 0).findViewById(R.id.accept_request).performClick();
        assertEquals("This function requires ROAMLIFE to use your GPS", alert());
        here();
        // Once here() has set a location, accepting ada's request shares the user's location with
        // her and leaves only bo pending.
        row(a, 0).findViewById(R.id.accept_request).performClick();
        waitFor(() -> server.map.sharesWith(me(), ada) && tabs(a).size() == 3 && texts(page(a), R.id.user_name_text).equals(List.of("Bo Vale")));
        assertEquals(ada, server.notifications.get(3).get("ToUserProfileId"));  // Ada learns of it
        // Refusing the last pending request empties that page, and the Pending tab disappears.
        row(a, 0).findViewById(R.id.cancel_image_view).performClick();
        waitFor(() -> tabs(a).equals(List.of("Gave", "Received")));

        page(a, 0);
        assertEquals(List.of("Ada Vale"), texts(page(a), R.id.user_name_text));
        tap(a, 0);  // Edit
        row(a, 0).findViewById(R.id.delete_check_box).performClick();
        tap(a, 0);  // Delete
        // After the only given share is deleted, the server no longer shares with ada and her name
        // is gone from every page of the pager.
        waitFor(() -> !server.map.sharesWith(me(), ada) && !texts(find(a, R.id.event_attendees_viewpager), R.id.user_name_text).contains("Ada Vale"));

        page(a, 1);
        row(a, 0).performClick();  // Cy's shared location
        idle();
        assertTrue(shown(a) instanceof GetSharedUserDetail);
        waitFor(() -> str(a, R.id.shared_user_nameTextView).equals("Cy Vale"));
        // The received location is pinned at the 37.76 that cy gave.
        assertEquals(37.76, marker(map(a, R.id.shared_user_mapView), "Cy Vale").getPosition().latitude, 1e-9);
    }

    @Test
    public void locationPushesOpenTheMap() throws Exception {
        long ada = roamer("Ada", "Female", 33, 37.80, -122.27, 2);
        MainActivity a = logIn();
        // The last controller started belongs to the logged-in MainActivity; driving it directly
        // lets the test pick the lifecycle path.
        ActivityController<?> main = started.get(started.size() - 1);
        main.pause().stop().newIntent(push(ada, "25")).restart().start().resume();  // tapped with the app in the background
        idle();
        assertTrue(shown(a) instanceof MapFragment);
        main.pause().stop().destroy();
        // It is taken off started once destroyed, so it is not torn down again.
        started.remove(main);
        MainActivity cold = start(MainActivity.class, push(ada, "24"));  // tapped with the app closed
        idle();
        assertTrue(shown(cold) instanceof MapFragment);
    }

    @Test
    public void hangoutsShowTheTopCheckInsAndKeepTheChosenOrder() throws Exception {
        String[] places = {"Blue Bottle", "Golden Gate Park", "Twin Peaks", "Ocean Beach"};
        int[] times = {3, 2, 1, 1};
        // Place p gets times[p] check-ins at latitude 37.70 + p/100, with ids counting up from
        // 900, so a later place gets higher ids.
        for (int p = 0, n = 900; p < places.length; p++) {
            for (int i = 0; i < times[p]; i++) {  // check-ins as the feed keeps them
                server.activities.add(StandInServer.record("UserActivityId", (long) n++, "ActivityId", 2, "FromUserProfileId", me(),
                        "ToUserProfileId", me(), "CheckinLocation", places[p], "CheckinLatitude", 37.70 + p / 100.0,
                        "CheckinLongitude", -122.45, "CreatedDate", "2024-05-0" + (1 + i) + "T10:00:00"));
            }
        }
        MainActivity a = logIn();
        ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(4).select();
        waitFor(() -> find(a, R.id.textView_profile_hangouts) != null);
        a.findViewById(R.id.textView_profile_hangouts).performClick();
        waitFor(() -> hangouts(a).size() == 3);
        // Counts are 3, 2, 1 and 1: the first two places lead, and the tie of one check-in goes to
        // the last place, whose ids are higher.
        assertEquals(List.of("Blue Bottle", "Golden Gate Park", "Ocean Beach"), hangouts(a));  // of a tie, the latest

        tap(a, 0);  // Edit
        // Edit lists all four places, with the one left out before in last position.
        waitFor(() -> hangouts(a).size() == 4);
        ((DragSortListView) a.findViewById(R.id.contentList)).moveItem(3, 0);
        assertEquals(List.of("Twin Peaks", "Blue Bottle", "Golden Gate Park", "Ocean Beach"), hangouts(a));
        tap(a, 0);  // Update
        // Update saves the order and goes back to the list, which shows three again: the top three
        // in the chosen order.
        waitFor(() -> shown(a) instanceof MyHangoutsFragment && hangouts(a).equals(List.of("Twin Peaks", "Blue Bottle", "Golden Gate Park")));

        // Row 1 now holds the first place (p = 0), so the route map's first pin sits at 37.70.
        row(a, R.id.contentList, 1).findViewById(R.id.my_hangouts_image_map).performClick();
        idle();
        assertTrue(shown(a) instanceof MyRouteDetailFragment);
        assertEquals("Rowan Vale", a.getSupportActionBar().getTitle().toString());
        assertEquals(37.70, MapTest.<List<Marker>>field(map(a, R.id.map), "mMarkers").get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void theLocationGoesUpWhileResumedAndAFriendsMapShowsTheLatest() throws Exception {
        long ada = roamer("Ada", "Female", 33, 37.80, -122.27, 2);
        friends(ada, 10);
        // This session belongs to ada, so it is her record that the uploads change.
        logIn("ada@example.com", "pw123456");
        Map<String, Object> adaNow = server.userByEmail("ada@example.com");
        locate(37.7760, -122.4190);
        waitFor(() -> at(adaNow, 37.7760));  // after the zip and its midpoint are known
        locate(37.7790, -122.4300);
        waitFor(() -> at(adaNow, 37.7790));
        // Her session's controller is taken off started and paused by hand.
        ActivityController<?> c = started.remove(started.size() - 1);
        c.pause();
        locate(37.7800, -122.4400);
        // Thirteen seconds of looper time pass while paused; the assertion shows the third
        // position was not uploaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertTrue(at(adaNow, 37.7790));  // nothing goes up while paused
        c.stop().destroy();

        MainActivity a = openMap();  // her friend, on the same phone
        GoogleMap map = map(a, R.id.map_mapView);
        waitFor(() -> marker(map, "Ada Vale") != null);
        // The friend map shows ada at her last uploaded latitude, not the one set while paused.
        assertEquals(37.7790, marker(map, "Ada Vale").getPosition().latitude, 1e-9);
        waitFor(() -> at(server.userByEmail("rowan@example.com"), 37.7750));  // the second session uploads too
    }

    @Test
    public void theLocationGoesUpAgainAfterTheAppReturnsFromTheBackground() throws Exception {
        logIn();
        Map<String, Object> meNow = server.userByEmail("rowan@example.com");
        locate(37.7760, -122.4190);
        waitFor(() -> at(meNow, 37.7760));
        started.get(started.size() - 1).pause().stop().start().resume();  // back from the background
        idle();
        // After the return from the background, a new position is uploaded again.
        locate(37.7790, -122.4300);
        waitFor(() -> at(meNow, 37.7790));
    }

    // ---- the server's data ----

    long me() {
        // The logged-in user's profile id, read from the server's record.
        return (Long) server.userByEmail("rowan@example.com").get("UserProfileId");
    }

    /** Registers a roamer of an age at a place, with a map setting (1 everyone, 2 friends, 3 nobody). */
    long roamer(String first, String sex, int age, double lat, double lng, long mapSetting) {
        // The email comes from the lower-cased first name, the same form that as() and userByEmail
        // are given.
        String email = first.toLowerCase() + "@example.com";
        // Map.of is immutable, so TreeMap makes a mutable copy in key order. The birth date lies
        // age years and one day back, so a roamer of 33 turned 33 yesterday and the computed age
        // is exactly the one asked.
        server.register(new TreeMap<>(Map.of("Email", email, "Password", "pw123456", "Firstname", first, "LastName", "Vale", "Sex", sex,
                "DOB", LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.ofPattern("M/d/yyyy")), "ZipCode", "94103",
                "Latitude", "" + lat, "Longitude", "" + lng)));
        // MapSetting is put on the server record after registration.
        server.userByEmail(email).put("MapSetting", mapSetting);
        return (Long) server.userByEmail(email).get("UserProfileId");
    }

    void friends(long other, long myCircle) {
        // One friendship record sent by the user, filing the friend under the user's circle
        // myCircle.
        server.messaging.friends.add(StandInServer.record("SenderUserProfileID", me(), "ReceiverUserProfileID", other, "StatusId", 2L,
                "SenderCircleGroupID", myCircle));
    }

    void circles() {
        for (String name : new String[]{"Family", "Friends"}) {
            // Each circle's id is 10 plus the list's size at the time it is added.
            server.circles.add(StandInServer.record("UserProfileId", me(), "CircleGroupId", 10L + server.circles.size(), "CircleGroupName", name));
        }
    }

    /** Giver, viewer and state (1 asked, 2 shared) of a location share. */
    List<Object> share(int i) {
        // The three named fields of the i-th share, as a list compared against giver, viewer and
        // state.
        return new ArrayList<>(StandInServer.pick(server.map.shares.get(i), "GiverUserProfileId", "ViewerUserProfileId", "StatusId").values());
    }

    /** A call another roamer's app makes (the token first). */
    String as(String name, String path, String form) throws Exception {
        HttpRequest.Builder q = HttpRequest.newBuilder(URI.create(server.root() + path)).header("Content-Type", "application/x-www-form-urlencoded");
        // Any path other than token first gets a token by calling as() for the same roamer; the
        // regex keeps only the access_token value of the JSON body.
        if (!path.equals("token")) {
            q.header("Authorization", "bearer " + as(name, "token", "grant_type=password&password=pw123456&username=" + name + "@example.com")
                    .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1"));
        }
        // The form is POSTed, and the raw response body is returned.
        return HttpClient.newHttpClient().send(q.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    static boolean at(Map<String, Object> user, double lat) {
        // Each poll moves the looper on by one second, so waiting on at() also lets the app's
        // timed tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // False while Latitude is missing or not a Double; otherwise it must match within 1e-9.
        return user.get("Latitude") instanceof Double && Math.abs((Double) user.get("Latitude") - lat) < 1e-9;
    }

    // ---- the device ----

    static void here() {
        locate(37.7750, -122.4183);  // near the seed user's zip code
        idle();
    }

    MainActivity openMap() throws Exception {
        MainActivity a = logIn();
        here();
        // The map tab sits in the action bar's custom view, not among the bottom tabs.
        a.getSupportActionBar().getCustomView().findViewById(R.id.map_tab).performClick();
        idle();
        return a;
    }

    /** The notification a location push puts up, and the intent that tapping it sends. */
    static Intent push(long from, String type) {
        // The listener service is started with the push extras; the notification it posts is
        // looked up by the sender's profile id cast to int.
        Robolectric.buildService(MyGcmListenerService.class, new Intent().putExtra("type", type).putExtra("userprofileid", "" + from)
                .putExtra("username", "Ada Vale").putExtra("message", "Ada Vale and your location")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is unwrapped to the intent it would send.
        return shadowOf(shadowOf(nm).getNotification((int) from).contentIntent).getSavedIntent();
    }

    /** Waits until every request the app sent has been answered and handled. */
    void quiet(MainActivity a) throws Exception {
        // mCurrentRequests is the request queue's private set of unfinished requests.
        Object queue = VolleySingleton.getInstance(a).getRequestQueue();
        waitFor(() -> MapTest.<Set<?>>field(queue, "mCurrentRequests").isEmpty());
    }

    // ---- the screen, laid out as Robolectric does not ----

    static View find(MainActivity a, int id) {
        // Measures the decor view exactly at 1080 by 1920 and lays it out from the origin; idle
        // runs what the layout posts.
        View root = a.getWindow().getDecorView();
        for (int pass = 0; pass < 2; pass++) {  // a list that changed asks for a second pass
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            idle();
        }
        return a.findViewById(id);
    }

    static View row(MainActivity a, int list, int i) {
        // The i-th child of the list as currently laid out, which is not necessarily the i-th
        // adapter item.
        return ((ViewGroup) find(a, list)).getChildAt(i);
    }

    /** The list of the trusted-roamers page on screen, and its rows. */
    static View page(MainActivity a) {
        // The pager keeps neighbouring pages attached, so the list chosen is the one with a
        // visible rectangle on screen.
        return all(find(a, R.id.event_attendees_viewpager)).stream().filter(v -> v.getId() == R.id.trusting_roamers_sub_List_View
                && v.getGlobalVisibleRect(new android.graphics.Rect())).findFirst().get();
    }

    static View row(MainActivity a, int i) {
        return ((ViewGroup) page(a)).getChildAt(i);
    }

    /**
     * The page switches without animation, so it is in place at once.
     */
    static void page(MainActivity a, int i) {
        ((ViewPager) a.findViewById(R.id.event_attendees_viewpager)).setCurrentItem(i, false);
    }

    static List<String> tabs(MainActivity a) {
        TabLayout t = (TabLayout) a.findViewById(R.id.tabs);
        return IntStream.range(0, t.getTabCount()).mapToObj(i -> t.getTabAt(i).getText().toString()).toList();
    }

    static void gender(MainActivity a, int i) {
        ListView list = (ListView) find(a, R.id.genderlistView);
        // performItemClick goes through the list's item click listener, as a tap would.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    static void circle(MainActivity a, int i) {
        row(a, R.id.checkbox_layout, i).findViewById(R.id.circle_checkbox).performClick();
    }

    static List<String> roamers(MainActivity a) {
        return texts(find(a, R.id.show_roamers_image_lay), R.id.roamer_name);
    }

    static List<String> friendNames(MainActivity a) {
        return texts(find(a, R.id.invite_friend_list), R.id.invite_friend_list_TitleTextView);
    }

    static List<String> hangouts(MainActivity a) {
        return texts(find(a, R.id.contentList), R.id.my_hangouts_check_in_locations_textview);
    }

    /** The texts of the shown views with this id under a view, in order. */
    static List<String> texts(View root, int id) {
        // Views that are not shown are skipped, so rows on other pages or in hidden parts do not
        // count.
        return all(root).stream().filter(v -> v.getId() == id && v.isShown()).map(v -> ((TextView) v).getText().toString()).toList();
    }

    static List<View> all(View v) {
        // Pre-order: a view comes before its children, so texts keep screen order within each
        // group.
        List<View> out = new ArrayList<>(List.of(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when there is no dialog or the dialog has no standard message
        // view.
        return d == null || d.findViewById(android.R.id.message) == null ? "" : str(d.getWindow().getDecorView(), android.R.id.message);
    }

    // ---- the map: its renderer is a stand-in that draws nothing, so taps are made as the map makes them ----

    static GoogleMap map(MainActivity a, int id) {
        // getMapAsync reports through a callback; idle lets it run, and null comes back if it has
        // not run yet.
        GoogleMap[] m = new GoogleMap[1];
        ((MapView) find(a, id)).getMapAsync(g -> m[0] = g);
        idle();
        return m[0];
    }

    static List<String> titles(GoogleMap map) throws Exception {
        // The pins live in a private mMarkers list of the map object.
        return MapTest.<List<Marker>>field(map, "mMarkers").stream().map(Marker::getTitle).toList();
    }

    static Marker marker(GoogleMap map, String title) throws Exception {
        // Returns null when no pin has the title, which is what waitFor polls on.
        return MapTest.<List<Marker>>field(map, "mMarkers").stream().filter(k -> title.equals(k.getTitle())).findFirst().orElse(null);
    }

    static void tapInfoWindow(GoogleMap map, Marker k) throws Exception {
        // The window is shown first, then the private info-window click listener is called, as a
        // tap on the window would.
        k.showInfoWindow();
        MapTest.<GoogleMap.OnInfoWindowClickListener>field(map, "mOnInfoWindowClickListener").onInfoWindowClick(k);
        idle();
    }

    /** A finger on a button of the pin's info window, where the map draws it: centred above the pin. */
    static void touch(MainActivity a, GoogleMap map, Marker pin, View button) throws Exception {
        View wrapper = find(a, R.id.single_user_map_relative_layout);
        View window = field(wrapper, "infoWindow");
        android.graphics.Point p = map.getProjection().toScreenLocation(pin.getPosition());
        // The window is centred above the pin, and the extra 2 lands just inside the button's
        // top-left corner. With the pin at (540, 900), a 400×200 window, an offset of 30 and the
        // button at left 20 and top 150, this gives x = 540 − 200 + 20 + 2 = 362 and y = 900 − 200
        // − 30 + 150 + 2 = 822.
        float x = p.x - window.getWidth() / 2f + button.getLeft() + 2;
        float y = p.y - window.getHeight() - (int) field(wrapper, "bottomOffsetPixels") + button.getTop() + 2;
        // A down then an up at the same point are dispatched to the wrapping layout that holds the
        // info window, making one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses; a missing
        // field throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
