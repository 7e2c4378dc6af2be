/*
 * Robolectric tests of the menu path: the category list, the sub-category dialog, item rows with
 * their price options, and the extras screen, which walks through its groups one by one before the
 * item goes into the cart. Screens are reached through the OrderSteps helpers. Rows are compared
 * with text, which joins a row's visible non-empty texts with "|". The resulting order and totals
 * are read back from CartLocalStorage.
 */
package com.misano.ebs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elnoro.varel.R;
import com.google.gson.JsonObject;
import com.misano.ebs.adopters.CartItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The categories, a category's items with their price options, and the extras. */
public class MenuTest extends OrderSteps {

    /**
     * The categories, items and extras screens all use the cartlist id for their list.
     */
    private static ListView list(android.app.Activity screen) {
        return screen.findViewById(R.id.cartlist);
    }

    /**
     * Joins the group title, min, max and the next button's label into one string. One assertion
     * then shows both the current group and whether the button reads Weiter or FERTIG.
     */
    private static String group(DressingActivity dressing) {
        return shown(dressing, R.id.title) + " " + shown(dressing, R.id.min) + " " + shown(dressing, R.id.max)
                + " " + shown(dressing, R.id.btnnext);
    }

    @Test
    public void categoriesOpenItemsDirectlyOrThroughTheSubCategoryDialog() {
        CategoriesActivity categories = categories();
        assertEquals("Getränke|Gekühlt", text(row(list(categories), 2)));
        // Category row 1 starts ItemsActivity at once, passing CatId 2 and the title as extras.
        row(list(categories), 1).performClick();
        Intent salads = nextStarted(categories);
        assertEquals(2, salads.getIntExtra("CatId", 0));
        assertEquals("Salate", salads.getStringExtra("Title"));

        // Row 0 opens a sub-category dialog instead of starting a screen.
        row(list(categories), 0).performClick();
        Dialog sub = ShadowDialog.getLatestDialog();
        ListView subs = sub.findViewById(R.id.list);
        assertEquals("Klassiker|Die Beliebtesten", text(row(subs, 0)));
        row(subs, 1).performClick();
        // Picking a sub-category closes the dialog before ItemsActivity starts.
        assertFalse(sub.isShowing());
        ItemsActivity items = follow(categories, ItemsActivity.class);
        assertEquals("Nach Wahl", shown(items, R.id.viewtitle));
        // "ab" before the price marks an item with more than one price option, as the option
        // dialog test below shows.
        assertEquals("Pizza nach Wahl|ab 6,00 €|Mit Ihrem Belag", text(row(list(items), 0)));
    }

    @Test
    public void itemsShowPricesAndASingleEntryGoesIntoTheCart() {
        ItemsActivity items = items(2, -1);
        assertEquals("Cola|2,65 €|1,0 l Flasche|1 ltr = 2.40 €|inkl. pfand. 0.25 €", text(row(list(items), 0)));
        // Row 1 goes straight into the cart with a toast, and the items screen finishes back to
        // the categories.
        row(list(items), 1).performClick();
        assertEquals("Den Artikel wurde erfolgreich hizugefuegt.", ShadowToast.getTextOfLatestToast());
        assertTrue(items.isFinishing());
        CategoriesActivity back = follow(items, CategoriesActivity.class);
        assertEquals("1 Artikel", shown(back, R.id.bottomtop));
        // The order string maps the quoted item id to its extras. With no extras, the value is an
        // empty quoted string.
        assertEquals("\"302\":\"\";", cart().getOrder());
    }

    @Test
    public void aRecycledRowDropsTheLitrePriceAndPfandOfTheItemBefore() {
        // The fake server's menu entry at index 5 is changed before the screen loads, so
        // Mineralwasser arrives without Pfand or litre price.
        JsonObject water = server.menu().getAsJsonArray("items").get(5).getAsJsonObject()
                .getAsJsonArray("prices").get(0).getAsJsonObject();
        water.addProperty("pfand", "0.00");
        water.addProperty("ShowLiterPrice", 0);
        ListView list = list(items(2, -1));
        // Row 0 (Cola, which shows litre price and Pfand) is passed as convertView, so the adapter
        // reuses it for row 1. Cola's extra lines must no longer show.
        View recycled = list.getAdapter().getView(1, row(list, 0), list);
        assertEquals("Mineralwasser|1,50 €|0,5 l Flasche", text(recycled));
    }

    @Test
    public void severalPriceEntriesOpenTheOptionDialog() {
        ItemsActivity items = items(0, 0);
        assertEquals("Pizza Salami|ab 6,50 €|Tomaten, Mozzarella, Salami", text(row(list(items), 1)));
        row(list(items), 1).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Each option row shows its size and its price.
        assertEquals("26 cm|6,50 €", text(row(options, 0)));
        row(options, 1).performClick();
        follow(items, CategoriesActivity.class);
        CartItem item = cart().getItems().get(0);
        // Option 1 gives id 103, the title with the size appended, and amount 8.9.
        assertEquals("103 Pizza Salami 32 cm 8.9", item.id + " " + item.title + " " + item.amount);
    }

    @Test
    public void extrasGroupByGroupThenTheItemWithItsExtrasIsInTheCart() {
        ItemsActivity items = items(1, -1);
        row(list(items), 0).performClick();
        DressingActivity dressing = follow(items, DressingActivity.class);
        assertEquals("Balsamico|0,50 €", text(row(list(dressing), 2)));
        // MIN 1 MAX 1 requires exactly one dressing before Weiter moves on to the next group.
        assertEquals("DRESSING MIN: 1 MAX: 1 Weiter", group(dressing));
        row(list(dressing), 2).performClick();
        dressing.findViewById(R.id.btnnext).performClick();
        // The last group's button reads FERTIG, and pressing it puts the item into the cart.
        assertEquals("EXTRAS MIN: 0 MAX: 2 FERTIG", group(dressing));
        row(list(dressing), 2).performClick();
        dressing.findViewById(R.id.btnnext).performClick();
        follow(dressing, CategoriesActivity.class);
        // Both chosen extras follow item id 201, in the order they were picked.
        assertEquals("\"201\":\"506\",\"503\";", cart().getOrder());
        assertEquals(7.2, cart().getTotalAmount(), 0.001);
    }

    @Test
    public void extrasKeepToTheGroupsMinAndMax() {
        ItemsActivity items = items(0, 1);
        row(list(items), 0).performClick();
        row(ShadowDialog.getLatestDialog().findViewById(R.id.list), 0).performClick();
        DressingActivity dressing = follow(items, DressingActivity.class);
        // The single group here needs at least one topping and allows up to three.
        assertEquals("BELAG MIN: 1 MAX: 3 FERTIG", group(dressing));
        // Pressing with nothing chosen fails the minimum: it shows the toast and adds nothing.
        dressing.findViewById(R.id.btnnext).performClick();
        assertEquals("Mindest anzahl von optionen nich ausgew\u0434hlt", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cart().getCountItems());
        // Four clicks are made against a maximum of three, and only the first three extras appear
        // in the order.
        for (int i = 0; i < 4; i++) {
            row(list(dressing), i).performClick();
        }
        dressing.findViewById(R.id.btnnext).performClick();
        follow(dressing, CategoriesActivity.class);
        assertEquals("\"121\":\"601\",\"602\",\"603\";", cart().getOrder());
        assertEquals("Pizza nach Wahl 26 cm", cart().getItems().get(0).title);
    }

    @Test
    public void extrasThatDoNotArriveShowTheErrorAndNextStaysOnTheScreen() {
        ItemsActivity items = items(1, -1);
        row(list(items), 0).performClick();
        // Stopping the fake server before the extras screen loads makes its request fail.
        server.stop();
        DressingActivity dressing = follow(items, DressingActivity.class);
        expectToast("NETWORK FEHLER");
        // With no groups loaded, next leaves the cart empty.
        dressing.findViewById(R.id.btnnext).performClick();
        assertEquals(0, cart().getCountItems());
    }
}
