/*
 * Runs the app under Robolectric against the restaurant server, then checks three things: the
 * device was registered, the server's token is kept in MainActivity's preferences, and the main
 * screen shows three titled tabs. A second SplashActivity launch must open MainActivity without
 * adding a device.
 */
package com.misano.ebs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.TabLayout;

import com.elnoro.varel.R;
import com.misano.ebs.activities.MainActivity;
import com.misano.ebs.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher registers the device once, stores the access token and opens MainActivity. */
public class StartTest extends AppTest {

    @Test
    public void startRegistersOnceStoresTokenAndShowsCmsTabs() {
        MainActivity main = startApp();
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(1, server.devices().size());
        // There is exactly one device, so the first key of devices() is that device's client_id.
        String clientId = server.devices().keySet().iterator().next();
        assertTrue(new ServerAuthentication().isRegister(context));
        String token = server.tokenFor(clientId);
        // Reading the preferences file directly checks the stored value itself, not only what
        // ServerAuthentication returns.
        assertEquals(token, context.getSharedPreferences(MainActivity.MY_PREFS, Context.MODE_PRIVATE).getString("AccessToken", null));
        assertEquals(token, new ServerAuthentication().getToken_2(context));

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Start", tabs.getTabAt(0).getText());
        assertEquals("Über uns", tabs.getTabAt(1).getText());
        assertEquals("Lieferservice", tabs.getTabAt(2).getText());

        // A second start reuses the stored client_id.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup() takes the activity through create, start and resume, so anything the splash
        // screen launches has already been started.
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // The server keys devices by client_id, so a second registration under a new id would
        // raise this to two.
        assertEquals(1, server.devices().size());
    }
}
