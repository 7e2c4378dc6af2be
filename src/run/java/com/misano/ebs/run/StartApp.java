/*
 * Launches the app as a user would through AppTest.startApp and prints what the home screen holds:
 * the server address, the tab titles, the three home texts and the bottom-bar titles. It then
 * renders the whole window into a bitmap and writes it as target/start.png, printing the file's
 * absolute path. NATIVE graphics mode makes the draw call paint real pixels. The qualifiers fix
 * the screen at 360 by 640 dp at xhdpi, so every run draws the same layout size.
 */
package com.misano.ebs.run;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elnoro.varel.R;
import com.misano.ebs.AppTest;
import com.misano.ebs.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the stand-in server, then the launcher under Robolectric, which
 * leaves MainActivity up; prints what the home screen shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Returns only once the shop status event has arrived, so the home texts read below are
        // filled from the server.
        MainActivity main = startApp();
        System.out.println("Server: " + server.url());
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        for (int id : new int[] {R.id.restmessage, R.id.note1, R.id.note2}) {
            System.out.println("Home: " + ((TextView) main.findViewById(id)).getText());
        }
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < bar.getItemsCount(); i++) {
            System.out.println("Bottom bar: " + bar.getItem(i).getTitle(main));
        }
        View window = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the xhdpi qualifier at twice the
        // dp makes about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if target does not exist,
        // FileOutputStream throws and the test fails.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
