package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTestBase {

    @Test
    public void splashWithoutProfileOpensLandingAndLogInReachesMainTabs() throws Exception {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        final ShadowActivity splashShadow = shadowOf(splash);
        waitFor(() -> splash.isFinishing());
        Intent next = splashShadow.getNextStartedActivity();
        assertEquals(FirstLandingActivity.class.getName(), next.getComponent().getClassName());

        final FirstLandingActivity landing = Robolectric.buildActivity(FirstLandingActivity.class, next).setup().get();
        ((EditText) landing.findViewById(R.id.first_landing_email_editText)).setText("rowan@example.com");
        ((EditText) landing.findViewById(R.id.first_landing_password_editText)).setText("roam1234");
        landing.findViewById(R.id.first_landing_login_textView).performClick();
        final ShadowActivity landingShadow = shadowOf(landing);
        final Intent[] main = new Intent[1];
        waitFor(() -> (main[0] = landingShadow.getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.bottom_tabs);
        assertEquals(5, tabs.getTabCount());
    }
}
