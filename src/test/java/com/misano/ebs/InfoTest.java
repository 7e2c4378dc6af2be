/*
 * Robolectric tests of the informational screens: the CMS tabs in MainActivity's pager, and the
 * drawer entries for Impressum, contact and map. Each test opens its entry with drawer, follows
 * the started activity, and reads back views, started intents and dialog state. The map tests run
 * the runtime-permission flow by hand. Robolectric records the request; the test then grants or
 * denies and passes the result to onRequestPermissionsResult. Only a full grant is expected to
 * start MapsActivity.
 */
package com.misano.ebs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoro.varel.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.misano.ebs.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** CMS tabs and the drawer's Impressum, contact and map entries. */
public class InfoTest extends AppTest {

    /**
     * Both location permissions, fine before coarse, in the order the map entry is expected to
     * request them.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cmsTabsShowTheirPagesHtml() {
        MainActivity main = startApp();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        ViewPager pager = main.findViewById(R.id.viewpager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        String[] html = {"<h2>Über uns</h2><p>Seit 1998 backen wir unsere Pizza im Steinofen.</p>",
                "<h2>Lieferservice</h2><p>Wir liefern nach Mitte, Wedding und Tiergarten.</p>"};
        // Tabs 1 and 2 are the CMS pages. html[i - 1] pairs each with the exact markup it must
        // pass to loadDataWithBaseURL.
        for (int i = 1; i <= 2; i++) {
            WebView page = (WebView) tabs.getItem(i).getView();
            assertEquals(html[i - 1], shadowOf(page).getLastLoadDataWithBaseURL().data);
        }
    }

    @Test
    public void impressumShowsThreePagesWithIndicatorAndLoadsAgbAndDatenschutz() {
        MainActivity main = startApp();
        drawer(main, R.id.location_impressum);
        ImpressumActivity impressum = follow(main, ImpressumActivity.class);
        assertEquals("Pizzeria Beispiel", text(impressum, R.id.title));
        // The first page expects two spaces inside the address, while strasse on page 2 expects
        // one.
        assertEquals("Invalidenstr.  12", text(impressum, R.id.address));
        assertEquals("DE123456789", text(impressum, R.id.ustid));
        // Monday's two ranges come on one line, joined by "&" with no space before the second
        // range.
        assertEquals("11:00 bis 14:00 &17:00 bis 22:00", text(impressum, R.id.mon));

        ((ViewPager) impressum.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        assertEquals("Invalidenstr. 12", text(impressum, R.id.strasse));
        // The indicator keeps its page in the field mCurrentPage, read by reflection to confirm it
        // followed the pager to page 2.
        assertEquals(2, (int) ReflectionHelpers.getField(impressum.findViewById(R.id.indicator), "mCurrentPage"));

        // Each button loads its text behind a dialog and then opens HtmlActivity. The expected
        // text begins with the heading and a blank line.
        impressum.findViewById(R.id.btnagbs).performClick();
        HtmlActivity agb = follow(impressum, HtmlActivity.class);
        assertTrue(text(agb, R.id.htmltext).startsWith("AGB\n\n§1 Bestellungen"));
        impressum.findViewById(R.id.btndaten).performClick();
        HtmlActivity daten = follow(impressum, HtmlActivity.class);
        assertTrue(text(daten, R.id.htmltext).startsWith("Datenschutz\n\nWir speichern"));
    }

    @Test
    public void aCancelledAgbLoadOpensNoPage() {
        MainActivity main = startApp();
        drawer(main, R.id.location_impressum);
        ImpressumActivity impressum = follow(main, ImpressumActivity.class);
        impressum.findViewById(R.id.btnagbs).performClick();
        // The AGB loading dialog is cancelled, and its result must then open no page.
        ShadowDialog.getLatestDialog().cancel();
        impressum.findViewById(R.id.btndaten).performClick();
        Dialog daten = ShadowDialog.getLatestDialog();
        // waitFor holds until the Datenschutz load has finished and its dialog is gone.
        waitFor(() -> !daten.isShowing());
        assertTrue(text(follow(impressum, HtmlActivity.class), R.id.htmltext).startsWith("Datenschutz"));
        // After the Datenschutz page, no further activity is queued, which shows the cancelled AGB
        // load started nothing.
        assertNull(shadowOf(impressum).getNextStartedActivity());
    }

    @Test
    public void contactShowsPhoneAndEmailAndStartsDialAndMail() {
        MainActivity main = startApp();
        drawer(main, R.id.location_call);
        ContactActivity contact = follow(main, ContactActivity.class);
        assertEquals("030 1234567", text(contact, R.id.phone));
        assertEquals("info@pizzeria-beispiel.example", text(contact, R.id.email));
        contact.findViewById(R.id.phone).performClick();
        Intent dial = nextStarted(contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number exactly as shown, spaces included, in a tel: URI.
        assertEquals("tel:030 1234567", dial.getDataString());
        contact.findViewById(R.id.email).performClick();
        assertEquals("mailto:info@pizzeria-beispiel.example", nextStarted(contact).getDataString());
    }

    @Test
    public void mapAsksBothLocationPermissionsThenShowsTheRestaurant() {
        MainActivity main = startApp();
        drawer(main, R.id.location_onmap);
        assertEquals(List.of(LOCATION), List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // Robolectric records the permission prompt as a started activity with this action. The
        // null after it shows the map has not started yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The answer reuses the request code the activity sent, so the activity matches it to the
        // map request.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        MapsActivity maps = follow(main, MapsActivity.class);
        List<GoogleMap> map = new ArrayList<>();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::add);
        LatLng marker = map.get(0).getMarkers().get(0).getPosition();
        // A delta of 0 requires the marker to sit exactly on these coordinates.
        assertEquals(52.5321, marker.latitude, 0);
        assertEquals(13.3849, marker.longitude, 0);
    }

    @Test
    public void refusedLocationPermissionOpensNoMap() {
        MainActivity main = startApp();
        drawer(main, R.id.location_onmap);
        // Takes the permission-prompt intent off the queue, so the later null check sees only a
        // possible map start.
        shadowOf(main).getNextStartedActivity();
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // One denied permission out of two is enough for no map to start.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
