package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.fragments.MyRouteFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScreensTest extends AppTestBase {

    /** A stored profile (user data and token, as an earlier session left them) takes the splash straight to the tabs. */
    @Test
    public void splashWithStoredProfileOpensMainOnRouteTab() throws Exception {
        storeProfile("rowan@example.com");

        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = start(MainActivity.class, next);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.bottom_tabs);
        String[] labels = {"Route", "Messages", "Camera", "Notification", "Me"};
        assertEquals(labels.length, tabs.getTabCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.counter)).getText().toString());
        }
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyRouteFragment);
        // The stored token rides on the start-up calls: the server answers them for this user.
        Common common = Common.getInstance(main);
        waitFor(() -> common.getStringValue("EmotionsData").contains("Love"));
        // The top bar's five buttons sit side by side, each with a size and a colour of its own.
        View bar = main.getSupportActionBar().getCustomView();
        Set<Integer> colours = new HashSet<>();
        View last = null;
        for (int id : new int[]{R.id.settings_tab, R.id.hangouts_tab, R.id.map_tab, R.id.circles_tabs, R.id.search_tab}) {
            View b = bar.findViewById(id);
            assertTrue(b.getWidth() > 0 && b.getHeight() > 0 && (last == null || b.getTop() == last.getTop() && b.getLeft() >= last.getRight()));
            colours.add(b.getBackground() instanceof ColorDrawable ? ((ColorDrawable) b.getBackground()).getColor() : 0);
            last = b;
        }
        assertEquals(5, colours.size());
    }

    /** Stores what log-in stores: a token the server issued for the user, and the profile account/userdetail returns. */
    private void storeProfile(String email) throws Exception {
        long id = ((Number) server.userByEmail(email).get("UserProfileId")).longValue();
        server.tokens.put("stored-token", id);
        LoginManager login = LoginManager.getInstance(RuntimeEnvironment.getApplication());
        login.updateNewKeys("stored-token", "bearer", "stored-refresh");
        HttpURLConnection c = (HttpURLConnection) new URL(Common.BASE_URL + "account/userdetail").openConnection();
        for (Map.Entry<String, String> h : login.getDefaultHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        try (InputStream in = c.getInputStream()) {
            login.saveUserData(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        login.setProfileId(String.valueOf(id));
    }
}
