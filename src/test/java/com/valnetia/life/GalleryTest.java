/*
 * Drives the gallery screens end to end under Robolectric against the shared server object. The
 * screens covered are the profile strip of albums and videos, album grids, the photo pager,
 * route-pic day groups, the photo picker with its limits, likes and comments, and the rules for
 * renaming and deleting albums. Each test seeds users, albums, photos or activity records straight
 * into the server's lists, logs in and opens the strip. It then clicks through the views and
 * checks both what the screen shows and what the server has stored. The helpers at the end add
 * device photos through the picker activity and reach into a comment row's popup menu.
 */
package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.linkedin.android.spyglass.ui.RichEditorView;
import com.mitalio.pick.PickActivity;
import com.valnetia.life.fragments.GalleriesDetailFragment;
import com.valnetia.life.fragments.GalleriesFragment;
import com.valnetia.life.fragments.GalleriesMyRouteDetailFragment;
import com.valnetia.life.fragments.GalleryCreateNewAlbum;
import com.valnetia.life.fragments.GalleryDetailImagePagerFragment;
import com.valnetia.life.fragments.GalleryPhotoCommentFragment;
import com.valnetia.life.fragments.GalleryPhotoLikeFragment;
import com.valnetia.life.fragments.GallerySelectImageFragment;
import com.valnetia.life.fragments.VideosFragment;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer;

public class GalleryTest extends GalleryScreens {

    /**
     * Emails of the user who logs in and of a second user who comments on and likes that user's
     * photo.
     */
    static final String ROWAN = "rowan@example.com", DANA = "dana@example.com";

    @Test
    public void browseAlbumsRoutePicsAndVideosFromTheProfileStrip() throws Exception {
        // user() gives the server's profile record of the logging-in user; its UserProfileId is
        // copied into the video records below.
        Map<String, Object> me = user(ROWAN);
        // album() returns the new album's id, which photo() takes to file each photo under it; two
        // photos here make the tile read Trip (2).
        long trip = album(me, "Trip", 5);
        photo(me, trip, "2026-05-01");
        photo(me, trip, "2026-05-02");
        long route = album(me, "Route Pics", 4);
        // Two of the three route photos share a day, which the route grid later folds into one
        // cell.
        photo(me, route, "2026-06-01");
        photo(me, route, "2026-06-01");
        photo(me, route, "2026-06-03");
        // Two activity records with id 12, each with a file path and a thumbnail, are what the
        // strip counts as My Videos (2).
        for (String v : new String[]{"/uploads/v1.mp4", "/uploads/v2.mp4"}) {
            // UserActivityId follows the list's size, so each record gets the next id after
            // whatever the list already holds.
            server.activities.add(StandInServer.record("UserActivityId", server.activities.size() + 1, "ActivityId", 12,
                    "FromUserProfileId", me.get("UserProfileId"), "filepath", v, "VideoThumbnailUrl", v + ".png",
                    "ImageWidth", "640", "ImageHeight", "360"));
        }
        MainActivity a = logIn();
        openStrip(a);
        // The strip lists the create tile, the videos tile and the profile album, then the user's
        // albums, here in the order they were made, each with its photo count in brackets.
        assertEquals(List.of("Create album", "My Videos (2)", "Profile (0)", "Trip (2)", "Route Pics (3)"), stripTitles(a));

        // An album's grid; a photo opens in the pager, which swipes to the next one.
        clickTile(a, "Trip (2)");
        AdapterView<?> cells = view(a, GalleriesDetailFragment.class, R.id.galleryGridView);
        // The grid fills asynchronously, so its count is polled before any item is clicked.
        waitFor(() -> cells.getCount() == 2);
        clickItem(cells, 0);
        // The action bar title tracks the pager as position of total: item 0 gives 1 of 2, and
        // page 1 below gives 2 of 2.
        assertEquals("1 of 2", a.getSupportActionBar().getTitle());
        ((ViewPager) view(a, GalleryDetailImagePagerFragment.class, R.id.gallery_detail_pager)).setCurrentItem(1);
        assertEquals("2 of 2", a.getSupportActionBar().getTitle());
        // Two backs: one leaves the pager, one leaves the grid.
        back(a);
        back(a);

        // Route pics: one day's photos are grouped, a lone photo opens in the pager.
        clickTile(a, "Route Pics (3)");
        AdapterView<?> days = view(a, GalleriesMyRouteDetailFragment.class, R.id.galleryGridView);
        waitFor(() -> days.getCount() == 2);
        // The newer day comes first; the day with two photos carries its count, and the lone day
        // carries none.
        assertEquals(List.of("2026-06-03", "2026-06-01 (2)"), texts(days, R.id.galleryGridCategoryTextView));
        // Tapping the grouped day opens a plain grid of just that day's two photos, titled with
        // the album name instead of a position.
        clickItem(days, 1);
        AdapterView<?> day = view(a, GalleriesDetailFragment.class, R.id.galleryGridView);
        waitFor(() -> day.getCount() == 2);
        assertEquals("Route Pics", a.getSupportActionBar().getTitle());
        back(a);
        // A day with a single photo skips the grid and opens the pager directly, hence 1 of 1.
        clickItem(days, 0);
        top(a, GalleryDetailImagePagerFragment.class);
        assertEquals("1 of 1", a.getSupportActionBar().getTitle());
        back(a);
        back(a);

        // Videos: a tap plays the video in the device's player.
        clickTile(a, "My Videos (2)");
        RecyclerView videos = view(a, VideosFragment.class, R.id.videos_recycler_view);
        // The adapter is set only once the videos arrive, so the null check comes first.
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);
        // Row 1 plays v1, the record added first, so row 0 holds the one added later.
        row(videos, 1).findViewById(R.id.video_thumbnail).performClick();
        // Playback is left to another app: only the ACTION_VIEW intent the activity starts is
        // checked, and its data ends with the record's file path.
        Intent play = waitForStarted(a);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().endsWith("/uploads/v1.mp4"));
        back(a);

        // A profile picture from an album: the photo is downloaded to the device and cropped.
        a.findViewById(R.id.profile_centerImageView1).performClick();
        // The fourth entry of the picture dialog opens the album list that a picture is chosen
        // from.
        clickDialogItem(3);
        AdapterView<?> albums = view(a, GalleriesFragment.class, R.id.galleryGridView);
        // idleFor runs the main-looper tasks scheduled within the next 300 ms before the list
        // count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> albums.getCount() == 3);
        // This list leaves out the create and videos tiles, so it holds 3 albums rather than 5
        // tiles.
        assertEquals(List.of("Profile (0)", "Trip (2)", "Route Pics (3)"), texts(albums, R.id.galleryGridCategoryTextView));
        clickItem(albums, 1);
        AdapterView<?> pick = view(a, GalleriesDetailFragment.class, R.id.galleryGridView);
        waitFor(() -> pick.getCount() == 2);
        // Choosing the second photo saves it as profile/tempfile.png on external storage and
        // starts a crop intent on that file.
        clickItem(pick, 1);
        Intent crop = waitForStarted(a);
        File saved = new File(Environment.getExternalStorageDirectory(), "profile/tempfile.png");
        assertEquals(Uri.fromFile(saved), crop.getData());
        // A non-empty file shows that the photo's bytes were written, not just the path prepared.
        assertTrue(Files.size(saved.toPath()) > 0);
        // The crop result is delivered by hand and echoes the EXTRA_OUTPUT uri the request asked
        // for; the activity then points its album upload path at the cropped file in its cache
        // directory.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        idle();
        assertEquals(new File(a.getCacheDir(), "cropped").getPath(), a.getAlbumUploadPath());
    }

    @Test
    public void createRenameAndDeleteAlbumsUploadAndDeletePhotos() throws Exception {
        MainActivity a = logIn();
        openStrip(a);
        // The create tile opens a dialog fragment tagged fragment_edit_name, whose view holds the
        // name field and the save button.
        clickTile(a, "Create album");
        View form = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).getView();
        // Saving with an empty name only raises an alert, and the same dialog stays open for the
        // next try.
        form.findViewById(R.id.updateData).performClick();
        assertEquals("Album title can't be blank", alertMessage());
        ((TextView) form.findViewById(R.id.edittext_albumName)).setText("Beach");
        form.findViewById(R.id.updateData).performClick();

        // The new album opens with the picker on top: two photos of the device are uploaded.
        AdapterView<?> grid = addPhotos(a, "a.png", "b.png");
        waitFor(() -> grid.getCount() == 2);
        assertEquals("Beach", a.getSupportActionBar().getTitle());
        // The album is found on the server by its title; the same map object is checked again
        // later for the rename and for its removal.
        Map<String, Object> beach = server.albums.stream().filter(x -> "Beach".equals(x.get("AlbumTitle"))).findFirst().get();
        assertEquals(2, server.photos.stream().filter(p -> beach.get("AlbumId").equals(p.get("AlbumId"))).count());
        // Back leaves the new tile reading Beach (0): the strip keeps its old count until it is
        // refreshed.
        back(a);

        // From the strip, one more; going up refreshes the strip's count.
        clickTile(a, "Beach (0)");
        AdapterView<?> before = view(a, GalleriesDetailFragment.class, R.id.galleryGridView);
        waitFor(() -> before.getCount() == 2);
        clickMenu(a, "Add");
        // Add reopens the picker for this album, and one more photo makes three.
        AdapterView<?> cells = addPhotos(a, "c.png");
        waitFor(() -> cells.getCount() == 3);
        // Up, unlike back, reloads the strip, so the tile now reads Beach (3).
        up(a);

        // Two photos are picked in the grid and deleted.
        clickTile(a, "Beach (3)");
        AbsListView photos = view(a, GalleriesDetailFragment.class, R.id.galleryGridView);
        waitFor(() -> photos.getCount() == 3);
        // Checking grid items in multi-choice mode starts an action mode whose subtitle counts the
        // checked items; the mode and its callback are private fields of AbsListView, read by
        // reflection.
        photos.setItemChecked(0, true);
        photos.setItemChecked(2, true);
        ActionMode mode = ReflectionHelpers.getField(photos, "mChoiceActionMode");
        assertEquals("2 items selected", String.valueOf(mode.getSubtitle()));
        ((AbsListView.MultiChoiceModeListener) ReflectionHelpers.getField(photos, "mMultiChoiceModeCallback")).onActionItemClicked(mode, mode.getMenu().getItem(0));
        waitFor(() -> photos.getCount() == 1 && server.photos.size() == 1);
        back(a);

        // Renamed, then deleted, from a long press on the strip.
        tile(a, "Beach (3)").performLongClick();
        // Item 1 of the long-press dialog reopens the name dialog, filled with the current title.
        clickDialogItem(1);
        View rename = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).getView();
        assertEquals("Beach", text(rename, R.id.edittext_albumName));
        ((TextView) rename.findViewById(R.id.edittext_albumName)).setText("Beach Day ");
        rename.findViewById(R.id.updateData).performClick();
        tile(a, "Beach Day (3)").performLongClick();
        // The server changes the record in place, so the map fetched before the rename holds the
        // new title.
        assertEquals("Beach Day", beach.get("AlbumTitle"));
        // Item 0 deletes the album: the strip falls back to its three fixed tiles, and the server
        // drops the album and every one of its photos.
        clickDialogItem(0);
        waitFor(() -> stripTitles(a).equals(List.of("Create album", "My Videos (0)", "Profile (0)")));
        assertTrue(!server.albums.contains(beach) && server.photos.isEmpty());
    }

    @Test
    public void likeAPhotoAndAddEditLikeAndDeleteItsComments() throws Exception {
        // The second user comments on the photo and likes it through the API before the first user
        // logs in, so both counts start at 1.
        register("Dana", "Reed", DANA);
        Map<String, Object> me = user(ROWAN);
        long photo = photo(me, album(me, "Trip", 5), "2026-05-01");
        // call() posts as the given user; the photo id goes in as the comment's ParentCommentId
        // and as the like's ContentId.
        call(DANA, "comment/PostPhotoComment", "ParentCommentId=" + photo + "&LikeCommentTypeId=3&Description=Great shot&TagProfileId=&ActivityId=33");
        call(DANA, "like/PostInsertLikes", "ContentId=" + photo + "&LikeCommentTypeId=3&ActivityId=5");
        MainActivity a = logIn();
        openStrip(a);
        clickTile(a, "Trip (1)");
        AdapterView<?> cells = view(a, GalleriesDetailFragment.class, R.id.galleryGridView);
        waitFor(() -> cells.getCount() == 1);
        clickItem(cells, 0);
        View pager = top(a, GalleryDetailImagePagerFragment.class).getView();
        assertEquals("1 Likes", text(pager, R.id.gallery_detail_likeCountTextView));
        assertEquals("1 Comments", text(pager, R.id.gallery_detail_commentTextView));

        // Like, and the likers.
        pager.findViewById(R.id.gallery_detail_likeTextView).performClick();
        assertEquals("Liked", text(pager, R.id.gallery_detail_likeTextView));
        assertEquals("2 Likes", text(pager, R.id.gallery_detail_likeCountTextView));
        // Tapping the count lists both likers, the second user first and then the one logged in.
        pager.findViewById(R.id.gallery_detail_likeCountTextView).performClick();
        AdapterView<?> likers = view(a, GalleryPhotoLikeFragment.class, R.id.contentList);
        waitFor(() -> likers.getCount() == 2);
        assertEquals(List.of("Dana Reed", "Rowan Vale"), texts(likers, R.id.myride_list_TitleTextView));
        back(a);

        // Comments: an empty one is refused; one is added, edited and deleted; Dana's is liked.
        view(a, GalleryDetailImagePagerFragment.class, R.id.gallery_detail_commentTextView).performClick();
        View comments = top(a, GalleryPhotoCommentFragment.class).getView();
        RecyclerView rows = comments.findViewById(R.id.contentList);
        // The comment posted during setup is the only row.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Posting from an empty editor shows an alert and adds nothing.
        comments.findViewById(R.id.commentPostText).performClick();
        assertEquals("Please Enter Comment!", alertMessage());
        ((RichEditorView) comments.findViewById(R.id.myride_discription_edittext)).setText("Lovely light");
        comments.findViewById(R.id.commentPostText).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // commentRows renders each row as author: text, in posting order.
        assertEquals(List.of("Dana Reed: Great shot", "Rowan Vale: Lovely light"), commentRows(rows));

        // Row 1 is the logged-in user's own comment; on its popup menu the first of the three
        // items is hidden and the other two are shown.
        Menu own = rowMenu(rows, 1);
        assertEquals(List.of(false, true, true), List.of(own.getItem(0).isVisible(), own.getItem(1).isVisible(), own.getItem(2).isVisible()));
        // The edit action fills the popup's message field with the current text; sending saves it,
        // and the server's second comment record then holds the new text.
        own.performIdentifierAction(R.id.edit_comment_icon, 0);
        TextView edit = comments.findViewById(R.id.friend_request_popup_messageEditText);
        assertEquals("Lovely light", String.valueOf(edit.getText()));
        edit.setText("Lovely evening light");
        comments.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> commentRows(rows).contains("Rowan Vale: Lovely evening light"));
        assertEquals("Lovely evening light", server.gallery.comments.get(1).get("Description"));

        // Row 0 is the other user's comment; liking it sets its likes label to 1 Like, and that
        // label lists the logged-in user alone.
        rowMenu(rows, 0).performIdentifierAction(R.id.like_comment_icon, 0);
        waitFor(() -> text(row(rows, 0), R.id.textView_comment_likes_list).equals("1 Like"));
        row(rows, 0).findViewById(R.id.textView_comment_likes_list).performClick();
        AdapterView<?> commentLikers = view(a, GalleryPhotoLikeFragment.class, R.id.contentList);
        waitFor(() -> commentLikers.getCount() == 1);
        assertEquals(List.of("Rowan Vale"), texts(commentLikers, R.id.myride_list_TitleTextView));
        back(a);

        RecyclerView again = view(a, GalleryPhotoCommentFragment.class, R.id.contentList);
        rowMenu(again, 1).performIdentifierAction(R.id.delete_comment_icon, 0);
        // Deleting the user's own comment leaves only the setup comment, in the list and on the
        // server.
        waitFor(() -> again.getAdapter().getItemCount() == 1 && server.gallery.comments.size() == 1);
        back(a);
        // Back on the pager, the count reads 1 + 1 − 1 = 1 comment.
        assertEquals("1 Comments", text(top(a, GalleryDetailImagePagerFragment.class).getView(), R.id.gallery_detail_commentTextView));
    }

    @Test
    public void albumRulesReservedNamesAndAlbumsThatCantBeChanged() throws Exception {
        Map<String, Object> me = user(ROWAN);
        long trip = album(me, "Trip", 5);
        photo(me, trip, "2026-05-01");
        MainActivity a = logIn();
        openStrip(a);

        // The strip's dialog refuses a reserved name whatever its case, and the profile album has no options.
        clickTile(a, "Create album");
        View form = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).getView();
        ((TextView) form.findViewById(R.id.edittext_albumName)).setText("my ride");
        form.findViewById(R.id.updateData).performClick();
        assertEquals("You can't name an album as my ride", alertMessage());
        // The alert is dismissed first, then the name dialog is cancelled without creating
        // anything.
        dialog().dismiss();
        form.findViewById(R.id.cancel_dialog_button).performClick();
        // A long press on the profile album opens no options dialog.
        tile(a, "Profile (0)").performLongClick();
        assertTrue(!dialog().isShowing());

        // Choosing a picture from albums lists the albums without the videos; there the profile
        // album has no options, and another is renamed (a reserved name refused) and deleted.
        a.findViewById(R.id.profile_centerImageView1).performClick();
        clickDialogItem(3);
        AdapterView<?> albums = view(a, GalleriesFragment.class, R.id.galleryGridView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> texts(albums, R.id.galleryGridCategoryTextView).equals(List.of("Profile (0)", "Trip (1)")));
        // The long-click listener is called directly with a position and an id; no view is passed.
        albums.getOnItemLongClickListener().onItemLongClick(albums, null, 0, 0);
        assertTrue(!dialog().isShowing());
        albums.getOnItemLongClickListener().onItemLongClick(albums, null, 1, 1);
        // On this list, item 1 opens the full update screen instead of the strip's small dialog,
        // prefilled with the album's title.
        clickDialogItem(1);
        TextView name = view(a, GalleryCreateNewAlbum.class, R.id.edittext_albumName);
        assertEquals("Update Album", a.getSupportActionBar().getTitle());
        assertEquals("Trip", String.valueOf(name.getText()));
        name.setText("Route Pics");
        clickMenu(a, "Update");
        // Route Pics is refused here too, even though the album being renamed is Trip.
        assertEquals("You can't name an album as Route Pics", alertMessage());
        name.setText("Road Trip");
        clickMenu(a, "Update");
        // After a successful update, the album list is shown again and reloads with the new title.
        AdapterView<?> renamed = view(a, GalleriesFragment.class, R.id.galleryGridView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> texts(renamed, R.id.galleryGridCategoryTextView).equals(List.of("Profile (0)", "Road Trip (1)")));
        renamed.getOnItemLongClickListener().onItemLongClick(renamed, null, 1, 1);
        // Item 0 deletes the album: the list drops to the profile album alone, and the server no
        // longer holds the album's id.
        clickDialogItem(0);
        waitFor(() -> renamed.getCount() == 1);
        assertTrue(server.albums.stream().noneMatch(x -> x.get("AlbumId").equals(trip)));
    }

    @Test
    public void photoRulesPickerLimitsAndDeletingFromThePager() throws Exception {
        Map<String, Object> me = user(ROWAN);
        long trip = album(me, "Trip", 5);
        photo(me, trip, "2026-05-01");
        photo(me, trip, "2026-05-02");
        MainActivity a = logIn();
        openStrip(a);
        clickTile(a, "Trip (2)");
        AdapterView<?> cells = view(a, GalleriesDetailFragment.class, R.id.galleryGridView);
        waitFor(() -> cells.getCount() == 2);

        // The picker: nothing is posted without photos; a photo is taken off; at most 15.
        clickMenu(a, "Add");
        // Add shows the picker screen; its second dialog entry starts the device picker.
        top(a, GallerySelectImageFragment.class);
        clickDialogItem(1);
        // Sixteen device photos is one more than the cap, so one is left over once 15 fill it.
        String[] sixteen = new String[16];
        for (int i = 0; i < sixteen.length; i++) {
            sixteen[i] = devicePhoto("p" + i + ".png");
        }
        Intent pick = waitForStarted(a);
        // The first pick may return up to 15 paths.
        assertEquals(15, pick.getIntExtra("roamlife.ACTION_MAX", 0));
        // POST with nothing chosen keeps the picker screen on top, as the next line checks.
        clickMenu(a, "POST");
        top(a, GallerySelectImageFragment.class);
        // Fifteen paths come back as the picker's result, filling every slot.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", java.util.Arrays.copyOf(sixteen, 15)));
        idle();
        view(a, GallerySelectImageFragment.class, R.id.selectImageTakePhoto).performClick();
        // With all 15 slots used, selectImageTakePhoto only shows this alert.
        assertEquals("You already selected max number of photos, Please remove few of them to add new photos", alertMessage());
        AdapterView<?> chosen = view(a, GallerySelectImageFragment.class, R.id.gallerySelectedGridView);
        // The close icon of the first cell removes that photo: 15 − 1 = 14.
        chosen.getAdapter().getView(0, null, (ViewGroup) chosen).findViewById(R.id.image_close).performClick();
        assertEquals(14, chosen.getCount());
        view(a, GallerySelectImageFragment.class, R.id.selectImageTakePhoto).performClick();
        clickDialogItem(1);
        Intent one = waitForStarted(a);
        // The next pick is capped at the one slot left: 15 − 14 = 1.
        assertEquals(1, one.getIntExtra("roamlife.ACTION_MAX", 0));
        // The device's picker ticks no more than the one place left.
        PickActivity picker = openPicker(one, sixteen[15], sixteen[0]);
        tapPicture(picker, sixteen[15]);
        tapPicture(picker, sixteen[0]);
        // The second tap goes over the cap of 1 and only raises the alert.
        assertEquals("Please select max 1", alertMessage());
        done(picker);
        // Done returns just the first tapped path; this result is checked here but never handed
        // back to the activity.
        assertEquals(List.of(sixteen[15]), List.of(shadowOf(picker).getResultIntent().getStringArrayExtra("all_path")));
        up(a);

        // The owner deletes photos from the pager; the last one closes it.
        clickItem(view(a, GalleriesDetailFragment.class, R.id.galleryGridView), 0);
        ViewPager pager = view(a, GalleryDetailImagePagerFragment.class, R.id.gallery_detail_pager);
        // Two photos: the first delete leaves 1 and the second leaves 0, each checked on the
        // server and in the pager's adapter.
        for (int left = 1; left >= 0; left--) {
            clickMenu(a, "Delete");
            // Each delete asks for confirmation, and the positive button gives it.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // remaining copies the loop variable because the lambda needs an effectively final
            // value.
            int remaining = left;
            waitFor(() -> server.photos.size() == remaining && pager.getAdapter().getCount() == remaining);
        }
        // With no photos left, the pager has closed and the album grid is back on top.
        top(a, GalleriesDetailFragment.class);
        // Zero suits this test, because no picker result was handed back to the activity, so no
        // photo was posted.
        runUploads(a, 0);
    }

    /** In the picker on top: photos of the device, posted, and the uploads run; returns the album's grid. */
    AdapterView<?> addPhotos(MainActivity a, String... names) throws Exception {
        top(a, GallerySelectImageFragment.class);
        // The second dialog entry starts the multiple-pick intent checked below.
        clickDialogItem(1);
        Intent pick = waitForStarted(a);
        assertEquals("roamlife.ACTION_MULTIPLE_PICK", pick.getAction());
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // devicePhoto gives a path for each name; the picker is opened with these paths and
            // each one is tapped below.
            paths[i] = devicePhoto(names[i]);
        }
        // The captured intent opens the PickActivity, so the picker's own selection rules apply to
        // the taps.
        PickActivity picker = openPicker(pick, paths);
        for (String path : paths) {
            tapPicture(picker, path);
        }
        done(picker);
        // The picker's result code and intent are handed back to the waiting activity, as happens
        // when a started activity finishes.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        clickMenu(a, "POST");
        AdapterView<?> grid = view(a, GalleriesDetailFragment.class, R.id.galleryGridView);
        // runUploads gets the number of photos posted; the grid fetched before it is returned for
        // the caller to poll.
        runUploads(a, names.length);
        return grid;
    }

    /** The picker's Done. */
    void done(PickActivity picker) {
        // The item is found by its title, so its id need not be known; performItemAction needs the
        // MenuBuilder that the menu is.
        Menu menu = shadowOf(picker).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("Done".contentEquals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
        // idle runs the main-looper work the tap queued before the caller reads the picker's
        // result.
        idle();
    }

    /**
     * Binds the row at each adapter position and joins its title and text as author: text; with
     * the setup comment and one added, this gives two strings.
     */
    List<String> commentRows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(text(row(list, i), R.id.textView_comment_my_route_title) + ": " + text(row(list, i), R.id.textView_comment_my_route_list));
        }
        return out;
    }

    /** The menu a comment row's settings icon pops up. */
    Menu rowMenu(RecyclerView list, int position) {
        // Clicking the settings icon builds the popup; its menu is then read from the private
        // popupMenu field of the view holder at that adapter position.
        row(list, position).findViewById(R.id.setting_menu_image_view).performClick();
        return ((PopupMenu) ReflectionHelpers.getField(list.findViewHolderForAdapterPosition(position), "popupMenu")).getMenu();
    }
}
