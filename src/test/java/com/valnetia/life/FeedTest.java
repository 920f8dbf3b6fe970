package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static server.StandInServer.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.valnetia.life.autovideoplay.CustomVideoPlayer;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.fragments.AnnouncementFragment;
import com.valnetia.life.fragments.GalleryPhotoLikeFragment;
import com.valnetia.life.fragments.MyRouteCheckInDetailFragment;
import com.valnetia.life.fragments.MyRouteCommentFragment;
import com.valnetia.life.fragments.MyRouteDetailFragment;
import com.valnetia.life.fragments.MyRouteFragment;
import com.valnetia.life.fragments.ReactedUsersListFragment;
import com.valnetia.life.fragments.RoamGalleryWithPhoto;
import com.valnetia.life.fragments.RoamGalleryWithVideo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.gotev.uploadservice.UploadService;
import server.FeedRoutes;

/** The route feed: reading it, posting, reacting, commenting, managing posts and photo tags. */
public class FeedTest extends AppTestBase {

    long me, mara, theo, ines;
    FeedRoutes feed;

    @Before
    public void users() throws Exception {
        Media.paths.clear();
        MainActivity.CircleGroups = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        server.seed("src/test/resources/feed_users.json");
        feed = server.feed;
        me = id("rowan@example.com");
        mara = id("mara@example.com");
        theo = id("theo@example.com");
        ines = id("ines@example.com");
        befriend(me, mara, 21);
        befriend(me, theo, 22);
        circles();
    }

    long id(String email) {
        return ((Number) server.userByEmail(email).get("UserProfileId")).longValue();
    }

    /** Both sides keep the other in a circle of their own (numbered circle + 100 on the far side). */
    void befriend(long a, long b, long circle) {
        feed.friendships.add(record("UserProfileId", a, "FriendProfileId", b, "CircleGroupId", circle));
        feed.friendships.add(record("UserProfileId", b, "FriendProfileId", a, "CircleGroupId", circle + 100));
    }

    /** The six circles every user has, in the order of the composer's circle buttons. */
    void circles() {
        String[] names = {"Family", "Friends", "Work", "My Squad", "Curious", "Whatever"};
        for (int i = 0; i < names.length; i++) {
            server.circles.add(record("CircleGroupId", 21 + i, "CircleGroupName", names[i], "UserProfileId", me));
        }
    }

    RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.contentList);
    }

    /** The laid-out row of list index i (adapter position i + 1, after the header). */
    View row(MainActivity main, int i) throws Exception {
        RecyclerView rv = list(main);
        rv.scrollToPosition(i + 1);
        waitFor(() -> {
            // As the next frame would: a list whose data changed while it was laid out lays out again.
            rv.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rv.findViewHolderForAdapterPosition(i + 1) != null;
        });
        return rv.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    static String text(View v) {
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "\n" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    int rows(MainActivity main) {
        return list(main).getAdapter().getItemCount() - 1;
    }

    @Test
    public void feedShowsOwnAndFriendsPostsOfEveryKind() throws Exception {
        feed.post(ines, ines, 39, "CommentDescription", "Not a friend of Rowan");
        feed.post(mara, mara, 39, "CommentDescription", "Sunset over the bay");
        feed.post(theo, theo, 39, "CommentDescription", "", "CheckinLocation", "Blue Bottle Coffee",
                "CheckinLatitude", 37.77, "CheckinLongitude", -122.41);
        feed.post(me, me, 1, "photostitle", "Harbor morning", "filepath", "/uploads/harbor.jpg",
                "ImageWidth", "640", "ImageHeight", "480", "PhotosId", 9001L);
        feed.post(mara, mara, 12, "CommentDescription", "Road trip clip", "filepath", "/uploads/trip.mp4",
                "VideoThumbnailUrl", "/uploads/trip_still.png", "ImageHeight", "360", "ImageWidth", "640");
        feed.post(0, 0, 2, "AnnouncementTitle", "Welcome to the new route", "Description", "<p>Hello roamers</p>");

        MainActivity main = logIn();
        waitFor(() -> rows(main) == 5);
        assertTrue(text(row(main, 0)).contains("Welcome to the new route"));
        assertTrue(text(row(main, 1)).contains("Road trip clip"));
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.video_view_layout).getVisibility());
        assertTrue(text(row(main, 2)).contains("Harbor morning"));
        assertEquals(1, ((ViewGroup) row(main, 2).findViewById(R.id.my_route_sub_image_grid_layout)).getChildCount());
        assertTrue(text(row(main, 3)).contains("Theo Park is at Blue Bottle Coffee"));
        assertTrue(text(row(main, 4)).contains("Mara Stone"));
        assertTrue(text(row(main, 4)).contains("Sunset over the bay"));
        for (int i = 0; i < 5; i++) {
            assertFalse(text(row(main, i)).contains("Not a friend"));
        }
        // The video row plays once the player is prepared.
        CustomVideoPlayer player = (CustomVideoPlayer) row(main, 1).findViewById(R.id.videoView);
        ((LinearLayoutManager) list(main).getLayoutManager()).scrollToPositionWithOffset(2, 0);
        waitFor(player::isPlaying);
        ((LinearLayoutManager) list(main).getLayoutManager()).scrollToPositionWithOffset(0, 0);

        row(main, 0).findViewById(R.id.textView_announcement_title).performClick();
        waitFor(() -> "Welcome to the new route".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        assertTrue(top(main) instanceof AnnouncementFragment);
    }

    @Test
    public void feedPagesAsTheUserScrollsSortsFiltersByCircleAndKeepsTheCachedPageOffline() throws Exception {
        Map<String, Object> liked = feed.post(theo, theo, 39, "CommentDescription", "Theo at work");
        feed.likes.add(record("UserActivityId", liked.get("UserActivityId"), "FromUserProfileId", mara, "EmotionsTypeId", 2));
        for (int i = 1; i <= 11; i++) {
            feed.post(mara, mara, 39, "CommentDescription", "Mara note " + i);
        }
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 10);
        assertTrue(text(row(main, 0)).contains("Mara note 11"));
        waitFor(() -> {
            list(main).scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list(main).scrollToPosition(rows(main));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rows(main) == 12;
        });
        assertTrue(text(row(main, 11)).contains("Theo at work"));

        // Most liked first; the choice is kept for the next start.
        Spinner sort = (Spinner) row(main, -1).findViewById(R.id.postingDate_textView);
        sort.setSelection(1);
        waitFor(() -> text(row(main, 0)).contains("Theo at work"));
        assertEquals("1", Common.getInstance(main).getStringValue(LoginManager.KEY_USER_ACTIVITY_TYPE));

        // The circle filter of the options menu: only friends kept in "Friends".
        waitFor(() -> menu(main).findItem(22) != null);
        menu(main).performIdentifierAction(22, 0);
        waitFor(() -> rows(main) == 1);
        assertTrue(text(row(main, 0)).contains("Theo at work"));
        menu(main).performIdentifierAction(MyRouteFragment.MENU_ID_ALL, 0);
        waitFor(() -> rows(main) == 10);

        // Offline, a new start shows the first page cached from the last answer.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity again = (MainActivity) started.get(1).get();
        waitFor(() -> rows(again) == 10);
        assertTrue(text(row(again, 0)).contains("Theo at work"));
    }

    @Test
    public void postAStatusWithAMentionForOneCircle() throws Exception {
        MainActivity main = logIn();
        waitFor(() -> MainActivity.CircleGroups != null);
        row(main, -1).findViewById(R.id.check_in_textView).performClick();
        waitFor(() -> top(main) instanceof MyRouteCheckInDetailFragment);
        View composer = top(main).getView();
        EditText text = (EditText) ((ViewGroup) composer.findViewById(R.id.checkinDetailEditText)).getChildAt(0);

        // Blank text can't be posted: Post stays hidden.
        text.setText("   ");
        waitFor(() -> menu(main).findItem(0) != null);
        assertFalse(menu(main).findItem(0).isVisible());

        text.setText("Ride with @Ma");
        ListView suggestions = (ListView) composer.findViewById(R.id.suggestions_list1);
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        text.append("tonight");
        assertEquals("Ride with Mara Stone tonight", text.getText().toString());

        // Only the Friends circle: "All" is switched off, then Friends on.
        composer.findViewById(R.id.checkinDetailGroupTopLayout).performClick();
        composer.findViewById(R.id.all_button).performClick();
        composer.findViewById(R.id.friends_button).performClick();
        composer.findViewById(R.id.done_button).performClick();

        waitFor(() -> menu(main).findItem(0).isVisible());
        menu(main).performIdentifierAction(0, 0);
        waitFor(() -> top(main) instanceof MyRouteFragment && rows(main) == 1);
        assertTrue(text(row(main, 0)).contains("Ride with Mara Stone tonight"));
        Map<String, Object> posted = server.activities.get(0);
        assertEquals("Ride with para:1 tonight", posted.get("CommentDescription"));
        assertEquals(String.valueOf(mara), posted.get("TagProfileId"));
        assertEquals("22", posted.get("NewCircleGroup"));
    }

    @Test
    public void postPhotosFromTheCameraTabUploadsThemInTheBackground() throws Exception {
        MainActivity main = logIn();
        String first = picture("beach1.png"), second = picture("beach2.png");
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        // Camera tab -> the gallery picker: two photos, then NEXT.
        PostVideoPhotosFeedActivity gallery = openPicker(main);
        RecyclerView grid = grid(gallery, 0);
        grid.getChildAt(0).findViewById(R.id.photo_gallery_fagment_list_item_image).performClick();
        grid.getChildAt(1).findViewById(R.id.photo_gallery_fagment_list_item_image).performClick();
        shadowOf(gallery).clickMenuItem(56);
        assertEquals(716, shadowOf(gallery).getResultCode());
        assertEquals(Arrays.asList(first, second), shadowOf(gallery).getResultIntent().getStringArrayListExtra("imagepathfromroamgallery"));
        shadowOf(main).receiveResult(pick, 716, shadowOf(gallery).getResultIntent());
        waitFor(() -> top(main) instanceof MyRouteCheckInDetailFragment);
        assertEquals(2, ((ViewGroup) top(main).getView().findViewById(R.id.gallery_layout)).getChildCount());
        compose(main, "Beach day");

        // The feed shows the post as pending while the upload service sends it.
        waitFor(() -> top(main) instanceof MyRouteFragment && rows(main) == 1);
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.view_full).getVisibility());
        runUploads(main);
        waitFor(() -> !server.activities.isEmpty() && text(row(main, 0)).contains("Beach day")
                && row(main, 0).findViewById(R.id.view_full).getVisibility() == View.GONE);
        assertEquals(2, ((ViewGroup) row(main, 0).findViewById(R.id.my_route_sub_image_grid_layout)).getChildCount());
        Map<String, Object> posted = server.activities.get(0);
        assertEquals(39L, ((Number) posted.get("ActivityId")).longValue());
        assertEquals(2, String.valueOf(posted.get("filepath")).split(",").length);
        assertEquals(null, LoginManager.getInstance(main).getPendingUploadsRouteData());
    }

    @Test
    public void postAVideoOverThreeMegabytesCompressesItBeforeTheUpload() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ride.mp4");
        Files.write(video.toPath(), new byte[3500 * 1024]);
        Media.paths.add(video.getAbsolutePath());
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = logIn();

        PostVideoPhotosFeedActivity gallery = openPicker(main);
        grid(gallery, 1).getChildAt(0).findViewById(R.id.photo_gallery_fagment_list_item_image).performClick();
        assertEquals(706, shadowOf(gallery).getResultCode());
        shadowOf(main).receiveResult(pick, 706, shadowOf(gallery).getResultIntent());
        compose(main, "Coast road");
        waitFor(() -> top(main) instanceof MyRouteFragment && rows(main) == 1);
        runUploads(main);
        waitFor(() -> !server.activities.isEmpty() && text(row(main, 0)).contains("Coast road")
                && row(main, 0).findViewById(R.id.view_full).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.video_view_layout).getVisibility());
        Map<String, Object> posted = server.activities.get(0);
        assertEquals(12L, ((Number) posted.get("ActivityId")).longValue());
        assertEquals(3500 * 1024, server.images.get(String.valueOf(posted.get("filepath")).substring(1)).length);
        assertFalse(new File(video.getParent(), "VID_ride.mp4").exists());
        assertTrue(video.exists());
    }

    @Test
    public void aFailedUploadStaysPendingWithRetryAndDelete() throws Exception {
        String photo = picture("hill.png");
        MainActivity main = logIn();

        // The photo is gone when the upload runs: the row offers retry and delete.
        openPicker(main);
        shadowOf(main).receiveResult(pick, 716, new Intent().putStringArrayListExtra("imagepathfromroamgallery", new ArrayList<>(List.of(photo))));
        compose(main, "Hilltop");
        waitFor(() -> top(main) instanceof MyRouteFragment && rows(main) == 1);
        assertTrue(new File(photo).delete());
        runUploads(main);
        waitFor(() -> row(main, 0).findViewById(R.id.progress_bar_lay).getVisibility() == View.VISIBLE);
        assertTrue(server.activities.isEmpty());

        picture("hill.png");
        row(main, 0).findViewById(R.id.retry_option).performClick();
        runUploads(main);
        waitFor(() -> !server.activities.isEmpty() && text(row(main, 0)).contains("Hilltop")
                && row(main, 0).findViewById(R.id.view_full).getVisibility() == View.GONE);
        assertEquals(1, server.activities.size());

        // A second one that fails is deleted from the feed and from the pending store.
        openPicker(main);
        shadowOf(main).receiveResult(pick, 716, new Intent().putStringArrayListExtra("imagepathfromroamgallery", new ArrayList<>(List.of(photo))));
        compose(main, "Hilltop again");
        waitFor(() -> top(main) instanceof MyRouteFragment && rows(main) == 2);
        assertTrue(new File(photo).delete());
        runUploads(main);
        waitFor(() -> row(main, 0).findViewById(R.id.progress_bar_lay).getVisibility() == View.VISIBLE);
        row(main, 0).findViewById(R.id.delete_uploads_data).performClick();
        waitFor(() -> rows(main) == 1);
        assertTrue(text(row(main, 0)).contains("Hilltop"));
        assertEquals(null, LoginManager.getInstance(main).getPendingUploadsRouteData());
        assertEquals(1, server.activities.size());
    }

    @Test
    public void likeAndReactToAFriendsPostThenSeeWhoReactedByEmotion() throws Exception {
        Map<String, Object> sunset = feed.post(mara, mara, 39, "CommentDescription", "Sunset over the bay");
        feed.likes.add(record("UserActivityId", sunset.get("UserActivityId"), "FromUserProfileId", theo, "EmotionsTypeId", 5));
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 1);
        row(main, 0).findViewById(R.id.like_button_layout).performClick();
        assertEquals("2", ((TextView) row(main, 0).findViewById(R.id.textView_my_route_like_count)).getText().toString());
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.imageView_my_route_like).getVisibility());
        waitFor(() -> feed.likes.size() == 2);

        // A long press opens the reaction picker: Love takes the place of Like.
        row(main, 0).findViewById(R.id.like_button_layout).performLongClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.love_image_view).performClick();
        waitFor(() -> ((Number) feed.likes.get(1).get("EmotionsTypeId")).intValue() == 2);
        assertEquals("Love", ((TextView) row(main, 0).findViewById(R.id.like_text_button)).getText().toString());
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.imageView_my_route_like).getVisibility());
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.imageView_my_route_love).getVisibility());

        // Who reacted: all of them, then a tab per emotion.
        row(main, 0).findViewById(R.id.textView_my_route_like_count).performClick();
        waitFor(() -> top(main) instanceof ReactedUsersListFragment);
        TabLayout tabs = (TabLayout) top(main).getView().findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 3 && "All 2".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertEquals("   1", String.valueOf(tabs.getTabAt(1).getText()));
        ((ViewPager) top(main).getView().findViewById(R.id.reacted_users_viewpager)).setCurrentItem(1);
        waitFor(() -> {
            for (Fragment f : top(main).getChildFragmentManager().getFragments()) {
                if (f.getUserVisibleHint() && f.getView() != null
                        && text(f.getView().findViewById(R.id.reacted_User_List_View)).contains("Rowan Vale")) {
                    return !text(f.getView().findViewById(R.id.reacted_User_List_View)).contains("Theo Park");
                }
            }
            return false;
        });
    }

    @Test
    public void commentWithAMentionThenLikeEditAndDeleteComments() throws Exception {
        Map<String, Object> sunset = feed.post(mara, mara, 39, "CommentDescription", "Sunset over the bay");
        feed.comments.add(record("CommentId", 5001L, "ParentUserActivityId", sunset.get("UserActivityId"), "ParentCommentId", sunset.get("CommentId"),
                "LikeCommentTypeId", 7, "ActivityId", 36, "FromUserProfileId", theo, "ToUserProfileId", mara, "Description", "Gorgeous light"));
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 1);
        row(main, 0).findViewById(R.id.comment_button_layout).performClick();
        waitFor(() -> top(main) instanceof MyRouteCommentFragment && text(comments(main)).contains("Gorgeous light"));
        View screen = top(main).getView();

        // An empty comment is refused.
        screen.findViewById(R.id.commentPostText).performClick();
        assertEquals("Please Enter Comment!", alert());

        EditText input = (EditText) ((ViewGroup) screen.findViewById(R.id.myride_discription_edittext)).getChildAt(0);
        input.setText("Nice one @Th");
        ListView suggestions = (ListView) screen.findViewById(R.id.suggestions_list1);
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        input.append("too");
        screen.findViewById(R.id.commentPostText).performClick();
        waitFor(() -> feed.comments.size() == 2 && text(comments(main)).contains("Nice one Theo Park too"));
        assertEquals("Nice one para:1 too", feed.comments.get(1).get("Description"));
        assertEquals("2", ((TextView) screen.findViewById(R.id.textView_myride_row_comments)).getText().toString());

        // Theo's comment: like it, then see who liked it.
        commentRow(main, "Gorgeous light").findViewById(R.id.setting_menu_image_view).performClick();
        clickPopupItem("Like");
        waitFor(() -> text(commentRow(main, "Gorgeous light")).contains("1 Like"));
        assertEquals(1, feed.commentLikes.size());

        // Rowan's own comment: edit, then delete.
        commentRow(main, "Theo Park too").findViewById(R.id.setting_menu_image_view).performClick();
        clickPopupItem("Edit");
        ((EditText) screen.findViewById(R.id.friend_request_popup_messageEditText)).setText("Nice one too");
        screen.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> "Nice one too".equals(feed.comments.get(1).get("Description")) && text(comments(main)).contains("Nice one too"));
        commentRow(main, "Nice one too").findViewById(R.id.setting_menu_image_view).performClick();
        clickPopupItem("Delete");
        waitFor(() -> feed.comments.size() == 1 && !text(comments(main)).contains("Nice one too"));

        commentRow(main, "Gorgeous light").findViewById(R.id.textView_comment_likes_list).performClick();
        waitFor(() -> top(main) instanceof GalleryPhotoLikeFragment && text(top(main).getView()).contains("Rowan Vale"));

        // Back on the feed the post's count follows.
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> top(main) instanceof MyRouteFragment && text(row(main, 0)).contains("1 Comment"));
    }

    /** The message of the alert on screen, which is then closed. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void manageOwnAndFriendsPostsFromTheItemMenu() throws Exception {
        feed.post(mara, mara, 39, "CommentDescription", "Mara at the pier");
        feed.post(theo, theo, 39, "CommentDescription", "Theo rant");
        feed.post(mara, mara, 39, "CommentDescription", "Mara at the market");
        Map<String, Object> mine = feed.post(me, me, 39, "CommentDescription", "Morning ride");
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 4);

        // Edit: a blank text is refused, then mentions are kept.
        row(main, 0).findViewById(R.id.setting_menu_image_view).performClick();
        clickPopupItem("Edit");
        View panel = main.findViewById(R.id.edit_requestView);
        EditText edit = (EditText) ((ViewGroup) panel.findViewById(R.id.friend_request_popup_messageEditText)).getChildAt(0);
        assertEquals("Morning ride", edit.getText().toString());
        edit.setText("  ");
        panel.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        assertEquals("Field can't be empty.", alert());
        edit.setText("Morning ride with @Ma");
        ListView suggestions = find(panel, ListView.class);
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        panel.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> "Morning ride with para:1".equals(mine.get("CommentDescription")) && panel.getVisibility() == View.GONE);
        assertEquals(String.valueOf(mara), mine.get("TagProfileId"));
        assertTrue(text(row(main, 0)).contains("Morning ride with Mara Stone"));

        // Hide a friend's post, flag another's.
        row(main, 1).findViewById(R.id.setting_menu_image_view).performClick();
        clickPopupItem("Hide");
        waitFor(() -> rows(main) == 3);
        row(main, 2).findViewById(R.id.setting_menu_image_view).performClick();
        clickPopupItem("Flag");
        waitFor(() -> rows(main) == 2);
        assertEquals(Arrays.asList(false, true), Arrays.asList(feed.hidden.get(0).get("Flagged"), feed.hidden.get(1).get("Flagged")));

        // Block Mara: none of her posts come back.
        row(main, 1).findViewById(R.id.setting_menu_image_view).performClick();
        clickPopupItem("Block user");
        waitFor(() -> rows(main) == 1);
        assertTrue(text(row(main, 0)).contains("Morning ride"));

        // Delete the own post.
        row(main, 0).findViewById(R.id.setting_menu_image_view).performClick();
        clickPopupItem("Delete");
        waitFor(() -> rows(main) == 0);
        assertEquals(3, server.activities.size());
        ((MyRouteFragment) top(main)).onRefresh();
        waitFor(() -> main.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void openAPhotoPostAndTagAFriendInIt() throws Exception {
        server.images.put("uploads/harbor.png", Files.readAllBytes(new File(picture("harbor.png")).toPath()));
        server.photos.add(record("PhotosId", 9001L, "AlbumId", 77L, "UserProfileId", me, "FilePath", "/uploads/harbor.png"));
        feed.post(me, me, 1, "photostitle", "Harbor morning", "filepath", "/uploads/harbor.png",
                "ImageWidth", "640", "ImageHeight", "480", "PhotosId", 9001L, "AlbumId", 77L);
        MainActivity main = logIn();
        waitFor(() -> rows(main) == 1);
        tap(row(main, 0).findViewById(R.id.my_route_sub_image_grid_layout));
        waitFor(() -> top(main) instanceof MyRouteDetailFragment);
        View detail = top(main).getView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayout1).getVisibility());
        waitFor(() -> "Harbor morning".equals(((TextView) detail.findViewById(R.id.photoCaption)).getText().toString()));

        // Tag mode, then a tap on the photo offers the friends to tag.
        ImageView photo = (ImageView) detail.findViewById(R.id.route_view_imageView);
        waitFor(() -> photo.getDrawable() != null && menu(main).findItem(990) != null && menu(main).findItem(990).isVisible());
        menu(main).performIdentifierAction(990, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.galleryTapText).getVisibility());
        tap(photo);
        ListView friends = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tag_friend_listView);
        waitFor(() -> friends.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            if (text(friends.getAdapter().getView(i, null, friends)).contains("Mara Stone")) {
                friends.performItemClick(null, i, 0);
            }
        }
        waitFor(() -> "Mara Stone".equals(((TextView) detail.findViewById(R.id.photoCaption)).getText().toString()));
        assertEquals(mara, ((Number) feed.photoTags.get(0).get("TagProfileId")).longValue());
        Map<String, Object> note = server.notifications.get(0);
        assertEquals(mara, ((Number) note.get("ToUserProfileId")).longValue());
        assertEquals("Rowan Vale tagged you in a photo.", note.get("Message"));
    }

    /** A finger's tap, confirmed as a single tap. */
    static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static ListView comments(MainActivity main) {
        return (ListView) top(main).getView().findViewById(R.id.contentListt);
    }

    static View commentRow(MainActivity main, String text) {
        ListView list = comments(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no comment " + text);
    }

    /** Taps an item of the popup menu on screen. */
    static void clickPopupItem(String title) {
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static <T extends View> T find(View v, Class<T> type) {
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

    Intent pick;

    /** Camera tab: the picker of the device's photos and videos, once it lists them. */
    PostVideoPhotosFeedActivity openPicker(MainActivity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.bottom_tabs)).getTabAt(2).getCustomView().performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        PostVideoPhotosFeedActivity gallery = Robolectric.buildActivity(PostVideoPhotosFeedActivity.class, pick).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return gallery.findViewById(R.id.roam_gallery_viewpager) != null;
        });
        return gallery;
    }

    /** The grid of the picker's tab: 0 photos, 1 videos. */
    RecyclerView grid(PostVideoPhotosFeedActivity gallery, int tab) throws Exception {
        ((ViewPager) gallery.findViewById(R.id.roam_gallery_viewpager)).setCurrentItem(tab);
        Fragment pager = gallery.getSupportFragmentManager().findFragmentById(R.id.forgot_password_actvitiy_frame);
        waitFor(() -> {
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                if ((tab == 0 ? RoamGalleryWithPhoto.class : RoamGalleryWithVideo.class).isInstance(f) && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.roam_gallery_recyclerview)).getChildCount() > 0) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if ((tab == 0 ? RoamGalleryWithPhoto.class : RoamGalleryWithVideo.class).isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.roam_gallery_recyclerview);
            }
        }
        return null;
    }

    /** Types the text in the open composer and taps Post. */
    void compose(MainActivity main, String text) throws Exception {
        waitFor(() -> top(main) instanceof MyRouteCheckInDetailFragment);
        ((EditText) ((ViewGroup) top(main).getView().findViewById(R.id.checkinDetailEditText)).getChildAt(0)).setText(text);
        waitFor(() -> menu(main).findItem(0) != null && menu(main).findItem(0).isVisible());
        menu(main).performIdentifierAction(0, 0);
    }

    /** Runs the upload service for the uploads the app has started. */
    static void runUploads(MainActivity main) {
        Intent started;
        while ((started = shadowOf(main.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(UploadService.class.getName())) {
                Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** A picture on the device. */
    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        Media.paths.add(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /** The device's media store, as far as the gallery pickers ask it: the paths of its pictures. */
    public static class Media extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                if (path.endsWith(".mp4") == uri.toString().contains("video")) {
                    File file = new File(path);
                    List<Object> row = new ArrayList<>();
                    for (String column : projection) {
                        row.add(column.equals("_size") ? file.length() : column.equals("_id") ? paths.indexOf(path) : column.equals("_data") ? path : file.getName());
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
