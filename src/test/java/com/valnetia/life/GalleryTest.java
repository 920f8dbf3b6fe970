package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valnetia.life.fragments.GalleriesDetailFragment;
import com.valnetia.life.fragments.GalleriesFragment;
import com.valnetia.life.fragments.GalleriesMyRouteDetailFragment;
import com.valnetia.life.fragments.GalleryDetailImagePagerFragment;
import com.valnetia.life.fragments.VideosFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

public class GalleryTest extends AppTestBase {

    /** Common reads the server's address once per class loader, which Robolectric keeps between tests. */
    @org.junit.Before
    public void pointAppAtServer() {
        com.valnetia.life.common.Common.apiInitialization(com.valnetia.life.common.Common.isLocal);
    }

    // ---- the jobs ----

    @Test
    public void browseAlbumsRoutePicsAndVideosFromTheProfileStrip() throws Exception {
        Map<String, Object> me = server.userByEmail("rowan@example.com");
        long trip = album(me, "Trip", 5);
        long p1 = photo(me, trip, "2026-05-01"), p2 = photo(me, trip, "2026-05-02");
        long route = album(me, "Route Pics", 4);
        photo(me, route, "2026-06-01");
        photo(me, route, "2026-06-01");
        photo(me, route, "2026-06-03");
        video(me, "/uploads/v1.mp4");
        video(me, "/uploads/v2.mp4");
        MainActivity a = logIn();
        openStrip(a);
        assertEquals(List.of("Create album", "My Videos (2)", "Profile (0)", "Trip (2)", "Route Pics (3)"), stripTitles(a));

        // An album: its grid, then a photo in the pager, which swipes to the next one.
        clickTile(a, "Trip (2)");
        GalleriesDetailFragment grid = top(a, GalleriesDetailFragment.class);
        AdapterView<?> cells = grid.getView().findViewById(R.id.galleryGridView);
        waitFor(() -> cells.getCount() == 2);
        clickItem(cells, 0);
        GalleryDetailImagePagerFragment pager = top(a, GalleryDetailImagePagerFragment.class);
        assertEquals("1 of 2", a.getSupportActionBar().getTitle());
        ((android.support.v4.view.ViewPager) pager.getView().findViewById(R.id.gallery_detail_pager)).setCurrentItem(1);
        idle();
        assertEquals("2 of 2", a.getSupportActionBar().getTitle());
        assertEquals("0 Comments", text(pager.getView(), R.id.gallery_detail_commentTextView));
        back(a);
        back(a);

        // Route pics: photos of one day are grouped, a lone photo opens in the pager.
        clickTile(a, "Route Pics (3)");
        AdapterView<?> days = top(a, GalleriesMyRouteDetailFragment.class).getView().findViewById(R.id.galleryGridView);
        waitFor(() -> days.getCount() == 2);
        assertEquals(List.of("2026-06-03", "2026-06-01 (2)"), texts(days, R.id.galleryGridCategoryTextView));
        clickItem(days, 1);
        AdapterView<?> day = top(a, GalleriesDetailFragment.class).getView().findViewById(R.id.galleryGridView);
        waitFor(() -> day.getCount() == 2);
        back(a);
        clickItem(days, 0);
        top(a, GalleryDetailImagePagerFragment.class);
        assertEquals("1 of 1", a.getSupportActionBar().getTitle());
        back(a);
        back(a);

        // Videos: a tap plays the video in the device's player.
        clickTile(a, "My Videos (2)");
        RecyclerView videos = top(a, VideosFragment.class).getView().findViewById(R.id.videos_recycler_view);
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);
        videos.measure(0, 0); videos.layout(0, 0, 1000, 1000);
        videos.getChildAt(1).findViewById(R.id.video_thumbnail).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().endsWith("/uploads/v1.mp4"));
        back(a);

        // Choosing a profile picture from an album downloads the photo to the device and crops it.
        stripHeaderImage(a).performClick();
        clickDialogItem(3);
        AdapterView<?> albums = top(a, GalleriesFragment.class).getView().findViewById(R.id.galleryGridView);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        waitFor(() -> albums.getCount() == 3);
        assertEquals(List.of("Profile (0)", "Trip (2)", "Route Pics (3)"), texts(albums, R.id.galleryGridCategoryTextView));
        clickItem(albums, 1);
        AdapterView<?> pick = top(a, GalleriesDetailFragment.class).getView().findViewById(R.id.galleryGridView);
        waitFor(() -> pick.getCount() == 2);
        clickItem(pick, 1);
        File saved = new File(Environment.getExternalStorageDirectory(), "profile/tempfile.png");
        Intent crop = waitForStarted(a);
        assertTrue(Files.readAllBytes(saved.toPath()).length > 0);
        assertEquals(android.net.Uri.fromFile(saved), crop.getData());
        Intent cropped = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (android.os.Parcelable) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(crop, android.app.Activity.RESULT_OK, cropped);
        idle();
        assertEquals(new File(a.getCacheDir(), "cropped").getPath(), a.getAlbumUploadPath());
    }

    @Test
    public void createRenameAndDeleteAlbumsUploadAndDeletePhotos() throws Exception {
        MainActivity a = logIn();
        openStrip(a);
        clickTile(a, "Create album");
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        View form = dialog.getView();
        form.findViewById(R.id.updateData).performClick();
        idle();
        assertEquals("Album title can't be blank", alertMessage());
        ((TextView) form.findViewById(R.id.edittext_albumName)).setText("Beach");
        form.findViewById(R.id.updateData).performClick();

        // The new album opens with the picker on top: two photos from the device are uploaded.
        top(a, com.valnetia.life.fragments.GallerySelectImageFragment.class);
        clickDialogItem(1);
        Intent pick = waitForStarted(a);
        assertEquals("roamlife.ACTION_MULTIPLE_PICK", pick.getAction());
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{devicePhoto("a.png"), devicePhoto("b.png")}));
        idle();
        clickMenu(a, "POST");
        AdapterView<?> grid = top(a, GalleriesDetailFragment.class).getView().findViewById(R.id.galleryGridView);
        runUploads(a, 2);
        waitFor(() -> grid.getCount() == 2);
        Map<String, Object> beach = server.albums.stream().filter(x -> "Beach".equals(x.get("AlbumTitle"))).findFirst().get();
        assertEquals(2, server.photos.stream().filter(p -> beach.get("AlbumId").equals(p.get("AlbumId"))).count());
        assertEquals("Beach", a.getSupportActionBar().getTitle());
        back(a);

        // From the strip: one more photo; going up refreshes the strip's count.
        clickTile(a, "Beach (0)");
        AdapterView<?> cells = top(a, GalleriesDetailFragment.class).getView().findViewById(R.id.galleryGridView);
        waitFor(() -> cells.getCount() == 2);
        clickMenu(a, "Add");
        top(a, com.valnetia.life.fragments.GallerySelectImageFragment.class);
        clickDialogItem(1);
        shadowOf(a).receiveResult(waitForStarted(a), android.app.Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{devicePhoto("c.png")}));
        idle();
        clickMenu(a, "POST");
        top(a, GalleriesDetailFragment.class);
        runUploads(a, 1);
        waitFor(() -> cells.getCount() == 3);
        up(a);
        waitFor(() -> stripTitles(a).contains("Beach (3)"));

        // Two photos are picked in the grid and deleted.
        clickTile(a, "Beach (3)");
        AbsListView photos = top(a, GalleriesDetailFragment.class).getView().findViewById(R.id.galleryGridView);
        waitFor(() -> photos.getCount() == 3);
        photos.setItemChecked(0, true);
        photos.setItemChecked(2, true);
        AbsListView.MultiChoiceModeListener selection = org.robolectric.util.ReflectionHelpers.getField(photos, "mMultiChoiceModeCallback");
        android.view.ActionMode mode = org.robolectric.util.ReflectionHelpers.getField(photos, "mChoiceActionMode");
        assertEquals("2 items selected", String.valueOf(mode.getSubtitle()));
        selection.onActionItemClicked(mode, mode.getMenu().getItem(0));
        waitFor(() -> photos.getCount() == 1 && server.photos.size() == 1);
        back(a);

        // Renamed, then deleted, from the strip's long press.
        waitFor(() -> stripTitles(a).contains("Beach (3)"));
        tile(a, stripTitles(a).indexOf("Beach (3)")).findViewById(R.id.gallerygridImageView).performLongClick();
        clickDialogItem(1);
        View rename = ((android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).getView();
        assertEquals("Beach", text(rename, R.id.edittext_albumName));
        ((TextView) rename.findViewById(R.id.edittext_albumName)).setText("Beach Day ");
        rename.findViewById(R.id.updateData).performClick();
        waitFor(() -> stripTitles(a).contains("Beach Day (3)"));
        assertEquals("Beach Day", beach.get("AlbumTitle"));
        tile(a, stripTitles(a).indexOf("Beach Day (3)")).findViewById(R.id.gallerygridImageView).performLongClick();
        clickDialogItem(0);
        waitFor(() -> !stripTitles(a).contains("Beach Day (3)"));
        assertEquals(List.of("Create album", "Profile (0)"), stripTitles(a));
        assertTrue(server.albums.stream().noneMatch(x -> x == beach) && server.photos.isEmpty());
    }

    @Test
    public void likePhotoAndCommentAddEditLikeDeleteAndSeeLikers() throws Exception {
        register("Dana", "Reed", "dana@example.com");
        Map<String, Object> me = server.userByEmail("rowan@example.com");
        long photo = photo(me, album(me, "Trip", 5), "2026-05-01");
        call("dana@example.com", "comment/PostPhotoComment", "ParentCommentId=" + photo + "&LikeCommentTypeId=3&Description=Great shot&TagProfileId=&ActivityId=33");
        call("dana@example.com", "like/PostInsertLikes", "ContentId=" + photo + "&LikeCommentTypeId=3&ActivityId=5");
        MainActivity a = logIn();
        openStrip(a);
        clickTile(a, "Trip (1)");
        AdapterView<?> cells = top(a, GalleriesDetailFragment.class).getView().findViewById(R.id.galleryGridView);
        waitFor(() -> cells.getCount() == 1);
        clickItem(cells, 0);
        View pager = top(a, GalleryDetailImagePagerFragment.class).getView();
        assertEquals(List.of("Like", "1 Likes", "1 Comments"), List.of(text(pager, R.id.gallery_detail_likeTextView),
                text(pager, R.id.gallery_detail_likeCountTextView), text(pager, R.id.gallery_detail_commentTextView)));

        // Like, and the likers.
        pager.findViewById(R.id.gallery_detail_likeTextView).performClick();
        assertEquals("Liked", text(pager, R.id.gallery_detail_likeTextView));
        assertEquals("2 Likes", text(pager, R.id.gallery_detail_likeCountTextView));
        pager.findViewById(R.id.gallery_detail_likeCountTextView).performClick();
        AdapterView<?> likers = top(a, com.valnetia.life.fragments.GalleryPhotoLikeFragment.class).getView().findViewById(R.id.contentList);
        waitFor(() -> likers.getCount() == 2);
        assertEquals(List.of("Dana Reed", "Rowan Vale"), texts(likers, R.id.myride_list_TitleTextView));
        back(a);

        // Comments: an empty one is refused; one is added, edited and deleted; Dana's is liked.
        top(a, GalleryDetailImagePagerFragment.class).getView().findViewById(R.id.gallery_detail_commentTextView).performClick();
        View comments = top(a, com.valnetia.life.fragments.GalleryPhotoCommentFragment.class).getView();
        RecyclerView rows = comments.findViewById(R.id.contentList);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        comments.findViewById(R.id.commentPostText).performClick();
        assertEquals("Please Enter Comment!", alertMessage());
        ((com.linkedin.android.spyglass.ui.RichEditorView) comments.findViewById(R.id.myride_discription_edittext)).setText("Lovely light");
        comments.findViewById(R.id.commentPostText).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Dana Reed: Great shot", "Rowan Vale: Lovely light"), commentRows(rows));

        Menu own = rowMenu(rows, 1);
        assertEquals(List.of(false, true, true), List.of(own.getItem(0).isVisible(), own.getItem(1).isVisible(), own.getItem(2).isVisible()));
        own.performIdentifierAction(R.id.edit_comment_icon, 0);
        idle();
        TextView edit = comments.findViewById(R.id.friend_request_popup_messageEditText);
        assertEquals("Lovely light", String.valueOf(edit.getText()));
        edit.setText("Lovely evening light");
        comments.findViewById(R.id.friend_request_popup_sendRequestTextView).performClick();
        waitFor(() -> commentRows(rows).contains("Rowan Vale: Lovely evening light"));
        assertEquals("Lovely evening light", server.gallery.comments.get(1).get("Description"));

        rowMenu(rows, 0).performIdentifierAction(R.id.like_comment_icon, 0);
        waitFor(() -> text(row(rows, 0), R.id.textView_comment_likes_list).equals("1 Like"));
        assertEquals(1, server.gallery.commentLikes.size());
        row(rows, 0).findViewById(R.id.textView_comment_likes_list).performClick();
        AdapterView<?> commentLikers = top(a, com.valnetia.life.fragments.GalleryPhotoLikeFragment.class).getView().findViewById(R.id.contentList);
        waitFor(() -> commentLikers.getCount() == 1);
        assertEquals(List.of("Rowan Vale"), texts(commentLikers, R.id.myride_list_TitleTextView));
        back(a);

        RecyclerView again = top(a, com.valnetia.life.fragments.GalleryPhotoCommentFragment.class).getView().findViewById(R.id.contentList);
        rowMenu(again, 1).performIdentifierAction(R.id.delete_comment_icon, 0);
        waitFor(() -> again.getAdapter().getItemCount() == 1 && server.gallery.comments.size() == 1);
        back(a);
        assertEquals("1 Comments", text(top(a, GalleryDetailImagePagerFragment.class).getView(), R.id.gallery_detail_commentTextView));
    }

    // ---- helpers ----

    View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    List<String> commentRows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(text(row(list, i), R.id.textView_comment_my_route_title) + ": " + text(row(list, i), R.id.textView_comment_my_route_list));
        }
        return out;
    }

    /** The menu a comment row's settings icon pops up. */
    Menu rowMenu(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.setting_menu_image_view).performClick();
        android.support.v7.widget.PopupMenu popup = org.robolectric.util.ReflectionHelpers.getField(list.findViewHolderForAdapterPosition(position), "popupMenu");
        return popup.getMenu();
    }

    String alertMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    /** A photo in the device's storage, as the picker hands it over. */
    String devicePhoto(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "png", f);
        return f.getPath();
    }

    /** Runs the upload service as the system would, for each upload the app has started. */
    void runUploads(MainActivity a, int count) {
        int run = 0;
        for (Intent start; (start = shadowOf(a.getApplication()).getNextStartedService()) != null; ) {
            if (start.getComponent().getClassName().equals(net.gotev.uploadservice.UploadService.class.getName())) {
                org.robolectric.Robolectric.buildService(net.gotev.uploadservice.UploadService.class, start).create().startCommand(0, ++run);
            }
        }
        assertEquals(count, run);
    }

    long album(Map<String, Object> owner, String title, int type) {
        long id = 9000 + server.albums.size();
        server.albums.add(StandInServer.record("AlbumId", id, "UserProfileId", owner.get("UserProfileId"), "AlbumTitle", title, "AlbumType", type));
        return id;
    }

    long photo(Map<String, Object> owner, long album, String date) {
        long id = 8000 + server.photos.size();
        server.photos.add(StandInServer.record("PhotosId", id, "AlbumId", album, "UserProfileId", owner.get("UserProfileId"),
                "FilePath", "/uploads/" + id + ".jpg", "CreatedDate", date));
        return id;
    }

    void video(Map<String, Object> owner, String path) {
        server.activities.add(StandInServer.record("UserActivityId", 7000 + server.activities.size(), "ActivityId", 12,
                "FromUserProfileId", owner.get("UserProfileId"), "ToUserProfileId", owner.get("UserProfileId"),
                "filepath", path, "VideoThumbnailUrl", path + ".png"));
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The up arrow of the action bar. */
    void up(MainActivity a) {
        a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        idle();
    }

    void back(MainActivity a) {
        a.onBackPressed();
        idle();
    }

    RecyclerView strip(MainActivity a) {
        return a.findViewById(R.id.horizontal_recycler_view);
    }

    void openStrip(MainActivity a) throws Exception {
        ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(4).select();
        waitFor(() -> strip(a) != null && strip(a).getChildCount() > 1);
    }

    View tile(MainActivity a, int position) {
        strip(a).scrollToPosition(position);
        idle();
        return strip(a).findViewHolderForAdapterPosition(position).itemView;
    }

    List<String> stripTitles(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < strip(a).getAdapter().getItemCount(); i++) {
            out.add(text(tile(a, i), R.id.galleryGridCategoryTextView));
        }
        return out;
    }

    void clickTile(MainActivity a, String title) throws Exception {
        waitFor(() -> stripTitles(a).contains(title));
        tile(a, stripTitles(a).indexOf(title)).findViewById(R.id.gallerygridImageView).performClick();
        idle();
    }

    View stripHeaderImage(MainActivity a) {
        return a.findViewById(R.id.profile_centerImageView1);
    }

    <T extends Fragment> T top(MainActivity a, Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.container))
                && a.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        return type.cast(a.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The texts of a list's or grid's rows, laid out once so every row is bound. */
    List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            out.add(text(row, id));
        }
        return out;
    }

    void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
        idle();
    }

    void clickDialogItem(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(which, null, dialog.getListView()), which, which);
        idle();
    }

    Intent waitForStarted(MainActivity a) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static android.view.MenuItem menuItem(MainActivity a, String title) {
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle())) && menu.getItem(i).isVisible()) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    void clickMenu(MainActivity a, String title) {
        idle();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        ((MenuBuilder) menu).performItemAction(menuItem(a, title), 0);
        idle();
    }
}
