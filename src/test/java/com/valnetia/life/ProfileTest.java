/*
 * Robolectric tests that drive the app's profile screens end to end against the shared `server`
 * object from the base class. Each test first seeds that server's stores directly or through
 * `call`, using the helpers near the bottom (`user`, `post`, `friend`, `circles`, `likes`). It
 * then logs in, walks the screens by clicking views found by id, waits with `waitFor` and `settle`
 * for the server's answers, and checks both the screen and the stored records. The field `main` is
 * the activity every view helper searches, so it must be reassigned after each `logIn` or
 * `relaunch`. Dialog helpers always act on the latest dialog shown, so they must follow the tap
 * that opened it.
 */
package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StandInServer.pick;
import static server.StandInServer.record;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.linkedin.android.spyglass.ui.RichEditorView;
import com.mitalio.pick.PickActivity;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.fragments.DetailProfileFragment;
import com.valnetia.life.fragments.GalleryDetailImagePagerFragment;
import com.valnetia.life.fragments.SettingPlayerChaseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.*;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

/** The profile jobs, from the Me tab, the top bar's Settings or another user's avatar. */
@Config(qualifiers = "w360dp-h1600dp")
public class ProfileTest extends AppTestBase {

    /**
     * Header name view of the profile on screen; tests wait for it to be non-empty before
     * asserting, since it fills only after the profile loads.
     */
    static final int NAME = R.id.profile_segment_one_nameTextView;
    /**
     * The activity all view, menu and dialog helpers work on; reassigned by each log-in or
     * relaunch so later lookups see the new session's screens.
     */
    MainActivity main;

    @Test
    public void ownProfile() throws Exception {
        // Seeds the main user's profile: a second user's visit, one album with two photos, a
        // friendship and a post on the main user's route, so every profile section has something
        // to show.
        Map<String, Object> me = me(), lee = user("Lee", "Park");
        me.put("UserProfileAboutMe", "Van life since 2019");
        // One visit record is what makes the visitor count read "1" below.
        server.profile.visits.add(record("UserProfileId", id(me), "VisitorId", id(lee)));
        // The album's two photos give its grid entry the count in brackets, "(2)".
        server.albums.add(record("AlbumId", 500L, "UserProfileId", id(me), "AlbumTitle", "Big Sur"));
        server.photos.add(record("PhotosId", 501L, "AlbumId", 500L, "UserProfileId", id(me), "FilePath", "/uploads/501.jpg"));
        server.photos.add(record("PhotosId", 502L, "AlbumId", 500L, "UserProfileId", id(me), "FilePath", "/uploads/502.jpg"));
        // The friend request is sent and then accepted through the app's own routes, each as its
        // own account, so the friendship is stored the way the server stores real ones.
        call("rowan@example.com", "Friend/PostInsertFriend", "SenderCircleGroupID=11&Message=Hi&ReceiverUserProfileID=" + id(lee));
        call("lee@example.com", "Friend/PostFriendRequestAcceptReject", "StatusId=2&ReceiverCircleGroupID=11&ReceiverUserProfileID=" + id(me));
        // Goes to the feed's store, because the author differs from the route's owner (see
        // `post`).
        post(lee, me, "See you in Tahoe");
        main = logIn();
        // Posts through the composer UI, so the status is created by the app rather than seeded.
        compose("Crossing the Sierra");
        // Lee loves it and comments on it, through the routes his feed calls.
        Object sierra = server.activities.get(1).get("UserActivityId");
        call("lee@example.com", "comment/PostCommentLike", "EmotionsTypeId=2&UserActivityId=" + sierra);
        // The comment goes through the same feedback route that `post` uses, here with a parent
        // id, so it counts as a comment on the status.
        call("lee@example.com", "activities/PostFeedback", "ParentUserActivityId=" + sierra + "&ParentCommentId=" + sierra
                + "&LikeCommentTypeId=7&ActivityId=36&TagProfileId=&CommentDescription=Safe travels");
        // Tab index 4 is the profile tab used throughout; `openMe` does the same.
        tab(4);
        waitFor(() -> !text(NAME).isEmpty());
        // Waiting for the name only proves the header loaded; `settle` gives the album grid and
        // route list time to fill too.
        settle();
        assertEquals("Rowan Vale", text(NAME));
        assertEquals("Van life since 2019", text(R.id.textView_discription));
        assertEquals("1", text(R.id.textView_visitor_count));
        assertEquals("My Albums", text(R.id.album_text_view));
        // The grid starts with fixed entries before the albums; each album shows its photo count.
        assertEquals(list("Create album", "My Videos (0)", "Profile (0)", "Big Sur (2)"), texts(R.id.galleryGridCategoryTextView));
        // Newest first: the composed status was created after the seeded post.
        assertEquals(list("Crossing the Sierra", "See you in Tahoe"), texts(R.id.textView_comment_my_route));
        assertEquals(list("Rowan Vale", "Lee Park"), texts(R.id.comment_sender_user_name));
        assertEquals(list("1"), texts(R.id.textView_my_route_like_count));
        // The trailing space is part of the text the app renders.
        assertEquals(list("1 Comment "), texts(R.id.textView_my_route_comment_count));
        assertEquals(1, views(R.id.imageView_my_route_love).size());

        // Lee opens the profile from the post's avatar in his feed: the post, with his reaction.
        main = logIn("lee@example.com", "roam1234");
        // The first avatar in the second user's feed belongs to the composed status, so this opens
        // the main user's profile as seen by someone else.
        click(R.id.my_route_comment_list_image);
        see(NAME, "Rowan Vale");
        see(R.id.textView_comment_my_route, list("Crossing the Sierra", "See you in Tahoe"));
        assertEquals(list("Rowan Vale", "Lee Park"), texts(R.id.comment_sender_user_name));
        // The like button reflects the viewer's own earlier reaction, not the count.
        assertEquals("Love", text(R.id.like_text_button));
    }

    @Test
    public void postsOnTheProfileAreEditedDeletedAndHiddenFromTheirMenu() throws Exception {
        // Keeps the returned record so the edit can be checked on the server's own map afterwards.
        Map<String, Object> me = me(), lee = user("Lee", "Park");
        Map<String, Object> mine = post(me, me, "Crossing the Sierra");
        post(lee, me, "See you in Tahoe");
        openMe();
        // Newest first, so the main user's own post sits at index 1.
        see(R.id.textView_comment_my_route, list("See you in Tahoe", "Crossing the Sierra"));
        postMenu(1, "Edit");
        // A text of only a space counts as empty and is refused with an alert, leaving the post
        // unchanged.
        type(R.id.friend_request_popup_messageEditText, " ");
        click(R.id.friend_request_popup_sendRequestTextView);
        assertEquals("Field can't be empty.", FeedTest.alert());
        type(R.id.friend_request_popup_messageEditText, "Crossing the Sierra at dawn");
        click(R.id.friend_request_popup_sendRequestTextView);
        see(R.id.textView_comment_my_route, list("See you in Tahoe", "Crossing the Sierra at dawn"));
        // The server updates the stored record in place, so the map held since seeding shows the
        // new text.
        assertEquals("Crossing the Sierra at dawn", mine.get("CommentDescription"));

        postMenu(0, "Hide");                      // another's post offers only Hide
        see(R.id.textView_comment_my_route, list("Crossing the Sierra at dawn"));
        // Hiding only records the post in the feed's hidden store; the post itself is not deleted.
        assertEquals(1, server.feed.hidden.size());
        // After the hide, the own post is the only row, so index 0 now reaches its menu.
        postMenu(0, "Delete");
        // Waits for the server to drop the deleted post from its activities.
        waitFor(() -> server.activities.size() == 1);
    }

    @Test
    public void theOwnAlbumPostOnTheProfileOpensPhotosTheOwnerMayDelete() throws Exception {
        // Seeds an album-type post directly in the feed's store, with the photo fields the profile
        // needs to draw one grid image.
        server.feed.post(id(me()), id(me()), 13, "photostitle", "Lake trip", "filepath", "/uploads/lake1.jpg",
                "GroupPhotosId", "9001", "AlbumId", 77L, "TotalCount", 1, "ImageWidth", "640", "ImageHeight", "480");
        openMe();
        // One grid layout means the post's single photo was drawn.
        waitFor(() -> views(R.id.my_route_sub_image_grid_layout).size() == 1);
        FeedTest.tap(views(R.id.my_route_sub_image_grid_layout).get(0));
        waitFor(() -> top() instanceof GalleryDetailImagePagerFragment);
        Menu m = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The pager's toolbar fills its menu after it opens; a Delete entry shows the owner may
        // remove the photo.
        waitFor(() -> IntStream.range(0, m.size()).anyMatch(i -> "Delete".contentEquals(m.getItem(i).getTitle())));
    }

    /** The item menu of the profile's n-th post, and one of its entries. */
    void postMenu(int n, String entry) throws Exception {
        // The menu icon's parent is the post row that `FeedTest.menu` opens a popup for; n counts
        // the visible menu icons in screen order.
        FeedTest.menu((View) views(R.id.setting_menu_image_view).get(n).getParent(), entry);
        settle();
    }

    @Test
    public void anotherUsersProfile() throws Exception {
        // Circles get ids 700 and 701. The main user and the third user are accepted friends, as
        // are the other two. The second user has a pending request to the main user.
        Map<String, Object> me = me(), mara = user("Mara", "Lind"), lee = user("Lee", "Park");
        circles(me, "Friends", "Family");
        friend(me, lee, 2);
        friend(mara, lee, 2);
        friend(mara, me, 1);
        // This post gives the main user's route an avatar that opens the second user's profile.
        post(mara, me, "See you in Tahoe");
        // Three check-ins with one place repeated; the hangouts list below shows each place once.
        for (String place : new String[]{"Lake Tahoe", "Lake Tahoe", "Truckee"}) {
            post(mara, mara, "", "&CheckinLocation=" + place);
        }
        openMe();
        click(R.id.my_route_comment_list_image);
        see(NAME, "Mara Lind");
        // On a pending incoming request, add-to-circle accepts it: confirm, then pick the second
        // circle, whose id is 701.
        click(R.id.imageView_add_to_circle);
        button(AlertDialog.BUTTON_POSITIVE);
        choose(1);
        waitFor(() -> views(R.id.message_user).size() == 1 && !text(R.id.album_text_view).isEmpty());
        // Index 2 is the third friend record, the pending one from the second user; it now carries
        // the chosen circle's id.
        assertEquals(701L, server.profile.friends.get(2).get("ReceiverCircleGroupID"));
        assertEquals("Mara's Albums", text(R.id.album_text_view));

        // One mutual friend, the user both are friends with.
        assertEquals("1", text(R.id.extView_profile_mutual_friend_count));
        click(R.id.mutual_friends_layout);
        see(R.id.friend_list_TitleTextView, list("Lee Park"));
        home();
        click(R.id.textView_profile_hangouts);
        see(R.id.my_hangouts_check_in_locations_textview, list("Lake Tahoe", "Truckee"));
        home();

        // A friend's more menu offers Block, Mute and Unfriend; only visible items are listed.
        assertEquals(list("Block", "Mute", "Unfriend"), moreMenu());
        moreMenu(R.id.mute_user);
        // Waits for both the server's mute record and the menu's swap of Mute for Unmute.
        waitFor(() -> server.profile.mutes.size() == 1 && moreMenu().contains("Unmute"));
        assertEquals(list("Block", "Unmute", "Unfriend"), moreMenu());
        click(R.id.give_location_image);
        button(AlertDialog.BUTTON_NEGATIVE);
        // The negative button still creates a location share record on the server.
        waitFor(() -> server.map.shares.size() == 1);
        assertEquals(id(mara), server.map.shares.get(0).get("GiverUserProfileId"));
        assertEquals(1L, ((Number) server.map.shares.get(0).get("StatusId")).longValue());

        // `moreMenu(int)` does not open the popup itself, so it is opened here first.
        moreMenu();
        moreMenu(R.id.unfriend_user);
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> views(R.id.textView_nonfriend_case).size() == 1);
        // Unfriending removes the record with the second user, leaving the two other friendships.
        assertEquals(2, server.profile.friends.size());
        // For a non-friend, add-to-circle opens the request form with a message field instead of
        // the circle dialog.
        click(R.id.imageView_add_to_circle);
        type(R.id.friend_request_popup_messageEditText, "Ride together again?");
        click(R.id.friend_request_popup_sendRequestTextView);
        waitFor(() -> server.profile.friends.size() == 3 && message().startsWith("Friend request sent"));
        assertEquals("Friend request sent to Mara Lind.", message());
        // The new request is stored pending, with circle 701 and the typed message.
        assertEquals(record("SenderCircleGroupID", 701L, "StatusId", 1, "Message", "Ride together again?"),
                pick(server.profile.friends.get(2), "SenderCircleGroupID", "StatusId", "Message"));
    }

    @Test
    public void blockClosesTheProfileUnblockRestoresItsMenu() throws Exception {
        // The second user has no friendship, so their more menu offers only Block.
        Map<String, Object> mara = user("Mara", "Lind");
        post(mara, me(), "Hi");
        openMe();
        click(R.id.my_route_comment_list_image);
        see(NAME, "Mara Lind");
        assertEquals(list("Block"), moreMenu());
        moreMenu(R.id.block_user);
        button(AlertDialog.BUTTON_POSITIVE);
        // Blocking closes the blocked profile and returns to the main user's own.
        see(NAME, "Rowan Vale");
        assertEquals(id(mara), server.profile.blocks.get(0).get("BlockedUserProfileId"));
        // The own profile still shows the blocked user's post, whose avatar reopens their profile.
        click(R.id.my_route_comment_list_image);
        see(NAME, "Mara Lind");
        assertEquals(list("Unblock"), moreMenu());
        moreMenu(R.id.unblock_user);
        // Unblocking empties the server's block list and brings Block back into the menu.
        waitFor(() -> server.profile.blocks.isEmpty() && moreMenu().contains("Block"));
        assertEquals(list("Block"), moreMenu());
    }

    @Test
    public void rejectTheirRequestAndCancelMine() throws Exception {
        // One incoming pending request from the second user and one outgoing pending request to
        // the third; their posts are seeded in that order.
        Map<String, Object> me = me(), mara = user("Mara", "Lind"), lee = user("Lee", "Park");
        friend(mara, me, 1);
        friend(me, lee, 1);
        post(mara, me, "Hi");
        post(lee, me, "Yo");
        openMe();
        // Newest first, so index 1 is the older post, the second user's.
        views(R.id.my_route_comment_list_image).get(1).performClick();
        see(NAME, "Mara Lind");
        assertEquals("0", text(R.id.extView_profile_mutual_friend_count));
        click(R.id.mutual_friends_layout);
        // With no mutual friends, tapping the count leaves the profile on top.
        assertEquals(DetailProfileFragment.class, top().getClass());
        click(R.id.imageView_reject_request);
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> views(R.id.textView_nonfriend_case).size() == 1);
        // Rejecting deletes the incoming request; only the outgoing one stays.
        assertEquals(1, server.profile.friends.size());
        home();
        views(R.id.my_route_comment_list_image).get(0).performClick();
        see(NAME, "Lee Park");
        // With the main user's request still pending, no add-to-circle shows; the reject image
        // cancels that request instead.
        assertEquals(list(), views(R.id.imageView_add_to_circle));
        click(R.id.imageView_reject_request);
        button(AlertDialog.BUTTON_POSITIVE);
        // After cancelling, add-to-circle returns and the server has no friend records left.
        waitFor(() -> views(R.id.imageView_add_to_circle).size() == 1);
        assertTrue(server.profile.friends.isEmpty());
    }

    @Test
    public void editNameBirthdayShowMyAgeFromTheHeader() throws Exception {
        Map<String, Object> me = me();
        openMe();
        openMoreIconSettings();
        // The settings show the birthday without a space after the comma; the profile header below
        // adds one.
        assertEquals("Apr 12,1990", text(R.id.generalDOBTextView));
        click(R.id.generalUserNameLayout);
        type(R.id.updateFirstNameEditText, "Row");
        type(R.id.updateLastNameEditText, "Valen");
        menu("Submit");
        see(R.id.generalUserNameTextView, "Row Valen");
        click(R.id.generalDOBLayout);
        ((DatePicker) views(R.id.updateDobDatePicker).get(0)).updateDate(2020, 0, 5);
        menu("Submit");
        assertEquals("You must be at least 18 years of age to continue.", message());
        ((DatePicker) views(R.id.updateDobDatePicker).get(0)).updateDate(1988, 6, 21);
        menu("Submit");
        see(R.id.generalDOBTextView, "Jul 21,1988");
        click(R.id.show_age_switch);
        // The switch saves right away; the server's record gets the value 1.
        waitFor(() -> Integer.valueOf(1).equals(me.get("ShowMyAge")));
        home();
        see(R.id.profile_segment_one_dobTextView, "Jul 21, 1988");
        assertEquals("Row Valen", text(NAME));
        // The first name and birthday are stored in the same comma-without-space form the settings
        // show.
        assertEquals(record("UserProfileFirstName", "Row", "UserProfileDOB", "Jul 21,1988"),
                pick(me, "UserProfileFirstName", "UserProfileDOB"));
    }

    @Test
    public void editAddressContactPasswordBioUnitCoverAlbum() throws Exception {
        Map<String, Object> me = me();
        // An album of the main user, offered later as the cover album.
        server.albums.add(record("AlbumId", 500L, "UserProfileId", id(me), "AlbumTitle", "Big Sur"));
        openSettings();
        click(R.id.generalAddressLayout);
        click(R.id.updateCountryNameEditText);
        // Picking a different country resets the state field to that country's first entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        see(R.id.updateStateNameEditText, "British Columbia");
        // The zip's Done looks it up (Google's geocode, from the places the server holds) and fills town and state.
        venue("t1", "CN Tower", "290 Bremner Blvd", 43.6426, -79.3871, "tourist_attraction",
                "locality", "Toronto", "administrative_area_level_1", "Ontario", "country", "Canada", "postal_code", "M5V 2T6");
        type(R.id.updateZipNameEditText, "M5V 2T6");
        ((TextView) views(R.id.updateZipNameEditText).get(0)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitFor(() -> text(R.id.updateCityNameEditText).equals("Toronto") && text(R.id.updateStateNameEditText).equals("Ontario"));
        click(R.id.updateStateNameEditText);
        // Picks the state from the dialog again, after the lookup changed it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(R.id.updateCityNameEditText, "Toronto");
        // A three-character zip fails local validation before anything is sent.
        type(R.id.updateZipNameEditText, "M5V");
        menu("Submit");
        assertEquals("Please enter valid zip code", message());
        type(R.id.updateZipNameEditText, "M5V 2T6");
        menu("Submit");
        // The summary joins town, state, country and zip with commas and no spaces.
        see(R.id.generalAddressTextView, "Toronto,Ontario,Canada,M5V 2T6");

        click(R.id.generalContactInfoLayout);
        assertEquals("5550100200", text(R.id.updateMobileEditText));
        type(R.id.updateMobileEditText, "5550100299");
        menu("Submit");
        // The changed number is verified with the code the account area sends to it.
        waitFor(() -> server.account.sent.size() == 1 && dialog() != null && dialog().isShowing() && message().startsWith("A verification code"));
        button(AlertDialog.BUTTON_POSITIVE);
        // The code is read from the record the account area stores for each message it sends.
        type(R.id.enter_otp_editText, String.valueOf(server.account.sent.get(0).get("Code")));
        click(R.id.submit_otp_button);
        // The number is stored and shown with the country prefix added.
        see(R.id.generalMobileTextView, "+1-5550100299");
        click(R.id.generalPasswordLayout);
        type(R.id.updateCurrentPasswordEditText, "roam1234");
        type(R.id.updateNewPasswordEditText, "desert99");
        type(R.id.updateConfirmPasswordEditText, "desert99");
        menu("Submit");
        // Waits for both the stored password change and the confirming dialog.
        waitFor(() -> "desert99".equals(me.get("Password")) && message().startsWith("Password changed"));
        assertEquals("Password changed Successfully.", message());
        // Goes back from the password editor before opening the bio editor.
        home();
        click(R.id.generalUserBiographyLayout);
        type(R.id.updateBiographyEditText, "Slow travel");
        menu("Submit");
        see(R.id.generalUserBiographyTextView, "Slow travel");

        click(R.id.generalDistanceUnitLayout);
        // Row 0 of the unit list is km; both the server and `LoginManager` store it, the latter
        // with a leading space.
        pickRow(R.id.update_distance_unit_setting_list, 0);
        menu("Submit");
        see(R.id.DistanceUnitTextView, "km");
        assertEquals(" km", LoginManager.getInstance(main).getDistanceUnit());
        click(R.id.coverProfileLayout);
        // The cover editor reuses the unit list's view id; waiting for two rows means its albums
        // have loaded.
        waitFor(() -> ((ListView) views(R.id.update_distance_unit_setting_list).get(0)).getCount() == 2);
        // Row 1 is the album seeded above; its title is shown in quotes.
        pickRow(R.id.update_distance_unit_setting_list, 1);
        menu("Submit");
        see(R.id.coverAlbumNameTextView, "\"Big Sur\"");
        // Every edit in this test landed in the main user's stored record.
        assertEquals(record("CityName", "Toronto", "UserProfilePrimaryMobile", "+1-5550100299", "DistanceUnit", "km",
                "UserCoverAlbumId", 500L, "UserProfileAboutMe", "Slow travel"), pick(me, "CityName",
                "UserProfilePrimaryMobile", "DistanceUnit", "UserCoverAlbumId", "UserProfileAboutMe"));
    }

    @Test
    public void takenMobileAndWrongPasswordAreRefused() throws Exception {
        // Gives another account the number the main user will try to take.
        user("Lee", "Park").put("UserProfilePrimaryMobile", "+1-5550100299");
        openSettings();
        click(R.id.generalContactInfoLayout);
        // Five digits fail the local ten-digit check before any request is made.
        type(R.id.updateMobileEditText, "55501");
        menu("Submit");
        assertEquals("Mobile number must be 10 digits", message());
        type(R.id.updateMobileEditText, "5550100299");
        menu("Submit");
        // The server refuses a number held by another account.
        waitFor(() -> message().equals("This mobile number is already registered."));
        home();
        click(R.id.generalPasswordLayout);
        type(R.id.updateCurrentPasswordEditText, "desert11");
        type(R.id.updateNewPasswordEditText, "desert99");
        type(R.id.updateConfirmPasswordEditText, "desert99");
        menu("Submit");
        waitFor(() -> message().equals("Current password is incorrect."));
        // Neither refused change reached the main user's stored record.
        assertEquals(record("UserProfilePrimaryMobile", "+1-5550100200", "Password", "roam1234"),
                pick(me(), "UserProfilePrimaryMobile", "Password"));
    }

    @Test
    public void profileAndCoverPicturesFromTheGallery() throws Exception {
        Map<String, Object> me = me();
        openMe();
        openMoreIconSettings();
        click(R.id.generalUserImageLayout);
        toolbar(R.id.choose_existing);
        // Choosing an existing picture hands off to the picker; `pickAndCrop` plays the picker and
        // its crop.
        pickAndCrop(image("van.png"));
        menu("Done");
        waitFor(() -> views(R.id.generalUserNameTextView).size() == 1);
        // The profile picture's URL is stored under this key; its photo lands in the user's
        // `AlbumId` album.
        String picture = (String) me.get("UserProfileCoverPictureURL");
        assertEquals(me.get("AlbumId"), photo(picture).get("AlbumId"));
        assertEquals(picture, LoginManager.getInstance(main).getImageUrl());
        click(R.id.generalUserProfileBackgroundImageLayout);
        toolbar(R.id.choose_existing);
        pickAndCrop(image("coast.png"));
        menu("Done");
        waitFor(() -> me.get("CoverPictureUrl") != null);
        // The cover picture is stored in the user's cover album.
        assertEquals(me.get("UserCoverAlbumId"), photo((String) me.get("CoverPictureUrl")).get("AlbumId"));
        home();
        // Two steps back, from the settings screen to the profile.
        home();
        waitFor(() -> ((String) views(R.id.profile_centerImageView1).get(0).getTag()).endsWith(picture));
        // The header pager shows two pages.
        assertEquals(2, ((android.support.v4.view.ViewPager) views(R.id.profile_view_pager).get(0)).getAdapter().getCount());
    }

    @Test
    public void seventhLaunchPromptAndCameraPicture() throws Exception {
        Map<String, Object> me = me();
        // Presets the stored launch count before the first launch.
        Common.getNewInstance(RuntimeEnvironment.getApplication()).setIntValue(MainActivity.KEY_APP_LAUNCHED_COUNT, 5);
        openMe();
        // The log-in launch shows no prompt; the relaunch below does.
        assertEquals(null, ShadowDialog.getLatestDialog());
        ActivityController<MainActivity> again = relaunch();
        assertEquals("Upload a Profile picture and you'll receive more messages from local Roamers!", message());
        button(AlertDialog.BUTTON_POSITIVE);
        // Only the relaunched activity takes part from here on.
        main = again.get();
        tab(4);
        waitFor(() -> !text(NAME).isEmpty());

        click(R.id.profile_centerImageView1);
        // Item 0 of the picture dialog starts the camera.
        choose(0);
        // Writes the shot to the file the camera intent asked for, then answers that intent.
        copy(image("shot.png"), shadowOf(main).peekNextStartedActivityForResult().intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        result(null);
        // Answering the camera makes the app start the crop; its output URI is read from that new
        // intent.
        Uri cropped = shadowOf(main).peekNextStartedActivityForResult().intent.getParcelableExtra("output");
        copy(image("cropped.png"), cropped);
        result(new Intent().putExtra("output", cropped));
        // Pauses and resumes the activity, then waits for the upload to replace the default
        // picture.
        again.pause().resume();
        waitFor(() -> !"/uploads/default-profile-image.png".equals(me.get("UserProfileCoverPictureURL")));
        waitFor(() -> ((String) views(R.id.profile_centerImageView1).get(0).getTag()).endsWith((String) me.get("UserProfileCoverPictureURL")));
        // After the picture is set, relaunching with a preset count adds no dialog.
        Common.getInstance(main).setIntValue(MainActivity.KEY_APP_LAUNCHED_COUNT, 6);
        int dialogs = ShadowDialog.getShownDialogs().size();
        relaunch();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void relationshipStatus() throws Exception {
        friend(me(), user("Mara", "Lind"), 2);
        openSettings();
        openRelationshipStatus();
        assertEquals("No relationship status", text(R.id.textView_no_status));
        click(R.id.textview_update_relationship);
        click(R.id.textview_relationship_type);
        // Item 4 of the type dialog is the one shown as Engaged.
        choose(4);
        assertEquals("Engaged", text(R.id.textview_relationship_type));
        click(R.id.textview_update_relationship);
        // A type without a partner is refused.
        assertEquals("Please select roamlife user.", message());
        AutoCompleteTextView partner = (AutoCompleteTextView) views(R.id.search_autocomplete).get(0);
        // Typing part of the name makes the autocomplete adapter match the one friend.
        partner.setText("Mar");
        waitFor(() -> partner.getAdapter().getCount() == 1);
        // The drop-down popup is not in the container, so a new `ListView` holding the same
        // adapter is passed to the listener as the parent to read row 0 from.
        ListView dropDown = new ListView(main);
        dropDown.setAdapter(partner.getAdapter());
        partner.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertEquals("Mara Lind", partner.getText().toString());
        click(R.id.textview_year);
        ListView years = dialog().getListView();
        assertEquals("1990", years.getAdapter().getItem(years.getAdapter().getCount() - 1));   // down to the birth year
        choose(2);
        // The text is built after picking, from the year actually chosen.
        String since = "since Mar 14, " + text(R.id.textview_year);
        click(R.id.textview_month);
        choose(3);
        click(R.id.textview_day);
        choose(14);
        click(R.id.textview_update_relationship);
        // The request stays pending until the partner answers it.
        see(R.id.textView_relation_type, "Engaged " + since + " (pending)");
        assertEquals("Mara Lind", text(R.id.textView_user_name));

        main = logIn("mara@example.com", "roam1234");
        tab(4);
        see(NAME, "Mara Lind");
        // The partner's profile shows no relationship before she accepts.
        assertEquals(list(), views(R.id.textView_profile_relationship));
        openMoreIconSettings();
        openRelationshipStatus();
        ((TabLayout) views(R.id.tabs).get(0)).getTabAt(1).select();
        see(R.id.textView_relationship_type, "Rowan Vale listed that you two are Engaged.");
        click(R.id.relationship_accept_list_actionImageview);
        waitFor(() -> views(R.id.textView_relationship_type).isEmpty());
        // Accepting sets the stored request's status to 1.
        assertEquals(1, server.profile.relationships.get(0).get("Status"));
        home();
        home();
        home();
        ((DetailProfileFragment) top()).onRefresh();
        see(R.id.textView_profile_relationship, "Engaged to Rowan Vale " + since);
        TextView status = (TextView) views(R.id.textView_profile_relationship).get(0);
        ((Spanned) status.getText()).getSpans(0, status.length(), ClickableSpan.class)[0].onClick(status);
        see(NAME, "Rowan Vale");
        see(R.id.textView_profile_relationship, "Engaged to Mara Lind " + since);
    }

    @Test
    public void rejectedRelationshipAndNoStatus() throws Exception {
        Map<String, Object> mara = user("Mara", "Lind");
        // An incoming request with status 0, and an own accepted record with no partner id, which
        // shows as Single.
        server.profile.relationships.add(record("Id", 90L, "FromUserProfileId", id(mara), "ToUserProfileId", id(me()), "RelationshipTypeId", 2L, "Status", 0));
        server.profile.relationships.add(record("Id", 91L, "FromUserProfileId", id(me()), "ToUserProfileId", 0L, "RelationshipTypeId", 1L, "Status", 1));
        openSettings();
        openRelationshipStatus();
        assertEquals("Single", text(R.id.textView_user_name));
        ((TabLayout) views(R.id.tabs).get(0)).getTabAt(1).select();
        see(R.id.textView_relationship_type, "Mara Lind listed that you two are Married.");
        click(R.id.relationship_reject_list_actionImageview);
        // Rejecting deletes the incoming request, leaving the own record.
        waitFor(() -> server.profile.relationships.size() == 1 && views(R.id.textView_relationship_type).isEmpty());
        assertEquals(list(), views(R.id.textView_relationship_type));
        ((TabLayout) views(R.id.tabs).get(0)).getTabAt(0).select();
        click(R.id.textview_update_relationship);
        click(R.id.textview_relationship_type);
        // Saving the type at index 1 with no partner removes the own record, so the no-status view
        // returns.
        choose(1);
        click(R.id.textview_update_relationship);
        waitFor(() -> server.profile.relationships.isEmpty());
        waitFor(() -> views(R.id.textView_no_status).size() == 1);
    }

    @Test
    public void feedSortOrder() throws Exception {
        Map<String, Object> me = me();
        // Like counts of 5, 0 and 2; the default order is newest first.
        likes(post(me, me, "Old favourite"), 5);
        post(me, me, "Quiet day");
        likes(post(me, me, "Fresh snow"), 2);
        main = logIn();
        see(R.id.textView_comment_my_route, list("Fresh snow", "Quiet day", "Old favourite"));
        main.getSupportActionBar().getCustomView().findViewById(R.id.settings_tab).performClick();
        settle();
        // Row 2 of the settings list opens the sort choice, which starts on row 0.
        pickRow(R.id.setting_list, 2);
        assertEquals(0, ((ListView) views(R.id.notification_setting_list).get(0)).getCheckedItemPosition());
        pickRow(R.id.notification_setting_list, 1);
        menu("Submit");
        // Saving stores `SortActivity` as 1 and closes the list.
        waitFor(() -> Integer.valueOf(1).equals(me.get("SortActivity")) && views(R.id.notification_setting_list).isEmpty());

        main = relaunch().get();
        // After relaunch the route is ordered by likes, 5, 2, then 0, and the sort spinner shows
        // the saved choice.
        see(R.id.textView_comment_my_route, list("Old favourite", "Fresh snow", "Quiet day"));
        Spinner sort = (Spinner) views(R.id.postingDate_textView).get(0);
        assertEquals("Most Popular", sort.getSelectedItem());
    }

    @Test
    public void playerChase() throws Exception {
        // The profile shows stats only for this player id.
        me().put("PlayerChaseUserId", 77L);
        String[][] positions = {{"1", "Baseball", "P"}, {"2", "Baseball", "C"}, {"3", "Basketball", "G"}};
        for (String[] p : positions) {
            server.profile.playerChasePositions.add(record("Id", Integer.valueOf(p[0]), "PC_StatGroup", p[1], "Abbreviation", p[2]));
        }
        // Two stats for id 77 at position 1, one for id 78 at position 2, and one for id 77 at
        // position 3.
        Object[][] stats = {{77L, 1, "Earned run average", "ERA", "2.95"}, {77L, 1, "Wins", "W", "11"}, {78L, 2, "Wins", "W", "3"},
                {77L, 3, "Points per game", "PPG", "18"}};
        for (Object[] s : stats) {
            server.profile.playerChaseStats.add(record("PlayerChaseUserId", s[0], "PositionId", s[1], "Description", s[2],
                    "StatAbbreviation", s[3], "StatsValue", s[4]));
        }
        openMe();
        click(R.id.player_chase_imageView);
        // The first group selects position 1 and its two stats for id 77; the id 78 stat is left
        // out.
        see(android.R.id.text1, list("Earned run average (ERA): 2.95", "Wins (W): 11"));
        assertEquals(list("Baseball", "P"), texts(R.id.stat_pos_name));
        ((Spinner) views(R.id.player_chase_groupSpinner).get(0)).setSelection(1);
        see(android.R.id.text1, list("Points per game (PPG): 18"));
        assertEquals(list("Basketball", "G"), texts(R.id.stat_pos_name));
        menu("Settings");
        assertEquals(SettingPlayerChaseFragment.class, top().getClass());
    }

    // ---- the server's stores ----

    Map<String, Object> me() {
        // The main user's record as the server stores it; tests read and change this same map.
        return server.userByEmail("rowan@example.com");
    }

    Map<String, Object> user(String first, String last) {
        // A case-insensitive map, so the register form matches its keys whatever their case.
        Map<String, String> f = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        f.putAll(Map.of("Email", first.toLowerCase() + "@example.com", "Password", "roam1234", "Firstname", first, "LastName", last));
        server.register(f);
        // Returns the stored record, not the form.
        return server.userByEmail(first.toLowerCase() + "@example.com");
    }

    static long id(Map<String, Object> u) {
        // Goes through `Number` because stored ids may be `Integer` or `Long`.
        return ((Number) u.get("UserProfileId")).longValue();
    }

    /** One's own status (form: more of its fields) through the composer's route. No screen posts on another's route but a
     *  friend's birthday wish, so the feed's store takes those, with only what their author writes. */
    Map<String, Object> post(Map<String, Object> from, Map<String, Object> to, String text, String... form) throws Exception {
        if (id(from) != id(to)) {
            return server.feed.post(id(from), id(to), 39, "CommentDescription", text);
        }
        // The text and each extra form part are appended unencoded, so each `form` part must start
        // with `&`.
        call((String) from.get("UserProfilePrimaryEmail"), "activities/PostFeedback", "ParentUserActivityId=0&ActivityId=39&LikeCommentTypeId=7"
                + "&NewCircleGroup=0&TagProfileId=&CommentDescription=" + text + String.join("", form));
        // Assumes the route appended the new status to the end of the activities list.
        return server.activities.get(server.activities.size() - 1);
    }

    /** n likes of a post, in the feed's store of likes. */
    void likes(Map<String, Object> post, int n) {
        for (int i = 0; i < n; i++) {
            // Liker ids 100, 101, … keep each like from a different profile.
            server.feed.likes.add(record("UserActivityId", post.get("UserActivityId"), "FromUserProfileId", 100L + i, "EmotionsTypeId", 1));
        }
    }

    void circles(Map<String, Object> u, String... names) {
        for (String n : names) {
            // Ids count from 700 by store size: the first circle seeded is 700, the second 701.
            server.circles.add(record("CircleGroupId", 700 + server.circles.size(), "CircleGroupName", n, "UserProfileId", id(u)));
        }
    }

    /** A friend request: status 1 pending, 2 accepted. */
    void friend(Map<String, Object> from, Map<String, Object> to, long status) {
        // Ids count from 600 by store size, so the n-th seeded request gets 600 + n - 1.
        server.profile.friends.add(record("FriendId", 600L + server.profile.friends.size(), "SenderUserProfileID", id(from),
                "ReceiverUserProfileID", id(to), "StatusId", status));
    }

    Map<String, Object> photo(String path) {
        // Throws if no photo has that path, because of `get()` on an empty `Optional`.
        return server.photos.stream().filter(p -> path.equals(p.get("FilePath"))).findFirst().get();
    }

    // ---- the screens ----

    void tab(int i) {
        ((TabLayout) main.findViewById(R.id.bottom_tabs)).getTabAt(i).select();
    }

    void see(int id, Object shown) throws Exception {
        // A list is compared with every matching text in screen order, any other value with the
        // first match.
        waitFor(() -> (shown instanceof List ? texts(id) : text(id)).equals(shown));
    }

    /** Posts a status from the Route tab's composer. */
    void compose(String text) throws Exception {
        // The composer needs circle groups loaded before it can post.
        waitFor(() -> MainActivity.CircleGroups != null);
        click(R.id.check_in_textView);
        FeedTest.editor(top().getView(), R.id.checkinDetailEditText).setText(text);
        // The post action, item id 0, is looked up until it exists and is visible after the text
        // is set.
        waitFor(() -> FeedTest.menu(main).findItem(0) != null && FeedTest.menu(main).findItem(0).isVisible());
        FeedTest.menu(main).performIdentifierAction(0, 0);
        // Done once the new status shows in the route list.
        waitFor(() -> texts(R.id.textView_comment_my_route).contains(text));
    }

    void openMe() throws Exception {
        main = logIn();
        tab(4);
        // An empty name means the profile has not loaded yet.
        waitFor(() -> !text(NAME).isEmpty());
        settle();
    }

    /** Settings in the top bar, then Profile Settings. */
    void openSettings() throws Exception {
        openMe();
        main.getSupportActionBar().getCustomView().findViewById(R.id.settings_tab).performClick();
        settle();
        // Row 0 of the settings list is Profile Settings.
        pickRow(R.id.setting_list, 0);
        see(R.id.generalUserNameTextView, "Rowan Vale");
    }

    void openMoreIconSettings() throws Exception {
        click(R.id.more_icon);
        waitFor(() -> !text(R.id.generalUserNameTextView).isEmpty());
    }

    void openRelationshipStatus() throws Exception {
        click(R.id.relationship_Layout);
        click(R.id.relationship_Layout);
        // Done when either the empty-state view or a partner name shows.
        waitFor(() -> views(R.id.textView_no_status).size() > 0 || !text(R.id.textView_user_name).isEmpty());
    }

    ActivityController<MainActivity> relaunch() throws Exception {
        // Builds and sets up a fresh `MainActivity` without touching `main`; callers that drive it
        // must assign it themselves.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        settle();
        return c;
    }

    /** Lets the server's answers arrive and the screen lay out. */
    void settle() throws Exception {
        // Ten rounds of advancing the main looper by 20 ms plus a 30 ms real sleep, about 200 ms
        // of app time and 300 ms of wall time, so background replies can post back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
    }

    Fragment top() {
        // The fragment currently in the main container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    List<View> views(int id) {
        List<View> out = new ArrayList<>();
        // Only the container is searched, so toolbar and bottom-tab views are never found here.
        collect(main.findViewById(R.id.container), id, out);
        return out;
    }

    static void collect(View v, int id, List<View> out) {
        // Only shown views count, so hidden or gone copies of an id are skipped and indexes follow
        // what is on screen.
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        // Depth first, in child order, which gives the screen order list assertions rely on.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    String text(int id) {
        List<String> all = texts(id);
        // An empty string when nothing matches, so waiting on a non-empty text also waits for the
        // view to appear.
        return all.isEmpty() ? "" : all.get(0);
    }

    List<String> texts(int id) {
        List<String> out = new ArrayList<>();
        for (View v : views(id)) {
            // Throws `ClassCastException` if the id names a view that is not a `TextView`.
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    static List<String> list(String... s) {
        return Arrays.asList(s);
    }

    void type(int id, String text) {
        View v = views(id).get(0);
        // The rich editor is handled in its own branch.
        if (v instanceof RichEditorView) {
            ((RichEditorView) v).setText(text);
        } else {
            ((TextView) v).setText(text);
        }
    }

    void click(int id) throws Exception {
        // Waits for the view, then taps the first shown match.
        waitFor(() -> views(id).size() > 0);
        views(id).get(0).performClick();
        settle();
    }

    void pickRow(int listId, int row) throws Exception {
        waitFor(() -> views(listId).size() > 0);
        // The extra settle lets the list lay out its rows.
        settle();
        ListView list = (ListView) views(listId).get(0);
        // `getChildAt` counts laid-out rows, so `row` must be on screen.
        list.performItemClick(list.getChildAt(row), row, row);
        settle();
    }

    /** Taps the toolbar item with this title (the editors' Submit). */
    void menu(String title) throws Exception {
        settle();
        Menu m = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < m.size(); i++) {
            // Titles are `CharSequence`, hence `contentEquals`.
            if (title.contentEquals(m.getItem(i).getTitle())) {
                ((MenuBuilder) m).performItemAction(m.getItem(i), 0);
                settle();
                return;
            }
        }
        // A missing title fails the test rather than passing silently.
        throw new AssertionError("no menu item " + title);
    }

    void toolbar(int id) throws Exception {
        settle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Unlike `menu`, this picks the item by id.
        settle();
    }

    void home() throws Exception {
        // Taps the toolbar's Up button.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle();
    }

    /** Opens the more menu of the profile on screen and gives the titles it shows. */
    List<String> moreMenu() throws Exception {
        click(R.id.more_icon);
        Menu m = popup();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) {
            // Lists only visible items, since the menu hides the entries that do not apply.
            if (m.getItem(i).isVisible()) {
                out.add(m.getItem(i).getTitle().toString());
            }
        }
        return out;
    }

    void moreMenu(int itemId) throws Exception {
        // Acts on the popup already opened by `moreMenu()`.
        popup().performIdentifierAction(itemId, 0);
        settle();
    }

    Menu popup() throws Exception {
        // Reads the private `popupMenu` field by reflection from whatever `top()` returns, so the
        // profile fragment must be on top.
        java.lang.reflect.Field f = DetailProfileFragment.class.getDeclaredField("popupMenu");
        f.setAccessible(true);
        return ((PopupMenu) f.get(top())).getMenu();
    }

    AlertDialog dialog() {
        // Null until some dialog has been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String message() {
        // Text of the latest dialog's message view; throws if none has been shown.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    void button(int which) throws Exception {
        dialog().getButton(which).performClick();
        settle();
    }

    void choose(int which) throws Exception {
        // Clicks a row by position alone, with no row view passed.
        dialog().getListView().performItemClick(null, which, which);
        settle();
    }

    /** Answers the screen the app started for a result (picker, camera, crop) as that screen would. */
    void result(Intent data) throws Exception {
        // Removes the next started-for-result intent from the queue, so each call answers a
        // different screen.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, data);
        settle();
    }

    /** In the picker the app opened, the picture is tapped and cropped; the picker's answer goes back to the app. */
    void pickAndCrop(File picture) throws Exception {
        // The intent the app started to pick a picture; it is answered last, with the picker's
        // result.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        PickActivity picker = openPicker(pick, picture.getPath());
        tapPicture(picker, picture.getPath());
        // Tapping the picture makes the picker start a crop on that file.
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picture), crop.getData());
        Uri cropped = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        copy(picture, cropped);
        // Answers the crop with its output URI, after copying the picture there.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cropped));
        // The picker returns the cropped file's path under `single_path`.
        assertEquals(cropped.getPath(), shadowOf(picker).getResultIntent().getStringExtra("single_path"));
        // Passes the picker's result code and intent back to the app as its answer to `pick`.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    File image(String name) throws Exception {
        File f = new File(main.getCacheDir(), name);
        // A blank 40×30 PNG in the cache directory; calling twice with one name overwrites the
        // file.
        ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    static void copy(File from, Uri to) throws Exception {
        // Creates missing folders, and the copy replaces any file already there.
        new File(to.getPath()).getParentFile().mkdirs();
        Files.copy(from.toPath(), new File(to.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
