/*
 * A single test used as a launch command. It picks an account and, for the switchboard build, a
 * tablet configuration. It then logs in from the launcher through logInFromLauncher and prints the
 * resulting screen's text. Finally it renders the screen's view tree into a PNG file. Native
 * graphics mode is set so the drawing produces real pixels.
 */
package com.calranor.vvm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.calranor.dashboard.FreshAppTest;
import com.calranor.dashboard.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (mvn -B test -Dtest=StartApp [-Dapp.package=...]): launches the manifest's launcher activity
 * of the build against the backend stand-in, signs in on the login screen with the number -Dstart.phone (default
 * 12345678) and the stand-in's SMS code, follows the app to the screen it opens after the splash, prints that
 * screen's visible text and writes a screenshot to target/screenshots/start.png. The stand-in's account holds
 * what the build needs: the tablet switchboard's four features (on a tablet), or voicemail, do-not-disturb and
 * withheld numbers.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends FreshAppTest {
    @Test
    public void start() throws Exception {
        // The start.phone system property picks the number; without it, PHONE is used.
        String phone = System.getProperty("start.phone", PHONE);
        if (AppUtils.isSwitchboardApp()) {
            // The qualifiers are set before any activity starts, so the launcher and login run in
            // the landscape tablet configuration too.
            RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
            backend.addUser(phone, "SWITCHBOARDAPP", "CALLQUEUE", "OPENINGHOURS", "CUSTOMIVR");
        } else {
            backend.addUser(phone, "VOICEMAIL", "DONOTDISTURB", "REVEALCALLERID");
            backend.setDashboardTiles(phone, false, "voicemail", "doNotDisturb", "revealCallerId");
        }
        Activity screen = logInFromLauncher(phone);
        System.out.println("Build: " + app().getPackageName());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String line : visibleText(screen)) System.out.println("  " + line);
        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        View decor = screen.getWindow().getDecorView();
        // The decor view is measured and laid out explicitly at the display's pixel size before
        // drawing, so the bitmap holds the whole screen at that size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // mkdirs creates the screenshot folder on a first run. PNG is lossless, so the quality
        // value 100 has no effect on it.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getPath());
    }
}
