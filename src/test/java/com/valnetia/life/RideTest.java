package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.linkedin.android.spyglass.ui.RichEditorView;
import com.valnetia.life.common.Common;
import com.valnetia.life.fragments.GalleriesDetailFragment;
import com.valnetia.life.fragments.MessageChatFragment;
import com.valnetia.life.fragments.MyRideCommentsFragment;
import com.valnetia.life.fragments.MyRideEditFragment;
import com.valnetia.life.fragments.MyRideFragment;
import com.valnetia.life.fragments.MyRideLikeFragment;
import com.valnetia.life.fragments.MyRideViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import server.StandInServer;

public class RideTest extends GalleryScreens {

    /**
     * ROWAN is not registered here, yet the setup reads its profile id like the others, so that
     * account is expected to be on the server already.
     */
    static final String ROWAN = "rowan@example.com", DANA = "dana@example.com", SAM = "sam@example.com";
    /**
     * Profile ids read back from the server, plus the album id of the first ride record, which the
     * photo, like, comment and album checks all point at.
     */
    long rowan, dana, sam, rideAlbum;

    /** Rowan drives a Honda Civic; Dana, who looked at it and liked it, and Sam, a friend, drive Hondas too. */
    @Before
    public void rides() throws Exception {
        register("Dana", "Reed", DANA);
        register("Sam", "Park", SAM);
        // The cast needs the record to hold UserProfileId as a Long; any other boxed type throws
        // ClassCastException here.
        rowan = (long) user(ROWAN).get("UserProfileId");
        dana = (long) user(DANA).get("UserProfileId");
        sam = (long) user(SAM).get("UserProfileId");
        // ROWAN's ride is created first so that rides.get(0) below is his ride; the tests expect
        // make 1 and model 1 to show as "Honda Civic", while SAM's ride with the same ids and
        // DANA's with model 2 fill the similar-rides list.
        ride(ROWAN, rowan, 1, 1, "CA", "7ABC123");
        ride(DANA, dana, 1, 2, "NV", "5DEF456");
        ride(SAM, sam, 1, 1, "CA", "9GHI789");
        rideAlbum = (long) server.ride.rides.get(0).get("AlbumId");
        photo(user(ROWAN), rideAlbum, "2026-04-01");
        // DANA fetches ROWAN's active ride with her own id as FromUserProfileId; this is what
        // gives the view count "1" and the single viewer "Dana Reed" checked later.
        call(DANA, "ride/activeridesbyprofileid?id=" + rowan + "&FromUserProfileId=" + dana, "");
        // DANA's like on the ride album gives the like count "1" that openRide waits for.
        call(DANA, "like/PostInsertLikes", "ContentId=" + rideAlbum + "&LikeCommentTypeId=8&ActivityId=44");
        // The friendship is written straight into the server's list, so it sits at index 0 and the
        // friend request sent in the first test lands at index 1.
        server.ride.friends.add(StandInServer.record("SenderUserProfileID", sam, "ReceiverUserProfileID", rowan, "StatusId", 2));
        for (String circle : new String[]{"Family", "Road Crew"}) {
            // Circle ids count up from the list's current size, so on an empty list the two
            // circles get ids 1 and 2.
            server.circles.add(StandInServer.record("CircleGroupId", server.circles.size() + 1, "CircleGroupName", circle, "UserProfileId", rowan));
        }
    }

    /**
     * Posts the car step of the account form; the year is always 2015 and colour and body style
     * are always 1, which the first test expects to read "2015 Sedan" and "Black".
     */
    void ride(String email, long id, int make, int model, String state, String plate) throws Exception {
        call(email, "account/EditStep3", "UserId=" + id + "&CarMakeId=" + make + "&CarModelId=" + model + "&Year=2015&ColorId=1"
                + "&BodyStyleId=1&UserProfileLicensePlateNumber=" + plate + "&UserProfileLicenseState=" + state + "&IsActiveCar=true");
    }

    /**
     * Logs in, opens the strip and taps the ride tile, then waits for the like count rather than
     * just the fragment, because the fragment exists before the server's answer has filled its
     * labels.
     */
    MainActivity openRide() throws Exception {
        MainActivity a = logIn();
        openStrip(a);
        clickTile(a, "My Ride (1)");
        waitFor(() -> text(top(a, MyRideFragment.class).getView(), R.id.textView_myRideLikes).equals("1"));
        return a;
    }

    @Test
    public void viewARideItsViewersLikersSimilarRidesAndAlbum() throws Exception {
        MainActivity a = openRide();
        View ride = top(a, MyRideFragment.class).getView();
        // Title is make and model, then year with body style, colour, state with plate, and the
        // views, likes and comments counts that the setup produced (1, 1, 0).
        assertEquals(List.of("Honda Civic", "2015 Sedan", "Black", "CA 7ABC123", "1", "1", "0"), List.of(text(ride, R.id.textView_my_ride_Title),
                text(ride, R.id.textView_car_informationyear_bodyType), text(ride, R.id.textView_car_color),
                text(ride, R.id.textView_userProfileLicenceNumber_state), text(ride, R.id.textView_myRideViews),
                text(ride, R.id.textView_myRideLikes), text(ride, R.id.textView_myRideComments)));

        // The views block opens the viewers list; back returns to the same MyRideFragment, whose
        // view is read again below.
        ride.findViewById(R.id.view_linearLayout).performClick();
        AdapterView<?> viewers = view(a, MyRideViewFragment.class, R.id.contentList);
        waitFor(() -> viewers.getCount() == 1);
        assertEquals(List.of("Dana Reed"), texts(viewers, R.id.myride_list_TitleTextView));
        back(a);
        ride.findViewById(R.id.Like_linearlayout).performClick();
        AdapterView<?> likers = view(a, MyRideLikeFragment.class, R.id.contentList);
        waitFor(() -> likers.getCount() == 1);
        assertEquals(List.of("Dana Reed"), texts(likers, R.id.myride_list_TitleTextView));
        back(a);

        // Similar rides: a friend request to Dana, with a message; Sam, a friend, gets a message.
        ride = top(a, MyRideFragment.class).getView();
        ListView similar = ride.findViewById(R.id.contentListt);
        // Both other Hondas are offered as similar rides, DANA at row 0 and SAM at row 1, in the
        // order the server returned them.
        waitFor(() -> texts(similar, R.id.similar_rides_list_TitleTextView).equals(List.of("Dana Reed", "Sam Park")));
        // getView builds a fresh row each call, so each check reflects the adapter's current state
        // rather than an earlier row; DANA's row starts without the unfriend text.
        assertEquals(View.GONE, similar.getAdapter().getView(0, null, similar).findViewById(R.id.similar_rides_list_unfriendTextView).getVisibility());
        // The add icon on a non-friend's row opens the friend request popup inside the ride
        // screen, titled with that person's name.
        similar.getAdapter().getView(0, null, similar).findViewById(R.id.similar_rides_list_addCircleImageView).performClick();
        View popup = ride.findViewById(R.id.friend_requestView);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Dana Reed", text(popup, R.id.friend_request_popup_titleTextView));
        ((TextView) popup.findViewById(R.id.friend_request_popup_messageEditText)).setText("Nice Accord!");
        popup.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        // The popup hides only once the request has gone through, so the alert and the server
        // record can be read after it.
        waitFor(() -> popup.getVisibility() == View.GONE);
        assertEquals("Friend request sent to Dana Reed.", alertMessage());
        // Index 1 because index 0 holds the SAM friendship from the setup; the record carries the
        // sender, receiver, circle id 2 and the typed message.
        Map<String, Object> request = server.ride.friends.get(1);
        assertEquals(List.of(rowan, dana, 2L, "Nice Accord!"), List.of(request.get("SenderUserProfileID"), request.get("ReceiverUserProfileID"),
                request.get("SenderCircleGroupID"), request.get("Message")));
        // Once the request is sent, DANA's rebuilt row now shows the unfriend text.
        assertEquals(View.VISIBLE, similar.getAdapter().getView(0, null, similar).findViewById(R.id.similar_rides_list_unfriendTextView).getVisibility());

        // The ride's picture opens its album.
        ride.findViewById(R.id.fragment_ride_imageview).performClick();
        // The album holds the single photo added in the setup, and the bar title becomes "My
        // Ride".
        AdapterView<?> album = view(a, GalleriesDetailFragment.class, R.id.galleryGridView);
        waitFor(() -> album.getCount() == 1);
        assertEquals("My Ride", a.getSupportActionBar().getTitle());
        back(a);

        // Sam's row opens the chat with Sam (the chat itself is the messaging screens' own).
        ListView again = view(a, MyRideFragment.class, R.id.contentListt);
        waitFor(() -> again.getCount() == 2);
        // On SAM's row, who is a friend, the unfriend text view opens a chat instead.
        again.getAdapter().getView(1, null, again).findViewById(R.id.similar_rides_list_unfriendTextView).performClick();
        // MainActivity keeps a private map from tab id to fragment stack; the chat is pushed on
        // the Me tab's stack, so its top must be a MessageChatFragment for SAM.
        Map<String, java.util.Stack<?>> stacks = ReflectionHelpers.getField(a, "mStacks");
        Object chat = stacks.get("tab_me_identifier").peek();
        assertTrue(chat instanceof MessageChatFragment);
        assertEquals(sam, ((MessageChatFragment) chat).getArguments().getLong(Common.KEY_OTHER_USER_ID));
    }

    @Test
    public void editOwnRideFromTheServersListsAndSeeItSaved() throws Exception {
        MainActivity a = openRide();
        clickMenu(a, "Edit");
        View form = top(a, MyRideEditFragment.class).getView();
        // No Done item at first; it is present by the time the fields have been changed below.
        assertEquals(null, menuItem(a, "Done"));
        assertEquals("Honda", text(form, R.id.editText_make));
        // Changing the make replaces the model with the new make's first model, "Corolla", once
        // that list has loaded.
        choose(form, R.id.editText_make, "Toyota");
        waitFor(() -> text(form, R.id.editText_model).equals("Corolla"));
        choose(form, R.id.editText_model, "Camry");
        choose(form, R.id.editText_year, "2018");
        choose(form, R.id.editText_car_color, "Red");
        choose(form, R.id.editText_body_style, "Coupe");
        choose(form, R.id.editText_License_State, "NV");
        ((TextView) form.findViewById(R.id.editText_License_plate)).setText(" ");
        clickMenu(a, "Done");
        assertEquals("Please fill Licence Plate", alertMessage());
        ((TextView) form.findViewById(R.id.editText_License_plate)).setText("8XYZ999");
        clickMenu(a, "Done");

        View ride = top(a, MyRideFragment.class).getView();
        // The save returns to MyRideFragment, which reloads and shows the new car.
        waitFor(() -> text(ride, R.id.textView_my_ride_Title).equals("Toyota Camry"));
        assertEquals(List.of("2018 Coupe", "Red", "NV 8XYZ999"), List.of(text(ride, R.id.textView_car_informationyear_bodyType),
                text(ride, R.id.textView_car_color), text(ride, R.id.textView_userProfileLicenceNumber_state)));
        Map<String, Object> saved = server.ride.rides.get(0);
        // The server keeps make, model and body style as Long ids, but year and colour as the
        // strings the form posted.
        assertEquals(List.of(2L, 4L, "2018", "3", 2L, "NV", "8XYZ999"), List.of(saved.get("CarInformationMakeId"), saved.get("CarInformationModelId"),
                saved.get("CarInformationYear"), saved.get("CarInformationColor"), saved.get("CarInformationBodyStyleId"),
                saved.get("UserProfileLicenseState"), saved.get("UserProfileLicensePlateNumber")));
    }

    @Test
    public void commentOnARideWithAMentionAndDeleteIt() throws Exception {
        // DANA's comment is posted through the server before the screen opens, so the comments
        // count reads "1".
        call(DANA, "ride/CommentOnRide", "ParentCommentId=" + rideAlbum + "&LikeCommentTypeId=8&Description=Clean ride&TagProfileId=&ActivityId=40");
        MainActivity a = openRide();
        assertEquals("1", text(top(a, MyRideFragment.class).getView(), R.id.textView_myRideComments));
        view(a, MyRideFragment.class, R.id.Comments_linearlayout).performClick();
        View screen = top(a, MyRideCommentsFragment.class).getView();
        ListView rows = screen.findViewById(R.id.contentListt);
        waitFor(() -> comments(rows).equals(List.of("Dana Reed: Clean ride")));
        assertEquals("Honda Civic", text(screen, R.id.textView_my_ride_Title));
        // Position 1 is the first row after the header; the ride owner sees no delete button on
        // DANA's comment.
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.imageButtonDeleteComment).getVisibility());

        screen.findViewById(R.id.commentPostText).performClick();
        // Posting with an empty editor is refused with an alert.
        assertEquals("Please Enter Comment", alertMessage());
        RichEditorView editor = screen.findViewById(R.id.myride_discription_edittext);
        // Typing "@Sa" makes the editor ask for mention suggestions; the wait needs exactly one
        // match, SAM, before picking it.
        editor.getText().append("Thanks @Sa");
        ListView suggestions = screen.findViewById(R.id.suggestions_list1);
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getCount() == 1);
        clickItem(suggestions, 0);
        screen.findViewById(R.id.commentPostText).performClick();
        // The new comment lists first, with the mention shown as the tagged name.
        waitFor(() -> comments(rows).equals(List.of("Rowan Vale: Thanks Sam Park", "Dana Reed: Clean ride")));
        Map<String, Object> mine = server.ride.comments.get(1);
        // The stored text holds the mention token shown in the expected value instead of the name,
        // with SAM's id as a string in TagProfileId.
        assertEquals(List.of("Thanks para:1", String.valueOf(sam), rowan), List.of(mine.get("CommentDescription"), mine.get("TagProfileId"), mine.get("FromUserProfileId")));

        // Row 1 is now ROWAN's own comment, which has a delete button.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.imageButtonDeleteComment).performClick();
        waitFor(() -> comments(rows).equals(List.of("Dana Reed: Clean ride")));
        assertEquals(1, server.ride.comments.size());
        // Some notification to ROWAN with ActivityId 11 must be on the server by the end.
        assertTrue(server.notifications.stream().anyMatch(n -> n.get("ToUserProfileId").equals(rowan) && n.get("ActivityId").equals(11)));
    }

    @Test
    public void rideRulesSameMakeKeepsModelFriendsGetNoRequestBlankCommentsRefused() throws Exception {
        MainActivity a = openRide();

        // A friend's row offers no request.
        ListView similar = view(a, MyRideFragment.class, R.id.contentListt);
        waitFor(() -> similar.getCount() == 2);
        // Row 1 is SAM, already a friend: tapping the add icon leaves the request popup hidden.
        similar.getAdapter().getView(1, null, similar).findViewById(R.id.similar_rides_list_addCircleImageView).performClick();
        assertEquals(View.GONE, view(a, MyRideFragment.class, R.id.friend_requestView).getVisibility());

        // Picking the make already set keeps the model; the ride's picture opens its album.
        clickMenu(a, "Edit");
        View form = top(a, MyRideEditFragment.class).getView();
        // The model is set first, then the same make is chosen again; after idling, the model is
        // still "Accord" and was not reset.
        choose(form, R.id.editText_model, "Accord");
        choose(form, R.id.editText_make, "Honda");
        idle();
        assertEquals("Accord", text(form, R.id.editText_model));
        // A save that could not go out leaves the form, where another make still brings its own model.
        ConnectivityManager net = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the Done tap cannot reach the server; the real network info is
        // put back right after, and the form stays open.
        shadowOf(net).setActiveNetworkInfo(null);
        clickMenu(a, "Done");
        shadowOf(net).setActiveNetworkInfo(online);
        // The form still works after the failed save: a different make brings its own first model.
        choose(form, R.id.editText_make, "Toyota");
        waitFor(() -> text(form, R.id.editText_model).equals("Corolla"));
        form.findViewById(R.id.fragment_ride_imageview).performClick();
        AdapterView<?> album = view(a, GalleriesDetailFragment.class, R.id.galleryGridView);
        waitFor(() -> album.getCount() == 1);
        // The first back leaves the album for the edit form, the second leaves the form for
        // MyRideFragment.
        back(a);
        back(a);

        // A comment of blanks is refused.
        view(a, MyRideFragment.class, R.id.Comments_linearlayout).performClick();
        View screen = top(a, MyRideCommentsFragment.class).getView();
        ((RichEditorView) screen.findViewById(R.id.myride_discription_edittext)).setText("   ");
        screen.findViewById(R.id.commentPostText).performClick();
        assertEquals("Please Enter Comment", alertMessage());
        assertTrue(server.ride.comments.isEmpty());
    }

    /** The rows of the comment list, below its header. */
    List<String> comments(ListView list) {
        // Starting at the header count skips the ride header rows, so each entry is "sender: text"
        // for a comment only.
        List<String> out = new java.util.ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.comment_sender_user_name) + ": " + text(row, R.id.textView_commentdiscription));
        }
        return out;
    }

    /** Taps a field of the edit screen and picks an entry of the list it offers. */
    void choose(View form, int field, String entry) throws Exception {
        // A one-element array so the lambda below can compare against the dialog that was showing
        // before any tap.
        android.app.Dialog[] before = {ShadowDialog.getLatestDialog()};
        // Until the field's list has arrived, a tap only says so.
        waitFor(() -> ShadowDialog.getLatestDialog() != before[0] || !form.findViewById(field).performClick() || ShadowDialog.getLatestDialog() != before[0]);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Matches entries by their string form and checks every match; if nothing matches, nothing
        // is checked and the final assertion fails.
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.setItemChecked(i, true);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button, so the field shows the chosen entry before
        // it is compared.
        idle();
        assertEquals(entry, text(form, field));
    }
}
