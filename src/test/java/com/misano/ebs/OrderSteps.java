package com.misano.ebs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoro.varel.R;
import com.misano.ebs.activities.MainActivity;

import java.util.StringJoiner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Steps the ordering tests share: the login state, list rows and the way to the screens. */
abstract class OrderSteps extends AppTest {

    /** The MainActivity of the last categories() path. */
    static MainActivity home;

    /** User 1 (10115 Mitte, minimum 15) logged in, stored as LoginFragment stores a login. */
    static void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.MY_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putInt("userid", 1).putString("pcodeid", "10115")
                .putString("area", "Mitte").putInt("levelmin", 15).commit();
        ServerAuthentication sa = new ServerAuthentication();
        sa.addPcode(RuntimeEnvironment.getApplication(), "10115");
        sa.addArea(RuntimeEnvironment.getApplication(), "Mitte");
        sa.addMin(RuntimeEnvironment.getApplication(), "15");
    }

    static CartLocalStorage cart() {
        return new CartLocalStorage(RuntimeEnvironment.getApplication());
    }

    /** Puts an entry with the given extras (id, option, price, ...) into the cart. */
    static void inCart(int id, String title, String price, String... extras) {
        cart().addItem(id, title, price);
        for (int i = 0; i < extras.length; i += 3) {
            cart().addExtras(cart().lastItemID(), Integer.parseInt(extras[i]), extras[i + 1], extras[i + 2]);
        }
    }

    /** The row at pos once the list shows it. */
    static View row(ListView list, int pos) {
        waitFor(() -> list.getChildCount() > pos);
        return list.getChildAt(pos);
    }

    /** The non-empty texts of the visible views, joined with "|". */
    static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().trim();
        }
        StringJoiner all = new StringJoiner("|");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) {
                all.add(t);
            }
        }
        return all.toString();
    }

    static String shown(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** From the app's start: "Bestellen", and when the postal-code dialog shows, 10115 Mitte. */
    static CategoriesActivity categories() {
        home = startApp();
        home.findViewById(R.id.btnstartorder).performClick();
        if (home.mDialog.isShowing()) {
            row(home.mDialog.findViewById(R.id.list), 1).performClick();
        }
        return follow(home, CategoriesActivity.class);
    }

    /** The items of category row pos, through sub-category row sub of its dialog if sub >= 0. */
    static ItemsActivity items(int pos, int sub) {
        CategoriesActivity categories = categories();
        row(categories.findViewById(R.id.cartlist), pos).performClick();
        if (sub >= 0) {
            row(ShadowDialog.getLatestDialog().findViewById(R.id.list), sub).performClick();
        }
        return follow(categories, ItemsActivity.class);
    }

    /** From the app's start through the cart to the checkout, with the server's totals shown. */
    static InvoiceActivity checkout() {
        CategoriesActivity categories = categories();
        categories.findViewById(R.id.btncart).performClick();
        CartActivity cart = follow(categories, CartActivity.class);
        cart.findViewById(R.id.btncheckout).performClick();
        InvoiceActivity invoice = follow(cart, InvoiceActivity.class);
        settled();
        return invoice;
    }

    /** Presses a button of the latest alert dialog and lets its click through. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
