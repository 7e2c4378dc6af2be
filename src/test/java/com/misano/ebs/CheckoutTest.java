/*
 * Tests the cart screen, the invoice totals, cash and PayPal orders and the order history on top
 * of OrderSteps. The helpers it uses (inCart, checkout, logIn, row, text, shown, press, cart,
 * home) are used as OrderSteps defines them. Totals are checked as the invoice shows them, in
 * German format with a comma and a euro sign, and orders as the server keeps them for user 1. Work
 * done in the background is waited for through nextStarted, settled or expectToast from AppTest.
 */
package com.misano.ebs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoro.varel.R;
import com.google.gson.JsonObject;
import com.misano.ebs.activities.MainActivity;
import com.misano.ebs.fragments.LoginFragment;
import com.misano.ebs.fragments.RegistrationFragment;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart, the checkout with its totals, cash and PayPal orders, and the order history. */
public class CheckoutTest extends OrderSteps {

    /**
     * Two extras as triples of id, name and price, the form inCart takes after the item.
     */
    private static final String[] BALSAMICO_KAESE = {"503", "Balsamico", "0.50", "504", "Schafskäse", "1.00"};

    /**
     * Takes the last entry of user 1's order list; this throws if the list is empty.
     */
    private static JsonObject lastOrder() {
        List<JsonObject> orders = server.orders(1);
        return orders.get(orders.size() - 1);
    }

    private static void coupon(InvoiceActivity invoice, String code) {
        invoice.findViewById(R.id.btncoupon).performClick();
        ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput)).setText(code);
        // settled then waits for the request's dialog to close, so the totals read next are
        // updated.
        press(AlertDialog.BUTTON_POSITIVE);
        settled();
    }

    private static String total(InvoiceActivity invoice) {
        return shown(invoice, R.id.totalcostwithdiscount);
    }

    /**
     * Reaches the cart the way a user does, through the categories screen and its cart button.
     */
    private static CartActivity cartScreen() {
        CategoriesActivity categories = categories();
        categories.findViewById(R.id.btncart).performClick();
        return follow(categories, CartActivity.class);
    }

    @Test
    public void cartRowsPlusCopiesMinusDeletesCheckoutOpensInvoice() {
        inCart(201, "Gemischter Salat", "5.90", BALSAMICO_KAESE);
        CartActivity cart = cartScreen();
        ListView rows = cart.findViewById(R.id.cartlist);
        // The row's texts are joined by |; "−" and "+" are the row's buttons, followed by each
        // extra and its price.
        assertEquals("Gemischter Salat|5,90 €|−|+|Balsamico|0,50 €|Schafskäse|1,00 €", text(row(rows, 0)));
        // Plus copies the row with its extras, so the order string lists item 201 with extras 503
        // and 504 twice.
        row(rows, 0).findViewById(R.id.plus).performClick();
        assertEquals("2 Artikel", shown(cart, R.id.bottomtop));
        assertEquals("\"201\":\"503\",\"504\";\"201\":\"503\",\"504\";", cart().getOrder());
        // Minus on the copy removes it; the item left keeps both of its extras.
        row(rows, 1).findViewById(R.id.minus).performClick();
        assertEquals("1 Artikel", shown(cart, R.id.bottomtop));
        assertEquals(2, cart().getExtras(cart().getItems().get(0).dbid).size());
        row(rows, 0).findViewById(R.id.plus).performClick();
        row(rows, 0).findViewById(R.id.plus).performClick();
        // Three copies at 7.40 each (5.90 + 0.50 + 1.00) make 22.20, enough for checkout.
        cart.findViewById(R.id.btncheckout).performClick();
        follow(cart, InvoiceActivity.class);
    }

    @Test
    public void extrasListHeightFollowsTheDensityNotThePhysicalDpi() {
        inCart(201, "Gemischter Salat", "5.90", BALSAMICO_KAESE);
        CartActivity cart = cartScreen();
        ListView rows = cart.findViewById(R.id.cartlist);
        // a screen whose physical dpi lies above its density bucket
        cart.getResources().getDisplayMetrics().xdpi = 400f;
        View row = rows.getAdapter().getView(0, null, rows);
        // 22 dp per extra, converted with density and not with xdpi; with two extras the list is
        // twice that tall.
        int extra = Math.round(22 * cart.getResources().getDisplayMetrics().density);
        assertEquals(2 * extra, row.findViewById(R.id.listviewdressing).getLayoutParams().height);
    }

    @Test
    public void checkoutNeedsTheMinimumCountingExtrasAndRefusesAnEmptyCart() {
        inCart(201, "Gemischter Salat", "5.90", BALSAMICO_KAESE);
        inCart(121, "Pizza nach Wahl 26 cm", "6.00", "602", "Champignons", "0.90", "604", "Peperoni", "0.70");
        CartActivity cart = cartScreen();
        // Salad with extras (7.40) and pizza with extras (7.60) come to exactly 15.00, the
        // minimum, so checkout opens.
        cart.findViewById(R.id.btncheckout).performClick();
        follow(cart, InvoiceActivity.class);
        ListView rows = cart.findViewById(R.id.cartlist);
        // Removing one row leaves 7.40 or 7.60, below 15, so checkout is refused with the minimum
        // toast.
        row(rows, 1).findViewById(R.id.minus).performClick();
        cart.findViewById(R.id.btncheckout).performClick();
        assertEquals("Mindestbestellwert 15 €", ShadowToast.getTextOfLatestToast());
        row(rows, 0).findViewById(R.id.minus).performClick();
        assertEquals("Warenkorb ist leer", shown(cart, R.id.bottomtop));
        // An empty cart is refused with its own toast, and no screen is started.
        cart.findViewById(R.id.btncheckout).performClick();
        assertEquals("Warenkorb ist leer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void cashOrderIsPricedByTheServerPlacedAndTheCartCleared() {
        logIn();
        inCart(103, "Pizza Salami 32 cm", "8.90");
        inCart(201, "Gemischter Salat", "5.90", BALSAMICO_KAESE);
        InvoiceActivity invoice = checkout();
        // Subtotal 8.90 + 7.40 = 16.30, plus 1.50 travel cost, gives 17.80.
        assertEquals("16,30 € 1,50 € 17,80 €",
                shown(invoice, R.id.totalcost) + " " + shown(invoice, R.id.travelcost) + " " + total(invoice));
        invoice.findViewById(R.id.btnorderpayment).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(invoice).getComponent().getClassName());
        JsonObject order = lastOrder();
        // Each item id in quotes, followed by its extras' ids or by "" when it has none, each item
        // ending in ";".
        assertEquals("\"103\":\"\";\"201\":\"503\",\"504\";", order.get("order").getAsString());
        // Cash payment, the total with a dot, postal code, area, delivery mode and client IP,
        // checked as one string.
        assertEquals("BAR 17.80 10115 Mitte LIEFERBESTELLUNG 127.0.0.1", order.get("ord_payment_method").getAsString()
                + " " + order.get("order_total").getAsString() + " " + order.get("PCodeId").getAsString() + " "
                + order.get("area").getAsString() + " " + order.get("mode").getAsString() + " "
                + order.get("ord_ip_address").getAsString());
        assertEquals(0, cart().getCountItems());
    }

    @Test
    public void totalsTakeTheDiscountFromThirtyAndTheCoupon() {
        logIn();
        for (int i = 0; i < 4; i++) {
            inCart(103, "Pizza Salami 32 cm", "8.90");
        }
        InvoiceActivity invoice = checkout();
        // Four pizzas make 35.60; 10% of that is 3.56, so 32.04 plus 1.50 travel gives 33.54.
        assertEquals("Rabatt (10%)|3,56 €", shown(invoice, R.id.lldiscount10123));
        assertEquals("33,54 €", total(invoice));
        assertEquals(View.GONE, invoice.findViewById(R.id.lldiscount5).getVisibility());
        coupon(invoice, "SOMMER5");
        // SOMMER5 takes 5% of 35.60, which is 1.78, so 33.54 becomes 31.76.
        assertEquals("Coupon-Rabatt (5%)|1,78 €", shown(invoice, R.id.lldiscount5));
        assertEquals("31,76 €", total(invoice));
        // A second code that does not apply hides the coupon line and brings back 33.54.
        coupon(invoice, "WINTER9");
        assertEquals(View.GONE, invoice.findViewById(R.id.lldiscount5).getVisibility());
        assertEquals("33,54 €", total(invoice));
    }

    @Test
    public void aCouponTheServerRefusesShowsItsText() {
        logIn();
        inCart(103, "Pizza Salami 32 cm", "8.90");
        inCart(103, "Pizza Salami 32 cm", "8.90");
        InvoiceActivity invoice = checkout();
        coupon(invoice, "FEST10");
        // Two pizzas: 17.80 + 1.50 = 19.30; the server's refusal text becomes the toast and the
        // total stays.
        assertEquals("Gutschein gilt ab 50.00 €", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, invoice.findViewById(R.id.lldiscount5).getVisibility());
        assertEquals("19,30 €", total(invoice));
    }

    @Test
    public void paypalStartsThePaymentWithTheTotalThenCancelOrApprove() throws Exception {
        logIn();
        inCart(103, "Pizza Salami 32 cm", "8.90");
        inCart(201, "Gemischter Salat", "5.90", "503", "Balsamico", "0.50");
        InvoiceActivity invoice = checkout();
        invoice.findViewById(R.id.cbpaypal).performClick();
        invoice.findViewById(R.id.btnorderpayment).performClick();
        Intent pay = nextStarted(invoice);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        PayPalPayment payment = pay.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // 8.90 + 6.40 + 1.50 = 16.80, passed to PayPal with a dot and the EUR code.
        assertEquals("16.80 EUR", payment.toJSONObject().getString("amount") + " " + payment.toJSONObject().getString("currency_code"));
        JsonObject order = lastOrder();
        // The order is already stored before payment, as PAYPAL with status offen.
        assertEquals("PAYPAL offen", order.get("ord_payment_method").getAsString() + " " + order.get("status").getAsString());

        shadowOf(invoice).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertEquals("Zahlungsvorgang abgebrochen", ShadowToast.getTextOfLatestToast());
        // A cancelled payment keeps both items in the cart.
        assertEquals(2, cart().getCountItems());

        // The values are written in the order PaymentConfirmation.CREATOR reads them back:
        // environment, payment, proof class and the proof's fields.
        Parcel p = Parcel.obtain();
        p.writeString("live");
        p.writeParcelable(payment, 0);
        p.writeString(ProofOfPayment.class.getName());
        for (String s : new String[] {"approved", "PAY-1", "2026-12-14T11:00:00Z", "sale", null}) {
            p.writeString(s);
        }
        // Rewinds the parcel so createFromParcel reads from its start.
        p.setDataPosition(0);
        PaymentConfirmation approved = (PaymentConfirmation) PaymentConfirmation.CREATOR.createFromParcel(p);
        shadowOf(invoice).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, approved));
        assertEquals(MainActivity.class.getName(), nextStarted(invoice).getComponent().getClassName());
        // The JsonObject fetched before payment now reads bezahlt, so the server updates the
        // stored order in place.
        assertEquals("bezahlt", order.get("status").getAsString());
        assertEquals(0, cart().getCountItems());
    }

    @Test
    public void loggedOutCheckoutLeadsToLoginOrRegistration() {
        inCart(103, "Pizza Salami 32 cm", "8.90");
        inCart(103, "Pizza Salami 32 cm", "8.90");
        InvoiceActivity invoice = checkout();
        MainActivity covered = home;
        // Each pass stops the covered MainActivity, pays while logged out, chooses login
        // (positive) or registration (negative) and follows to a new MainActivity, which is the
        // one covered on the next pass.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // The host stops the MainActivity that the checkout covers, which ends its bus subscription.
            covered.onStop();
            invoice.findViewById(R.id.btnorderpayment).performClick();
            press(button);
            MainActivity main = covered = follow(invoice, MainActivity.class);
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("overlay") != null);
            assertEquals(button == AlertDialog.BUTTON_POSITIVE ? LoginFragment.class : RegistrationFragment.class,
                    main.getSupportFragmentManager().findFragmentByTag("overlay").getClass());
        }
        // User 1's order list still holds a single entry, so neither pass placed an order.
        assertEquals(1, server.orders(1).size());
    }

    @Test
    public void historyListsTheUsersOrders() {
        logIn();
        MainActivity main = startApp();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_cart).isVisible());
        drawer.performIdentifierAction(R.id.nav_cart, 0);
        CartHistoryActivity history = follow(main, CartHistoryActivity.class);
        // Labels and values of user 1's existing order, joined by | in the order the row shows
        // them.
        assertEquals("Bestellnr.:|1000|Betrag:|17,30 €|Datum:|02.05.2025|Uhrzeit:|19:12|Zahlungsart:|PAYPAL|Status:|bezahlt",
                text(row(history.findViewById(R.id.cartlist), 0)));
    }

    @Test
    public void historyWithoutOrdersSaysSo() {
        logIn();
        // A user 2 without orders is added, and userid is switched to 2 with commit, which writes
        // before startApp reads it.
        JsonObject user = new JsonObject();
        user.addProperty("id", 2);
        server.users().put(2, user);
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.MY_PREFS, Context.MODE_PRIVATE).edit()
                .putInt("userid", 2).commit();
        MainActivity main = startApp();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_cart, 0);
        follow(main, CartHistoryActivity.class);
        expectToast("Keine Bestellungen gefunden");
    }
}
