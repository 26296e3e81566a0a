/*
 * Smoke checks for the two entry screens: LoginActivity shows the user and password fields and a
 * server spinner of four entries, and a logged-in MainActivity with no synced data opens the
 * settings screen with its refresh button.
 */
package com.pelmeria.mobilesoc;

import static org.junit.Assert.*;

import android.widget.Spinner;

import com.pelmeria.TestHosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestHosts.fresh();
    }

    @Test
    public void launcherShowsLoginFieldsAndServers() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.username_et));
        assertNotNull(a.findViewById(R.id.pwd_et));
        assertEquals(4, ((Spinner) a.findViewById(R.id.sever_sp)).getCount());
    }

    @Test
    public void mainActivityWithoutDataOpensSettings() throws Exception {
        TestHosts.loggedIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No sync ran in setUp, so finding refresh_ok_btn shows the settings fragment was chosen.
        assertNotNull(a.findViewById(R.id.refresh_ok_btn));
    }
}
