/*
 * Robolectric tests of the home tab: the welcome message, today's opening-hours text, the rest-day
 * note and the open or closed image. Each test first sets the fake server's clock to a chosen
 * moment, then starts the app. Results are read from TextView text and from the resource id the
 * status drawable was created from.
 */
package com.misano.ebs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.varel.R;
import com.misano.ebs.activities.MainActivity;

import org.junit.Test;

/** The home tab shows the shop status, the message and today's hours from GetPcodeByResId. */
public class HomeTest extends AppTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int statusImage(MainActivity main) {
        // getCreatedFromResId returns the drawable's source resource, so the open and close images
        // are told apart by id.
        return shadowOf(((ImageView) main.findViewById(R.id.openclose)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openShopShowsMessageAndBothTimeRanges() {
        MainActivity main = startApp();
        assertEquals("Willkommen! Ab 30 EUR Bestellwert erhalten Sie 10% Rabatt.", text(main, R.id.restmessage));
        assertEquals("11:00 bis 14:00 \n      &\n17:00 bis 22:00", text(main, R.id.note2));
        assertEquals(R.drawable.open, statusImage(main));
    }

    @Test
    public void closedShopShowsClosedImage() {
        // 15:30 falls between the day's two time ranges, so the shop shows as closed.
        server.setClock(at("2026-12-14T15:30"));
        MainActivity main = startApp();
        assertEquals(R.drawable.close, statusImage(main));
    }

    @Test
    public void singleRangeDropsTheAmpersand() {
        server.setClock(at("2026-12-19T13:00"));
        MainActivity main = startApp();
        // With only one range, the text keeps the line breaks and padding but leaves out the
        // ampersand.
        assertEquals("12:00 bis 23:00 \n      \n", text(main, R.id.note2));
    }

    @Test
    public void restDayShowsRuhetag() {
        server.setClock(at("2026-12-15T12:00"));
        MainActivity main = startApp();
        assertEquals("Heute ist Ruhetag", text(main, R.id.note1));
    }
}
