package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static server.StandInServer.record;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Spinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.valnetia.life.autovideoplay.CustomVideoPlayer;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.fragments.AnnouncementFragment;
import com.valnetia.life.fragments.MyRouteFragment;

import java.time.Duration;
import java.util.Map;

import server.FeedRoutes;

/** The route feed: reading it, posting, reacting, commenting, managing posts and photo tags. */
public class FeedTest extends AppTestBase {

    long me, mara, theo, ines;
    FeedRoutes feed;

    @Before
    public void users() throws Exception {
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
    }

    long id(String email) {
        return ((Number) server.userByEmail(email).get("UserProfileId")).longValue();
    }

    /** Both sides keep the other in a circle of their own (numbered circle + 100 on the far side). */
    void befriend(long a, long b, long circle) {
        feed.friendships.add(record("UserProfileId", a, "FriendProfileId", b, "CircleGroupId", circle));
        feed.friendships.add(record("UserProfileId", b, "FriendProfileId", a, "CircleGroupId", circle + 100));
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
        server.circles.add(record("CircleGroupId", 21, "CircleGroupName", "Family", "UserProfileId", me));
        server.circles.add(record("CircleGroupId", 22, "CircleGroupName", "Work", "UserProfileId", me));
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

        // The circle filter of the options menu: only friends kept in "Work".
        waitFor(() -> menu(main).findItem(22) != null);
        menu(main).performIdentifierAction(22, 0);
        waitFor(() -> rows(main) == 1);
        assertTrue(text(row(main, 0)).contains("Theo at work"));
        menu(main).performIdentifierAction(MyRouteFragment.MENU_ID_ALL, 0);
        waitFor(() -> rows(main) == 10);

        // Offline, a new start shows the first page cached from the last answer.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> rows(again) == 10);
        assertTrue(text(row(again, 0)).contains("Theo at work"));
    }

    static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
