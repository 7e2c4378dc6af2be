/*
 * Drives the account screens end to end under Robolectric against the server from AppTest. Each
 * test starts from the launcher, moves through the bottom bar, the drawer or dialogs, and then
 * checks toasts, the shared preferences file and the users and mails the server keeps. The helpers
 * build on each other: shown idles the main looper and finds the "overlay" fragment, tab selects a
 * bottom-bar item and returns that fragment's view, and logIn fills and submits the view that
 * tab(main, 1) returns. Replies arrive on OkHttp threads, so effects are checked through waitFor
 * or expectToast, not read straight after a click.
 */
package com.misano.ebs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elnoro.varel.R;
import com.google.gson.JsonObject;
import com.misano.ebs.activities.MainActivity;
import com.misano.ebs.fragments.LoginFragment;
import com.misano.ebs.fragments.RegistrationFragment;
import com.misano.ebs.rest.ApiClient;

import java.time.Duration;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, forgotten password, registration, profile, password change and logout. */
public class AccountTest extends AppTest {

    /**
     * Opens the same MY_PREFS file the app writes, so tests read its stored login state directly.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.MY_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Idles first so queued fragment transactions commit; returns null when no fragment carries
     * the "overlay" tag.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("overlay");
    }

    /** Taps a bottom-bar tab and returns the view of the fragment it shows. */
    private static View tab(MainActivity main, int position) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        // Throws a NullPointerException if the tapped item shows no overlay fragment.
        return shown(main).getView();
    }

    /**
     * The id must exist under root, or the cast call fails with a NullPointerException.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Only submits; the reply comes later, so callers wait on a toast or a preference afterwards.
     */
    private static void logIn(View login, String email, String password) {
        type(login, R.id.emailid, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.btnlogin).performClick();
    }

    /** Logs the seeded user in through the bottom bar, remember-me ticked. */
    private static MainActivity loggedIn() {
        MainActivity main = startApp();
        View login = tab(main, 1);
        // Remember-me is ticked before the click so that after logout the login fields come back
        // filled.
        login.findViewById(R.id.rememberDetails).performClick();
        // Credentials of the user the server seeds under id 1, as the userid assertion below
        // shows.
        logIn(login, "kunde@example.com", "geheim123");
        expectToast("Sie sind jetzt angemeldet");
        return main;
    }

    /** Picks a drawer entry and returns the activity it starts. */
    private static <T extends Activity> T drawer(MainActivity main, int item, Class<T> type) {
        // The two-argument drawer from AppTest picks the entry; follow waits for the started
        // intent, checks its class and builds that activity.
        drawer(main, item);
        return follow(main, type);
    }

    @Test
    public void loginStoresStateAndSwitchesDrawerAndBottomBar() {
        MainActivity main = loggedIn();
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("isLogin", false));
        // Login copies the user's id, postal code, area and minimum order value into the prefs;
        // ServerAuthentication reads the same values back, the minimum as the string "15".
        assertEquals(1, p.getInt("userid", 0));
        assertEquals("10115", p.getString("pcodeid", null));
        assertEquals("Mitte", p.getString("area", null));
        assertEquals(15, p.getInt("levelmin", 0));
        ServerAuthentication sa = new ServerAuthentication();
        assertEquals("10115", sa.getPcode(main));
        assertEquals("Mitte", sa.getArea(main));
        assertEquals("15", sa.getMin(main));
        // Null means the login overlay is gone after a successful login.
        assertNull(shown(main));
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logout).isVisible());
        // Three bottom items when logged in, against five after logout in the last test.
        assertEquals(3, ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).getItemsCount());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndResetUnknownAddress() {
        MainActivity main = startApp();
        View login = tab(main, 1);
        // An empty password sends no request: no dialog has been shown, so the latest dialog is
        // still null.
        logIn(login, "kunde@example.com", "");
        assertNull(ShadowDialog.getLatestDialog());

        logIn(login, "kunde@example.com", "falsch");
        expectToast("Ung?ltige Anmeldedaten!");
        assertFalse(prefs().getBoolean("isLogin", false));

        // An address the server does not know is refused, and no reset mail is recorded.
        resetPassword(login, "niemand@example.com");
        expectToast("E-Mail-Adresse ist ung?ltig");
        assertTrue(server.resetMails().isEmpty());
    }

    @Test
    public void loginWithoutRememberMeKeepsNoPassword() {
        MainActivity main = startApp();
        logIn(tab(main, 1), "kunde@example.com", "geheim123");
        expectToast("Sie sind jetzt angemeldet");
        assertEquals("", prefs().getString("password", ""));
    }

    @Test
    public void loginAndResetShowTheNetworkErrorWhenTheServerFails() {
        // the server's lookup by address then fails with HTTP 500
        server.users().get(1).remove("email");
        MainActivity main = startApp();
        View login = tab(main, 1);
        logIn(login, "kunde@example.com", "geheim123");
        // The server's HTTP 500 on the lookup reaches the user as the NETWORK FEHLER toast.
        expectToast("NETWORK FEHLER");
        // Clearing the toast shadow keeps the second expectToast from passing on the login's
        // toast.
        ShadowToast.reset();
        resetPassword(login, "kunde@example.com");
        expectToast("NETWORK FEHLER");
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    /** Leaves the screen on top, waits for the replies in flight and runs the callbacks they post. */
    private static void leaveBeforeTheReply(MainActivity main) {
        // Pops the login or registration screen while its request is still running.
        main.clearBackStack();
        // Runs the pop now, so the screen is gone before any reply arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        // ApiClient's call factory is the OkHttpClient whose dispatcher counts the calls in
        // flight.
        Dispatcher requests = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        // Once no call runs, idling delivers the posted callbacks to a screen that is no longer
        // shown.
        waitFor(() -> requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingLoginOrRegistrationBeforeTheReplyIsHarmless() {
        MainActivity main = startApp();
        // Login is submitted and the screen left at once; the late reply must not set isLogin.
        logIn(tab(main, 1), "kunde@example.com", "geheim123");
        leaveBeforeTheReply(main);
        assertFalse(prefs().getBoolean("isLogin", false));

        // The same for a registration submit; afterwards no overlay fragment may be shown.
        registrationForm(main, "ben@example.com", "abc12345", "abc12345").findViewById(R.id.btn).performClick();
        leaveBeforeTheReply(main);
        assertNull(shown(main));
    }

    /**
     * The latest alert dialog is the one btnforget just opened; its input takes the address and
     * the positive button sends it.
     */
    private static void resetPassword(View login, String email) {
        login.findViewById(R.id.btnforget).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void forgottenPasswordIsMailed() {
        MainActivity main = startApp();
        resetPassword(tab(main, 1), "kunde@example.com");
        expectToast("Ihre Passwort wurde gesendet per E-Mail");
        // Exactly one mail, to the address typed in the dialog.
        assertEquals(1, server.resetMails().size());
        assertEquals("kunde@example.com", server.resetMails().get(0));
    }

    /**
     * Opens the registration tab and fills every text field; the spinners keep what the server
     * loaded, and the form comes back unsent for the caller to click btn.
     */
    private static View registrationForm(MainActivity main, String email, String password, String repeat) {
        View form = tab(main, 2);
        type(form, R.id.fname, "Ben");
        type(form, R.id.lname, "Neu");
        type(form, R.id.pno, "0304445566");
        type(form, R.id.street, "Müllerstr.");
        type(form, R.id.hno, "7");
        type(form, R.id.emailid, email);
        type(form, R.id.pass, password);
        type(form, R.id.cpass, repeat);
        return form;
    }

    @Test
    public void registrationFillsSpinnersSignsUpAndOpensLogin() {
        MainActivity main = startApp();
        View form = registrationForm(main, "ben@example.com", "abc12345", "abc12345");
        Spinner codes = form.findViewById(R.id.postalcodes);
        Spinner areas = form.findViewById(R.id.areacodes);
        // The postal-code spinner already holds both codes; the area spinner is read only after
        // idling the looper, which lets its pending update run.
        assertEquals(2, codes.getCount());
        assertEquals("10115", codes.getItemAtPosition(0));
        assertEquals("10117", codes.getItemAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, areas.getCount());
        // The second area row, Wedding, must reach the server as bill_area together with the first
        // code, 10115.
        areas.setSelection(1);

        form.findViewById(R.id.btn).performClick();
        expectToast("Erfolgreich registriert");
        assertTrue(shown(main) instanceof LoginFragment);
        // The new user is stored under id 2, next to the seeded id 1.
        JsonObject user = server.users().get(2);
        assertEquals("ben@example.com", user.get("email").getAsString());
        assertEquals("abc12345", user.get("password").getAsString());
        assertEquals("10115", user.get("bill_pcode").getAsString());
        assertEquals("Wedding", user.get("bill_area").getAsString());
        assertEquals("Müllerstr.", user.get("bill_address").getAsString());
    }

    @Test
    public void registrationListsEachAreaOnceAfterTheAppReturns() {
        ActivityController<MainActivity> home = launch();
        View form = tab(home.get(), 2);
        // Stopping and restarting the activity must not add the areas a second time: still two
        // rows.
        home.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((Spinner) form.findViewById(R.id.areacodes)).getCount());
    }

    @Test
    public void registrationWithoutPostalCodesIsRefused() {
        // The shop data failed at start, so the refused registration leaves the server with its
        // one seeded user.
        MainActivity main = startAppWithoutShopData();
        registrationForm(main, "ben@example.com", "abc12345", "abc12345").findViewById(R.id.btn).performClick();
        expectToast("REGISTRIERUNG FEHLER");
        assertEquals(1, server.users().size());
    }

    @Test
    public void registrationRefusesPasswordMismatchAndTakenAddress() {
        MainActivity main = startApp();
        View form = registrationForm(main, "ben@example.com", "abc12345", "abc12346");
        // A mismatched repeat is refused locally: a toast and no dialog, so no request went out.
        form.findViewById(R.id.btn).performClick();
        expectToast("Passwort stimmt nicht \u00fcberein");
        assertNull(ShadowDialog.getLatestDialog());

        // Matching passwords with an address the server already holds: refused on the server, user
        // count still 1, form still shown.
        type(form, R.id.emailid, "kunde@example.com");
        type(form, R.id.cpass, "abc12345");
        form.findViewById(R.id.btn).performClick();
        expectToast("REGISTRIERUNG FEHLER");
        assertEquals(1, server.users().size());
        assertTrue(shown(main) instanceof RegistrationFragment);
    }

    @Test
    public void loginFromTheCartContinuesToInvoice() {
        ActivityController<MainActivity> home = launch();
        MainActivity main = home.get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        ListView codes = main.mDialog.findViewById(R.id.list);
        codes.getAdapter().getView(1, null, codes).performClick();
        // The order screens cover the home screen, which stops it.
        home.pause().stop();
        // The cart item goes straight into local storage so the invoice has something to pay.
        new CartLocalStorage(main).addItem(101, "Pizza Margherita 32 cm", "7.50");
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class).setup().get();

        // Logged out, paying asks first: the negative button leads to registration, the positive
        // to login, each in a new MainActivity built from the intent the invoice started.
        invoice.findViewById(R.id.btnorderpayment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ActivityController<MainActivity> register = Robolectric.buildActivity(MainActivity.class, nextStarted(invoice)).setup();
        assertTrue(shown(register.get()) instanceof RegistrationFragment);
        // Stopped before the second try, as the host does when the next screen covers it.
        register.pause().stop();

        invoice.findViewById(R.id.btnorderpayment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity cart = Robolectric.buildActivity(MainActivity.class, nextStarted(invoice)).setup().get();
        logIn(shown(cart).getView(), "kunde@example.com", "geheim123");
        // The login reply comes on a background thread, so the test waits for isLogin before
        // reading the dialog it opens.
        waitFor(() -> prefs().getBoolean("isLogin", false));
        // After login the app asks for the order mode; LIEFERUNG, the negative button, goes on to
        // InvoiceActivity.
        Button delivery = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("LIEFERUNG", delivery.getText().toString());
        delivery.performClick();
        assertEquals(InvoiceActivity.class.getName(), nextStarted(cart).getComponent().getClassName());
        assertEquals("Mitte", new ServerAuthentication().getArea(cart));
        assertEquals("15", new ServerAuthentication().getMin(cart));
    }

    @Test
    public void editProfileLoadsPreselectsAndSaves() {
        // Wedding is the second area row, so the profile must preselect a row other than the
        // first.
        server.users().get(1).addProperty("bill_area", "Wedding");
        MainActivity main = loggedIn();
        EditProfileActivity profile = drawer(main, R.id.nav_edit_profile, EditProfileActivity.class);
        EditText first = profile.findViewById(R.id.fname);
        // The fields fill from a server reply, so the test waits for the stored first name.
        waitFor(() -> first.getText().toString().equals("Anna"));
        Spinner areas = profile.findViewById(R.id.areacodes);
        // Runs looper tasks delayed by up to 100 ms before the spinner selections are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Wedding", areas.getSelectedItem());
        assertEquals("10115", ((Spinner) profile.findViewById(R.id.postalcodes)).getSelectedItem());

        first.setText("Anne");
        // Row 0 is Mitte; saving must write it to the server and the prefs together with the
        // minimum of 15 that goes with it.
        areas.setSelection(0);
        profile.findViewById(R.id.btn).performClick();
        expectToast("Ihr Profil wurde erfolgreich aktualisiert");
        // A successful save finishes the activity.
        assertTrue(profile.isFinishing());
        JsonObject user = server.users().get(1);
        assertEquals("Anne", user.get("f_name").getAsString());
        assertEquals("Mitte", user.get("bill_area").getAsString());
        assertEquals("10115", prefs().getString("pcodeid", null));
        assertEquals("Mitte", prefs().getString("area", null));
        assertEquals(15, prefs().getInt("levelmin", 0));
        assertEquals("Mitte", new ServerAuthentication().getArea(main));
    }

    @Test
    public void editProfileWithOnlyThePickupRowStillShowsTheProfile() {
        MainActivity main = loggedIn();
        // Every postal row but the "Abholen" one is dropped after login; the profile must still
        // load and every dialog close, which settled waits for.
        server.postalCodeRows().asList().removeIf(row -> !row.getAsJsonObject().get("area").getAsString().equals("Abholen"));
        EditProfileActivity profile = drawer(main, R.id.nav_edit_profile, EditProfileActivity.class);
        waitFor(() -> ((EditText) profile.findViewById(R.id.fname)).getText().toString().equals("Anna"));
        settled();
    }

    @Test
    public void changePasswordSendsPassChange() {
        MainActivity main = loggedIn();
        ChangePasswordActivity change = drawer(main, R.id.nav_change_pass, ChangePasswordActivity.class);
        // Right old password and a matching new one: the server record changes and the activity
        // finishes.
        changePassword(change, "geheim123", "neu45678", "neu45678");
        expectToast("Passwort wurde ge\u043f\u0457\u0405ndert");
        assertTrue(change.isFinishing());
        assertEquals("neu45678", server.users().get(1).get("password").getAsString());
    }

    /**
     * type searches under a View, so the fields are reached through the window's decor view.
     */
    private static void changePassword(ChangePasswordActivity change, String old, String fresh, String repeat) {
        type(change.getWindow().getDecorView(), R.id.oldpass, old);
        type(change.getWindow().getDecorView(), R.id.newpass, fresh);
        type(change.getWindow().getDecorView(), R.id.cpass, repeat);
        change.findViewById(R.id.btn).performClick();
    }

    @Test
    public void changePasswordRefusesEmptyMismatchSameAndWrongOld() {
        MainActivity main = loggedIn();
        ChangePasswordActivity change = drawer(main, R.id.nav_change_pass, ChangePasswordActivity.class);
        // Clears the login toast so the empty-field attempt can be checked for showing no toast at
        // all.
        ShadowToast.reset();
        changePassword(change, "geheim123", "", "neu45678");
        assertNull(ShadowToast.getTextOfLatestToast());
        changePassword(change, "geheim123", "neu45678", "neu45679");
        expectToast("Neues Passwort stimmt nicht zu");
        changePassword(change, "geheim123", "geheim123", "geheim123");
        expectToast("Altes und neues Passwort konnte nicht gleich sein");
        // A wrong old password is refused by the server: the activity stays open and the stored
        // password is unchanged.
        changePassword(change, "falsch", "neu45678", "neu45678");
        expectToast("Passwort wurde nicht ge\u043f\u0457\u0405ndert");
        assertFalse(change.isFinishing());
        assertEquals("geheim123", server.users().get(1).get("password").getAsString());
    }

    @Test
    public void logoutEmptiesCartSwitchesBackAndRemembersLogin() {
        MainActivity main = loggedIn();
        // A cart item and a coupon are stored first so the test can see logout clear both.
        new CartLocalStorage(main).addItem(101, "Pizza Margherita 32 cm", "7.50");
        new ServerAuthentication().addCop(main, "SOMMER5");
        drawer(main, R.id.nav_logout);
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals(0, new CartLocalStorage(main).getCountItems());
        assertEquals("", new ServerAuthentication().getCop(main));
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logout).isVisible());
        // Five bottom items once logged out, against three when logged in.
        assertEquals(5, ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).getItemsCount());

        View login = tab(main, 1);
        // The remember-me choice made in loggedIn refills both login fields after logout.
        assertEquals("kunde@example.com", ((EditText) login.findViewById(R.id.emailid)).getText().toString());
        assertEquals("geheim123", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }
}
