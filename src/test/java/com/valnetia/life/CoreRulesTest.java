/*
 * Checks the layers under the screens directly: how `LoginManager` stores and rotates tokens and
 * decides the session, how `ChatDatabaseHelper` keeps chats, the message list and routes, and how
 * the library's loading and message overlays show, animate and hide. Only the overlay test builds
 * an activity, and it goes through `start` so the base class closes it. The other two tests call
 * the classes with the application context.
 */
package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageValidationView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.ChatData;
import com.valnetia.life.datamodel.MessageListData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.sqlhelperclass.ChatDatabaseHelper;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules under the start jobs: tokens and session, the local chat/route cache, the library overlays. */
public class CoreRulesTest extends AppTestBase {

    /**
     * The Robolectric application context, shared by the singleton and the database helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void responseHeadersRotateBothTokensAndTheStoredProfileIsTheSession() throws Exception {
        LoginManager login = LoginManager.getInstance(app);
        // Stores access token "a1" of type "bearer" and refresh token "r1". Authorization is built
        // as type, a space, then the token.
        login.updateNewKeys("a1", "bearer", "r1");
        // A response that carries only an access token changes nothing; the pair rotates only when
        // both headers are present.
        login.handleResponseHeader(Map.of("access_token", "a2"));
        assertEquals("bearer a1", login.getDefaultHeaders().get("Authorization"));
        login.handleResponseHeader(Map.of("access_token", "a2", "refresh_token", "r2"));
        assertEquals("bearer a2", login.getDefaultHeaders().get("Authorization"));
        assertEquals("r2", login.getDefaultHeaders().get("refresh_token"));
        // The same rotation is accepted from an Apache `HttpResponse`, the form an upload answer
        // arrives in.
        BasicHttpResponse upload = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        upload.addHeader("access_token", "a3");
        upload.addHeader("refresh_token", "r3");
        login.handleResponseHeader(upload);
        // the rotated pair is what a restarted app sends
        Field instance = LoginManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        login = LoginManager.getInstance(app);
        assertEquals("bearer a3", login.getDefaultHeaders().get("Authorization"));
        assertEquals("r3", login.getDefaultHeaders().get("refresh_token"));

        // No profile has been saved yet. A saved `UserProfileId` of 0 also does not count as
        // logged in.
        assertFalse(login.isUserLoggedIn());
        login.saveUserData(new JSONObject("{\"UserProfileId\":0}"));
        assertFalse(login.isUserLoggedIn());
        login.saveUserData(new JSONObject("{\"UserProfileId\":7,\"UserProfilePrimaryEmail\":\"ada@example.com\",\"DistanceUnit\":\"Km\"}"));
        assertTrue(login.isUserLoggedIn());
        assertEquals("7", login.getUserId());
        assertEquals("ada@example.com", login.getLastLoggedInUser());
        // The distance unit comes back with a leading space: "Km" becomes " Km".
        assertEquals(" Km", login.getDistanceUnit());
        login.logout();
        assertFalse(login.isUserLoggedIn());
    }

    @Test
    public void chatDatabaseStoresAndReadsBackChatsMessageListAndRoutes() {
        ChatDatabaseHelper db = new ChatDatabaseHelper(app);
        // Chats are added out of order. Reading the "7_9" key returns them sorted by date, so
        // "first" (10:00) comes before "second" (10:05).
        db.addChat(chat("11", "2024-05-01 10:05:00", "second", "r2"), "7_9");
        db.addChat(chat("10", "2024-05-01 10:00:00", "first", "r1"), "7_9");
        // A different key, "7_8", keeps this row out of the "7_9" reads.
        db.addChat(chat("12", "2024-05-01 09:00:00", "elsewhere", "r3"), "7_8");
        List<String> texts = new ArrayList<>();
        for (ChatData c : db.getAllChatData("7_9")) {
            texts.add(c.getMessageDescription());
        }
        assertEquals(List.of("first", "second"), texts);
        assertEquals(List.of("r1", "r2"), db.getAllRandomStrings("7_9"));
        // The update finds the row by its random string "r2" and writes the server id and image
        // into it. After sorting, that row is at index 1.
        ChatData sent = chat("99", null, null, "r2");
        sent.setImageUrl("/uploads/99.jpg");
        db.updateChatData(sent, "7_9");
        assertEquals("99", db.getAllChatData("7_9").get(1).getMessagesId());
        assertEquals("/uploads/99.jpg", db.getAllChatData("7_9").get(1).getImageUrl());
        db.deleteChatData("7_9");
        assertTrue(db.getAllChatData("7_9").isEmpty());
        // Only the "7_8" row is left after the "7_9" rows are deleted.
        assertEquals(1, db.getChatCount());

        MessageListData row = new MessageListData();
        row.setMessagesId(601);
        row.setFromUserProfileId(77);
        row.setFromUserName("Ada Reyes");
        row.setIsRead(true);
        // The read flag and the sender fields must survive the round trip through the table.
        db.addMessageListData(row);
        MessageListData back = db.getMessageList().get(0);
        assertEquals(77, back.getFromUserProfileId());
        assertEquals("Ada Reyes", back.getFromUserName());
        assertTrue(back.isRead());
        db.deleteMessageListData(row);
        assertTrue(db.getMessageList().isEmpty());

        MyRouteData route = new MyRouteData();
        route.setUserActivityId(501);
        route.setActivityId(39);
        route.setCommentDescription("Over the bay bridge");
        route.setCheckinLatitude(37.77);
        route.setGroupPhotosId("9001,9002");
        // The comma-separated photo ids and the latitude are stored and read back unchanged.
        db.addRouteListData(route);
        MyRouteData cached = db.getRouteList().get(0);
        assertEquals(501, cached.getUserActivityId());
        assertEquals("Over the bay bridge", cached.getCommentDescription());
        assertEquals(37.77, cached.getCheckinLatitude(), 1e-9);
        assertEquals("9001,9002", cached.getGroupPhotosId());
        db.clearTableRoute();
        assertTrue(db.getRouteList().isEmpty());
    }

    @Test
    public void libraryOverlaysInflateWithTheirPinnedIdsAndAnimateInAndOut() {
        // Starting with no intent is enough here. `start` registers the activity so the base class
        // closes it after the test.
        FirstLandingActivity landing = start(FirstLandingActivity.class, null);
        LoadingView loading = (LoadingView) landing.findViewById(R.id.loadingView);
        // The loading view's image is backed by a frame animation that must run only while the
        // view is shown.
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) loading.findViewById(com.taltatia.lib.R.id.loading_imageView)).getBackground();
        loading.show();
        assertTrue(loading.getVisibility() == View.VISIBLE && frames.isRunning());
        loading.hide();
        assertTrue(loading.getVisibility() == View.GONE && !frames.isRunning());

        MessageValidationView validation = (MessageValidationView) landing.findViewById(R.id.validation_messageView);
        validation.show("Email can't be blank.");
        TextView text = (TextView) validation.findViewById(com.taltatia.lib.R.id.message_validation_detailTextView);
        assertEquals("Email can't be blank.", text.getText().toString());
        assertEquals(View.VISIBLE, validation.getVisibility());
        assertNotNull(validation.getAnimation());
        MessageView offline = (MessageView) landing.findViewById(R.id.messageView);
        offline.show();
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals("No network", ((TextView) offline.findViewById(com.taltatia.lib.R.id.message_titleTextView)).getText().toString());
        // slide in (200 ms), stay 2 s, slide out (200 ms), then gone
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, validation.getVisibility());
        assertEquals(View.GONE, offline.getVisibility());
    }

    /**
     * Date and text may be null, as for the update record that only carries the new id, the image
     * and the random string.
     */
    private static ChatData chat(String id, String date, String text, String random) {
        ChatData c = new ChatData();
        c.setMessagesId(id);
        c.setMessageDate(date);
        c.setMessageDescription(text);
        c.setMessageRandomString(random);
        return c;
    }
}
