// The start: plays the host's part for the app (Robolectric stands in for the Android device). It starts the cloud
// and POS stand-ins, launches the launcher activity, LoginActivity, runs its main looper, prints the texts on the
// screen and writes target/screen-login.png. Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.pelmeria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmeria.mobilesoc.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File data = new File("stubs/hosts/restaurant.json");
        CloudStandIn cloud = new CloudStandIn(80, data);
        cloud.start();
        PosStandIn pos = new PosStandIn(5001, 8900, data);
        pos.start();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000;
        // Unlike a device, where the main looper runs on its own, queued main-thread work here
        // runs only when idle() is called, so it runs in batches about every 50 ms until the time
        // is up.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), "screen-login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        pos.stop();
        cloud.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            System.out.println("[" + view.getClass().getSimpleName() + "] " + (text == null ? "" : text));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
