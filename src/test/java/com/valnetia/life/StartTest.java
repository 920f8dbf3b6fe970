package com.valnetia.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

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

        MainActivity activity = logIn();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.bottom_tabs);
        assertEquals(5, tabs.getTabCount());
    }
}
