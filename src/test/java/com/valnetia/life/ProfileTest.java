package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StandInServer.record;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetia.life.fragments.DetailProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The profile jobs, from the Me tab or another user's avatar, against the stand-in server. */
@Config(qualifiers = "w360dp-h1600dp")
public class ProfileTest extends AppTestBase {

    Map<String, Object> me;
    MainActivity main;

    @Before
    public void setUp() {
        me = server.userByEmail("rowan@example.com");
    }

    @Test
    public void meTabShowsOwnHeaderBioCountsAlbumsAndPosts() throws Exception {
        Map<String, Object> lee = user("Lee", "Park");
        me.put("UserProfileAboutMe", "Van life since 2019");
        server.profile.visits.add(record("UserProfileId", id(me), "VisitorId", id(lee)));
        server.albums.add(record("AlbumId", 500L, "UserProfileId", id(me), "AlbumTitle", "Big Sur", "AlbumType", 2));
        server.photos.add(record("PhotosId", 501L, "AlbumId", 500L, "UserProfileId", id(me), "FilePath", "/uploads/501.jpg"));
        server.photos.add(record("PhotosId", 502L, "AlbumId", 500L, "UserProfileId", id(me), "FilePath", "/uploads/502.jpg"));
        post(me, me, "Crossing the Sierra");
        post(lee, me, "See you in Tahoe");

        openMe();

        assertEquals("Rowan Vale", text(R.id.profile_segment_one_nameTextView));
        assertEquals("Van life since 2019", text(R.id.textView_discription));
        assertEquals("1", text(R.id.textView_visitor_count));
        assertEquals("My Albums", text(R.id.album_text_view));
        assertEquals(list("Create album", "Profile Pictures (0)", "Big Sur (2)"), texts(R.id.galleryGridCategoryTextView));
        assertEquals(list("See you in Tahoe", "Crossing the Sierra"), texts(R.id.textView_comment_my_route));
        assertEquals(list("Lee Park", "Rowan Vale"), texts(R.id.comment_sender_user_name));
    }

    @Test
    public void headerMoreIconEditsNameBirthdayAndShowMyAgeAndTheProfileShowsThem() throws Exception {
        openMe();
        click(R.id.more_icon);
        waitFor(() -> text(R.id.generalUserNameTextView).equals("Rowan Vale"));
        assertEquals("Apr 12,1990", text(R.id.generalDOBTextView));

        click(R.id.generalUserNameLayout);
        ((TextView) views(R.id.updateFirstNameEditText).get(0)).setText("Row");
        ((TextView) views(R.id.updateLastNameEditText).get(0)).setText("Valen");
        menu("Submit");
        waitFor(() -> text(R.id.generalUserNameTextView).equals("Row Valen"));

        click(R.id.generalDOBLayout);
        ((android.widget.DatePicker) views(R.id.updateDobDatePicker).get(0)).updateDate(2020, 0, 5);
        menu("Submit");
        assertEquals("You must be at least 18 years of age to continue.", dialogMessage());
        ((android.widget.DatePicker) views(R.id.updateDobDatePicker).get(0)).updateDate(1988, 6, 21);
        menu("Submit");
        waitFor(() -> text(R.id.generalDOBTextView).equals("Jul 21,1988"));

        click(R.id.show_age_switch);
        waitFor(() -> Integer.valueOf(1).equals(me.get("ShowMyAge")));
        home();
        waitFor(() -> text(R.id.profile_segment_one_dobTextView).equals("Jul 21, 1988"));
        assertEquals("Row Valen", text(R.id.profile_segment_one_nameTextView));
        assertEquals("Row", me.get("UserProfileFirstName"));
        assertEquals("Jul 21,1988", me.get("UserProfileDOB"));
    }

    @Test
    public void profileSettingsSaveAddressContactPasswordBioUnitAndCoverAlbum() throws Exception {
        server.albums.add(record("AlbumId", 500L, "UserProfileId", id(me), "AlbumTitle", "Big Sur", "AlbumType", 2));
        openSettings();

        click(R.id.generalAddressLayout);
        waitFor(() -> views(R.id.updateCountryNameEditText).size() > 0);
        click(R.id.updateCountryNameEditText);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> text(R.id.updateStateNameEditText).equals("British Columbia"));
        click(R.id.updateStateNameEditText);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((TextView) views(R.id.updateCityNameEditText).get(0)).setText("Toronto");
        ((TextView) views(R.id.updateZipNameEditText).get(0)).setText("M5V");
        menu("Submit");
        assertEquals("Please enter valid zip code", dialogMessage());
        ((TextView) views(R.id.updateZipNameEditText).get(0)).setText("M5V 2T6");
        menu("Submit");
        waitFor(() -> text(R.id.generalAddressTextView).equals("Toronto,Ontario,Canada,M5V 2T6"));

        click(R.id.generalContactInfoLayout);
        assertEquals("5550100200", text(R.id.updateMobileEditText));
        ((TextView) views(R.id.updateMobileEditText).get(0)).setText("5550100299");
        menu("Submit");
        waitFor(() -> text(R.id.generalMobileTextView).equals("+1-5550100299"));

        click(R.id.generalPasswordLayout);
        ((TextView) views(R.id.updateCurrentPasswordEditText).get(0)).setText("roam1234");
        ((TextView) views(R.id.updateNewPasswordEditText).get(0)).setText("desert99");
        ((TextView) views(R.id.updateConfirmPasswordEditText).get(0)).setText("desert99");
        menu("Submit");
        waitFor(() -> "desert99".equals(me.get("Password")));
        assertEquals("Password changed Successfully.", dialogMessage());
        home();

        click(R.id.generalUserBiographyLayout);
        ((TextView) views(R.id.updateBiographyEditText).get(0)).setText("Slow travel");
        menu("Submit");
        waitFor(() -> text(R.id.generalUserBiographyTextView).equals("Slow travel"));

        click(R.id.generalDistanceUnitLayout);
        android.widget.ListView units = (android.widget.ListView) views(R.id.update_distance_unit_setting_list).get(0);
        units.performItemClick(units.getChildAt(0), 0, 0);
        menu("Submit");
        waitFor(() -> text(R.id.DistanceUnitTextView).equals("km"));

        click(R.id.coverProfileLayout);
        waitFor(() -> ((android.widget.ListView) views(R.id.update_distance_unit_setting_list).get(0)).getCount() == 2);
        android.widget.ListView albums = (android.widget.ListView) views(R.id.update_distance_unit_setting_list).get(0);
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        menu("Submit");
        waitFor(() -> text(R.id.coverAlbumNameTextView).equals("\"Big Sur\""));

        assertEquals("Toronto", me.get("CityName"));
        assertEquals("+1-5550100299", me.get("UserProfilePrimaryMobile"));
        assertEquals("Slow travel", me.get("UserProfileAboutMe"));
        assertEquals("km", me.get("DistanceUnit"));
        assertEquals(500L, me.get("UserCoverAlbumId"));
        assertEquals(" km", com.valnetia.life.common.LoginManager.getInstance(main).getDistanceUnit());
    }

    @Test
    public void anotherUsersProfileFromTheirAvatarAcceptsMutesAsksLocationUnfriendsAndAddsAgain() throws Exception {
        Map<String, Object> mara = user("Mara", "Lind"), lee = user("Lee", "Park");
        circles(me, "Friends", "Family");
        friend(me, lee, 2);
        friend(mara, lee, 2);
        friend(mara, me, 1);
        post(mara, me, "See you in Tahoe");
        checkIn(mara, "Lake Tahoe");
        checkIn(mara, "Lake Tahoe");
        checkIn(mara, "Truckee");
        openMe();

        click(R.id.my_route_comment_list_image);
        waitFor(() -> text(R.id.profile_segment_one_nameTextView).equals("Mara Lind"));
        assertEquals(list(), views(R.id.album_text_view));
        click(R.id.imageView_add_to_circle);
        button(AlertDialog.BUTTON_POSITIVE);
        pick(1);
        waitFor(() -> views(R.id.message_user).size() == 1);
        Map<String, Object> f = server.profile.friends.get(2);
        assertEquals(2L, f.get("StatusId"));
        assertEquals(circleId(me, "Family"), f.get("ReceiverCircleGroupID"));

        assertEquals("Mara's Albums", text(R.id.album_text_view));
        assertEquals("1", text(R.id.extView_profile_mutual_friend_count));
        click(R.id.mutual_friends_layout);
        waitFor(() -> texts(R.id.friend_list_TitleTextView).equals(list("Lee Park")));
        home();
        click(R.id.textView_profile_hangouts);
        waitFor(() -> texts(R.id.my_hangouts_check_in_locations_textview).equals(list("Lake Tahoe", "Truckee")));
        assertEquals("Check-ins:  2", texts(R.id.my_hangouts_last_checkin_count_textView).get(0));
        home();

        click(R.id.more_icon);
        assertEquals(list("Block", "Mute", "Unfriend"), moreMenuItems());
        moreMenu(R.id.mute_user);
        waitFor(() -> server.profile.mutes.size() == 1);
        click(R.id.more_icon);
        assertEquals(list("Block", "Unmute", "Unfriend"), moreMenuItems());

        click(R.id.give_location_image);
        button(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> server.profile.locationRequests.size() == 1);
        assertEquals(id(mara), server.profile.locationRequests.get(0).get("UserProfileId"));

        click(R.id.more_icon);
        moreMenu(R.id.unfriend_user);
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> views(R.id.textView_nonfriend_case).size() == 1);
        assertEquals(2, server.profile.friends.size());

        click(R.id.imageView_add_to_circle);
        ((com.linkedin.android.spyglass.ui.RichEditorView) views(R.id.friend_request_popup_messageEditText).get(0)).setText("Ride together again?");
        click(R.id.friend_request_popup_sendRequestTextView);
        waitFor(() -> server.profile.friends.size() == 3);
        assertEquals("Friend request sent to Mara Lind.", dialogMessage());
        Map<String, Object> sent = server.profile.friends.get(2);
        assertEquals("Ride together again?", sent.get("Message"));
        assertEquals(circleId(me, "Family"), sent.get("SenderCircleGroupID"));
        assertEquals(1, views(R.id.imageView_reject_request).size());
    }

    @Test
    public void blockingClosesTheProfileAndUnblockingFromItsMenuReopensTheActions() throws Exception {
        Map<String, Object> mara = user("Mara", "Lind");
        post(mara, me, "Hi");
        openMe();
        click(R.id.my_route_comment_list_image);
        waitFor(() -> text(R.id.profile_segment_one_nameTextView).equals("Mara Lind"));
        click(R.id.more_icon);
        assertEquals(list("Block"), moreMenuItems());
        moreMenu(R.id.block_user);
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> text(R.id.profile_segment_one_nameTextView).equals("Rowan Vale"));
        assertEquals(id(mara), server.profile.blocks.get(0).get("BlockedUserProfileId"));

        click(R.id.my_route_comment_list_image);
        waitFor(() -> text(R.id.profile_segment_one_nameTextView).equals("Mara Lind"));
        click(R.id.more_icon);
        assertEquals(list("Unblock"), moreMenuItems());
        moreMenu(R.id.unblock_user);
        waitFor(() -> server.profile.blocks.isEmpty());
        click(R.id.more_icon);
        assertEquals(list("Block"), moreMenuItems());
    }

    @Test
    public void rejectingTheirRequestAndCancellingMineLeaveNoRequest() throws Exception {
        Map<String, Object> mara = user("Mara", "Lind"), lee = user("Lee", "Park");
        friend(mara, me, 1);
        friend(me, lee, 1);
        post(mara, me, "Hi");
        post(lee, me, "Yo");
        openMe();
        views(R.id.my_route_comment_list_image).get(1).performClick();
        waitFor(() -> text(R.id.profile_segment_one_nameTextView).equals("Mara Lind"));
        assertEquals(0, views(R.id.mutual_friends_layout).size() == 1 ? 0 : 1);
        click(R.id.mutual_friends_layout);
        assertEquals(DetailProfileFragment.class, top().getClass());
        click(R.id.imageView_reject_request);
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> views(R.id.textView_nonfriend_case).size() == 1);
        assertEquals(1, server.profile.friends.size());
        home();

        views(R.id.my_route_comment_list_image).get(0).performClick();
        waitFor(() -> text(R.id.profile_segment_one_nameTextView).equals("Lee Park"));
        assertEquals(list(), views(R.id.imageView_add_to_circle));
        click(R.id.imageView_reject_request);
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> views(R.id.imageView_add_to_circle).size() == 1);
        assertTrue(server.profile.friends.isEmpty());
    }

    @Test
    public void settingsProfileAndCoverPicturesFromTheGalleryAreUploadedAndShown() throws Exception {
        openMe();
        click(R.id.more_icon);
        waitFor(() -> text(R.id.generalUserNameTextView).equals("Rowan Vale"));
        click(R.id.generalUserImageLayout);
        optionsItem(R.id.choose_existing);
        pickerReturns(image("van.png"));
        menu("Done");
        waitFor(() -> text(R.id.generalUserNameTextView).equals("Rowan Vale"));
        String picture = (String) me.get("UserProfileCoverPictureURL");
        assertTrue(picture.startsWith("/uploads/"));
        assertEquals(me.get("AlbumId"), photo(picture).get("AlbumId"));
        assertEquals(picture, com.valnetia.life.common.LoginManager.getInstance(main).getImageUrl());

        click(R.id.generalUserProfileBackgroundImageLayout);
        optionsItem(R.id.choose_existing);
        pickerReturns(image("coast.png"));
        menu("Done");
        waitFor(() -> me.get("CoverPictureUrl") != null);
        assertEquals(me.get("UserCoverAlbumId"), photo((String) me.get("CoverPictureUrl")).get("AlbumId"));
        home();
        home();

        waitFor(() -> ((String) views(R.id.profile_centerImageView1).get(0).getTag()).endsWith(picture));
        assertEquals(2, ((android.support.v4.view.ViewPager) views(R.id.profile_view_pager).get(0)).getAdapter().getCount());
    }

    @Test
    public void ownHeaderPictureFromTheCameraIsCroppedUploadedAndStopsTheSeventhLaunchPrompt() throws Exception {
        com.valnetia.life.common.Common.getNewInstance(org.robolectric.RuntimeEnvironment.getApplication()).setIntValue(MainActivity.KEY_APP_LAUNCHED_COUNT, 5);
        openMe();
        assertEquals(null, ShadowDialog.getLatestDialog());
        org.robolectric.android.controller.ActivityController<MainActivity> again = relaunch();
        assertEquals("Upload a Profile picture and you'll receive more messages from local Roamers!", dialogMessage());
        button(AlertDialog.BUTTON_POSITIVE);
        main = again.get();
        ((TabLayout) main.findViewById(R.id.bottom_tabs)).getTabAt(4).select();
        waitFor(() -> !text(R.id.profile_segment_one_nameTextView).isEmpty());

        click(R.id.profile_centerImageView1);
        pick(0);
        ShadowActivityResult camera = new ShadowActivityResult();
        android.net.Uri shot = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        copy(image("shot.png"), new java.io.File(shot.getPath()));
        camera.returns(null);
        ShadowActivityResult crop = new ShadowActivityResult();
        android.net.Uri cropped = crop.intent.getParcelableExtra("output");
        copy(image("cropped.png"), new java.io.File(cropped.getPath()));
        crop.returns(new android.content.Intent().putExtra("output", cropped));
        again.pause().resume();
        waitFor(() -> !"/uploads/default-profile-image.png".equals(me.get("UserProfileCoverPictureURL")));
        String picture = (String) me.get("UserProfileCoverPictureURL");
        waitFor(() -> ((String) views(R.id.profile_centerImageView1).get(0).getTag()).endsWith(picture));

        com.valnetia.life.common.Common.getInstance(main).setIntValue(MainActivity.KEY_APP_LAUNCHED_COUNT, 6);
        int dialogs = ShadowDialog.getShownDialogs().size();
        relaunch();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void relationshipStatusIsRequestedAcceptedByThePartnerAndShownOnBothProfiles() throws Exception {
        Map<String, Object> mara = user("Mara", "Lind");
        friend(me, mara, 2);
        openSettings();
        openRelationshipStatus();
        assertEquals("No relationship status", text(R.id.textView_no_status));
        click(R.id.textview_update_relationship);
        waitFor(() -> views(R.id.textview_relationship_type).size() == 1);
        click(R.id.textview_relationship_type);
        pick(4);
        assertEquals("Engaged", text(R.id.textview_relationship_type));
        click(R.id.textview_update_relationship);
        assertEquals("Please select roamlife user.", dialogMessage());
        android.widget.AutoCompleteTextView partner = (android.widget.AutoCompleteTextView) views(R.id.search_autocomplete).get(0);
        partner.setText("Mar");
        waitFor(() -> partner.getAdapter().getCount() == 1);
        android.widget.ListView dropDown = new android.widget.ListView(main);
        dropDown.setAdapter(partner.getAdapter());
        partner.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertEquals("Mara Lind", partner.getText().toString());
        click(R.id.textview_year);
        pick(2);
        String year = text(R.id.textview_year);
        click(R.id.textview_month);
        pick(3);
        click(R.id.textview_day);
        pick(14);
        click(R.id.textview_update_relationship);
        waitFor(() -> text(R.id.textView_relation_type).equals("Engaged since Mar 14, " + year + " (pending)"));
        assertEquals("Mara Lind", text(R.id.textView_user_name));

        main = logIn("mara@example.com", "roam1234");
        ((TabLayout) main.findViewById(R.id.bottom_tabs)).getTabAt(4).select();
        waitFor(() -> text(R.id.profile_segment_one_nameTextView).equals("Mara Lind"));
        assertEquals(list(), views(R.id.textView_profile_relationship));
        click(R.id.more_icon);
        waitFor(() -> views(R.id.relationship_Layout).size() == 1);
        openRelationshipStatus();
        ((TabLayout) views(R.id.tabs).get(0)).getTabAt(1).select();
        waitFor(() -> text(R.id.textView_relationship_type).equals("Rowan Vale listed that you two are Engaged."));
        click(R.id.relationship_accept_list_actionImageview);
        waitFor(() -> views(R.id.textView_relationship_type).isEmpty());
        assertEquals(1, server.profile.relationships.get(0).get("Status"));
        home();
        home();
        home();
        ((DetailProfileFragment) top()).onRefresh();
        waitFor(() -> text(R.id.textView_profile_relationship).equals("Engaged to Rowan Vale since Mar 14, " + year));

        clickSpan((TextView) views(R.id.textView_profile_relationship).get(0));
        waitFor(() -> text(R.id.profile_segment_one_nameTextView).equals("Rowan Vale"));
        waitFor(() -> text(R.id.textView_profile_relationship).equals("Engaged to Mara Lind since Mar 14, " + year));
    }

    @Test
    public void routeSortOrderSavedInSettingsAndFromTheFeedMenuOrdersTheFeed() throws Exception {
        post(me, me, "Old favourite");
        post(me, me, "Quiet day");
        post(me, me, "Fresh snow");
        server.activities.get(0).put("TotalCommentLikeCount", 5);
        server.activities.get(2).put("TotalCommentLikeCount", 2);
        main = logIn();
        waitFor(() -> texts(R.id.textView_comment_my_route).equals(list("Fresh snow", "Quiet day", "Old favourite")));

        main.getSupportActionBar().getCustomView().findViewById(R.id.settings_tab).performClick();
        settle();
        android.widget.ListView settings = (android.widget.ListView) views(R.id.setting_list).get(0);
        settings.performItemClick(settings.getChildAt(2), 2, 2);
        waitFor(() -> views(R.id.notification_setting_list).size() == 1);
        android.widget.ListView sorts = (android.widget.ListView) views(R.id.notification_setting_list).get(0);
        settle();
        assertEquals(0, sorts.getCheckedItemPosition());
        sorts.performItemClick(sorts.getChildAt(1), 1, 1);
        menu("Submit");
        waitFor(() -> Integer.valueOf(1).equals(me.get("SortActivity")));

        main = relaunch().get();
        waitFor(() -> texts(R.id.textView_comment_my_route).equals(list("Old favourite", "Fresh snow", "Quiet day")));
        android.widget.Spinner menu = (android.widget.Spinner) views(R.id.postingDate_textView).get(0);
        assertEquals("Most Popular", menu.getSelectedItem());
        settle();
        menu.setSelection(0);
        waitFor(() -> texts(R.id.textView_comment_my_route).equals(list("Fresh snow", "Quiet day", "Old favourite")));
        ((TabLayout) main.findViewById(R.id.bottom_tabs)).getTabAt(4).select();
        waitFor(() -> Integer.valueOf(0).equals(me.get("SortActivity")));
    }

    @Test
    public void playerChaseItemOfTheOwnHeaderShowsStatsByGroupAndPositionAndOpensItsSettings() throws Exception {
        me.put("PlayerChaseUserId", 77L);
        server.profile.playerChasePositions.add(record("Id", 1, "StatGroupId", 1, "PC_StatGroup", "Baseball", "Position", "Pitcher", "Abbreviation", "P"));
        server.profile.playerChasePositions.add(record("Id", 2, "StatGroupId", 1, "PC_StatGroup", "Baseball", "Position", "Catcher", "Abbreviation", "C"));
        server.profile.playerChasePositions.add(record("Id", 3, "StatGroupId", 2, "PC_StatGroup", "Basketball", "Position", "Guard", "Abbreviation", "G"));
        server.profile.playerChaseStats.add(record("PlayerChaseUserId", 77L, "PositionId", 1, "Description", "Earned run average", "StatAbbreviation", "ERA", "StatsValue", "2.95"));
        server.profile.playerChaseStats.add(record("PlayerChaseUserId", 77L, "PositionId", 1, "Description", "Wins", "StatAbbreviation", "W", "StatsValue", "11"));
        server.profile.playerChaseStats.add(record("PlayerChaseUserId", 78L, "PositionId", 2, "Description", "Wins", "StatAbbreviation", "W", "StatsValue", "3"));
        server.profile.playerChaseStats.add(record("PlayerChaseUserId", 77L, "PositionId", 3, "Description", "Points per game", "StatAbbreviation", "PPG", "StatsValue", "18"));
        openMe();

        click(R.id.player_chase_imageView);
        waitFor(() -> texts(android.R.id.text1).size() == 2);
        android.widget.Spinner groups = (android.widget.Spinner) views(R.id.player_chase_groupSpinner).get(0);
        assertEquals(2, groups.getCount());
        assertEquals(1, ((android.widget.Spinner) views(R.id.player_chase_positionSpinner).get(0)).getCount());
        assertEquals(list("Earned run average (ERA): 2.95", "Wins (W): 11"), texts(android.R.id.text1));
        groups.setSelection(1);
        waitFor(() -> texts(android.R.id.text1).equals(list("Points per game (PPG): 18")));
        assertEquals(list("Basketball", "G"), texts(R.id.stat_pos_name));

        menu("Settings");
        assertEquals(com.valnetia.life.fragments.SettingPlayerChaseFragment.class, top().getClass());
    }

    // ---- helpers ----

    void openRelationshipStatus() throws Exception {
        click(R.id.relationship_Layout);
        click(R.id.relationship_Layout);
        waitFor(() -> views(R.id.textView_no_status).size() + views(R.id.textView_relation_type).size() > 0);
    }

    /** Taps the first link in a text, as a finger on the name would. */
    void clickSpan(TextView t) throws Exception {
        android.text.Spanned s = (android.text.Spanned) t.getText();
        s.getSpans(0, s.length(), android.text.style.ClickableSpan.class)[0].onClick(t);
        settle();
    }

    org.robolectric.android.controller.ActivityController<MainActivity> relaunch() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        settle();
        return c;
    }

    /** The activity the app started for a result, answered as the picker, camera or crop screen would. */
    class ShadowActivityResult {
        final android.content.Intent intent;

        ShadowActivityResult() {
            intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        }

        void returns(android.content.Intent data) throws Exception {
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, data);
            settle();
        }
    }

    void pickerReturns(java.io.File file) throws Exception {
        new ShadowActivityResult().returns(new android.content.Intent().putExtra("single_path", file.getAbsolutePath()));
    }

    java.io.File image(String name) throws Exception {
        java.io.File f = new java.io.File(main.getCacheDir(), name);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "png", f);
        return f;
    }

    static void copy(java.io.File from, java.io.File to) throws Exception {
        to.getParentFile().mkdirs();
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    Map<String, Object> photo(String path) {
        for (Map<String, Object> p : server.photos) {
            if (path.equals(p.get("FilePath"))) {
                return p;
            }
        }
        throw new AssertionError("no photo " + path);
    }

    /** Taps a toolbar item that the screen handles in onOptionsItemSelected. */
    void optionsItem(int id) throws Exception {
        settle();
        Menu m = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        ((MenuBuilder) m).performIdentifierAction(id, 0);
        settle();
    }

    void circles(Map<String, Object> u, String... names) {
        for (String n : names) {
            server.circles.add(record("CircleGroupId", 700 + server.circles.size(), "CircleGroupName", n, "UserProfileId", id(u)));
        }
    }

    long circleId(Map<String, Object> u, String name) {
        for (Map<String, Object> c : server.circles) {
            if (c.get("CircleGroupName").equals(name) && c.get("UserProfileId").equals(id(u))) {
                return ((Number) c.get("CircleGroupId")).longValue();
            }
        }
        return -1;
    }

    /** A friend request from one user to another: status 1 pending, 2 accepted. */
    void friend(Map<String, Object> from, Map<String, Object> to, long status) {
        server.profile.friends.add(record("FriendId", 600L + server.profile.friends.size(), "SenderUserProfileID", id(from),
                "ReceiverUserProfileID", id(to), "SenderCircleGroupID", 0L, "ReceiverCircleGroupID", 0L, "StatusId", status, "Message", ""));
    }

    void checkIn(Map<String, Object> u, String place) {
        post(u, u, "");
        Map<String, Object> a = server.activities.get(server.activities.size() - 1);
        a.put("CheckinLocation", place);
        a.put("CheckinLatitude", 39.1);
        a.put("CheckinLongitude", -120.0);
    }

    /** The more menu of the profile on screen: the titles of the items it shows. */
    List<String> moreMenuItems() throws Exception {
        Menu m = moreMenu();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) {
                out.add(m.getItem(i).getTitle().toString());
            }
        }
        return out;
    }

    void moreMenu(int itemId) throws Exception {
        moreMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    Menu moreMenu() throws Exception {
        java.lang.reflect.Field f = DetailProfileFragment.class.getDeclaredField("popupMenu");
        f.setAccessible(true);
        return ((android.support.v7.widget.PopupMenu) f.get(top())).getMenu();
    }

    /** Settings in the top bar, then Profile Settings. */
    void openSettings() throws Exception {
        openMe();
        main.getSupportActionBar().getCustomView().findViewById(R.id.settings_tab).performClick();
        settle();
        android.widget.ListView list = (android.widget.ListView) views(R.id.setting_list).get(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> text(R.id.generalUserNameTextView).equals("Rowan Vale"));
    }

    Map<String, Object> user(String first, String last) {
        Map<String, String> f = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        f.put("Email", first.toLowerCase() + "@example.com");
        f.put("Password", "roam1234");
        f.put("Firstname", first);
        f.put("LastName", last);
        f.put("DOB", "6/1/1991");
        server.register(f);
        return server.userByEmail(first.toLowerCase() + "@example.com");
    }

    static long id(Map<String, Object> u) {
        return ((Number) u.get("UserProfileId")).longValue();
    }

    void post(Map<String, Object> from, Map<String, Object> to, String text) {
        server.activities.add(record("UserActivityId", 900L + server.activities.size(), "ActivityId", 39,
                "FromUserProfileId", id(from), "ToUserProfileId", id(to), "CommentId", 800L + server.activities.size(),
                "SenderUserName", from.get("UserProfileFirstName") + " " + from.get("UserProfileLastName"),
                "SenderUserUniqueName", from.get("UserProfileUniqueName"), "CommentDescription", text,
                "EmotionsExpression", "0,0,0,0,0", "CreatedDate", "2026-12-0" + (server.activities.size() + 1) + " 10:00:00"));
    }

    void openMe() throws Exception {
        main = logIn();
        ((TabLayout) main.findViewById(R.id.bottom_tabs)).getTabAt(4).select();
        waitFor(() -> views(R.id.profile_segment_one_nameTextView).size() > 0 && !text(R.id.profile_segment_one_nameTextView).isEmpty());
        settle();
    }

    /** Lets the server's answers arrive and the screen lay out. */
    void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(30);
        }
    }

    Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    List<View> views(int id) {
        List<View> out = new ArrayList<>();
        collect(main.findViewById(R.id.container), id, out);
        return out;
    }

    static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    String text(int id) {
        List<View> v = views(id);
        return v.isEmpty() ? "" : ((TextView) v.get(0)).getText().toString();
    }

    List<String> texts(int id) {
        List<String> out = new ArrayList<>();
        for (View v : views(id)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    static List<String> list(String... s) {
        return java.util.Arrays.asList(s);
    }

    void click(int id) throws Exception {
        views(id).get(0).performClick();
        settle();
    }

    /** Taps the toolbar item with this title (the editors' Submit). */
    void menu(String title) throws Exception {
        settle();
        Menu m = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < m.size(); i++) {
            if (title.contentEquals(m.getItem(i).getTitle())) {
                ((MenuBuilder) m).performItemAction(m.getItem(i), 0);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    void home() throws Exception {
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle();
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void button(int which) throws Exception {
        dialog().getButton(which).performClick();
        settle();
    }

    /** Picks an item of the list dialog on screen. */
    void pick(int which) throws Exception {
        dialog().getListView().performItemClick(null, which, which);
        settle();
    }

    String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }
}
