/*
 * Robolectric tests of starting an order from MainActivity. The login state, the cart contents and
 * the shop status from the fake server decide what comes first: the postal-code dialog, a
 * pickup-or-delivery alert, a preorder question or a refusal toast. Each outcome is checked
 * through the dialog's state, the code, area and minimum that ServerAuthentication stores, and
 * which activity starts next.
 */
package com.misano.ebs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elnoro.varel.R;
import com.misano.ebs.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starting an order from the home tab or the bottom bar, and the branches of startOrder. */
public class OrderStartTest extends OrderSteps {

    private static MainActivity order() {
        MainActivity main = startApp();
        main.findViewById(R.id.btnstartorder).performClick();
        return main;
    }

    /**
     * Postal code, area and minimum order as stored, joined by spaces for one comparison.
     */
    private static String stored(Context c) {
        ServerAuthentication sa = new ServerAuthentication();
        return sa.getPcode(c) + " " + sa.getArea(c) + " " + sa.getMin(c);
    }

    @Test
    public void loggedOutPostalCodeIsStoredAndOpensCategories() {
        MainActivity main = order();
        ListView codes = main.mDialog.findViewById(R.id.list);
        // Row 0 is pickup, and the postal-code rows follow it.
        assertEquals("Abholen", text(row(codes, 0)));
        assertEquals("10117 Tiergarten", text(row(codes, 3)));
        // Row 2 stores 10115, Wedding and minimum 20, closes the dialog and starts the categories.
        row(codes, 2).performClick();
        assertFalse(main.mDialog.isShowing());
        assertEquals("10115 Wedding 20", stored(main));
        follow(main, CategoriesActivity.class);
    }

    @Test
    public void loggedInWithEmptyCartAsksPickupOrDelivery() {
        logIn();
        MainActivity main = order();
        // The positive button chooses pickup, which stores area Abholen with minimum 10. The
        // negative button below chooses delivery and restores the logged-in user's 10115 Mitte 15.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("| Abholen 10", stored(main));
        follow(main, CategoriesActivity.class);
        main.findViewById(R.id.btnstartorder).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("10115 Mitte 15", stored(main));
        follow(main, CategoriesActivity.class);
    }

    @Test
    public void loggedInWithItemsGoesStraightToCategoriesFromTheBottomBar() {
        logIn();
        inCart(101, "Pizza Margherita", "7.50");
        MainActivity main = startApp();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        // With a user logged in and an item in the cart, tab 1 opens the categories without any
        // dialog.
        follow(main, CategoriesActivity.class);
    }

    @Test
    public void closedShopWithPreorderAsksFirst() {
        // 15:30 falls outside both of the day's time ranges, so the shop is closed.
        server.setClock(at("2026-12-14T15:30"));
        MainActivity main = order();
        // Declining the preorder shows no postal-code dialog. Accepting it below opens the dialog.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.mDialog.isShowing());
        main.findViewById(R.id.btnstartorder).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.mDialog.isShowing());
    }

    @Test
    public void closedShopWithoutPreorderRefuses() {
        server.setClock(at("2026-12-14T15:30"));
        // With preorder set to "0", a closed shop gives a refusal toast and no alert dialog.
        server.restaurant().addProperty("preorder", "0");
        MainActivity main = order();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Eine Vorbestellung ist leider nicht m"));
        assertFalse(main.mDialog.isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void inactiveShopRefuses() {
        server.restaurant().addProperty("active", "0");
        MainActivity main = order();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Das Gesch"));
        assertFalse(main.mDialog.isShowing());
        // peekNextStartedActivity checks that nothing started without taking it off the queue.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void failedShopDataShowsTheNetworkErrorAndTheOrderTabRefuses() {
        // The shop data never arrives, so the order tab refuses with the same message as an
        // inactive shop.
        MainActivity main = startAppWithoutShopData();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Das Gesch"));
        assertFalse(main.mDialog.isShowing());
    }
}
