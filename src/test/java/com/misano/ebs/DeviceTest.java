/*
 * Robolectric tests of device-level behaviour: push-token registration, the push messaging service
 * filling the inbox tab, the limit on ticked ingredients, and MainActivity's chain of back-key
 * steps. Each test starts the app through the shared setup, then advances the paused main looper
 * by hand with idle, so posted work and timed delays run only when a step asks for them. Results
 * are read back from the fake server, list adapters, checkboxes and the toast shadow.
 */
package com.misano.ebs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.CheckBox;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elnoro.varel.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.misano.ebs.activities.MainActivity;
import com.misano.ebs.fcm.PushMessagingService;
import com.misano.ebs.fcm.RegistrationIntentService;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Push registration, the inbox, the Zutaten screen and MainActivity's back key. */
public class DeviceTest extends AppTest {

    /**
     * Runs every main-looper task due within millis of simulated time. idle(0) only flushes what
     * is already due, which lets clicks that post their work take effect.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Position 4 of the bottom bar opens the inbox. The idle(0) is needed because the inbox list
     * cannot be found until the posted click work runs.
     */
    private static void openInbox(MainActivity main) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).getViewAtPosition(4).performClick();
        idle(0);
    }

    @Test
    public void registrationServiceSendsThePushTokenToTheServer() {
        startApp();
        // Starting the app must have queued RegistrationIntentService. The test checks this before
        // running the service by hand with the same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work synchronously on this thread, so the token reaches
        // the server before the assertion.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        // Set.of makes the check exact: the server must hold this one token and nothing else.
        assertEquals(Set.of(FirebaseInstanceId.getInstance().getToken()), server.pushTokens());
    }

    @Test
    public void inboxListsReceivedPushMessagesNewestFirst() {
        MainActivity main = startApp();
        PushMessagingService push = Robolectric.buildService(PushMessagingService.class).create().get();
        // The two messages arrive in this order, so the inbox must list the second one first.
        push.onMessageReceived(new RemoteMessage(Map.of("title", "Angebot", "body", "Heute 2 für 1")));
        push.onMessageReceived(new RemoteMessage(Map.of("title", "Neu", "body", "Pizza Tonno")));
        openInbox(main);
        ListView list = main.findViewById(R.id.inbox_list);
        assertEquals(2, list.getAdapter().getCount());
        // Each inbox entry is the title and body joined by a newline.
        assertEquals("Neu\nPizza Tonno", list.getAdapter().getItem(0));
        assertEquals("Angebot\nHeute 2 für 1", list.getAdapter().getItem(1));
    }

    /**
     * The h1200dp qualifier gives a tall screen. A ListView only has children for rows that are
     * laid out, so without it not all twelve rows would exist.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void zutatenChecksAtMostTenOfTwelve() {
        ZutatenActivity zutaten = Robolectric.buildActivity(ZutatenActivity.class).setup().get();
        ListView list = zutaten.findViewById(R.id.cartlist);
        idle(0);
        // getChildCount counts only laid-out rows, so this confirms all twelve are on screen.
        assertEquals(12, list.getChildCount());
        // Eleven clicks are made against a limit of ten, so the eleventh, on row 10, must be
        // refused.
        for (int i = 0; i < 11; i++) {
            list.getChildAt(i).performClick();
            idle(0);
        }
        int checked = 0;
        for (int i = 0; i < 12; i++) {
            checked += ((CheckBox) list.getChildAt(i).findViewById(R.id.cb)).isChecked() ? 1 : 0;
        }
        assertEquals(10, checked);
        assertFalse(((CheckBox) list.getChildAt(10).findViewById(R.id.cb)).isChecked());
        // one unchecked frees a place for another
        list.getChildAt(0).performClick();
        // Unticking row 0 drops the count to nine, so the click on row 10 is accepted this time.
        list.getChildAt(10).performClick();
        assertTrue(((CheckBox) list.getChildAt(10).findViewById(R.id.cb)).isChecked());
        zutaten.findViewById(R.id.btnnext).performClick();
        // With ten ticked, pressing next shows no warning toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesDrawerThenFragmentThenTabThenExitsOnSecondPress() {
        MainActivity main = startApp();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back press closes only the drawer.
        main.onBackPressed();
        // the host's frames run the closing slide; Robolectric draws none, so step it once it is due
        idle(1000);
        // computeScroll moves the drawer's slide to its end, so isDrawerOpen reads false.
        drawer.computeScroll();
        idle(0);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        openInbox(main);
        // The second back press removes the inbox fragment, leaving the container empty.
        main.onBackPressed();
        idle(0);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // The third back press, on a tab other than the first, returns the pager to tab 0 instead
        // of leaving the app.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        // The fourth back press, on tab 0, arms the exit and shows the toast.
        main.onBackPressed();
        assertEquals("Press Back again to Exit", ShadowToast.getTextOfLatestToast());
        // After 2100 ms the armed exit has lapsed. The next press only re-arms it, and the press
        // after that finishes the activity.
        idle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
