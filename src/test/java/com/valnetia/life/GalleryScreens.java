package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valnetia.life.common.Common;

import net.gotev.uploadservice.UploadService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.StandInServer;

/** What the gallery and ride tests do on the screens: tap, read, and set up the server's stores. */
public abstract class GalleryScreens extends AppTestBase {

    /** Common reads the server's address once per class loader, which Robolectric keeps between tests. */
    @Before
    public void pointAppAtServer() {
        Common.apiInitialization(Common.isLocal);
    }

    Map<String, Object> user(String email) {
        return server.userByEmail(email);
    }

    long album(Map<String, Object> owner, String title, int type) {
        // Ids follow the store's size: an empty store gives 9000, the next album 9001.
        long id = 9000 + server.albums.size();
        server.albums.add(StandInServer.record("AlbumId", id, "UserProfileId", owner.get("UserProfileId"), "AlbumTitle", title, "AlbumType", type));
        return id;
    }

    long photo(Map<String, Object> owner, long album, String date) {
        long id = 8000 + server.photos.size();
        // Each photo's file path is built from its id: 8000 gives "/uploads/8000.jpg".
        server.photos.add(StandInServer.record("PhotosId", id, "AlbumId", album, "UserProfileId", owner.get("UserProfileId"),
                "FilePath", "/uploads/" + id + ".jpg", "CreatedDate", date));
        return id;
    }

    /** A photo in the device's storage, as the picker hands it over. */
    String devicePhoto(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        // The file is always an 8×8 blank PNG, whatever extension the name has.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    /** Runs the upload service as the system would, for each upload the app has started. */
    void runUploads(Activity a, int count) {
        int run = 0;
        // Drains every service the app has started and runs only the upload ones, giving them
        // start ids 1, 2 and so on.
        for (Intent start; (start = shadowOf(a.getApplication()).getNextStartedService()) != null; ) {
            if (start.getComponent().getClassName().equals(UploadService.class.getName())) {
                Robolectric.buildService(UploadService.class, start).create().startCommand(0, ++run);
            }
        }
        // The count must match exactly, so an extra or a missing upload fails the test.
        assertEquals(count, run);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void back(MainActivity a) {
        a.onBackPressed();
        idle();
    }

    /** The up arrow of the action bar. */
    void up(MainActivity a) {
        // Sends `android.R.id.home` through the options panel, the way the action bar reports its
        // up arrow.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        idle();
    }

    RecyclerView strip(MainActivity a) {
        return a.findViewById(R.id.horizontal_recycler_view);
    }

    /** The Me tab, once its album strip has loaded. */
    void openStrip(MainActivity a) throws Exception {
        ((TabLayout) a.findViewById(R.id.bottom_tabs)).getTabAt(4).select();
        // Tab 4 is the Me tab. The wait is for the strip to hold more than one item.
        waitFor(() -> strip(a) != null && strip(a).getAdapter().getItemCount() > 1);
    }

    /** The strip's titles; a tile not laid out yet since a reload reached the list reads as null. */
    List<String> stripTitles(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < strip(a).getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only the rows it lays out, so each position is scrolled to and
            // idled before its holder is looked up.
            strip(a).scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder tile = strip(a).findViewHolderForAdapterPosition(i);
            out.add(tile == null ? null : text(tile.itemView, R.id.galleryGridCategoryTextView));
        }
        return out;
    }

    View tile(MainActivity a, String title) throws Exception {
        waitFor(() -> stripTitles(a).contains(title));
        // `indexOf` takes the first tile when titles repeat.
        return row(strip(a), stripTitles(a).indexOf(title)).findViewById(R.id.gallerygridImageView);
    }

    void clickTile(MainActivity a, String title) throws Exception {
        tile(a, title).performClick();
        idle();
    }

    <T extends Fragment> T top(MainActivity a, Class<T> type) throws Exception {
        // Waits for the fragment's view as well as its type, so `view` can search it right away.
        waitFor(() -> type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.container))
                && a.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        return type.cast(a.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** A view of the screen on top. */
    <T extends View> T view(MainActivity a, Class<? extends Fragment> screen, int id) throws Exception {
        return top(a, screen).getView().findViewById(id);
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of a list's or grid's rows, each row bound once. */
    List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Passing no view to reuse binds a fresh row for each position, so rows off screen are
            // read too.
            out.add(text(list.getAdapter().getView(i, null, (ViewGroup) list), id));
        }
        return out;
    }

    void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
        idle();
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void clickDialogItem(int which) {
        AdapterView<?> items = dialog().getListView();
        items.performItemClick(items.getAdapter().getView(which, null, (ViewGroup) items), which, which);
        idle();
    }

    String alertMessage() {
        // The message is read from the latest dialog, which must be a support `AlertDialog`.
        return text(dialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** The next screen the app started, passing over the system's permission prompts. */
    Intent waitForStarted(Activity a) throws Exception {
        // A one-element array lets the lambda hand the found intent back. Each check removes one
        // started intent, and permission requests are passed over.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
        return next[0];
    }

    MenuItem menuItem(MainActivity a, String title) {
        idle();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Only a visible item with the exact title counts. Otherwise null is returned.
            if (title.equals(String.valueOf(menu.getItem(i).getTitle())) && menu.getItem(i).isVisible()) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    void clickMenu(MainActivity a, String title) {
        ((MenuBuilder) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu()).performItemAction(menuItem(a, title), 0);
        idle();
    }
}
