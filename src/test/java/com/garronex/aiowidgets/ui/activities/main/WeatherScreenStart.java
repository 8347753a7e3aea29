/*
 * Renders the weather screen to PNG files instead of checking behaviour. It routes HTTP through a
 * local MetNoServer via the proxy properties, seeds two locations with WeatherScreenHost, launches
 * WeatherActivity from the launcher intent and waits for a complete forecast before drawing the
 * window, then opens the drawer and draws again. NATIVE graphics mode makes Robolectric rasterize
 * the views, and the qualifiers fix a 360×640 dp window at mdpi, one pixel per dp, so the images
 * are 360×640 pixels.
 */
package com.garronex.aiowidgets.ui.activities.main;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.garronex.aiowidgets.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.metno.MetNoServer;

/**
 * Start example (README "Start"), not a test: run with mvn -B test -Dtest=WeatherScreenStart.
 * It starts the stand-in servers (the met.no one also answers the Nominatim calls on the same
 * port), saves two locations through the app's service, opens the app as
 * a launcher does (the manifest's MAIN/LAUNCHER intent), lets the first requests finish and writes
 * the window to target/screens/weather.png, and with the drawer open to weather-drawer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WeatherScreenStart {

    @Test
    public void start() throws IOException {
        // Port 0 takes any free port; the proxy properties use the port actually bound.
        MetNoServer metNo = new MetNoServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(metNo.getPort()));
        // The finally block stops the server even when the wait below fails.
        try {
            Application app = RuntimeEnvironment.getApplication();
            WeatherScreenHost host = new WeatherScreenHost(app);
            host.seed(WeatherScreenHost.address("Oslo", "Norway", "NO", 59.913, 10.739, "Europe/Oslo"),
                    WeatherScreenHost.address("Madrid", "Spain", "ES", 40.417, -3.704, "Europe/Madrid"));

            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, launcher).setup().get();
            // Up to 300 rounds for the first complete forecast; the example fails if none arrives.
            assertTrue(host.runUntil(() -> WeatherScreenHost.hasForecast(activity), 300));
            // Exactly 10 extra rounds so the remaining requests and redraws finish before the
            // picture is taken.
            host.runUntil(() -> false, 10);
            File dir = new File("target/screens");
            // Creates target/screens if needed; an existing directory is fine.
            dir.mkdirs();
            write(activity, new File(dir, "weather.png"));

            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            host.runUntil(() -> false, 10);
            write(activity, new File(dir, "weather-drawer.png"));
        } finally {
            metNo.stop();
        }
    }

    private static void write(WeatherActivity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality value 100 is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
