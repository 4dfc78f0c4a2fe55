package com.calranor.vvm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.calranor.dashboard.FreshAppTest;
import com.calranor.dashboard.activities.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (mvn -B test -Dtest=StartApp): launches the manifest's launcher activity against the
 * backend stand-in, signs in on the login screen with the number -Dstart.phone (default 12345678) and the
 * stand-in's SMS code, follows the app to the screen it opens after the splash, prints that screen's
 * visible text and writes a screenshot to target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends FreshAppTest {
    @Test
    public void start() throws Exception {
        String phone = System.getProperty("start.phone", PHONE);
        backend.addUser(phone, "VOICEMAIL", "DONOTDISTURB", "REVEALCALLERID");
        backend.setDashboardTiles(phone, false, "voicemail", "doNotDisturb", "revealCallerId");
        start(SplashActivity.class);
        Activity login = followStartedActivity();
        ((EditText) login.findViewById(R.id.enter_phone_number)).setText(phone);
        login.findViewById(R.id.continue_button).performClick();
        EditText code = login.findViewById(R.id.enter_sms_code);
        waitUntil("the SMS code step", () -> code.getVisibility() == View.VISIBLE);
        code.setText(backend.getLastSmsCode(phone));
        login.findViewById(R.id.continue_button).performClick();
        followStartedActivity(); // the splash again, now signed in
        Activity screen = followStartedActivity();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String line : visibleText(screen)) System.out.println("  " + line);
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getPath());
    }
}
