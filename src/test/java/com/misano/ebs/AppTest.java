package com.misano.ebs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.elnoro.varel.R;

import com.misano.ebs.activities.MainActivity;
import com.misano.ebs.activities.SplashActivity;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RestaurantServer;

/**
 * Base of the app's tests: one stand-in server for the run, which the "ebs.server" setting points
 * the app at, and the app's start from its launcher as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static RestaurantServer server;

    @Before
    public void startServer() throws Exception {
        // The default bus is static: a fresh one per test, so no sticky event or subscriber of an
        // earlier test's activities is left over.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = RestaurantServer.start();
        server.setClock(at("2026-12-14T12:00"));
        System.setProperty("ebs.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A clock fixed at the given local time of the restaurant (2026-12-14 is a Monday). */
    protected static Clock at(String localDateTime) {
        ZoneId zone = ZoneId.of("Europe/Berlin");
        return Clock.fixed(LocalDateTime.parse(localDateTime).atZone(zone).toInstant(), zone);
    }

    /** Idles the main looper until the condition holds, waiting for background replies. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest toast shows the given text. */
    protected static void expectToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until no dialog shows, such as the "Bitte Warten" of a request. */
    protected static void settled() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The activity that the given one asked the host to start next, waited for. */
    protected static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen that the activity started next, checking that it is of the given type. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Picks a drawer entry, as a tap on it does. */
    protected static void drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    /** Starts the launcher and returns MainActivity as it opens, with the shop data loaded. */
    protected static MainActivity startApp() {
        return launch().get();
    }

    /** The start when the server fails on the shop data (HTTP 500): MainActivity once it shows the error. */
    protected static MainActivity startAppWithoutShopData() {
        server.restaurant().remove("timings");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        expectToast("NETWORK FEHLER");
        return main;
    }

    /** startApp, with the controller of MainActivity for the tests that move it through its life. */
    protected static ActivityController<MainActivity> launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(() -> org.greenrobot.eventbus.EventBus.getDefault()
                .getStickyEvent(com.misano.ebs.EventBus.ShopStatusEvent.class) != null);
        return controller;
    }
}
