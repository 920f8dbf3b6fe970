/*
 * Exercises the route feed end to end under Robolectric. Before each test the server is seeded
 * with users from a JSON file, six circles and two friendships. Each test then adds posts, likes
 * or comments straight into the feed lists, logs in, works the real views, and checks both the
 * screen and the server's records. Adapter position 0 of the feed list is a header holding the
 * sort spinner and the check-in entry, so row and rows shift by one. Media posts go through the
 * gallery activity, whose MediaStore queries the Media provider answers from files the test
 * writes, and uploads run only when runUploads starts the queued UploadService intents.
 */
package com.valnetia.life;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static server.StandInServer.record;

import android.content.*;
import android.database.*;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.*;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.*;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.valnetia.life.autovideoplay.CustomVideoPlayer;
import com.valnetia.life.common.*;
import com.valnetia.life.fragments.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

import net.gotev.uploadservice.UploadService;
import server.FeedRoutes;

/** The route feed: reading it, posting, reacting, commenting, managing posts and photo tags. */
public class FeedTest extends AppTestBase {

    /**
     * Profile ids of four seeded accounts. me is the account the tests act as, and only mara and
     * theo are its friends.
     */
    long me, mara, theo, ines;
    /**
     * The server's feed routes: posts, likes, comments, hidden posts and photo tags.
     */
    FeedRoutes feed;
    /**
     * The intent MainActivity started for the gallery. openPicker stores it so post can hand the
     * gallery's result back to it.
     */
    Intent pick;

    @Before
    public void users() throws Exception {
        // Both are static and would otherwise carry files and circles over from an earlier test.
        Media.paths.clear();
        MainActivity.CircleGroups = null;
        // Every media file reports 5000 ms long with no preparation delay, so a video row can
        // start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        server.seed("src/test/resources/feed_users.json");
        feed = server.feed;
        me = id("rowan@example.com");
        mara = id("mara@example.com");
        theo = id("theo@example.com");
        ines = id("ines@example.com");
        // Rowan keeps Mara in Family (21), Theo in Friends (22); every user has the same six circles.
        String[] names = {"Family", "Friends", "Work", "My Squad", "Curious", "Whatever"};
        for (int i = 0; i < names.length; i++) {
            server.circles.add(record("CircleGroupId", 21 + i, "CircleGroupName", names[i], "UserProfileId", me));
        }
        // Each row is sender, receiver, sender's circle, receiver's circle: mara in 21, theo in
        // 22.
        for (long[] f : new long[][]{{me, mara, 21, 121}, {me, theo, 22, 122}}) {
            server.friends.friends.add(record("SenderUserProfileID", f[0], "ReceiverUserProfileID", f[1],
                    "SenderCircleGroupID", f[2], "ReceiverCircleGroupID", f[3], "StatusId", 2));
        }
    }

    /**
     * Seven of the eight posts show, since ines is no friend. They come newest first: the
     * announcement added last is row 0, and the ride added first is row 6.
     */
    @Test
    public void feedShowsOwnAndFriendsPostsOfEveryKind() throws Exception {
        feed.post(theo, theo, 8, "RideImage", "/uploads/bronco.jpg", "RideMakeModel", "Ford Bronco");
        feed.post(mara, me, 20, "CommentDescription", "Happy birthday!");
        feed.post(ines, ines, 39, "CommentDescription", "Not a friend of Rowan");
        Map<String, Object> sunset = feed.post(mara, mara, 39, "CommentDescription", "Sunset over the bay");
        feed.likes.add(record("UserActivityId", sunset.get("UserActivityId"), "FromUserProfileId", theo, "EmotionsTypeId", 2));
        feed.post(theo, theo, 39, "CommentDescription", "", "CheckinLocation", "Blue Bottle Coffee");
        feed.post(me, me, 1, "photostitle", "Harbor morning", "filepath", "/uploads/harbor.jpg", "ImageWidth", "640", "ImageHeight", "480");
        feed.post(mara, mara, 12, "CommentDescription", "Road trip clip", "filepath", "/uploads/trip.mp4",
                "VideoThumbnailUrl", "/uploads/trip_still.png", "ImageHeight", "360");
        // Author 0 with a title and an HTML description. The row shows the title.
        feed.post(0, 0, 2, "AnnouncementTitle", "Welcome to the new route", "Description", "<p>Hello roamers</p>");

        MainActivity main = logIn();
        waitFor(() -> rows(main) == 7);
        assertTrue(text(row(main, 0)).contains("Welcome to the new route"));
        assertTrue(text(row(main, 1)).contains("Road trip clip"));
        // The photo post shows one image in its grid.
        assertEquals(1, ((ViewGroup) row(main, 2).findViewById(R.id.my_route_sub_image_grid_layout)).getChildCount());
        assertTrue(text(row(main, 3)).contains("Theo Park is at Blue Bottle Coffee"));
        assertTrue(text(row(main, 4)).contains("Sunset over the bay"));
        assertTrue(text(row(main, 5)).contains("Mara Stone \uD83C\uDF82 Rowan Vale"));
        assertTrue(text(row(main, 6)).contains("Ride : Ford Bronco"));
        // The video row plays once it is the one in view.
        CustomVideoPlayer player = (CustomVideoPlayer) row(main, 1).findViewById(R.id.videoView);
        ((LinearLayoutManager) list(main).getLayoutManager()).scrollToPositionWithOffset(2, 0);
        // Scrolling adapter position 2, which is row 1 (the video), to the top puts it in view.
        // The wait lasts until its player plays.
        waitFor(player::isPlaying);
        android.media.MediaPlayer playing = org.robolectric.util.ReflectionHelpers.getField(player, "mMediaPlayer");
        // Most liked first: the announcement, now second, is bound into a row another post showed and shows only its own.
        ((Spinner) row(main, -1).findViewById(R.id.postingDate_textView)).setSelection(1);
        // Spinner position 1 sorts by likes. The sunset post, the only one with a reaction, comes
        // first, and the announcement moves to row 1.
        waitFor(() -> text(row(main, 1)).contains("Welcome to the new route"));
        assertEquals("Welcome to the new route\nLike\nComment\nShare\n", text(row(main, 1)));

        // Tapping the announcement's title opens it with that title in the action bar.
        row(main, 1).findViewById(R.id.textView_announcement_title).performClick();
        waitFor(() -> "Welcome to the new route".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        assertTrue(top(main) instanceof AnnouncementFragment);
        // The feed gone, the video it played is let go.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    /**
     * Twelve posts make two pages: ten rows first, then the other two once the list reaches its
     * end.
     */
    @Test
    public void feedPagesAsTheUserScrollsSortsFiltersByCircleAndKeepsTheCachedPageOffline() throws Exception {
        // The only liked post is the oldest, so it moves from last to first when the sort changes.
        Map<String, Object> liked = feed.post(theo, theo, 39, "CommentDescription", "Theo at work");
        feed.likes.add(record("UserActivityId", liked.get("UserActivityId"), "FromUserProfileId", mara, "EmotionsTypeId", 2));
        for (int i = 1; i <= 11; i++) {
            feed.post(mara, mara, 39, "CommentDescription", "Mara note " + i);
        }
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 10);
        assertTrue(text(row(main, 0)).contains("Mara note 11"));
        // Lets the spinner's extra reload of page 1 land before scrolling, so it cannot replace
        // the rows a scroll pages in.
        settle();
        waitFor(() -> {
            // Each poll scrolls to the top and then past the last row, so every poll makes a fresh
            // scroll to the end until page 2 arrives and the count reaches 12.
            list(main).scrollToPosition(0);
            idle();
            list(main).scrollToPosition(rows(main));
            idle();
            return rows(main) == 12;
        });
        // Row 11, the last, holds the oldest post.
        assertTrue(text(row(main, 11)).contains("Theo at work"));

        // Most liked first, kept for the next start.
        ((Spinner) row(main, -1).findViewById(R.id.postingDate_textView)).setSelection(1);
        // the choice is kept at once; the list shows it once the reload it starts has answered
        waitFor(() -> "1".equals(Common.getInstance(main).getStringValue(LoginManager.KEY_USER_ACTIVITY_TYPE))
                && text(row(main, 0)).contains("Theo at work"));

        // The options menu's circle filter: only friends kept in "Friends", then all again.
        waitFor(() -> menu(main).findItem(22) != null);
        // The filter items use circle ids as menu ids: 22 is Friends, which leaves only theo's
        // post.
        menu(main).performIdentifierAction(22, 0);
        waitFor(() -> rows(main) == 1);
        // The "all" item restores the first page of ten.
        menu(main).performIdentifierAction(MyRouteFragment.MENU_ID_ALL, 0);
        waitFor(() -> rows(main) == 10);

        // Offline, a new start shows the first page cached from the last answer.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, a second MainActivity is built and stored at index 1 of started.
        // It shows ten rows led by the liked post, as in the last answer it received.
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity again = (MainActivity) started.get(1).get();
        waitFor(() -> rows(again) == 10);
        assertTrue(text(row(again, 0)).contains("Theo at work"));
    }

    @Test
    public void postAStatusWithAMentionForOneCircle() throws Exception {
        MainActivity main = logIn();
        // The composer's circle choice is made from the circles the main screen loads at its start.
        waitFor(() -> MainActivity.CircleGroups != null);
        // The header's check-in entry opens the composer.
        row(main, -1).findViewById(R.id.check_in_textView).performClick();
        waitFor(() -> top(main) instanceof MyRouteCheckInDetailFragment);
        View composer = top(main).getView();
        EditText text = editor(composer, R.id.checkinDetailEditText);
        text.setText("   ");
        waitFor(() -> menu(main).findItem(0) != null);
        // Whitespace-only text hides toolbar item 0, the post action.
        assertFalse("blank text can't be posted", menu(main).findItem(0).isVisible());

        text.setText("Ride with @Ma");
        // "@Ma" offers one suggestion, which mention picks; the typed text then goes on after it.
        mention(composer);
        text.append("tonight");
        // Only the Friends circle: "All" off, then Friends on.
        composer.findViewById(R.id.checkinDetailGroupTopLayout).performClick();
        composer.findViewById(R.id.all_button).performClick();
        composer.findViewById(R.id.friends_button).performClick();
        composer.findViewById(R.id.done_button).performClick();
        // Item 0 shows again once the text and the circle are set.
        waitFor(() -> menu(main).findItem(0).isVisible());
        menu(main).performIdentifierAction(0, 0);

        waitFor(() -> top(main) instanceof MyRouteFragment && rows(main) == 1);
        assertTrue(text(row(main, 0)).contains("Ride with Mara Stone tonight"));
        // The server stores the mention as a token with the tagged id in TagProfileId, while the
        // feed shows the name. NewCircleGroup is the Friends id, 21 + 1 = 22.
        Map<String, Object> posted = server.activities.get(0);
        assertEquals("Ride with para:1 tonight", posted.get("CommentDescription"));
        assertEquals(String.valueOf(mara), posted.get("TagProfileId"));
        assertEquals("22", posted.get("NewCircleGroup"));
    }

    @Test
    public void checkInAtAPlaceNearbyOrFoundByTextSearchAndOpenItFromTheFeed() throws Exception {
        // From the device point 37.7486,-122.4184, the coffee shop and the garage lie about 260 m
        // and 220 m away. The bakery lies about 5.4 km away.
        venue("c1", "Ritual Coffee", "1026 Valencia St", 37.7490, -122.4213, "cafe");
        venue("p1", "Valencia Garage", "1100 Valencia St", 37.7478, -122.4207, "parking");
        venue("b1", "Golden Gate Bakery", "1029 Grant Ave", 37.7963, -122.4069, "bakery");   // 5 km off: found by name only
        locate(37.7486, -122.4184);
        MainActivity main = logIn();
        locate(37.7486, -122.4184);
        row(main, -1).findViewById(R.id.check_in_textView).performClick();
        waitFor(() -> top(main) instanceof MyRouteCheckInDetailFragment);
        top(main).getView().findViewById(R.id.checkinDetailLocationImageView).performClick();
        // Where the device is first, then the places to eat, drink or park within 500 m.
        waitFor(() -> top(main) instanceof MyRouteCheckInFragment);
        ListView places = (ListView) main.findViewById(R.id.nearbyPlaces_listview);
        waitFor(() -> places.getCount() == 3);
        // Entry 0 is named 94110. The two near places follow in either order, so they are compared
        // as a set.
        assertEquals("94110", name(places, 0));
        assertEquals(new HashSet<>(Arrays.asList("Ritual Coffee", "Valencia Garage")), new HashSet<>(Arrays.asList(name(places, 1), name(places, 2))));
        // A name none of them has goes to the wider text search.
        ((EditText) main.findViewById(R.id.editTextSearch)).setText("bakery");
        // The search result again has the first entry, then the bakery.
        waitFor(() -> places.getCount() == 2);
        assertEquals("Golden Gate Bakery", name(places, 1));
        // Picking the bakery returns to the composer with the post item shown.
        places.performItemClick(null, 1, 1);

        waitFor(() -> top(main) instanceof MyRouteCheckInDetailFragment && menu(main).findItem(0) != null && menu(main).findItem(0).isVisible());
        menu(main).performIdentifierAction(0, 0);
        // "1 hour" is stored as MapUpdateAfterCheckIn "60".
        MessagingTest.choose("1 hour");
        waitFor(() -> top(main) instanceof MyRouteFragment && rows(main) == 1);
        Map<String, Object> posted = server.activities.get(0);
        // CheckinLocation joins name and vicinity with a space; the latitude is the place's own.
        assertEquals(Arrays.asList("Golden Gate Bakery 1029 Grant Ave", 37.7963, "60"),
                Arrays.asList(posted.get("CheckinLocation"), posted.get("CheckinLatitude"), posted.get("MapUpdateAfterCheckIn")));
        assertTrue(text(row(main, 0)).contains("is at Golden Gate Bakery"));

        // The check-in's map opens where it was made.
        tap(row(main, 0).findViewById(R.id.my_route_sub_image_grid_layout));
        // Tapping the row's image grid opens the shared-location screen for the same place.
        waitFor(() -> top(main) instanceof GetSharedUserDetail
                && "Golden Gate Bakery 1029 Grant Ave".equals(((TextView) main.findViewById(R.id.shared_user_locationTextView)).getText().toString()));

        // Far from every zip code the server knows, the picker starts from the nearest place it holds.
        venue("k1", "Kings Beach Pier", "8318 N Lake Blvd", 39.2370, -120.0260, "marina", "locality", "Kings Beach", "postal_code", "96143");
        // The device is now about 480 m from the pier.
        locate(39.24, -120.03);
        main.onBackPressed();
        waitFor(() -> top(main) instanceof MyRouteFragment);
        row(main, -1).findViewById(R.id.check_in_textView).performClick();
        waitFor(() -> top(main) instanceof MyRouteCheckInDetailFragment);
        top(main).getView().findViewById(R.id.checkinDetailLocationImageView).performClick();
        waitFor(() -> top(main) instanceof MyRouteCheckInFragment);
        ListView far = (ListView) main.findViewById(R.id.nearbyPlaces_listview);
        // A single entry, named after the pier's locality.
        waitFor(() -> far.getCount() == 1 && "Kings Beach".equals(name(far, 0)));
    }

    /**
     * The picker's items are the app's nearby-place records.
     */
    static String name(ListView places, int i) {
        return ((com.valnetia.life.datamodel.GooglePlaceNearByData) places.getItemAtPosition(i)).getName();
    }

    /**
     * Two photos picked in the gallery are posted with one text and shown as pending. The
     * background service uploads them, and the row then shows the server's post.
     */
    @Test
    public void postPhotosFromTheCameraTabUploadsThemInTheBackground() throws Exception {
        // picture also registers each file with Media so the gallery lists it.
        String first = picture("beach1.png"), second = picture("beach2.png");
        MainActivity main = logIn();
        PostVideoPhotosFeedActivity gallery = openPicker(main);
        RecyclerView grid = grid(gallery, 0);
        // Tab 0 is the photo grid. The first two images are selected in order.
        grid.getChildAt(0).findViewById(R.id.photo_gallery_fagment_list_item_image).performClick();
        grid.getChildAt(1).findViewById(R.id.photo_gallery_fagment_list_item_image).performClick();
        // Menu item 56 finishes the gallery, returning the picked paths in
        // imagepathfromroamgallery.
        shadowOf(gallery).clickMenuItem(56);
        assertEquals(Arrays.asList(first, second), shadowOf(gallery).getResultIntent().getStringArrayListExtra("imagepathfromroamgallery"));
        // Pending in the feed while the upload service sends it, then the server's post.
        post(main, gallery, "Beach day");
        runUploads(main);
        waitFor(() -> uploaded(main, "Beach day"));
        assertEquals(2, ((ViewGroup) row(main, 0).findViewById(R.id.my_route_sub_image_grid_layout)).getChildCount());
        assertEquals(2, String.valueOf(server.activities.get(0).get("filepath")).split(",").length);
        // Nothing pending is left stored after the upload.
        assertNull(LoginManager.getInstance(main).getPendingUploadsRouteData());
    }

    /**
     * Before upload, a video over 3 MB gets a compressed copy beside it. The copy is removed after
     * the upload, while the source stays.
     */
    @Test
    public void aVideoOverThreeMegabytesIsCompressedBeforeTheUpload() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ride.mp4");
        // 3500 × 1024 = 3,584,000 bytes, above 3 × 1024 × 1024 = 3,145,728.
        Files.write(video.toPath(), new byte[3500 * 1024]);
        // The path ends in .mp4, so Media lists it only for video queries.
        Media.paths.add(video.getAbsolutePath());
        MainActivity main = logIn();
        PostVideoPhotosFeedActivity gallery = openPicker(main);
        // Tab 1 is the video grid.
        grid(gallery, 1).getChildAt(0).findViewById(R.id.photo_gallery_fagment_list_item_image).performClick();
        post(main, gallery, "Coast road");
        // The copy is named VID_ plus the source name and exists as soon as the post is made.
        assertTrue(new File(video.getParent(), "VID_ride.mp4").exists());
        runUploads(main);
        waitFor(() -> uploaded(main, "Coast road"));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.video_view_layout).getVisibility());
        // The server keys uploads by filepath without its first character.
        assertEquals(3500 * 1024, server.images.get(String.valueOf(server.activities.get(0).get("filepath")).substring(1)).length);
        assertFalse("the compressed copy is removed after the upload", new File(video.getParent(), "VID_ride.mp4").exists());
        assertTrue(video.exists());
    }

    /**
     * A failed upload keeps its post pending. A retry sends it, while deleting a pending post
     * removes it without reaching the server.
     */
    @Test
    public void aFailedUploadStaysPendingToBeRetriedOrDeleted() throws Exception {
        String photo = picture("hill.png");
        MainActivity main = logIn();
        postPhoto(main, "Hilltop");
        // Nothing reaches the server while the upload fails.
        failUpload(main, photo);
        assertTrue(server.activities.isEmpty());
        row(main, 0).findViewById(R.id.retry_option).performClick();
        runUploads(main);
        waitFor(() -> uploaded(main, "Hilltop"));

        // The second post fails as well and is deleted, leaving one row, nothing pending and one
        // server post.
        postPhoto(main, "Hilltop again");
        failUpload(main, photo);
        row(main, 0).findViewById(R.id.delete_uploads_data).performClick();
        waitFor(() -> rows(main) == 1);
        assertTrue(text(row(main, 0)).contains("Hilltop"));
        assertNull(LoginManager.getInstance(main).getPendingUploadsRouteData());
        assertEquals(1, server.activities.size());
    }

    void postPhoto(MainActivity main, String text) throws Exception {
        PostVideoPhotosFeedActivity gallery = openPicker(main);
        grid(gallery, 0).getChildAt(0).findViewById(R.id.photo_gallery_fagment_list_item_image).performClick();
        shadowOf(gallery).clickMenuItem(56);
        post(main, gallery, text);
    }

    void failUpload(MainActivity main, String photo) throws Exception {
        // Deleting the file makes the upload fail. Once the row's progress layout is visible, the
        // file is written again so a retry can succeed; picture also adds its path to Media.paths
        // once more.
        assertTrue(new File(photo).delete());
        runUploads(main);
        waitFor(() -> row(main, 0).findViewById(R.id.progress_bar_lay).getVisibility() == View.VISIBLE);
        picture(new File(photo).getName());
    }

    /**
     * A like, then a reaction that replaces it, then the reacted-users screen with a tab per
     * emotion.
     */
    @Test
    public void likeAndReactToAFriendsPostThenSeeWhoReactedByEmotion() throws Exception {
        Map<String, Object> sunset = feed.post(mara, mara, 39, "CommentDescription", "Sunset over the bay");
        feed.likes.add(record("UserActivityId", sunset.get("UserActivityId"), "FromUserProfileId", theo, "EmotionsTypeId", 5));
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 1);
        settle();
        row(main, 0).findViewById(R.id.like_button_layout).performClick();
        // The count rises to 2 at once; the server record is awaited afterwards.
        assertEquals("2", ((TextView) row(main, 0).findViewById(R.id.textView_my_route_like_count)).getText().toString());
        waitFor(() -> feed.likes.size() == 2);

        // A long press opens the reaction picker: Love takes the place of Like.
        row(main, 0).findViewById(R.id.like_button_layout).performLongClick();
        // Love changes the user's record, the second one, to emotion 2, and the row swaps the like
        // icon for the love icon.
        popup().findViewById(R.id.love_image_view).performClick();
        waitFor(() -> ((Number) feed.likes.get(1).get("EmotionsTypeId")).intValue() == 2);
        assertEquals("Love", ((TextView) row(main, 0).findViewById(R.id.like_text_button)).getText().toString());
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.imageView_my_route_like).getVisibility());
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.imageView_my_route_love).getVisibility());

        // Who reacted: all of them, then a tab per emotion.
        row(main, 0).findViewById(R.id.textView_my_route_like_count).performClick();
        waitFor(() -> top(main) instanceof ReactedUsersListFragment);
        TabLayout tabs = (TabLayout) top(main).getView().findViewById(R.id.tabs);
        // Three tabs: All with both reactions, and one tab per emotion, 5 and 2.
        waitFor(() -> tabs.getTabCount() == 3 && "All 2".equals(String.valueOf(tabs.getTabAt(0).getText())));
        ((ViewPager) top(main).getView().findViewById(R.id.reacted_users_viewpager)).setCurrentItem(1);
        // Among the child fragments, the visible one that lists the user must not list theo, so
        // that tab holds a single emotion.
        waitFor(() -> {
            for (Fragment f : top(main).getChildFragmentManager().getFragments()) {
                String names = f.getUserVisibleHint() && f.getView() != null ? text(f.getView()) : "";
                if (names.contains("Rowan Vale")) {
                    return !names.contains("Theo Park");
                }
            }
            return false;
        });
    }

    /**
     * Comments on a friend's post. Covers a refused empty comment, a mention, liking another's
     * comment, editing and deleting one's own, the likers list, and the count back on the feed.
     */
    @Test
    public void commentWithAMentionThenLikeEditAndDeleteComments() throws Exception {
        Map<String, Object> sunset = feed.post(mara, mara, 39, "CommentDescription", "Sunset over the bay");
        feed.comments.add(record("CommentId", 5001L, "ParentUserActivityId", sunset.get("UserActivityId"), "ParentCommentId", sunset.get("CommentId"),
                "LikeCommentTypeId", 7, "FromUserProfileId", theo, "Description", "Gorgeous light"));
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 1);
        row(main, 0).findViewById(R.id.comment_button_layout).performClick();
        waitFor(() -> top(main) instanceof MyRouteCommentFragment && text(comments(main)).contains("Gorgeous light"));
        View screen = top(main).getView();
        screen.findViewById(R.id.commentPostText).performClick();
        // alert reads the message and dismisses the dialog, so later lookups of the latest dialog
        // will not find it.
        assertEquals("Please Enter Comment!", alert());

        EditText input = editor(screen, R.id.myride_discription_edittext);
        input.setText("Nice one @Th");
        mention(screen);
        input.append("too");
        screen.findViewById(R.id.commentPostText).performClick();
        waitFor(() -> feed.comments.size() == 2 && text(comments(main)).contains("Nice one Theo Park too"));
        // Stored with the mention as a token, shown with the name.
        assertEquals("Nice one para:1 too", feed.comments.get(1).get("Description"));
        assertEquals("2", ((TextView) screen.findViewById(R.id.textView_myride_row_comments)).getText().toString());

        // Theo's comment is liked; Rowan's own is edited, then deleted.
        menu(commentRow(main, "Gorgeous light"), "Like");
        waitFor(() -> text(commentRow(main, "Gorgeous light")).contains("1 Like"));
        // Edit opens a panel that reuses the friend-request popup's field and send button.
        menu(commentRow(main, "Theo Park too"), "Edit");
        ((EditText) screen.findViewById(R.id.friend_request_popup_messageEditText)).setText("Nice one too");
        screen.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> "Nice one too".equals(feed.comments.get(1).get("Description")) && text(comments(main)).contains("Nice one too"));
        menu(commentRow(main, "Nice one too"), "Delete");
        waitFor(() -> feed.comments.size() == 1 && !text(comments(main)).contains("Nice one too"));

        // The like count on theo's comment opens the list of its likers.
        commentRow(main, "Gorgeous light").findViewById(R.id.textView_comment_likes_list).performClick();
        waitFor(() -> top(main) instanceof GalleryPhotoLikeFragment && text(top(main).getView()).contains("Rowan Vale"));
        // Back on the feed, the post's count follows.
        main.onBackPressed();
        // Two backs: out of the likers list, then out of the comments screen.
        main.onBackPressed();
        waitFor(() -> top(main) instanceof MyRouteFragment && text(row(main, 0)).contains("1 Comment "));
    }

    /**
     * An album post shows both photos and its comment count, and the feed count follows a deleted
     * comment.
     */
    @Test
    public void aFriendsAlbumPostShowsItsPhotosAndItsCountFollowsADeletedComment() throws Exception {
        // Two file paths and two photo ids, comma separated.
        Map<String, Object> lake = feed.post(mara, mara, 13, "photostitle", "Lake trip", "filepath", "/uploads/lake1.jpg,/uploads/lake2.jpg",
                "GroupPhotosId", "9001,9002", "AlbumId", 77L, "TotalCount", 2);
        for (Object[] c : new Object[][]{{5001L, theo, "Clear water"}, {5002L, me, "Wish I was there"}}) {
            feed.comments.add(record("CommentId", c[0], "ParentUserActivityId", lake.get("UserActivityId"), "ParentCommentId", lake.get("CommentId"),
                    "LikeCommentTypeId", 7, "FromUserProfileId", c[1], "Description", c[2]));
        }
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 1);
        assertEquals(2, ((ViewGroup) row(main, 0).findViewById(R.id.my_route_sub_image_grid_layout)).getChildCount());
        assertTrue(text(row(main, 0)).contains("2 Comments"));
        row(main, 0).findViewById(R.id.comment_button_layout).performClick();
        // The two photos fill the screen: the comments are below them.
        waitFor(() -> top(main) instanceof MyRouteCommentFragment && comments(main).getCount() == 3);
        // Selecting position 2 scrolls the last item into view; commentRow searches only laid-out
        // children.
        comments(main).setSelection(2);
        waitFor(() -> text(comments(main)).contains("Wish I was there"));
        menu(commentRow(main, "Wish I was there"), "Delete");
        waitFor(() -> feed.comments.size() == 1 && !text(comments(main)).contains("Wish I was there"));
        // The screen's count drops to 1 right after the delete.
        assertEquals("1", ((TextView) top(main).getView().findViewById(R.id.textView_myride_row_comments)).getText().toString());
        main.onBackPressed();
        waitFor(() -> top(main) instanceof MyRouteFragment && text(row(main, 0)).contains("1 Comment "));
    }

    @Test
    public void manageOwnAndFriendsPostsFromTheItemMenu() throws Exception {
        // Newest first, the rows are: the user's post, the market, the rant, the pier.
        feed.post(mara, mara, 39, "CommentDescription", "Mara at the pier");
        feed.post(theo, theo, 39, "CommentDescription", "Theo rant");
        feed.post(mara, mara, 39, "CommentDescription", "Mara at the market");
        Map<String, Object> mine = feed.post(me, me, 39, "CommentDescription", "Morning ride");
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 4);
        settle();

        // Edit fills the panel with the current text. Whitespace is refused with an alert.
        menu(row(main, 0), "Edit");
        View panel = main.findViewById(R.id.edit_requestView);
        EditText edit = editor(panel, R.id.friend_request_popup_messageEditText);
        assertEquals("Morning ride", edit.getText().toString());
        edit.setText("  ");
        panel.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        assertEquals("Field can't be empty.", alert());
        edit.setText("Morning ride with @Ma");
        mention(panel);
        panel.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        // feed.post returned the server's own record, so the wait reads the edited text from it.
        waitFor(() -> "Morning ride with para:1".equals(mine.get("CommentDescription")) && panel.getVisibility() == View.GONE);
        assertTrue(text(row(main, 0)).contains("Morning ride with Mara Stone"));

        // Hiding row 1 (the market) leaves three rows, and flagging the new row 2 (the pier)
        // leaves two. The hidden records keep Flagged false, then true.
        menu(row(main, 1), "Hide");
        waitFor(() -> rows(main) == 3);
        menu(row(main, 2), "Flag");
        waitFor(() -> rows(main) == 2);
        assertEquals(Arrays.asList(false, true), Arrays.asList(feed.hidden.get(0).get("Flagged"), feed.hidden.get(1).get("Flagged")));
        // Blocking theo removes his remaining post; deleting the user's own post empties the list.
        menu(row(main, 1), "Block user");
        waitFor(() -> rows(main) == 1);
        assertTrue(text(row(main, 0)).contains("Morning ride"));
        menu(row(main, 0), "Delete");
        waitFor(() -> rows(main) == 0);
        // Only the deleted post leaves the server's list. Hidden and flagged posts stay in it.
        assertEquals(3, server.activities.size());
        // A pull to refresh brings none of them back.
        ((MyRouteFragment) top(main)).onRefresh();
        // After a refresh the empty view shows.
        waitFor(() -> main.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    /**
     * Opens a photo post and tags a friend on the photo. The tag is stored and the friend gets a
     * notification.
     */
    @Test
    public void openAPhotoPostAndTagAFriendInIt() throws Exception {
        // The image is served under its path without the leading slash. The photo record ties
        // PhotosId 9001 to album 77 and the user.
        server.images.put("uploads/harbor.png", Files.readAllBytes(new File(picture("harbor.png")).toPath()));
        server.photos.add(record("PhotosId", 9001L, "AlbumId", 77L, "UserProfileId", me, "FilePath", "/uploads/harbor.png"));
        feed.post(me, me, 1, "photostitle", "Harbor morning", "filepath", "/uploads/harbor.png", "PhotosId", 9001L, "AlbumId", 77L);
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 1);
        tap(row(main, 0).findViewById(R.id.my_route_sub_image_grid_layout));
        waitFor(() -> top(main) instanceof MyRouteDetailFragment);
        View detail = top(main).getView();
        TextView caption = (TextView) detail.findViewById(R.id.photoCaption);
        waitFor(() -> "Harbor morning".equals(caption.getText().toString()));

        // Tag mode, then a tap on the photo offers the friends to tag.
        ImageView photo = (ImageView) detail.findViewById(R.id.route_view_imageView);
        // Item 990 appears once the photo has loaded, and it switches on tag mode.
        waitFor(() -> photo.getDrawable() != null && menu(main).findItem(990) != null && menu(main).findItem(990).isVisible());
        menu(main).performIdentifierAction(990, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.galleryTapText).getVisibility());
        // In tag mode, a tap on the photo opens a popup listing both friends. The row showing Mara
        // Stone is clicked.
        tap(photo);
        ListView friends = (ListView) popup().findViewById(R.id.tag_friend_listView);
        waitFor(() -> friends.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            if (text(friends.getAdapter().getView(i, null, friends)).contains("Mara Stone")) {
                friends.performItemClick(null, i, 0);
            }
        }
        // The caption turns into the tagged friend's name.
        waitFor(() -> "Mara Stone".equals(caption.getText().toString()));
        assertEquals(mara, ((Number) feed.photoTags.get(0).get("TagProfileId")).longValue());
        assertEquals(mara, ((Number) server.notifications.get(0).get("ToUserProfileId")).longValue());
    }

    // ---- the screens ----

    long id(String email) {
        // Ids are read through Number whatever type the seeded record holds.
        return ((Number) server.userByEmail(email).get("UserProfileId")).longValue();
    }

    static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.contentList);
    }

    static int rows(MainActivity main) {
        // Position 0 is the header, so an adapter of 8 items means 7 posts.
        return list(main).getAdapter().getItemCount() - 1;
    }

    View row(MainActivity main, int i) throws Exception {
        RecyclerView rv = list(main);
        // Row i sits at adapter position i + 1, so i = -1 reaches the header.
        rv.scrollToPosition(i + 1);
        waitFor(() -> {
            // As the next frame does: a list whose data changed while it was laid out lays out again.
            rv.requestLayout();
            idle();
            return rv.findViewHolderForAdapterPosition(i + 1) != null;
        });
        return rv.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    /**
     * Under Robolectric the header's sort spinner reports its selection once more after its first
     * layout, which reloads page 1: lets that land before a row is scrolled or changed in place.
     */
    static void settle() throws InterruptedException {
        // 25 rounds of 20 ms of looper time plus a 20 ms sleep, about half a second of real time
        // for background answers.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    static void idle() {
        // Moves the main looper's clock on 20 ms, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static String text(View v) {
        // A hidden view gives "". Each visible TextView gives its text plus a newline, and groups
        // join their children depth first; the announcement row, for example, reads "Welcome to
        // the new route\nLike\nComment\nShare\n".
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    static void menu(View row, String title) {
        // Opens the row's setting menu. The first ListView in the popup holds MenuItems, which are
        // matched by title, and a missing title fails the test.
        row.findViewById(R.id.setting_menu_image_view).performClick();
        ListView items = find(popup(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth first, checking the view itself first; null when nothing matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static EditText editor(View screen, int id) {
        // The id names a container whose first child is the EditText.
        return (EditText) ((ViewGroup) screen.findViewById(id)).getChildAt(0);
    }

    void mention(View screen) throws Exception {
        // Uses suggestions_list1 when the screen has it, otherwise the screen's first ListView.
        // Exactly one suggestion must show before it is picked.
        ListView suggestions = (ListView) screen.findViewById(R.id.suggestions_list1);
        ListView shown = suggestions != null ? suggestions : find(screen, ListView.class);
        waitFor(() -> shown.getAdapter().getCount() == 1);
        shown.performItemClick(null, 0, 0);
    }

    static String alert() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    static ListView comments(MainActivity main) {
        return (ListView) top(main).getView().findViewById(R.id.contentListt);
    }

    static View commentRow(MainActivity main, String text) {
        ListView list = comments(main);
        // Only laid-out children are searched, so the comment must be in view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no comment " + text);
    }

    static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (10, 10), 50 ms apart, make a tap. The looper then runs 500 ms so
        // the click and anything it schedules can run.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // ---- posting media ----

    PostVideoPhotosFeedActivity openPicker(MainActivity main) throws Exception {
        // MediaStore Uris use the authority "media", so registering Media there routes the
        // gallery's queries to it.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ((TabLayout) main.findViewById(R.id.bottom_tabs)).getTabAt(2).getCustomView().performClick();
        // Bottom tab 2 starts the gallery for a result. Its intent is kept in pick and used to
        // build the gallery activity the test then drives.
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        PostVideoPhotosFeedActivity gallery = Robolectric.buildActivity(PostVideoPhotosFeedActivity.class, pick).setup().get();
        waitFor(() -> {
            idle();
            return gallery.findViewById(R.id.roam_gallery_viewpager) != null;
        });
        return gallery;
    }

    RecyclerView grid(PostVideoPhotosFeedActivity gallery, int tab) throws Exception {
        ((ViewPager) gallery.findViewById(R.id.roam_gallery_viewpager)).setCurrentItem(tab);
        Fragment pager = gallery.getSupportFragmentManager().findFragmentById(R.id.forgot_password_actvitiy_frame);
        // Tab 0 holds photos; any other tab holds videos.
        Class<?> type = tab == 0 ? RoamGalleryWithPhoto.class : RoamGalleryWithVideo.class;
        // A one-element array lets the lambda keep the grid it finds.
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    grid[0] = (RecyclerView) f.getView().findViewById(R.id.roam_gallery_recyclerview);
                }
            }
            // Polls until the grid has laid out at least one item.
            return grid[0] != null && grid[0].getChildCount() > 0;
        });
        return grid[0];
    }

    void post(MainActivity main, PostVideoPhotosFeedActivity gallery, String text) throws Exception {
        // Hands the gallery's result code and intent to MainActivity as the answer to pick.
        shadowOf(main).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        compose(main, text);
        // The pending post is row 0, with its view_full layout showing.
        waitFor(() -> top(main) instanceof MyRouteFragment && row(main, 0).findViewById(R.id.view_full).getVisibility() == View.VISIBLE);
    }

    void compose(MainActivity main, String text) throws Exception {
        waitFor(() -> top(main) instanceof MyRouteCheckInDetailFragment);
        editor(top(main).getView(), R.id.checkinDetailEditText).setText(text);
        waitFor(() -> menu(main).findItem(0) != null && menu(main).findItem(0).isVisible());
        menu(main).performIdentifierAction(0, 0);
    }

    static void runUploads(MainActivity main) {
        Intent started;
        // Drains every started service intent, running only UploadService ones, synchronously; any
        // other intent is dropped.
        while ((started = shadowOf(main.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(UploadService.class.getName())) {
                Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
            }
        }
    }

    boolean uploaded(MainActivity main, String text) throws Exception {
        // Counts as uploaded when the server holds a post, row 0 shows the text, and the pending
        // layout is gone.
        return !server.activities.isEmpty() && text(row(main, 0)).contains(text)
                && row(main, 0).findViewById(R.id.view_full).getVisibility() == View.GONE;
    }

    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 80 × 60 black RGB PNG written through the JVM's ImageIO, then listed for the gallery.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        Media.paths.add(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    public static class Media extends ContentProvider {
        /**
         * Files the gallery can see, in order. A path's index here becomes its _id.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                // A Uri containing "video" lists only .mp4 paths; any other Uri lists the rest.
                if (path.endsWith(".mp4") == uri.toString().contains("video")) {
                    List<Object> row = new ArrayList<>();
                    for (String column : projection) {
                        // _size is the file's length and _id the path's first index in paths.
                        // Every other column gets the path itself.
                        row.add(column.equals("_size") ? new File(path).length() : column.equals("_id") ? paths.indexOf(path) : path);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report 0 rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
