/*
 * Drives the hangouts screens end to end under Robolectric. Each test seeds records straight into
 * the server's event lists (events, attendance, likes, comments, invitations, friends), opens the
 * list through openHangouts, and works the real views. It then checks both what the screen shows
 * and what the server recorded. The helpers below poll with waitFor and advance the main looper
 * with idle, so background answers land before each check. Setup clears shared static state and
 * registers two located users beside the account the tests act as, and every test refers to people
 * only by these ids.
 */
package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StandInServer.record;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.linkedin.android.spyglass.ui.RichEditorView;
import com.valnetia.life.fragments.CreateEventFragment;
import com.valnetia.life.fragments.EventDetailFragment;
import com.valnetia.life.fragments.EventFragment;
import com.valnetia.life.fragments.InviteRoamers;
import com.valnetia.life.notifications.MyGcmListenerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import server.EventRoutes;

/** Hangouts: browsing events and nearby places, creating one and inviting friends, an event's detail. */
@Config(shadows = MessagingTest.ImageDecoderShadow.class)
public class EventTest extends AppTestBase {

    /**
     * The server's event routes. The tests fill and read its lists directly.
     */
    EventRoutes ev;
    /**
     * Profile ids. me is the existing account the tests act as; ada and kai are registered again
     * before every test.
     */
    long me, ada, kai;

    @Before
    public void people() {
        // MainActivity.CircleGroups is static, so it would carry circles loaded in an earlier test
        // into this one. Clearing it makes the screen load them anew.
        MainActivity.CircleGroups = null;
        ev = server.event;
        me = (Long) server.userByEmail("rowan@example.com").get("UserProfileId");
        ada = user("Ada", "Reyes", 37.78, -122.41);
        kai = user("Kai", "Moss", 37.76, -122.42);
    }

    /**
     * Two hangout types, each mixing the host's public events with nearby places of a matching
     * kind. The private event and the distant diner never show, so each type lists exactly two
     * rows.
     */
    @Test
    public void browseHangoutsByTypeWithNearbyPlacesAttendNavigateAndOpenOne() throws Exception {
        // Ids follow insertion order: Taco night 900, Wine tasting 901, Secret supper 902. The
        // last argument "2" marks a private event; the create test below shows that choosing the
        // second privacy item stores that value.
        event(ada, "Taco night", 1, "1");
        event(ada, "Wine tasting", 3, "1");
        event(ada, "Secret supper", 1, "2");
        // All three places get longitude -122.4183 from the short venue overload, so latitude
        // alone sets their distance from the device at 37.7750. At 37.776 and 37.777 they are
        // about 110 m and 220 m away, while 38.58 is roughly 90 km off.
        venue("p1", "Pizza Palace", "12 Mission St, San Francisco", 37.776, "restaurant");
        venue("p2", "Blue Bar", "3 Market St, San Francisco", 37.777, "bar");
        venue("p3", "Far Diner", "1 Main St, Sacramento", 38.58, "restaurant");
        MainActivity main = openHangouts();
        // The restaurant joins the Taco night type and the bar joins the Wine tasting type.
        RecyclerView list = rows(main, 2);
        assertEquals("Taco night", title(list, 0));
        assertEquals("Pizza Palace", title(list, 1));
        // The action bar counts the rows of the selected type.
        assertEquals("Hangouts (2)", main.getSupportActionBar().getTitle().toString());

        // View 202 switches the list to the type holding Wine tasting. The wait covers both the
        // reload and the new first title.
        main.findViewById(202).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && title(list, 0).equals("Wine tasting"));
        assertEquals("Blue Bar", title(list, 1));

        // A long press opens the row's popup menu. Attend then opens a dialog list whose Might Go
        // sends the answer.
        row(list, 0).performLongClick();
        choose(popup(), "Attend");
        choose(dialogList(), "Might Go");
        // performLongClick returns true, so it can sit inside the polled condition. Each poll
        // reopens the menu and reads its first item's icon, until Ada has notification 18 and the
        // menu shows the already-attending icon.
        waitFor(() -> lastNote(ada) == 18 && row(list, 0).performLongClick()
                && shadowOf(((MenuItem) popup().getAdapter().getItem(0)).getIcon()).getCreatedFromResId() == R.drawable.menu_ic_already_attending);
        // Might Go is stored as IsAttended 2 on the only attendance record.
        assertEquals(2, ev.attendance.get(0).get("IsAttended"));
        row(list, 0).performLongClick();
        MenuItem attend = (MenuItem) popup().getAdapter().getItem(0);
        assertEquals(R.drawable.menu_ic_already_attending, shadowOf(attend.getIcon()).getCreatedFromResId());
        // Closes the menu reopened by the check above before the row's own buttons are used.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // The navigate button opens a dialog first. After its negative button, the next started
        // activity carries the destination.
        row(list, 1).findViewById(R.id.navigate_to_event).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        // daddr is built as latitude,longitude(name): Blue Bar's 37.777 and the overload's
        // -122.4183.
        assertEquals("37.777,-122.4183(Blue Bar)", shadowOf(main).getNextStartedActivity().getData().getQueryParameter("daddr"));
        // A place row keeps the list on top, while the event row opens its detail.
        row(list, 1).performClick();
        idle();
        assertTrue(top(main) instanceof EventFragment);
        row(list, 0).performClick();
        waitFor(() -> top(main) instanceof EventDetailFragment && text(main, R.id.event_detail_titleTextView).equals("Wine tasting"));
    }

    /**
     * Creates a private Drink hangout at a picked place with tomorrow's times and a cropped logo.
     * It invites one of two friends, then finds the event among the list's hangouts.
     */
    @Test
    public void createPrivateHangoutWithPickersPlaceAndPictureInviteAFriendAndFindItListed() throws Exception {
        // Two circles and two friends kept in circle 11, so the invite list later holds both.
        circles();
        friends(ada);
        friends(kai);
        venue("p1", "Pizza Palace", "12 Mission St, San Francisco", 37.776, "restaurant");
        MainActivity main = openHangouts();
        // Toolbar item 0 opens the create form, whose country field starts as USA. The same item
        // then saves, and on a form without a name it is refused with a dialog.
        menu(main).performIdentifierAction(0, 0);
        waitFor(() -> top(main) instanceof CreateEventFragment);
        assertEquals("USA", text(main, R.id.event_address_country_edittext));
        menu(main).performIdentifierAction(0, 0);
        assertEquals("Event Name is required.", dialogMessage());

        ((EditText) main.findViewById(R.id.event_title_edittext)).setText("Roof party");
        main.findViewById(R.id.event_type_edittext).performClick();
        choose(dialogList(), "Drink");
        // Typing "pizza" starts the autocomplete search. count reads the adapter's failure before
        // its first answer as zero, so the wait lasts until Pizza Palace alone is offered.
        AutoCompleteTextView venue = (AutoCompleteTextView) main.findViewById(R.id.venue_name_edittext);
        venue.setText("pizza");
        waitFor(() -> count(venue.getAdapter()) == 1);
        venue.showDropDown();
        ListView places = popup();
        // Picking the suggestion fills the address from the place record, so the city is the
        // overload's locality.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        waitFor(() -> text(main, R.id.event_address_city_edittext).equals("San Francisco"));
        // Tomorrow, from hour 12 to hour 14 with minute 0. The list later shows the start as 12:00
        // PM.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        when(main, R.id.start_date_edittext, day, 12);
        when(main, R.id.end_date_edittext, day, 14);
        // The logo goes through two activities for result. The library pick answers with a file
        // path in single_path, then the app starts a crop whose EXTRA_OUTPUT Uri names where the
        // cropped image goes.
        main.findViewById(R.id.event_logo_image).performClick();
        choose(dialogList(), "Choose from Library");
        File photo = new File(main.getCacheDir(), "party.png");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("single_path", picture(photo).getPath()));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes an image at the crop's output path itself, then returns that Uri.
        picture(new File(cropped.getPath()));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // The privacy chooser is a PopupMenu. Its item at index 1 is what the assertion below
        // reads back as EventType "2".
        main.findViewById(R.id.public_private_chooser_layout).performClick();
        PopupMenu mode = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(mode).getOnMenuItemClickListener().onMenuItemClick(mode.getMenu().getItem(1));
        idle();
        menu(main).performIdentifierAction(0, 0);

        // Saving a private hangout moves on to the invite list, which shows both friends.
        waitFor(() -> top(main) instanceof InviteRoamers && ((ListView) main.findViewById(R.id.invite_friend_list)).getCount() == 2);
        ListView friends = (ListView) main.findViewById(R.id.invite_friend_list);
        View first = friends.getAdapter().getView(0, null, friends);
        assertTrue(shows(first, "Ada Reyes"));
        // Only Ada is checked. The toolbar item sends, the confirmation's positive button accepts,
        // and the new event's detail opens.
        first.findViewById(R.id.checkbox_list_items).performClick();
        idle();
        menu(main).performIdentifierAction(0, 0);
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> top(main) instanceof EventDetailFragment && text(main, R.id.event_detail_titleTextView).equals("Roof party"));

        // No event was seeded, so index 0 is the created one. Drink gives HangoutTypeId 3, the
        // venue name joins name and vicinity, and the zip code comes from the place's postal code.
        Map<String, Object> e = ev.events.get(0);
        assertEquals(List.of("2", 3L, "Pizza Palace, 12 Mission St, San Francisco", "94103"),
                List.of(e.get("EventType"), e.get("HangoutTypeId"), e.get("VenueName"), e.get("Zipcode")));
        // StartDate begins with tomorrow's date in MM/dd/yyyy form.
        assertTrue(e.get("StartDate").toString().startsWith(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime())));
        // Dropping EventLogo's first character gives the key the uploaded image is stored under.
        assertTrue(server.images.containsKey(e.get("EventLogo").toString().substring(1)));
        assertEquals(1, ev.invitations.size());
        // Ada's latest notification is activity 17. lastNote gives 0 for Kai because no
        // notification is addressed to him.
        assertEquals(17, lastNote(ada));
        assertEquals(0, lastNote(kai));

        // Three backs leave the detail, the invite list and the form, returning to the hangouts
        // list.
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            idle();
        }
        main.findViewById(202).performClick();
        assertTrue(top(main) instanceof EventFragment);
        // The list still holds the first type's one row (a place) until the drinks arrive.
        RecyclerView drinks = (RecyclerView) main.findViewById(R.id.contentList);
        waitFor(() -> drinks.getChildCount() == 1 && title(drinks, 0).equals("Roof party"));
        assertEquals("Roof party", title(rows(main, 1), 0));
        assertEquals("12:00 PM", ((TextView) row(rows(main, 1), 0).findViewById(R.id.textView_time)).getText().toString());
    }

    /**
     * Unchecking a circle narrows the invite list, and Select all then picks only the friends
     * still listed.
     */
    @Test
    public void selectAllOnACircleFilteredInviteListInvitesOnlyTheListedFriends() throws Exception {
        circles();
        friends(ada);
        // Kai is kept in circle 10 and Ada in circle 11, so turning Family off leaves Ada alone.
        friends(kai, 10L);  // Kai is in Family
        // Event 900, a private hangout hosted by the user; its id is the argument passed below.
        event(me, "Roof party", 3, "2");
        MainActivity main = openHangouts();
        // The fragment is pushed by hand with the event id under "inviteroamers", skipping the
        // create form.
        InviteRoamers invite = InviteRoamers.getInstance();  // as the private hangout's creation opens it
        Bundle args = new Bundle();
        args.putString("inviteroamers", "900");
        invite.setArguments(args);
        main.pushFragments("", invite, true, true);
        waitFor(() -> top(main) instanceof InviteRoamers && ((ListView) main.findViewById(R.id.invite_friend_list)).getCount() == 2);
        ListView friends = (ListView) main.findViewById(R.id.invite_friend_list);
        GridView circles = (GridView) main.findViewById(R.id.checkbox_layout);
        circles.getAdapter().getView(1, null, circles).findViewById(R.id.circle_checkbox).performClick();  // Family off
        waitFor(() -> friends.getCount() == 1);
        main.findViewById(R.id.select_all_rows).performClick();
        menu(main).performIdentifierAction(0, 0);
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> top(main) instanceof EventDetailFragment);
        // Only Ada gets the invitation; Kai, filtered out, gets nothing.
        assertEquals(17, lastNote(ada));
        assertEquals(0, lastNote(kai));
    }

    /**
     * On an event's detail: liking it, posting comments, liking and deleting comments, listing
     * likers and attendees, and sending a friend request to an attendee who is no friend yet.
     */
    @Test
    public void detailLikeCommentLikeDeleteLikersAndAttendeesWithAFriendRequest() throws Exception {
        circles();
        friends(ada);
        event(ada, "Taco night", 1, "1");
        // Kai already attends event 900 with IsAttended 1, likes it and has one comment, so every
        // count starts at one.
        ev.attendance.add(record("EventId", 900L, "UserProfileId", kai, "IsAttended", 1L));
        ev.likes.add(record("EventId", 900L, "UserProfileId", kai));
        ev.comments.add(record("CommentId", 950L, "EventId", 900L, "FromUserProfileId", kai, "Description", "Salsa on me", "TagProfileId", ""));
        MainActivity main = openHangouts();
        row(rows(main, 1), 0).performClick();
        waitFor(() -> top(main) instanceof EventDetailFragment);
        assertEquals("Created by Ada Reyes", text(main, R.id.event_detail_createdByTextView));

        // The like shows at once, as "Liked" with a count of 2. The wait then looks for Ada's
        // notification 14, and the new like is the second record.
        main.findViewById(R.id.event_detail_likeTextView).performClick();
        assertEquals("Liked", text(main, R.id.event_detail_likeTextView));
        assertEquals("2 Likes", text(main, R.id.event_detail_likeCountTextView));
        waitFor(() -> lastNote(ada) == 14);
        assertEquals(me, ev.likes.get(1).get("UserProfileId"));

        main.findViewById(R.id.event_detail_commentTextView).performClick();
        // The comment screen reuses contentList and starts with Kai's one comment.
        RecyclerView comments = rows(main, 1);
        main.findViewById(R.id.commentPostText).performClick();
        // An empty comment is refused with a dialog.
        assertEquals("Please Enter Comment!", dialogMessage());
        for (String c : new String[]{"Count me in", "Bringing chips"}) {
            ((RichEditorView) main.findViewById(R.id.event_comment_description_edittext)).setText(c);
            main.findViewById(R.id.commentPostText).performClick();
            // The wait needs the list size to match the server's count and the new text to show,
            // so the second post starts only after the first has landed.
            waitFor(() -> comments.getAdapter().getItemCount() == ev.comments.size() && shows(main, c));
        }
        assertEquals(3, ev.comments.size());
        // Row 0 is Kai's comment and row 2 the last one posted. Liking the first and deleting the
        // last leaves two comments.
        row(comments, 0).findViewById(R.id.setting_menu_image_view).performClick();
        choose(popup(), "Like");
        waitFor(() -> shows(row(comments, 0), "1 Like"));
        assertEquals(me, ev.commentLikes.get(0).get("UserProfileId"));
        row(comments, 2).findViewById(R.id.setting_menu_image_view).performClick();
        choose(popup(), "Delete");
        waitFor(() -> ev.comments.size() == 2 && comments.getAdapter().getItemCount() == 2);
        main.onBackPressed();
        idle();
        // Back on the detail, the comment count follows the delete.
        assertEquals("2 Comments", text(main, R.id.event_detail_commentTextView));

        main.findViewById(R.id.event_detail_likeCountTextView).performClick();
        RecyclerView likers = rows(main, 2);
        // Likers come in the order the likes were stored: Kai, then the user.
        assertTrue(shows(row(likers, 0), "Kai Moss") && shows(row(likers, 1), "Rowan Vale"));
        main.onBackPressed();
        idle();

        // Kai's IsAttended 1 counts as going.
        main.findViewById(R.id.event_detail_whosGoingTextView).performClick();
        waitFor(() -> shows(main, "1 Going") && shows(main, "0 Might"));
        ListView going = (ListView) main.findViewById(R.id.event_attendee_sub_List_View);
        // The attendee list holds a section header and Kai's row. His row offers a friend-request
        // button.
        waitFor(() -> going.getAdapter() != null && going.getAdapter().getCount() == 2);
        assertTrue(shows(going.getAdapter().getView(0, null, going), "Roamers You May Not Know"));
        going.getAdapter().getView(1, null, going).findViewById(R.id.map_group_list_friendStatusButton).performClick();
        idle();
        ((EditText) main.findViewById(R.id.friend_request_popup_messageEditText)).setText("Met you at tacos");
        main.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> dialogMessage().equals("Friend request sent to Kai Moss."));
        // ev.friends already holds the Ada friendship at index 0, so the request is the second
        // record, sent from circle 11.
        Map<String, Object> request = ev.friends.get(1);
        assertEquals(List.of(kai, "Met you at tacos", 11L),
                List.of(request.get("ReceiverUserProfileID"), request.get("Message"), request.get("SenderCircleGroupID")));
        // Sending hides the request panel.
        assertEquals(View.GONE, main.findViewById(R.id.friend_requestView).getVisibility());
    }

    /**
     * Private hangouts reach only invited users, whether found in the list, opened from a push or
     * reached from a notification. A private hangout's attendees are counted in four groups.
     */
    @Test
    public void privateHangoutsReachOnlyTheInvitedByListPushOrNotificationAndCountInvitedAndAnswersInFourTabs() throws Exception {
        // Secret supper 900 and Closed party 901 are private and Taco night 902 is public. The
        // user is invited to 900 only.
        event(ada, "Secret supper", 1, "2");
        event(ada, "Closed party", 1, "2");
        event(ada, "Taco night", 1, "1");
        ev.invitations.add(record("EventId", 900L, "UserProfileId", me));
        server.notifications.add(record("NotificationId", 1L, "ToUserProfileId", me, "FromUserProfileId", ada, "FromUserName", "Ada Reyes",
                "Subject", "Ada Reyes invited you to Secret supper", "ActivityId", 17L, "UserActivityId", 900L));
        MainActivity main = openHangouts();
        RecyclerView list = rows(main, 2);
        // Closed party, private and not invited to, is left out.
        assertEquals(List.of("Taco night", "Secret supper"), List.of(title(list, 0), title(list, 1)));

        // pushes 19 and 18 open the detail, which shows what the user may see
        for (String[] push : new String[][]{{"19", "902", "Taco night"}, {"18", "901", ""}}) {
            // Each push carries a type and the event id as messageid. 902 is public and opens with
            // its title; 901 is private and uninvited, so the detail finishes loading with an
            // empty title.
            Intent data = new Intent().putExtra("type", push[0]).putExtra("messageid", push[1]).putExtra("userprofileid", "" + ada)
                    .putExtra("username", "Ada Reyes").putExtra("message", "Ada Reyes and your hangout");
            // The listener service handles the push and posts a notification whose id is Ada's
            // profile id cast to int. Its content intent is then started as a new MainActivity, as
            // a tap would do.
            Robolectric.buildService(MyGcmListenerService.class, data).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            MainActivity tapped = start(MainActivity.class, shadowOf(shadowOf(nm).getNotification((int) ada).contentIntent).getSavedIntent());
            waitFor(() -> top(tapped) instanceof EventDetailFragment && tapped.findViewById(R.id.loadingView).getVisibility() == View.GONE);
            assertEquals(push[2], text(tapped, R.id.event_detail_titleTextView));
        }

        ((TabLayout) main.findViewById(R.id.bottom_tabs)).getTabAt(3).select();
        // Bottom tab 3 lists the user's notifications. Tapping the row's front opens the event it
        // names.
        waitFor(() -> shows(main, "invited you to Secret supper"));
        row(rows(main, 1), 0).findViewById(R.id.front).performClick();
        waitFor(() -> top(main) instanceof EventDetailFragment && text(main, R.id.event_detail_titleTextView).equals("Secret supper"));

        // a new answer replaces the old; a private hangout's attendees come in four tabs
        for (String answer : new String[]{"Going", "Skipping this one"}) {
            // Each answer goes through the attend dialog, and the label then shows the answer.
            main.findViewById(R.id.event_detail_attendTextView).performClick();
            choose(dialogList(), answer);
            waitFor(() -> text(main, R.id.event_detail_attendTextView).equals(answer));
        }
        // The second answer replaces the first. There is still one record, now IsAttended 3 for
        // Skipping this one.
        assertEquals(1, ev.attendance.size());
        assertEquals(3, ev.attendance.get(0).get("IsAttended"));
        main.findViewById(R.id.event_detail_whosGoingTextView).performClick();
        waitFor(() -> shows(main, "1 Invited") && shows(main, "0 Going") && shows(main, "0 Might") && shows(main, "1 Missing out"));
    }

    // ---- setup ----

    long user(String first, String last, double lat, double lng) {
        String email = first.toLowerCase() + "@example.com";
        server.register(new TreeMap<>(Map.of("Email", email, "Password", "pw12345", "Firstname", first, "LastName", last,
                "Latitude", "" + lat, "Longitude", "" + lng, "ZipCode", "94103")));
        return (Long) server.userByEmail(email).get("UserProfileId");
    }

    void event(long host, String title, int type, String eventType) {
        // EventId is 900 plus the current count, so ids follow call order: 900, 901, 902. Every
        // event shares the same future dates, venue and coordinates.
        ev.events.add(record("EventId", 900L + ev.events.size(), "CreatedBy", host, "EventTitle", title, "DetailsDescription", "Come along",
                "StartDate", "06/01/2030 07:00 PM", "EndDate", "06/01/2030 10:00 PM", "VenueName", "The Yard", "Latitude", "37.779",
                "Longitude", "-122.414", "HangoutTypeId", (long) type, "EventType", eventType));
    }

    void venue(String id, String name, String vicinity, double lat, String type) {
        // Fills in the device's longitude from openHangouts and the address parts a place pick
        // copies into the create form.
        venue(id, name, vicinity, lat, -122.4183, type, "locality", "San Francisco", "country", "USA", "postal_code", "94103");
    }

    void circles() {
        // Circle ids 10 and 11; friends(long) puts friends in 11.
        server.circles.add(record("UserProfileId", me, "CircleGroupId", 10, "CircleGroupName", "Family"));
        server.circles.add(record("UserProfileId", me, "CircleGroupId", 11, "CircleGroupName", "Friends"));
    }

    void friends(long friend) {
        friends(friend, 11L);
    }

    /** A friend whom the user keeps in the given circle. */
    void friends(long friend, long circle) {
        ev.friends.add(record("SenderUserProfileID", me, "ReceiverUserProfileID", friend, "SenderCircleGroupID", circle,
                "ReceiverCircleGroupID", 11L, "StatusId", 2L));
    }

    /** The ActivityId of the user's latest notification (0: none). */
    long lastNote(long user) {
        // reduce((a, b) -> b) keeps the last matching record in insertion order. An empty stream
        // gives 0.
        return server.notifications.stream().filter(n -> n.get("ToUserProfileId").equals(user))
                .mapToLong(n -> ((Number) n.get("ActivityId")).longValue()).reduce((a, b) -> b).orElse(0);
    }

    /** Logs in where the device is, taps the top bar's Hangouts button and switches to the list. */
    MainActivity openHangouts() throws Exception {
        // The permission is granted before logIn starts the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = logIn();
        // The location is set and delivered before the hangouts tab is opened.
        locate(37.7750, -122.4183);
        idle();
        main.getSupportActionBar().getCustomView().findViewById(R.id.hangouts_tab).performClick();
        // The screen counts as ready once linearLayout1 has children. The list button then
        // switches the screen to the list.
        waitFor(() -> top(main) instanceof EventFragment && ((LinearLayout) main.findViewById(R.id.linearLayout1)).getChildCount() > 0);
        main.findViewById(R.id.list_event_fragment_imageButton).performClick();
        return main;
    }

    // ---- the screen ----

    RecyclerView rows(MainActivity main, int count) throws Exception {
        // Both counts must match. The adapter count shows the data arrived, and the child count
        // shows the rows were laid out, so they can be found by position.
        waitFor(() -> {
            RecyclerView list = (RecyclerView) main.findViewById(R.id.contentList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        return (RecyclerView) main.findViewById(R.id.contentList);
    }

    static View row(RecyclerView list, int i) {
        // Scrolling and then running the looper 100 ms lays the position out. Without that layout,
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String title(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.textView_event_eventtitle)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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

    /**
     * The content of the latest popup window, used here for popup menus and the autocomplete
     * drop-down.
     */
    static ListView popup() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static ListView dialogList() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Picks the item of a menu or dialog list whose text is the label. */
    static void choose(ListView items, String label) {
        // Compares each item's string form with the label; dialog strings and menu items both
        // match this way. The position is passed as the id too, and a missing label fails the
        // test.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    static void button(int which) {
        // The latest dialog may be a support or a framework AlertDialog, so the button is fetched
        // through whichever type it is.
        Object d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        idle();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens a date field's picker, picks the day, then the hour in the time picker it chains to. */
    static void when(MainActivity main, int field, Calendar day, int hour) {
        main.findViewById(field).performClick();
        idle();
        // The date picker's positive button opens the time picker, which becomes the latest
        // dialog. The minute is always 0, so hour 12 shows as 12:00 PM.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        button(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, 0);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    static File picture(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 40×30 PNG; PNG is lossless, so quality 100 changes nothing. Returning f lets
            // callers chain getPath().
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The autocomplete adapter's count, once its first search has answered. */
    static int count(android.widget.Adapter a) {
        try {
            // Before the first search answers, getCount throws NullPointerException, and that
            // counts as no suggestions.
            return a.getCount();
        } catch (NullPointerException noSearchYet) {
            return 0;
        }
    }

    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    static boolean shows(View v, String text) {
        // A hidden view never matches, and neither does anything beneath it.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A TextView matches on any substring of its text. Groups are searched child by child,
        // depth first.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
