/*
 * Launches the app as a device would and saves a picture of its first screen, for running and
 * seeing it in the build host. It starts a ToyServer on a free port, points Consts.host at it,
 * then finds the launcher activity through the package manager and builds it with Robolectric.
 * After two seconds of looper time it lays the window out at 480 by 800, draws it into a bitmap
 * and writes it as a PNG.
 */
package com.ellania.toy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ellania.toy.application.App;
import com.ellania.toy.consts.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import toyserver.ToyServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host: starts the stand-in server, points the app at it, launches
 * the launcher activity and saves what the screen shows to target/start.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Native graphics mode on the class is what makes draw produce real pixels in this test.
     */
    @Test
    public void start() throws Exception {
        ToyServer server = ToyServer.start(0);
        Consts.host = server.address();
        // Asks the package manager for the launch intent, so the test follows the manifest's
        // launcher instead of naming an activity.
        Intent launch = App.get().getPackageManager().getLaunchIntentForPackage(App.get().getPackageName());
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Advances the main looper's clock by two seconds, so work posted with a delay at start
        // has run before the picture is taken.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property start.png sets the output path; without it the file goes to
        // target/start.png.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Quality 100 is ignored by PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
        System.out.println("Started " + activity.getClass().getSimpleName() + " against " + Consts.host + "; screen saved to " + png.getAbsolutePath());
    }
}
